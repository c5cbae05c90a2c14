/*
 * Runs a typed-translation drill, with the host activity (which must implement TypeWordsListener)
 * supplying the words, recording answers and receiving progress updates. onCreateView binds the
 * views and resets the index and prompt language. It then wires the input, and loadWords shuffles
 * the list and shows the first word. The submit button is either submit or continue, chosen by its
 * current label; checkAnswer grades the input and showNextWord advances wordIndex. Wrongly
 * answered words are appended to words, so the list grows while wordCount keeps the original size,
 * which is how later code tells the first pass from repeats.
 */
package app.exercise.listening;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Utils.ValidationViews.ValidationEditText;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.words.Language;
import app.util.SpeechHelper;
import app.util.StringMatcher;
import app.util.UiUtils;
import app.ui.dialogs.PractiseHintDialog;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Collections;
import java.util.List;

public class TypeWordsFragment extends Fragment {

    public Word currentWord;
    public int wordIndex;
    /**
     * Original list size, fixed in loadWords; wordIndex passes it only when re-queued words come
     * round again.
     */
    public double wordCount;
    public TextView testWordText, correctAnswerText;
    public ValidationEditText answerInput;
    public LinearLayout correctAnswerHolder;
    public Button submitButton, hintButton, skipButton;
    /**
     * True when the shown word's language code is "sv"; then the word is spoken and the hint asks
     * for an answer in the user's language.
     */
    public boolean swedishWord;
    public String userLanguage;
    /**
     * Set by the fuzzy pass of checkAnswer and shown in the almost-correct branch.
     */
    public String closestMatch;
    public List<Word> words;
    /**
     * Reveal animation of the answer panel, stopped when continue is pressed.
     */
    public YoYo.YoYoString bounceAnimation;
    public TypeWordsListener listener;

    public TypeWordsFragment() {
        // Required empty public constructor
    }

    /**
     * Throws RuntimeException when the host lacks TypeWordsListener, since every other method
     * calls listener without a null check.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof TypeWordsListener) {
            listener = (TypeWordsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TypeWordsListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_test_type_words, container, false);
        listener.setTitle(getString(R.string.translate));

        // bindViews must come first because each following step touches the bound views, and
        // resetState sets wordIndex to 0 before loadWords reads words.get(wordIndex).
        bindViews(rootView);

        resetState();
        setupAnswerInput();
        loadWords();
        updateHintButton();
        setupSkipButton();

        // After a wrong or near answer checkAnswer relabels this button to continue, so a click
        // then hides the revealed answer and advances instead of grading.
        submitButton.setOnClickListener(v -> {
            final String buttonText = submitButton.getText().toString();

            if (buttonText.equalsIgnoreCase(getString(R.string.submit))) {
                checkAnswer();
            } else {
                bounceAnimation.stop();
                YoYo.with(Techniques.FadeOut).duration(250).playOn(correctAnswerHolder);
                resetAnswerInput();

                UiUtils.toggleKeyboard(getActivity());
                showNextWord();
            }
        });

        answerInput.requestFocus();
        UiUtils.toggleKeyboard(getActivity());

        PushDownAnim.setPushDownAnimTo(submitButton).setScale(0.9f);

        // Set screen name for analytics
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), "TypeWordsExerciseFragment", null);

        return rootView;
    }

    /**
     * Increments wordIndex at once but swaps the word only when the slide-out ends, so nextIndex
     * is captured for the lambda; callers must ensure a next entry exists.
     */
    public final void showNextWord() {
        final int nextIndex = ++wordIndex;
        YoYo.with(Techniques.SlideOutRight).onEnd(a -> {
            YoYo.with(Techniques.SlideInLeft).duration(150).playOn(testWordText);

            currentWord = words.get(nextIndex);
            swedishWord = currentWord.getLanguage().equalsIgnoreCase("sv");

            testWordText.setText(currentWord.getWord());
            // The listener reads currentWord at tap time and speaks only Swedish words.
            testWordText.setOnClickListener(v -> {
                if (swedishWord)
                    SpeechHelper.speakWord(getContext(), currentWord);
            });

            answerInput.setHint(swedishWord
                    ? getString(R.string.your_answer_in_def, userLanguage)
                    : getString(R.string.your_answer_in_target_lang));

            if (swedishWord)
                SpeechHelper.speakWord(getContext(), currentWord);

            updateHintButton();
            // Skip appears once wordIndex reaches twice the original count, e.g. with 5 words from
            // index 10 on; checkAnswer hides it again after a miss.
            if (wordIndex >= wordCount * 2)
                skipButton.setVisibility(View.VISIBLE);
        }).duration(150).playOn(testWordText);

        submitButton.setText(getString(R.string.submit));
    }

