/*
 * Supplies autocomplete suggestions drawn from preloaded word and phrase lists. Call setLanguage
 * before setWords and setPhrases, because their sorting reads the swedish flag; the filter also
 * reads language, swedish, words and phrases. The filter matches the query on a background thread
 * and builds one list: a header placeholder, then words, then another header, then phrases.
 * publishResults swaps that list into the adapter, and getView draws each entry either as a
 * section title or as a word or phrase row.
 */
package app.search.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.words.Translatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<Translatable>
{
    public String language;
    public List<Translatable> words;
    public List<Translatable> phrases;

    /**
     * Derived from language in setLanguage; chooses which side getPrimary and getPrimarySimplified
     * return when matching and sorting.
     */
    public boolean swedish;

    public SuggestionAdapter(Context context)
    {
        super(context, 0);
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    public Filter filter = new Filter()
    {
        @Override
        public CharSequence convertResultToString(Object o)
        {
            return ((Translatable) o).getPrimary(swedish);
        }

        @Override
        public FilterResults performFiltering(CharSequence charSequence)
        {
            FilterResults filterResults = new FilterResults();
            List<Translatable> word_suggestions = new ArrayList<>();
            List<Translatable> phrase_suggestions = new ArrayList<>();
            if (charSequence != null && charSequence.length() > 0)
            {
                // Both the query and each candidate are lowercased, so matching ignores case.
                String searchStr = charSequence.toString().toLowerCase().trim();

                if (phrases != null)
                    for (Translatable p : phrases)
                    {
                        // Keeps at most 20 phrase matches; since phrases are presorted shortest
                        // first, the 20 kept are the shortest matches.
                        if (phrase_suggestions.size() == 20) break;
                        if ((p.getPrimarySimplified(swedish).toLowerCase().trim().contains(searchStr) || p.getPrimary(swedish).toLowerCase().trim().contains(searchStr)))
                            phrase_suggestions.add(p);
                    }

                if (words != null)
                    for (Translatable w : words)
                    {
                        if (word_suggestions.size() == 20) break;
                        // Only words in the current language can match, and they match by prefix;
                        // phrases ignore language and match anywhere in the text.
                        if (w.getLanguage().equals(language))
                        {
                            if (w.getPrimarySimplified(swedish).toLowerCase().startsWith(searchStr) || w.getPrimary(swedish).toLowerCase().startsWith(searchStr))
                                word_suggestions.add(w);
                        }
                    }
            }

            // Collections.sort is stable, so matches of equal length keep the popularity order set
            // in setWords and setPhrases.
            Collections.sort(word_suggestions, (a1, a2) -> a1.getPrimary(swedish).length() - a2.getPrimary(swedish).length());
            Collections.sort(phrase_suggestions, (a1, a2) -> a1.getPrimary(swedish).length() - a2.getPrimary(swedish).length());

            // Section headers are represented by placeholder entries
            if (word_suggestions.size() > 0)
                word_suggestions.add(0, new Word("$$$WORDS_TITLE$$$", "", ""));
            // A header is added only to a non-empty section, so an empty query or no matches
            // yields count 0.
            if (phrase_suggestions.size() > 0)
                phrase_suggestions.add(0, new Word("$$$PHRASE_TITLE$$$", "", ""));

            final List<Translatable> suggestions_full = new ArrayList<Translatable>()
            {{
                this.addAll(word_suggestions);
                this.addAll(phrase_suggestions);
            }};
            filterResults.values = suggestions_full;
            filterResults.count = suggestions_full.size();

            Log.d("kesD", "performFiltering: char seq: " + charSequence + " | suggestions size: " + suggestions_full.size() + " | fullWordList size: " + (words != null ? words.size() : "null"));


            return filterResults;
        }
        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            // Filter runs this on the UI thread; the old contents are cleared even when there are
            // no results.
            clear();
            if (filterResults.count > 0)
                addAll((List<Translatable>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Translatable word = getItem(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_word_left_trans_right, parent, false);
        }

        // Title layouts are always inflated fresh, because a recycled convertView may be a row
        // layout.
        if (word.getPrimary(false).equals("$$$WORDS_TITLE$$$") || word.getPrimary(false).equals("$$$PHRASE_TITLE$$$"))
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_title, parent, false);
            ((TextView) convertView.findViewById(R.id.list_item_title_txt)).setText(word.getPrimary(false).equals("$$$WORDS_TITLE$$$") ? "Words" : "Phrases");
            convertView.setClickable(true);
        } else
        {
            TextView primaryWord = convertView.findViewById(R.id.autocomplete_primary_word);
            // A recycled view may be a title layout with no row TextView, so a row layout is
            // inflated instead.
            if (primaryWord == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_word_left_trans_right, parent, false);
                primaryWord = convertView.findViewById(R.id.autocomplete_primary_word);
            }

            TextView translation = convertView.findViewById(R.id.autocomplete_word_translations);

            ((LinearLayout) convertView).setOrientation(word.isPhrase() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            primaryWord.setTextAlignment(word.isPhrase() ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
            // Phrases stack vertically with a wider left padding (32 rather than 8, in pixels);
            // words sit side by side with their translation.
            convertView.setPadding(word.isPhrase() ? 32 : 8, 8, 8, 8);
            primaryWord.setText(word.getPrimary(false));
            translation.setText(word.getTranslation(false));
        }

        return convertView;
    }

    public void setLanguage(String language)
    {
        this.language = language;
        // Only "sv" sets swedish to true; a null language throws here.
        this.swedish = language.equals("sv");
    }

    public void setWords(List<Word> words)
    {
        this.words = new ArrayList<>(words);
        // Two stable sorts: popularity descending, then length ascending. Length wins and
        // popularity breaks ties, e.g. hus(5), katt(20), bil(9) becomes bil, hus, katt.
        Collections.sort(this.words, (a1, a2) -> a2.getPopularity() - a1.getPopularity());
        Collections.sort(this.words, (a1, a2) -> a1.getPrimary(swedish).length() - a2.getPrimary(swedish).length());
        Log.d("kesD", "submitList: words submitted");
    }

    public void setPhrases(List<Phrase> phrases)
    {
        // Copies the caller's list so that sorting does not reorder it.
        this.phrases = new ArrayList<>(phrases);
        Collections.sort(this.phrases, (a1, a2) -> a2.getPopularity() - a1.getPopularity());
        Collections.sort(this.phrases, (a1, a2) -> a1.getPrimary(swedish).length() - a2.getPrimary(swedish).length());
    }
}
