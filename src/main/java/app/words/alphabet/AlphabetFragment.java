/*
 * Shows the Swedish alphabet as a vertical list of letter groups, and LetterGroupAdapter lays out
 * the letters of each group in a grid. The alphabet is looked up under the key "sv" in
 * LanguageRegistry.languages. When no entry exists, the list gets no adapter and stays empty.
 * Text-to-speech is initialised each time the view is created, because tapping a letter cell
 * speaks its symbol.
 */
package app.words.alphabet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.SpeedSwedish.R;

import app.client.core.data.alphabet.LanguageRegistry;
import app.util.SpeechHelper;

public class AlphabetFragment extends Fragment
{
    private RecyclerView alphabetRecycler;

    private LetterGroupAdapter adapter;
    private LanguageRegistry alphabet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_alphabet, container, false);

        bindViews(view);
        setupRecycler();
        SpeechHelper.initTextToSpeech(getContext());

        return view;
    }

    private void bindViews(View view)
    {
        alphabetRecycler = view.findViewById(R.id.alphabet_recycler);
    }

    private void setupRecycler()
    {
        alphabet = LanguageRegistry.languages.get("sv");

        if (alphabet != null) {

            adapter = new LetterGroupAdapter(getContext());
            adapter.submitList(alphabet.getLetterGroups());

            alphabetRecycler.setHasFixedSize(true);
            alphabetRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            alphabetRecycler.setAdapter(adapter);
        }
    }
}