    // Loads and shuffles the words, then shows the first one
    public final void loadWords() {
        // Shuffles the returned list in place; a null list leaves no word, and updateHintButton
        // then reports the set as finished.
        words = listener.getWords();

        if (words == null)
            return;

        wordCount = words.size();
        Collections.shuffle(words);

        currentWord = words.get(wordIndex);
        testWordText.setText(currentWord.getWord());
        swedishWord = currentWord.getLanguage().equalsIgnoreCase("sv");

        answerInput.setHint(swedishWord
                ? getString(R.string.your_answer_in_def, userLanguage)
                : getString(R.string.your_answer_in_target_lang));

        testWordText.setOnClickListener(v -> {
            if (swedishWord)
                SpeechHelper.speakWord(getContext(), currentWord);
        });
    }

    public final void bindViews(@NonNull final View rootView) {
        testWordText = rootView.findViewById(R.id.test_word);
        submitButton = rootView.findViewById(R.id.submit_answer_btn);
        answerInput = rootView.findViewById(R.id.users_answer_txt);
        correctAnswerText = rootView.findViewById(R.id.correct_answer_txt);
        correctAnswerHolder = rootView.findViewById(R.id.correct_answer_holder);
        hintButton = rootView.findViewById(R.id.hint_btn);
        skipButton = rootView.findViewById(R.id.skip_btn);
    }

    //Check users answer after clicking the submit button
    public final void checkAnswer() {
        // Raw lower-cased input is compared to each translation word and its simplified form to
        // each simplified translation; either equality scores 100.
        String users_answer = answerInput.getText().toString().toLowerCase().trim();
        String simplifiedInput = Word.simplifyWord(users_answer);
        int closestMatchPercent = 0;

        for (Translation translation : currentWord.getTranslations()) {
            if (simplifiedInput.equals(translation.getSimplified()) || users_answer.equals(translation.getWord())) {
                closestMatchPercent = 100;
            }
        }

        // Without an exact match, keeps the highest StringMatcher percentage and the translation
        // that produced it; on ties the earlier translation stays.
        if (closestMatchPercent != 100) {
            for (Translation translation : currentWord.getTranslations()) {
                String translationWordSimplified = translation.getSimplified();

                int percentMatch = StringMatcher.getMatchPercent(translationWordSimplified, simplifiedInput);

                if (percentMatch > closestMatchPercent) {
                    closestMatch = translation.getWord();
                    closestMatchPercent = percentMatch;
                }
            }
        }
        Log.d("appD", "submitAnswer: closestMatch: " + closestMatchPercent);

        // Answers are recorded only on the first pass, counted correct from 75 percent; repeats of
        // missed words are not recorded.
        if (wordIndex < wordCount) {
            listener.recordAnswer(closestMatchPercent >= 75, currentWord.getId(), false);
        }

        // 100 moves straight on, 75 to 99 reveals the closest translation and waits for continue,
        // below 75 reveals the first translation, reports it and re-queues the word.
        if (closestMatchPercent == 100) {
            SpeechHelper.playCorrectSound(getContext());
            answerInput.setCorrect();
            // words.size() equals wordIndex + 1 only on the last entry; then the drill ends with
            // the index reset, input and submit disabled and updateNavigation told all are
            // answered.
            if (words.size() != wordIndex + 1) {
                listener.updateNavigation(listener.getProgress2(), false);
                resetAnswerInput();
                showNextWord();
            } else {
                wordIndex = 0;
                answerInput.setEnabled(false);
                YoYo.with(Techniques.SlideOutRight).duration(150).playOn(testWordText);
                submitButton.setEnabled(false);
                listener.updateNavigation(listener.getProgress2(), true);
            }
        } else if (closestMatchPercent >= 75) {
            answerInput.setAlmostCorrect();
            answerInput.setEnabled(false);
            SpeechHelper.playCorrectSound(getContext());

            if (words.size() != wordIndex + 1) {
                bounceAnimation = YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);

                correctAnswerText.setText(closestMatch);
                correctAnswerText.setOnClickListener(v -> {
                    if (!swedishWord)
                        SpeechHelper.speakText(getContext(), closestMatch, false, null);
                });

                listener.updateNavigation(listener.getProgress2(), false);

                submitButton.setText(getString(R.string.continue_str));
                skipButton.setVisibility(View.GONE);
            } else {
                wordIndex = 0;
                answerInput.setEnabled(false);
                YoYo.with(Techniques.SlideOutRight).duration(150).playOn(testWordText);
                submitButton.setEnabled(false);
                listener.updateNavigation(listener.getProgress2(), true);
            }
        } else {
            //answer wrong
            answerInput.setIncorrect();
            answerInput.setEnabled(false); //disable further input

            bounceAnimation = YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);

