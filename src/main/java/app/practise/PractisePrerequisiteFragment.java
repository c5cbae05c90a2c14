/*
 * Shows a short practice set of review phrases or learned words before an exercise starts. The
 * user can swipe entries away with undo, add entries through a dialog, place a bet in word mode,
 * and start the round. The host, taken from the context in onAttach as IPractise, supplies all
 * data and receives every change. onCreateView runs setup in a fixed order: arguments, data,
 * views, list, tips, then start-button state. In word mode, words is the list shown, while
 * practiceWords also holds each selected word's complementary entry. Swipe and undo edit these
 * lists in place and push them back to the host.
 */
package app.practise;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ListAdapter;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.FavouriteSheet;
import app.data.repository.WordEntry;
import app.ui.dialogs.FirstRunDialog;
import app.ui.dialogs.LoginPromptDialog;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;
import app.util.UiUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the word adapter's item-click and add-button listener and as the betting sheet's
 * callback.
 */
public class PractisePrerequisiteFragment extends Fragment implements WordAdapter.WordClickListener, WordAdapter.AddListener, BettingSheet.OnBetListener {
    public RecyclerView recyclerView;
    public WordAdapter wordAdapter;
    public PractisePhraseAdapter phraseAdapter;

    public Drawable deleteIcon;
    public Button startButton;
    public Button betButton;
    public ProgressBar progressBar;

    /**
     * Both texts are read from the arguments and only passed on to AddWordDialogFragment.
     */
    public String filterOnText;
    public String filterOffText;

    /**
     * Chooses phrase mode or word mode in every branch below, and also hides the bet button in
     * phrase mode.
     */
    public boolean isPhrase;
    /**
     * Read from the arguments and used only by updateStartButton, which reflects it once when the
     * view is created.
     */
    public boolean showLoading;

    public List<Phrase> phrases;
    public List<Word> words;
    /**
     * Holds the selected words plus the complementary entry found for each one; this list, not
     * words, is what setWords hands to the host.
     */
    public List<Word> practiceWords;

    public IPractise practiseHost;

