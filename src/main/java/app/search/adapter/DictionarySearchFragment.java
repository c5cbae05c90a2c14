/*
 * Lets the user look up words and phrases by typing. onAttach takes the shared WordViewModel.
 * onCreateView wires the suggestion field and language toggle, loads all words and phrases on a
 * background thread, and then shows any word passed in the arguments. Each pick goes through
 * showResult: a phrase is shown as text and spoken, and a word gets a WordActionFragment in the
 * frame. The search field stays disabled until loading ends.
 */
package app.search.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.util.SpeechHelper;
import app.util.UiUtils;
import app.util.WordActionFragment;
import app.words.Language;
import app.words.Translatable;

import java.util.List;

/**
 * Searches the dictionary: suggestions over the words of one language and over the phrases as the
 * user types; the picked word is shown on a word card (translations, speech, add to a list), a picked
 * phrase with its translation. Opened with {@link #EXTRA_WORD} (a word id) it shows that word.
 */
public class DictionarySearchFragment extends Fragment {

    /**
     * Argument key for a word id; showWordFromArguments looks the id up with findWord(id, false).
     */
    public static final String EXTRA_WORD = "EXTRA_WORD";

    public WordViewModel viewModel;
    public AutoCompleteTextView searchField;
    public Button languageButton;
    public ProgressBar progressBar;
    public TextView phraseText;
    public FrameLayout wordFrame;
    public SuggestionAdapter searchAdapter;
    /**
     * True while suggestions come from Swedish words ("sv"), false while they come from the
     * default language ("def").
     */
    public boolean searchSwedish;

    public DictionarySearchFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must share its view model; any other context makes attach fail with a
        // RuntimeException.
        if (context instanceof ViewModelHost) {
            viewModel = ((ViewModelHost) context).getViewModel();
        } else {
            throw new RuntimeException(context + " must implement IViewModel");
        }
        // If the host returns null, the fragment gets a model scoped to itself, which is not
        // shared with the host.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictionary_search, container, false);
        searchField = view.findViewById(R.id.dictionary_search_txt);
        languageButton = view.findViewById(R.id.search_language_btn);
        progressBar = view.findViewById(R.id.search_words_progress);
        phraseText = view.findViewById(R.id.search_phrase_txt);
        wordFrame = view.findViewById(R.id.word_frame);

        // Order matters: setupSearch creates searchAdapter, which the callback of loadWords and
        // setSearchLanguage both use.
        setupSearch();
        loadWords();
        showWordFromArguments();
        return view;
    }

    public final void setupSearch() {
        searchAdapter = new SuggestionAdapter(getContext());
        searchField.setAdapter(searchAdapter);
        searchField.setOnItemClickListener((adapterView, view, i, l) -> showResult(searchAdapter.getItem(i)));
        languageButton.setOnClickListener(v -> setSearchLanguage(!searchSwedish));
        // Starts in the default language, which also sets the button text and the hint.
        setSearchLanguage(false);
    }

    public final void setSearchLanguage(boolean swedish) {
        searchSwedish = swedish;
        searchAdapter.setLanguage(swedish ? "sv" : "def");
        // The hint is built from the button's text on the next line, so the button must be set
        // first.
        languageButton.setText(swedish ? getString(R.string.target_language) : Language.getSavedLanguage(getContext()).getName());
        searchField.setHint(getString(R.string.search_in_language, languageButton.getText()));
    }

    public final void loadWords() {
        // Kept disabled so that no suggestion can be picked before the adapter holds data.
        searchField.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<Word> words = viewModel.getWords();
            List<Phrase> phrases = viewModel.getPhrasesList();
            // If the fragment was detached while the query ran, the results are dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                // A null view means the layout was destroyed, so the old widgets are left alone.
                if (getView() == null) return;
                // A null list is skipped rather than passed to the adapter.
                if (words != null) searchAdapter.setWords(words);
                if (phrases != null) searchAdapter.setPhrases(phrases);
                progressBar.setVisibility(View.GONE);
                searchField.setEnabled(true);
            });
        }).start();
    }

    public final void showWordFromArguments() {
        Bundle arguments = getArguments();
        String wordId = arguments == null ? null : arguments.getString(EXTRA_WORD);
        if (wordId == null) return;
        // An unknown id shows nothing and leaves the search empty.
        Word word = viewModel.findWord(wordId, false);
        if (word != null) showResult(word);
    }

    public final void showResult(Translatable result) {
        // Section titles of the suggestions are not results
        if (result == null || result.getPrimary(false).startsWith("$$$")) return;
        UiUtils.hideKeyboard(getActivity(), searchField);

        // isPhrase decides the cast: a result that reports being a phrase must be a Phrase, and
        // any other result must be a Word.
        if (result.isPhrase()) {
            Phrase phrase = (Phrase) result;
            wordFrame.setVisibility(View.GONE);
            phraseText.setVisibility(View.VISIBLE);
            // The Swedish text goes in first and the default-language text second in the
            // phrase_and_translation format.
            phraseText.setText(getString(R.string.phrase_and_translation, phrase.getEsPhrase(), phrase.getDefPhrase()));
            // Only the Swedish text is spoken.
            SpeechHelper.speakText(getContext(), phrase.getEsPhrase(), false, null);
        } else {
            phraseText.setVisibility(View.GONE);
            wordFrame.setVisibility(View.VISIBLE);
            // replace removes the card of any earlier word, so only the latest result is shown.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.word_frame, new WordActionFragment((Word) result))
                    .commit();
        }
    }
}
