/*
 * Shows a dialog where the user searches words or phrases, picks one from the suggestions and
 * hands it to the host activity through IPractise. onCreateDialog builds the layout, wires the
 * search adapter and filter toggle, and keeps input disabled. Once the dialog shows, loadWords
 * fetches lists from the listener after a short delay, drops entries already in the library, and
 * passes two lists to showWords or showPhrases. The toggle switches the adapter between those two
 * lists. The positive button is enabled only after a suggestion is clicked and disabled again on
 * any edit.
 */
package app.practise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import app.search.adapter.SuggestionAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class AddWordDialogFragment extends DialogFragment  {
    /**
     * The unchecked and checked phrase lists, and the unfiltered and filtered word lists, are the
     * pairs the filter toggle switches between. They start empty from initLists and are replaced
     * by showPhrases or showWords.
     */
    public List<Phrase> uncheckedPhrases;
    public List<Word> unfilteredWords;
    public List<Phrase> checkedPhrases;
    public List<Word> filteredWords;
    public ProgressBar loadingProgress;
    public AutoCompleteTextView searchInput;
    public SuggestionAdapter searchAdapter;
    public ToggleButton filterToggle;
    public AlertDialog dialog;
    public TextView filterText;
    /**
     * Set in onAttach and cleared in onDetach, so loadWords can find it null if the delayed load
     * runs after detach.
     */
    public IPractise listener;
    public String onLabel;
    public String offLabel;
    /**
     * Filled by a suggestion click and passed to the listener when the positive button is pressed;
     * phraseMode decides which of the two is used.
     */
    public Phrase selectedPhrase;
    public Word selectedWord;
    public boolean phraseMode;

    public AddWordDialogFragment(){}

    public AddWordDialogFragment(String onLabel, String offLabel, boolean phraseMode){
        this.onLabel = onLabel;
        this.offLabel = offLabel;
        this.phraseMode = phraseMode;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putString("onLabel", onLabel);
        args.putString("offLabel", offLabel);
        args.putBoolean("phraseMode", phraseMode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation only the arguments survive, so the fields are restored from them before
        // any setup code reads onLabel or phraseMode.
        if (getArguments() != null) {
            onLabel = getArguments().getString("onLabel");
            offLabel = getArguments().getString("offLabel");
            phraseMode = getArguments().getBoolean("phraseMode");
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(contextThemeWrapper);
        // The layout is inflated with AppTheme applied through the cloned inflater; the
        // AlertDialog supplies the parent, so none is given here.
        View dialogLayout = inflater.inflate(R.layout.fragment_practise_add_word, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        // The order matters: the lists must exist before the toggle can hand them to the adapter,
        // and the views must be bound before setupSearch, setupFilter and setInputEnabled touch
        // them. Input stays disabled, with the progress bar showing, until a load finishes.
        initLists();
        bindViews(dialogLayout);
        setupSearch();
        setupFilter();
        setInputEnabled(false);

        searchInput.setHint(getString(phraseMode ? R.string.search_for_def_phrases : R.string.search_for_def_words));

        builder.setView(dialogLayout);

        builder.setPositiveButton(getString(phraseMode ? R.string.add_phrase: R.string.add_word),
                (DialogInterface dialog, int id) -> {
                    if (phraseMode)
                        listener.setCurrentPhrase(selectedPhrase);
                    else
                        listener.onWordLearned(selectedWord);
                });
        builder.setNegativeButton(getString(R.string.cancel), null);

        // The dialog field is assigned here, before any suggestion click or text edit can reach
        // the listeners in setupSearch that use it.
        dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Handler handler = new Handler();
            // Loading waits 200 ms after the dialog appears and runs on the thread that showed it,
            // so the view updates in showWords and showPhrases stay on that thread.
            handler.postDelayed(this::loadWords, 200);
        });
        return dialog;
    }

    public final void bindViews(View dialogLayout) {
        searchInput = dialogLayout.findViewById(R.id.dictionary_search_txt2);
        filterToggle = dialogLayout.findViewById(R.id.filter_on_off_toggle);
        filterText = dialogLayout.findViewById(R.id.filter_txt);
        loadingProgress = dialogLayout.findViewById(R.id.loading_words_progress);
    }

    public final void loadWords(){
        // Without a listener, the spinner is hidden and the hint explains the failure, leaving
        // input disabled.
        if (listener == null) {
            loadingProgress.setVisibility(View.GONE);
            searchInput.setHint("Sorry, words couldn't be loaded");
            return;
        }

        if (phraseMode){
            List<Phrase> possWordQueue = new ArrayList<>(listener.getPhraseQueue());
            List<Phrase> practWordQueue = new ArrayList<>(listener.getReviewPhrases());
            List<Phrase> allWordsInLibrary = new ArrayList<>(listener.getPhrases());

            int wordCount = possWordQueue.size();

            // Entries already in the library are removed with equals. If that removes nothing from
            // the first queue, for example 5 entries before and still 5 after, the loop below
            // removes them again by matching id. This needs removeIf, so it runs only on API 24
            // and up.
            possWordQueue.removeAll(allWordsInLibrary);
            practWordQueue.removeAll(allWordsInLibrary);

            if (wordCount == possWordQueue.size()) {
                //there aren't any words being removed
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    for (Phrase knownPhrase : allWordsInLibrary) {
                        possWordQueue.removeIf(phr -> phr.getId().equals(knownPhrase.getId()));
                        practWordQueue.removeIf(phr -> phr.getId().equals(knownPhrase.getId()));
                    }
                }
            }

            showPhrases(possWordQueue, practWordQueue);

        } else {
            try {
                List<Word> possWordQueue = new ArrayList<>(listener.getNewWords());
                List<Word> practWordQueue = new ArrayList<>(listener.getLearnedWords());
                List<Word> allWordsInLibrary = new ArrayList<>(listener.getAllWords());

                int wordCount = possWordQueue.size();

                possWordQueue.removeAll(allWordsInLibrary);
                practWordQueue.removeAll(allWordsInLibrary);

                if (wordCount == possWordQueue.size()) {
                    //there aren't any words being removed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        for (Word knownWord : allWordsInLibrary) {
                            possWordQueue.removeIf(wrd -> wrd.getId().equals(knownWord.getId()));
                            practWordQueue.removeIf(wrd -> wrd.getId().equals(knownWord.getId()));
                        }
                    }
                }

                showWords(possWordQueue, practWordQueue);
            } catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                loadingProgress.setVisibility(View.GONE);
                searchInput.setHint("Sorry, words couldn't be loaded");
            }
        }

    }

    public final void initLists() {
        unfilteredWords = new ArrayList<>();
        filteredWords = new ArrayList<>();

        uncheckedPhrases = new ArrayList<>();
        checkedPhrases = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IPractise; any other context fails fast here rather
        // than later at a button press.
        if (context instanceof IPractise){
            listener = (IPractise) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IAddWordFrag");
        }
    }

    public final void setInputEnabled(boolean enabled) {
        searchInput.setEnabled(enabled);
        filterToggle.setEnabled(enabled);
        // The progress bar is shown exactly while input is disabled.
        loadingProgress.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    public final void setupSearch() {
        searchAdapter = new SuggestionAdapter(getActivity());
        searchAdapter.setLanguage("def");
        searchInput.setAdapter(searchAdapter);
        // The adapter position resolves to a Phrase or a Word depending on phraseMode, and picking
        // one is the only thing that enables the positive button.
        searchInput.setOnItemClickListener((parent, view, position, id) -> {
            if (phraseMode)
                selectedPhrase = (Phrase) searchAdapter.getItem(position);
            else
                selectedWord = (Word) searchAdapter.getItem(position);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit after a pick disables the button again, so it can only submit an item
                // the user actually chose from the list.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
    }

    public final void setupFilter() {
        // A label of "#" hides the toggle and its label. showWords and showPhrases then always
        // feed the adapter the first list.
        if (onLabel.equals("#")){
            filterToggle.setVisibility(View.GONE);
            filterText.setVisibility(View.GONE);
        } else {
            // Starting checked matches showWords and showPhrases, which give the adapter the
            // second list when the toggle is visible. Unchecking switches the adapter to the first
            // list.
            filterToggle.setChecked(true);
            filterToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (phraseMode)
                    searchAdapter.setPhrases(isChecked ? checkedPhrases : uncheckedPhrases);
                    else
                    searchAdapter.setWords(isChecked ? filteredWords : unfilteredWords);
                filterText.setText(isChecked ? onLabel : offLabel);
            });
            filterText.setText(onLabel);
        }
    }

    public final void showPhrases(List<Phrase> unchecked, List<Phrase> checked) {
        uncheckedPhrases = unchecked;
        checkedPhrases = checked;
        // The queue from getPhraseQueue becomes the unchecked list and the review phrases become
        // the checked list.
        searchAdapter.setPhrases(onLabel.equals("#") ? unchecked : checked);
        searchAdapter.notifyDataSetChanged();
        setInputEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the dialog's window, which requireDialog needs to exist. The window resizes for the
        // keyboard and sits at the top, so the suggestion dropdown stays visible.
        requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requireDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void showWords(List<Word> listAll, List<Word> listNew) {
        // The new words become the unfiltered list and the learned words the filtered list,
        // mirroring showPhrases.
        unfilteredWords = listAll;
        filteredWords = listNew;
        searchAdapter.setWords(onLabel.equals("#") ? listAll : listNew);
        searchAdapter.notifyDataSetChanged();
        setInputEnabled(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the button exists here and starts disabled until a
        // suggestion is picked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

}
