package app.exercise.listening;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.practise.IPractise;

import app.util.SpeechHelper;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatchWordsFragment extends Fragment {
    private List<ToggleButton> spanishToggles, englishToggles;
    private ToggleButton selectedEnglish, selectedSpanish;
    private ConstraintLayout spanishGroup, englishGroup;

    private IPractise callback;
    private List<String> matchedWords;
    private List<Word> words;
    /**
     * True from the moment a pair is evaluated until its animation ends. Taps in that window are
     * unchecked and ignored.
     */
    private boolean busy;
    /**
     * Counts finished pairs. It is only incremented in the English animation, so each pair counts
     * once; reaching words.size() (5) updates navigation.
     */
    private int matchedCount;

    /**
     * Inflate the fragment
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_match_words, container, false);
        callback.setTitle(getString(R.string.match_the_pairs));

        // Pick 5 words from our set
        words = pickRandomWords(callback.getAllWords(), 5);
        matchedWords = new ArrayList<>();
        matchedCount = 0;

        englishGroup = view.findViewById(R.id.enMatchToggleGroup);
        spanishGroup = view.findViewById(R.id.esMatchToggleGroup);

        // Track this screen
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "MatchWordsExerciseFragment", null);

        // Create the toggle buttons
        setupToggles();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof IPractise)) {
            throw new RuntimeException(context + " must implement IPractise");
        }

        callback = (IPractise) context;
    }

    /**
     * Called when any of the buttons are toggled
     *
     * @param view A reference to the button that has been clicked
     */
    public void onToggleClicked(View view) {
        // Is the game busy?
        if (busy) {
            // Please stand by - game is busy
            ((ToggleButton) view).setChecked(false);
            return;
        }

        // Cast it and get it's state
        ToggleButton toggleButton = (ToggleButton) view;
        boolean on = toggleButton.isChecked();

        if (on) {
            // Was it in the English set?
            if (englishToggles.contains(toggleButton)) {
                // Keeps at most one toggle checked per column.
                uncheckOthers(englishToggles, toggleButton.getId());
                selectedEnglish = toggleButton;
            } else if (spanishToggles.contains(toggleButton)) {
                uncheckOthers(spanishToggles, toggleButton.getId());
                selectedSpanish = toggleButton;
            }
        } else {
            // Was it in the English set?
            if (englishToggles.contains(toggleButton)) {
                selectedEnglish = null;
            } else if (spanishToggles.contains(toggleButton)) {
                selectedSpanish = null;
            }
        }

        // Is the selection completely valid now?
        if (selectedSpanish != null && selectedEnglish != null) {
            busy = true;

            String englishText = selectedEnglish.getText().toString();
            String spanishText = selectedSpanish.getText().toString();

            // Are they a match
            boolean matches = (englishText.equalsIgnoreCase(selectedSpanish.getTag().toString()) ||
                    spanishText.equalsIgnoreCase(selectedEnglish.getTag().toString()));

            if (matches) {
                animateMatch();
            } else {
                animateMismatch();

                // Report the wrong answer
                callback.onWrongAnswer(englishText);
            }

            // Record the answer only on the first attempt at this word
            if (! matchedWords.contains(englishText)) {
                // Record this answer an an attempt
                callback.recordAnswer(matches, englishText + "def", false);
            }

            matchedWords.add(englishText);
        }
    }

    /**
     * Creates all the required toggle buttons and populates them with the given words
     */
    private void setupToggles() {
        // Randomise the list and create the english buttons
        Collections.shuffle(words);
        englishToggles = buildToggles(englishGroup, false);

        // Randomise it again and create the spanish buttons
        Collections.shuffle(words);
        spanishToggles = buildToggles(spanishGroup, true);
    }

    private List<ToggleButton> buildToggles(ConstraintLayout group, boolean spanishMode) {
        List<ToggleButton> toggles = new ArrayList<>();

        // Loop through all the group's children
        for (int i = 0; i < group.getChildCount(); i++) {
            // Get the toggle
            ToggleButton toggle = (ToggleButton) group.getChildAt(i);
            PushDownAnim.setPushDownAnimTo(toggle);

            // Retrieve the word at as position i
            Word word = words.get(i);

            // Set tags so that we can identify them later on
            String textToDisplay;
            String textToTag;
            if (spanishMode) {
                // The tags will be set to the exercises
                textToTag = word.getWord();

                // Retrieve the translation we are going to be using
                textToDisplay = word.getTranslations().get(0).getWord();
            } else {
                textToTag = word.getTranslations().get(0).getWord();
                textToDisplay = word.getWord();
            }

            // Set the state and contents of the button
            toggle.setTag(textToTag);
            toggle.setText(textToDisplay);
            toggle.setTextOn(textToDisplay);
            toggle.setTextOff(textToDisplay);

            // Add to the toggles list
            toggles.add(toggle);
        }

        return toggles;
    }

    /**
     * Uncheckes buttons provided with the list of buttons & the button to leave alone
     *
     * @param toggles The buttons to set as unchecked
     * @param toLeaveAlone The ID of the view not to change
     */
    private void uncheckOthers(List<ToggleButton> toggles, int toLeaveAlone) {
        for (ToggleButton button : toggles) {
            if (button.getId() != toLeaveAlone) {
                button.setChecked(false);
            } else {
                button.setChecked(true);
            }
        }
    }

    /**
     * Null is passed through as null. An amount larger than the list size throws
     * IndexOutOfBoundsException. The result is a view of a shuffled copy, so the caller's list
     * keeps its order.
     */
    private List<Word> pickRandomWords(List<Word> words, int amount) {
        if (words == null) {
            return null;
        }

        // Create a copy of the list
        List<Word> copy = new ArrayList<>(words);
        Collections.shuffle(copy);

        // return the sublist
        return copy.subList(0, amount);
    }

    private void animateMatch() {
        // Make a sucess sound
        SpeechHelper.playCorrectSound(requireContext());

        // With the selected english button, make it take off and hide it when that is completed
        YoYo.with(Techniques.TakingOff)
                .onEnd(animator -> {
                    hideMatched(selectedEnglish);
                    // Cleared so the next pair starts with no English selection.
                    selectedEnglish = null;

                    // Increment the matched count and check for completion.
                    matchedCount++;

                    // Has the user matched all pairs?
                    if (matchedCount == words.size()) {
                        callback.updateNavigation(1, true);
                    }
                })
                .duration(300)
                .playOn(selectedEnglish);

        // Do the same for the spanish
        YoYo.with(Techniques.TakingOff)
                .onEnd(animator -> {
                    hideMatched(selectedSpanish);
                    selectedSpanish = null;
                })
                .duration(300)
                .playOn(selectedSpanish);
    }

    private void hideMatched(ToggleButton match) {
        match.setChecked(false);
        // INVISIBLE rather than GONE keeps the matched button's space, so the remaining toggles
        // don't shift in the ConstraintLayout.
        match.setVisibility(View.INVISIBLE);
        busy = false;
    }

    private void animateMismatch() {
        // On a mismatch both buttons are unchecked and deselected, and busy is released so the
        // user can try again.
        YoYo.with(Techniques.Shake).onEnd(animator -> {
            selectedEnglish.setChecked(false);
            selectedEnglish = null;
            busy = false;
        }).duration(500).playOn(selectedEnglish);

        // Do the same for the spanish toggle
        YoYo.with(Techniques.Shake).onEnd(animator -> {
            selectedSpanish.setChecked(false);
            selectedSpanish = null;
            busy = false;
        }).duration(500).playOn(selectedSpanish);
    }
}
