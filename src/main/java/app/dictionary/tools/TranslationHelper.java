/*
 * Fills a word's translation list. Each Translation is resolved to a stored Word through
 * WordViewModel, and the results are sorted and split under word-class header rows. The list is
 * then submitted to a WordAdapter. showPhrase separately fills or hides an example phrase card for
 * a word pair.
 */
package app.dictionary.tools;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.repository.WordViewModel;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TranslationHelper {

    public WordViewModel wordViewModel;

    public TranslationHelper(WordViewModel wordViewModel) {
        this.wordViewModel = wordViewModel;
    }

    public final void loadTranslations(Word mainWord, WordAdapter adapter, String languageCode) {
        List<Word> translations = new ArrayList<>();
        for (Translation translation: mainWord.getTranslations()) {
            // The lookup key is the translated word with the language code appended; translations
            // with no stored word are dropped.
            Word word = wordViewModel.findWord(translation.getWord() + languageCode, false);
            if(word != null)
                translations.add(word);
        }
        groupByWordClass(translations);
        adapter.submitList(translations);
    }


    /**
     * Works in place on the caller's list, which must be mutable. Run detection below only groups
     * words whose classes end up next to each other after Collections.sort, which uses Word's
     * compareTo.
     */
    public void groupByWordClass(List<Word> words) {

        Collections.sort(words);

        String[] quickFilters = {"adj", "adv", "con", "det", "exc", "nou", "pre", "pro", "ver"};
        // TreeMap keeps keys in alphabetical order, so headers are handled adj, adv, con and so
        // on. A class outside the nine still gets an entry when it occurs.
        SortedMap<String, Integer> hMap = new TreeMap<>();
        for (int i = 0; i < quickFilters.length; i++) {
            hMap.put(quickFilters[i], -1); // -1 indicates NOT_FOUND (default)
        }

        // Record the first index of each word class:
        String current = "";

        // Records where each run of one class begins. Because current starts empty, the first word
        // always starts a run unless its class is empty.
        for (Word d : words) {
            if (current.equals(d.getWordClass()))
                continue;
            else {
                current = d.getWordClass();
                hMap.put(current, words.indexOf(d));
            }
        }

        // For each word class, if exists (doesn't = -1), insert a header item
        for (Map.Entry<String, Integer> entry : hMap.entrySet()) {
            // Classes left at -1 get no header. Header rows are Words built with "#" for the first
            // two arguments and the class as the third.
            if (entry.getValue() != -1)
                words.add(entry.getValue(), new Word("#", "#", entry.getKey()));
        }

    }

    public void showPhrase(TextView defPhraseText,
                           TextView esPhraseText, LinearLayout phraseLayout, String mainWord, String word) {

        Phrase phrase = wordViewModel.findPhrase(mainWord, word);

        // A missing phrase hides the card; a found phrase fills both texts but leaves the card's
        // visibility as it is.
        if (phrase == null) {
            // Hide the phrase card
            Log.d("kesD", "setPhrase: no result");
            phraseLayout.setVisibility(View.GONE);
        } else {

            Log.d("kesD", "setPhrase: result: " + phrase.getDefPhrase());

            defPhraseText.setText(phrase.getDefPhraseHighlighted(mainWord));
            esPhraseText.setText(phrase.getEsPhraseHighlighted(word));
        }
    }


    /**
     * @param languageCode e.g. "sv" for Swedish
     */
    public void setupTranslations(RecyclerView recyclerView, Word mainWord, String languageCode, Context context) {

        // languageCode must be non-null; the adapter's flag is true only for "sv".
        WordAdapter adapter = new WordAdapter(context, languageCode.equals("sv"));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        loadTranslations(mainWord, adapter, languageCode);

    }



}