    /**
     * One drawable is shared by every swipe; onChildDraw resets its bounds on each frame before
     * drawing it.
     */
    public ColorDrawable swipeBackground = new ColorDrawable(Color.parseColor("#FFFFFF"));
    // 12 = swipe left or right
    public ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
            12) {
        // Dragging to reorder is never accepted, so only the swipe directions given to the
        // callback have any effect.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            // The position is captured before removal so the undo actions can reinsert at the same
            // index: swiping row 2 and undoing puts the item back at index 2.
            int position = viewHolder.getAdapterPosition();

            Snackbar snackbar;

            if (isPhrase) {
                final Phrase item = phraseAdapter.getPhraseAt(position);

                phrases.remove(item);
                // When phrases is the list the adapter already holds, ListAdapter ignores
                // resubmitting the same instance, so the explicit notifyItemRemoved is what
                // updates the row.
                phraseAdapter.submitList(phrases);
                phraseAdapter.notifyItemRemoved(position);
                practiseHost.setPhrases(phrases);
                // A removal takes the count back under the limit, so adding is allowed again until
                // the undo pushes it back over.
                phraseAdapter.setAddButtonEnabled(true);

                snackbar = Snackbar
                        .make(viewHolder.itemView, getString(R.string.phrase_removed), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.undo), view -> {

                    phrases.add(position, item);
                    phraseAdapter.notifyItemInserted(position);

                    if (phraseAdapter.getItemCount() > 10) {
                        phraseAdapter.setAddButtonEnabled(false);
                    }
                });

            }
            else {

                final Word item = wordAdapter.getWordAt(position);

                // Picks the other code of the pair: a "def" word looks for an "sv" complement, and
                // any other language looks for a "def" one.
                String language;
                if (item.getLanguage().equalsIgnoreCase("def"))
                    language = "sv";
                else
                    language = "def";



                // The complement's id is this first translation's text followed by the chosen
                // code, for example translation "abc" of a "def" word gives "abcsv".
                String targetWord = item.getTranslations().get(0).getWord();

                words.remove(item);
                // Records whether the item was in practiceWords, so that undo only re-adds it in
                // that case.
                final boolean wasPractice = practiceWords.remove(item);

                int removeId = -1;

                // Ids are compared ignoring case, and if several entries match, the last index
                // found wins.
                for (Word word : practiceWords)
                {
                    if (word.getId().equalsIgnoreCase(targetWord + language)) {
                        removeId = practiceWords.indexOf(word);
                    }
                }
                Word complement = null;
                try {
                    if (removeId >= 0)
                        complement = practiceWords.remove(removeId);
                }catch (IndexOutOfBoundsException e){
                    // The failure is reported to Crashlytics and the swipe continues with no
                    // complement removed.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Copied into an effectively final local so the undo lambda can capture it.
                final Word removedComplement = complement;
                // The host gets both the practice list and the displayed list; the false flag here
                // differs from the true passed after the first selection in loadWords.
                practiseHost.setWords(practiceWords);
                practiseHost.loadWords(words, false);


                practiseHost.setSubtitle(item.getWord());
                wordAdapter.submitList(words);

                // If the notify throws, the error is reported and the whole list is redrawn
                // instead.
                try {
                    wordAdapter.notifyItemRemoved(position);
                }catch (IndexOutOfBoundsException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    wordAdapter.notifyDataSetChanged();
                }
                wordAdapter.setAddEnabled(true);

                snackbar = Snackbar
                        .make(viewHolder.itemView, getString(R.string.word_removed), Snackbar.LENGTH_LONG);
                // Undo puts the word back at its old index in words, but appends it and its
                // complement to the end of practiceWords rather than at their old places.
                snackbar.setAction(getString(R.string.undo), view -> {

                    words.add(position, item);
                    if (wasPractice)
                        practiceWords.add(item);
                    if (removedComplement != null)
                        practiceWords.add(removedComplement);
                    practiseHost.setWords(practiceWords);
                    practiseHost.loadWords(words, false);
                    wordAdapter.notifyItemInserted(position);

                    // With the add-button row counted, 10 words give a count of 11, which disables
                    // adding again.
                    if (wordAdapter.getItemCount() > 10) {
                        wordAdapter.setAddEnabled(false);
                    }
                });
            }

            // Both branches assign snackbar, so one call shows either the phrase or the word
            // message.
            snackbar.show();

        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            //disable add item

            if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount()-1)
                return 0;

            // Every other row keeps the left and right directions given to the callback; returning
            // 0 above exempts the final row, which the word adapter uses for its add button.
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            View itemView = viewHolder.itemView;

            // Centres the icon vertically: a 72px row with a 24px icon gives a margin of 24, which
            // is also used as the gap from the edge the swipe uncovers.
            int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;

            ColorDrawable background = swipeBackground;
            // The background covers only the strip uncovered by the swipe: from the left edge for
            // a right swipe, or back from the right edge by dX for a left swipe.
            if (dX > 0) {
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
            } else {
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
            }

            Drawable icon = deleteIcon;
            if (dX > 0) {
                icon.setBounds(itemView.getLeft() + iconMargin, itemView.getTop() + iconMargin,
                        itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth(), itemView.getBottom() - iconMargin);
            } else {
                icon.setBounds(itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth(),
                        itemView.getTop() + iconMargin, itemView.getRight() - iconMargin,
                        itemView.getBottom() - iconMargin);
            }

            swipeBackground.draw(c);

            // The canvas is clipped to the uncovered strip so the icon appears only as the row
            // moves away, then restored so the default drawing below is not clipped.
            c.save();

            if (dX > 0) { // Swiping to the right
                c.clipRect(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
            } else { // Swiping to the left
                c.clipRect(itemView.getRight() + ((int) dX),
                        itemView.getTop(), itemView.getRight(), itemView.getBottom());
            }

            deleteIcon.draw(c);
            c.restore();

            // The default implementation draws the row itself at its swiped offset on top of the
            // background.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        }
    });

    /**
     * Scrolls to the end of the list and, once the count passes 10, shows a toast and disables the
     * add button.
     */
    public void showPhraseLimitReached(){
        recyclerView.scrollToPosition(phraseAdapter.getItemCount());
        if (phraseAdapter.getItemCount() > 10) {
            Toast.makeText(getActivity(), getString(R.string.phrase_limit_reached), Toast.LENGTH_SHORT).show();
            phraseAdapter.setAddButtonEnabled(false);
        }
    }

    /**
     * The dialog receives the filter texts and the current mode, and is shown on the activity's
     * fragment manager with the tag "dialog".
     */
    @Override public void onAddClick() {
        AddWordDialogFragment dialog = new AddWordDialogFragment(filterOnText, filterOffText, isPhrase);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Same rule as for phrases; because the add-button row is counted, 10 words already give 11
     * and reach the limit.
     */
    public void showWordLimitReached(){
        recyclerView.scrollToPosition(wordAdapter.getItemCount());
        if (wordAdapter.getItemCount() > 10) {
            Toast.makeText(getActivity(), getString(R.string.word_limit_reached), Toast.LENGTH_SHORT).show();
            wordAdapter.setAddEnabled(false);
        }
    }

    /**
     * Must run after readArguments, since the bet button's visibility depends on isPhrase. It must
     * also run before any swipe is drawn, since onChildDraw uses deleteIcon.
     */
    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.prereq_recycler_view);
        deleteIcon = view.getResources().getDrawable(R.drawable.ic_delete_white_24dp);
        startButton = view.findViewById(R.id.prereq_start_btn);
        betButton = view.findViewById(R.id.make_bet_btn);
        progressBar = view.findViewById(R.id.start_btn_progress);

        startButton.setOnClickListener(v -> startPractice());
        betButton.setOnClickListener(v -> showBetDialog());
        betButton.setVisibility(isPhrase ? View.GONE : View.VISIBLE);
    }

    /**
     * getArguments must not be null here; a missing boolean key reads as false.
     */
    public final void readArguments() {
        Bundle args = getArguments();
        filterOnText = args.getString("filterOn");
        filterOffText = args.getString("filerOff");
        isPhrase = args.getBoolean("isPhrase");
        showLoading = args.getBoolean("showLoading");
    }

    /**
     * Collections.shuffle reorders the host's own list in place, then the first min(size, 5)
     * phrases are copied. With 3 phrases, all 3 are taken. On null, an error alert is shown and
     * phrases stays null, so setupRecycler returns early.
     */
    public final void loadPhrases() {
        List<Phrase> allPhrases = practiseHost.getReviewPhrases();
        if (allPhrases != null) {
            Collections.shuffle(allPhrases);
            phrases = new ArrayList<>();
            for (int i = 0; i < Math.min(allPhrases.size(), 5); i++) {
                phrases.add(allPhrases.get(i));
            }
            practiseHost.setPhrases(phrases);
        }
        else {
            UiUtils.showErrorAlert(getString(R.string.an_error_occurred),"Sorry, there was an issue getting the phrases, please try restarting the app.", 10000, getActivity());
        }
    }

    /**
     * Shuffles the host's list in place and walks its first min(size, 5) entries. A null entry is
     * skipped rather than replaced, so fewer than five words can be chosen.
     */
    public final void loadWords() {
        List<Word> allWords = practiseHost.getLearnedWords();
        if (allWords != null) {
            Collections.shuffle(allWords);
            List<Word> selectedWords = new ArrayList<>();
            practiceWords = new ArrayList<>();
            for (int i = 0; i < Math.min(allWords.size(), 5); i++) {
                Word word = allWords.get(i);
                if (word != null) {

                    practiceWords.add(word);
                    selectedWords.add(word);

                    String language;
                    if (word.getLanguage().equalsIgnoreCase("def"))
                        language = "sv";
                    else
                        language = "def";

                    String targetWord = word.getTranslations().get(0).getWord();

                    // The complement is looked up by the id built from the first translation plus
                    // the other language code, as in onSwiped.
                    Word complementaryWord = practiseHost.findWord(targetWord + language);
                    if (complementaryWord != null) {
                        String targetWordContent = word.getWord();
                        // When the complement's first translation does not match this word, the
                        // matching translation is inserted again at index 0. It therefore also
                        // stays at its previous index, and if several match, the last one is used.
                        if (!targetWordContent.equalsIgnoreCase(complementaryWord.getTranslations().get(0).getWord())) {

                            //put the translation matching the target word at [0]
                            List<Translation> translations = complementaryWord.getTranslations();

                            Translation targetTranslation = null;

                            for (Translation t : translations) {
                                if (t.getWord().equalsIgnoreCase(targetWordContent))
                                    targetTranslation = t;
                            }

                            if (targetTranslation != null) {
                                complementaryWord.getTranslations().add(0, targetTranslation);
                            }
                        }
                        //add complementary word
                        practiceWords.add(complementaryWord);
                    }
                }
            }
            // The host receives the selection with the flag true first, then the practice list
            // including complements.
            practiseHost.loadWords(selectedWords, true);
            practiseHost.setWords(practiceWords);
        }
        else {
            // In this case practiceWords keeps whatever value it had before.
            UiUtils.showErrorAlert(getString(R.string.an_error_occurred),"Sorry, there was an issue getting the words, please try restarting the app.", 10000, getActivity());
        }
    }

    public final void trackScreen(){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "PractisePrerequisiteFragment", null);
    }

    /**
     * The sheet gets this fragment as its callback along with all of the host's words, and is
     * shown on the child fragment manager so it belongs to this fragment.
     */
    public final void showBetDialog() {

        BettingSheet sheetFragment = new BettingSheet(this, practiseHost.getAllWords());
        sheetFragment.show(getChildFragmentManager(), null);
    }

    /**
     * Returns without attaching an adapter, swipe handling or the context menu when the needed
     * data is null. Word mode lists the host's getAllWords, not the local selection from
     * loadWords.
     */
    public final void setupRecycler() {
        ListAdapter adapter;
        if (isPhrase) {
            if (phrases == null) return;
            phraseAdapter = new PractisePhraseAdapter(this, true, getContext());
            phraseAdapter.submitList(phrases);
            adapter = phraseAdapter;
        } else {
            wordAdapter = new WordAdapter(this, true, this, getContext());
            words = practiseHost.getAllWords();
            if (words == null)
                return;
            wordAdapter.submitList(words);
            adapter = wordAdapter;
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(false);
        recyclerView.scrollToPosition(6);
        // Enables the long-press menu built by WordViewHolder, whose choice arrives in
        // onContextItemSelected.
        registerForContextMenu(recyclerView);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Null checks let this run before bindViews has found the views.
     */
    public void setLoading(boolean isLoading) {
        if (progressBar != null)
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (startButton != null)
            startButton.setEnabled(!isLoading);
    }

    /**
     * Unlike setLoading this has no null checks, so bindViews must have run first.
     */
    public final void updateStartButton() {
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        startButton.setEnabled(!showLoading);
    }

    /**
     * The host is required to implement IPractise; any other context throws, so practiseHost is
     * set before onCreateView uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IPractise) {
            practiseHost = (IPractise) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IPractise");
        }
    }

    public final void showPreviewTips() {
        // The tips dialog is shown once, because the preference flag is written straight after
        // showing it.
        boolean shownPreview = PreferenceHelper.getPreferences(getContext()).getBoolean("seenWordPreview", false);
        if (!shownPreview) {
            FirstRunDialog dialogFragment = new FirstRunDialog(R.layout.dialog_practise_preview_tips_frag, true);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            PreferenceHelper.putPreference("seenWordPreview", true, getContext());
        }
    }

    public final void startPractice(){

        if (isPhrase) {
            // The phrase check uses the local list before it is replaced by the host's list; the
            // word check also refuses a null list. Fewer than 5 entries shows an alert and stops.
            if (phrases.size() < 5) {
                UiUtils.showErrorAlert(getString(R.string.not_enough_phrases), getString(R.string.not_enough_phrases_msg), 10000, getActivity());
                return;
            }

            phrases = practiseHost.getPhrases();
            Collections.shuffle(phrases);
            practiseHost.setPhrases(phrases);
        } else {
            if (words == null || words.size() < 5) {
                UiUtils.showErrorAlert(getString(R.string.not_enough_words), getString(R.string.not_enough_words_msg), 10000, getActivity());
                return;
            }

            practiceWords = practiseHost.getPracticeWords();
            // The host's list is shuffled in place and written back before moving on.
            Collections.shuffle(practiceWords);
            practiseHost.setWords(practiceWords);
        }
        // Navigation is updated first, then the current exercise is finished, and only then is the
        // next one started.
        practiseHost.updateNavigation(1, false);
        practiseHost.finishExercise();
        practiseHost.nextExercise();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Uses the position the adapter recorded on long press, since a context menu item carries
        // no position of its own.
        int position = (isPhrase) ? phraseAdapter.getSelectedPosition() : wordAdapter.getSelectedPosition();

        // Item id 0 is the single "add to list" entry created by WordViewHolder, and it is acted
        // on only in word mode.
        if (item.getItemId() == 0 && !isPhrase) {
            // Signed-out users get a login prompt instead of the favourites sheet.
            if (!AppUtils.isSignedIn()) {
                LoginPromptDialog dialogFragment = new LoginPromptDialog();
                dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                return super.onContextItemSelected(item);
            }

            FavouriteSheet fragment = new FavouriteSheet(practiseHost.getSession(), wordAdapter.getWordAt(position));
            fragment.show(getFragmentManager(), "bottomsheet");
        }

        // Every path ends by returning the superclass result.
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_prerequisite, container, false);
        // readArguments must precede loading, because isPhrase picks the loader. Loading must
        // precede setupRecycler, which returns early on null data. bindViews must precede
        // setupRecycler and updateStartButton, which use its views.
        practiseHost.setTitle(getString(R.string.memorise));
        trackScreen();
        readArguments();
        if (isPhrase)
            loadPhrases();
        else
            loadWords();
        bindViews(view);
        setupRecycler();
        showPreviewTips();
        updateStartButton();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference means any callback arriving after detach would find
        // practiseHost null.
        practiseHost = null;
    }

    @Override
    public void onItemClick(int position) {

        Word word = wordAdapter.getWordAt(position);

        WordEntry newWord;

        // For a "def" word its first translation is spoken, otherwise the word itself; a
        // Translation is passed where a WordEntry is expected.
        if (word.getLanguage().equals("def"))
            newWord = word.getTranslations().get(0);
        else
            newWord = word;

        SpeechHelper.speakWord(getContext(), newWord);
    }

    @Override
    public void onBetPlaced(int multiplier, int time, int repetitions) {

        // Disabling the button keeps a second bet from being placed from this view.
        betButton.setEnabled(false);
        practiseHost.onBetPlaced(multiplier, time, repetitions);

    }
}