            // The listener gets the word itself when its language is "def", otherwise the first
            // translation; the screen shows the first translation either way.
            Translation translation = currentWord.getTranslations().get(0);
            String translation_word = currentWord.getLanguage().equals("def") ? currentWord.getWord() : currentWord.getTranslations().get(0).getWord();

            correctAnswerText.setText(translation.getWord());
            correctAnswerText.setOnClickListener(v -> {
                if (!swedishWord)
                    SpeechHelper.speakWord(getContext(), translation);
            });

            listener.onWrongAnswer(translation_word);
            // Re-queues the missed word at the end, growing words.size() so the drill lasts longer
            // while wordCount stays unchanged.
            words.add(currentWord);

            submitButton.setText(getString(R.string.continue_str));
            skipButton.setVisibility(View.GONE);
        }
    }

    public final void updateHintButton() {
        if (currentWord == null) {
            listener.updateNavigation(listener.getProgress2(), true);
            return;
        }
        // The hint shows past the first pass or when confidence is below -2.5; otherwise a visible
        // hint slides out and is set GONE when the animation ends.
        boolean lowConfidence = currentWord.getUserConfidence() < -2.5;
        boolean showHint = wordIndex >= wordCount || lowConfidence;

        if (!showHint) {
            if (hintButton.getVisibility() == View.VISIBLE) { //hide
                YoYo.with(Techniques.SlideOutRight).duration(500).onEnd(a -> hintButton.setVisibility(View.GONE)).playOn(hintButton);
            }
        } else {
            if (hintButton.getVisibility() == View.GONE) { //show
                hintButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight).duration(500).playOn(hintButton);
            }
            // Re-set on each call so the dialog gets the current word and its low-confidence flag.
            hintButton.setOnClickListener(v -> new PractiseHintDialog(currentWord, lowConfidence).show(getChildFragmentManager(), null));
        }
    }

    public final void setupAnswerInput() {
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the input holds non-blank text.
                submitButton.setEnabled(s.toString().trim().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clicks submit only when enabled and consumes the editor action either way.
        answerInput.setOnEditorActionListener((v, actionId, event) ->
                submitButton.isEnabled() ? submitButton.performClick() : true);

        answerInput.resetValidation();
        submitButton.setEnabled(true);
        answerInput.setEnabled(true);
        answerInput.setText("");
    }

    public final void setupSkipButton() {
        skipButton.setOnClickListener(v -> {
            // On the last entry skip ends the drill like a final answer; otherwise it advances
            // without recording an answer.
            if (words.size() == wordIndex + 1) {
                wordIndex = 0;
                answerInput.setEnabled(false);
                YoYo.with(Techniques.SlideOutRight).duration(150).playOn(testWordText);
                submitButton.setEnabled(false);
                listener.updateNavigation(listener.getProgress2(), true);
            } else {
                resetAnswerInput();
                showNextWord();
                listener.updateNavigation(listener.getProgress2(), false);
            }
        });
    }

    /**
     * Leaves the submit label alone; showNextWord sets it back to submit.
     */
    public final void resetAnswerInput() {
        answerInput.resetValidation();
        answerInput.setText("");
        answerInput.setEnabled(true);
        answerInput.requestFocus();
    }

    public final void resetState() {
        // A 1 ms fade drops the answer panel's alpha to zero almost at once.
        YoYo.with(Techniques.FadeOut).duration(1).playOn(correctAnswerHolder); //hide correct answer

        // userLanguage fills the prompt hint for Swedish words.
        userLanguage = Language.getSavedLanguage(getContext()).getName();
        wordIndex = 0;
    }

    public void disableAnswering() {
        submitButton.setEnabled(false);
        answerInput.setEnabled(false);
    }

    /**
     * -1 means no list loaded; otherwise the size including re-queued words.
     */
    public int getWordCount() {
        if (words == null) {
            return -1;
        } else {
            return words.size();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text passes through the watcher, so submit stays off until something is
        // typed.
        answerInput.setText("");
    }

    /**
     * updateNavigation receives getProgress2 and whether the set is finished; this fragment always
     * calls recordAnswer with isPhrase false.
     */
    public interface TypeWordsListener {
        List<Word> getWords();

        void updateNavigation(int progress, boolean answeredAll);

        void onWrongAnswer(String correctAnswer);

        int getProgress2();

        void recordAnswer(boolean correctAnswer, String wordId, boolean isPhrase);

        void setTitle(String title);
    }
}
