package app.exercise.listening;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Utils.ValidationViews.ValidationEditText;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.practise.IPractise;

import app.util.SpeechHelper;
import app.util.StringMatcher;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.thekhaeng.pushdownanim.PushDownAnim;

/**
 * Listening exercises play a word aloud and expect the user to type out their answer in
 * their target language, which will be compared against stored values - a similarity score will be
 * calculated to determine if the user is on the right path.
 */
public class TextListeningFragment extends Fragment {
    private TextView correctHintText, correctAnswerText, incorrectHintText;
    private LinearLayout correctHintHolder, correctAnswerHolder;

    // Buttons
    private Button cantListenButton;
    private Button playSoundButton;
    private Button submitButton;

    // Views
    private ValidationEditText answerInput;

    // Misc
    private IPractise callback;
    private Word word;
    private boolean slowAudio;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_exercise_listening, container, false);
        // Applies to the host activity's window: the keyboard overlays the layout without resizing
        // or panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        callback.setTitle(getString(R.string.listen));

        // Inflate stuff
        bindViews(fragmentView);

        // Set the listeners
        setListeners();

        // Pick the next question
        prepareQuestion();

        // Track this screen
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "ListeningExerciseFragment", null);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, once the views exist. Clearing the text fires the watcher,
        // which disables submit. The click auto-plays the word at normal speed and flips
        // slowAudio.
        answerInput.setText("");
        playSoundButton.performClick();
    }

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof IPractise)) {
            throw new RuntimeException(context + " must implement IPractise");
        }

        callback = (IPractise) context;
    }

    private void bindViews(View frag) {
        submitButton = frag.findViewById(R.id.submit_answer_btn);
        playSoundButton = frag.findViewById(R.id.play_sound_btn);
        answerInput = frag.findViewById(R.id.users_answer_txt);
        correctAnswerHolder = frag.findViewById(R.id.correct_answer_holder);
        correctHintHolder = frag.findViewById(R.id.correct_hint_holder);
        correctHintText = frag.findViewById(R.id.correct_hint_txt);
        correctAnswerText = frag.findViewById(R.id.correct_answer_txt);
        incorrectHintText = frag.findViewById(R.id.incorrect_hint);
        cantListenButton = frag.findViewById(R.id.cant_listen_btn);
    }

    // Sets the listeners for the buttons and the text watcher
    private void setListeners() {
        // Add a listener to the answer text box
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input keeps submit disabled.
                boolean hasText = s.toString().trim().length() != 0;
                submitButton.setEnabled(hasText);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Set the button listener for the submit button
        submitButton.setOnClickListener(view -> {
            // This button doubles as submit and continue. The mode comes from its label compared
            // with R.string.submit, so the two labels must differ.
            if (submitButton.getText().toString()
                    .equalsIgnoreCase(getString(R.string.submit))) {
                // Check the answer
                checkAnswer();
            } else {
                submitButton.setPressed(false);

                // Continue the to the next exercise
                callback.nextExercise();
            }
        });

        // Set the listener for the enter button on the keyboard
        answerInput.setOnEditorActionListener((view, actionId, event) ->
                submitButton.isEnabled() ? submitButton.performClick() : true);

        // Set the I can't listen button
        cantListenButton.setOnClickListener(view -> moveOn(true));

        // Play Sound
        playSoundButton.setOnClickListener(view -> {
            // getNextWord may leave word null. The user is shown an alert, the error is logged to
            // Crashlytics, and nothing is spoken.
            if (word == null) {
                // Track and report the error
                UiUtils.showErrorAlert("Sorry, somethings gone wrong",
                        "Very sorry about this, please restart the app and try again.",
                        7500, getActivity());
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Null 'wordToTranslate' on button press"));
                return;
            }

            // Play the alternate audio of the original word
            SpeechHelper.speak(requireContext(), word.getWord(), slowAudio, null);

            // Toggle the boolean
            slowAudio = ! slowAudio;
        });
    }

    //
    // This is used to prepare a question before it is presented to the user
    // - Pick the next question
    // - Setup the view with the new questions - reset the text & image views
    //
    private void prepareQuestion() {
        // Re-enables the input that checkAnswer disables.
        answerInput.setEnabled(true);

        // Hide the views
        YoYo.with(Techniques.FadeOut)
                .duration(1)
                .playOn(correctAnswerHolder);

        // Hide the hint view
        YoYo.with(Techniques.FadeOut)
                .duration(1)
                .playOn(correctHintHolder);

        // Retrieve the next word
        word = callback.getNextWord();

        // Set the submit button back up again
        submitButton.setText(getString(R.string.submit));
        submitButton.setPressed(false);

        // Reset everything
        answerInput.reset();
        answerInput.requestFocus();
        PushDownAnim.setPushDownAnimTo(submitButton);
        PushDownAnim.setPushDownAnimTo(playSoundButton);

        // Present the keyboard
        answerInput.requestFocus();
        UiUtils.toggleKeyboard(getActivity());

        // Getting played again, thus resetting global vars
        this.slowAudio = false;
    }

    //
    // Takes the user to the next question by skipping forward
    //
    private void moveOn(boolean markAsIncorrect) {
        if (markAsIncorrect) {
            callback.openScreen(TextListeningFragment.class, true, true);
        }

        // Bump progress
        callback.updateProgress();

        // Move to the next exercise
        callback.nextExercise();
    }

    // Check the answer
    private void checkAnswer() {
        // Variable for the important stuff
        String exercise = word.getWord();
        String translation = word.getTranslations().get(0).getWord();

	    submitButton.setPressed(true);

        // Check the answer
        String userAnswer = answerInput.getText().toString().toLowerCase().trim();
        String simplifiedAnswer = Word.simplifyWord(userAnswer);

        // Calculate a match score
        int matchPercentage;

        // userAnswer is already lower-cased and trimmed. An exact match with the word scores 100
        // directly; otherwise the simplified forms are compared.
        if (exercise.equalsIgnoreCase(userAnswer)) {
            matchPercentage = 100;
        } else {
            matchPercentage = StringMatcher.getMatchPercent(simplifiedAnswer, word.getSimplified());
        }

	    // A score of 75 or more is recorded as correct, so "almost" answers count as right.
	    callback.recordAnswer((matchPercentage >= 75), word.getId(), false);

        // Disable the text view
        answerInput.setEnabled(false);

        // Is the answer correct?
        if (matchPercentage == 100) {
            // Inform the user that they're question is correct
            answerInput.showCorrect();
            SpeechHelper.playCorrectSound(requireContext());

            // Update the navigation number
            callback.updateNavigation(1, false);

            // Display the correct hint
            YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctHintHolder);
            correctHintText.setText(translation);
        } else if (matchPercentage < 75 && matchPercentage < 75) {
            // It's incorrect. We will display the exercise and translation on screen by simply
            // revealing our hidden text views
            answerInput.showWrong();
            // Below 75, the expected word and its translation are revealed and progress is bumped.
            YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);
            correctAnswerText.setText(exercise);
            incorrectHintText.setText(getString(R.string.this_translates_to_word, translation));

            // Bump progress
            callback.updateProgress();
        } else {
            // Inform the user that they're question is almost correct
            answerInput.showAlmost();
            // Between 75 and 99 the correct sound still plays, but the expected word is shown for
            // comparison.
            SpeechHelper.playCorrectSound(requireContext());

            // Update the navigation number
            callback.updateNavigation(1, false);

            // Display the correct answer
            YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);
            correctAnswerText.setText(exercise);
            incorrectHintText.setText(getString(R.string.this_translates_to_word, translation));
        }

        // Update the button
        submitButton.setText(getString(R.string.continue_str));
    }
}
