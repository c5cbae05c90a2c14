/*
 * Runs a sentence-building exercise. Each practise item's phrase is shown, and the other side of
 * its pair is split into word tiles mixed with distractor words from the host. The learner taps
 * tiles into an answer row, which is then graded by position. onCreateView binds the views, resets
 * state, takes the item list from the IPractise host and shows the first item; after that the
 * submit button switches between checkAnswer and showNextPhrase. Tile state lives in view tags: a
 * selection tile's tag says whether it can still be tapped, and an answer tile's tag lists the
 * positions its word may take. Failed items are appended to the shared list, so they come back
 * before the host is told to finish.
 */
package app.exercise.sentence;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import co.uk.MiteVel.Models.Phrase.Phrase;
import co.uk.MiteVel.Utils.ValidationViews.ValidationTextView;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.flexbox.FlexboxLayout;

import app.words.TranslationPair;
import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.practise.PhraseCheck;
import app.practise.IPractise;
import app.util.WordActionFragment;
import app.util.SpeechHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SentenceBuildFragment extends Fragment implements ViewModelHost {

    //Views
    public Button soundBtn, submitBtn, answerSoundBtn;
    public TextView phraseTxt, correctAnswerTitle, correctAnswerContent;
    public FlexboxLayout wordSelectionBox, wordLandingBox;
    public LinearLayout correctAnswerHolder;
    public FrameLayout floatingWordFrame;
    public ConstraintLayout rootLayout;

    //Helpers
    public Phrase currentPhrase;
    /**
     * wordCount counts only the target sentence's words, not distractors, and is the denominator
     * of every score in checkAnswer; phraseIndex points into phraseItems.
     */
    public int wordCount, phraseIndex;
    /**
     * Copied from the current item's checked flag. When true, the whole phrase is spoken and the
     * sound button is enabled; when false, each tapped word is spoken instead and the answer sound
     * button can be shown.
     */
    public boolean autoSpeak;
    public TranslationPair currentPair;
    /**
     * The same list object the host returns; checkAnswer appends failed items to it, so its size
     * can grow during the session.
     */
    public List<PhraseCheck> phraseItems;
    public WordActionFragment floatingWordFragment;
    public Drawable greyOutline, emptyBackground;
    /**
     * Ids already graded once, so a repeated phrase is not recorded with the host a second time.
     */
    public List<String> answeredIds;
    public IPractise practiseHost;
    public WordViewModel phraseSource;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IPractise, and the view model is fetched here so it exists
        // before onCreateView uses it.
        if (context instanceof IPractise) {
            practiseHost = (IPractise) context;
            phraseSource = practiseHost.getViewModel();
        } else {
            throw new RuntimeException(context + " must implement IPractise");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_exercise_sentence_build, container, false);
        // The order matters: initState and setupPhrase use the bound views, and setupPhrase needs
        // phraseItems from loadPhrases.
        bindViews(v);
        initState();
        loadPhrases();
        setupPhrase(phraseItems.get(phraseIndex));
        setupListeners();
        practiseHost.setTitle(getString(R.string.translate));
        return v;
    }

    @Override
    public WordViewModel getViewModel() {
        return this.phraseSource;
    }

    public final void setupPhrase(PhraseCheck item) {
        // A null item is skipped by moving straight on to the next index.
        if (item == null) {
            showNextPhrase();
            return;
        }

        currentPhrase = item.getPhrase();
        autoSpeak = item.isChecked();
        // The checked flag is passed to getPractisePair, so it decides which side becomes the
        // prompt and which side becomes the tiles.
        currentPair = currentPhrase.getPractisePair(autoSpeak);
        Log.d("PractiseDebug", "setupTranslation: pair: " + currentPair);
        // The prompt fades out first; only when that animation ends is it re-rendered with
        // highlighted words, faded back in and, when autoSpeak is on, spoken.
        YoYo.with(Techniques.FadeOut).duration(250).onEnd(animator -> {
            Phrase.highlightWords(phraseSource, currentPair.getPrimary(), autoSpeak, phraseTxt, getChildFragmentManager(), floatingWordFrame, null);
            YoYo.with(Techniques.FadeIn).duration(250).playOn(phraseTxt);
            if (autoSpeak)
                SpeechHelper.speakText(getContext(), currentPair.getPrimary(), false, null);
        }).playOn(phraseTxt);
        // The pair's translation is passed as the sentence to rebuild and the primary text as the
        // hint for choosing distractors.
        buildWordBoxes(currentPair.getTranslation(), currentPair.getPrimary());
        soundBtn.setEnabled(autoSpeak);
        // Resetting the label makes the next submit tap grade the answer instead of advancing.
        submitBtn.setText(getString(R.string.submit));
    }

    public final void bindViews(View v) {
        soundBtn = v.findViewById(R.id.sound_btn);
        submitBtn = v.findViewById(R.id.submit_phrase_btn);
        wordSelectionBox = v.findViewById(R.id.word_selection_box);
        wordLandingBox = v.findViewById(R.id.word_landing_box);
        phraseTxt = v.findViewById(R.id.phrase_txt);
        correctAnswerHolder = v.findViewById(R.id.correct_answer_holder);
        correctAnswerTitle = v.findViewById(R.id.correct_answer_title_txt);
        correctAnswerContent = v.findViewById(R.id.correct_answer_content_txt);
        floatingWordFrame = v.findViewById(R.id.floating_word_frame);
        rootLayout = v.findViewById(R.id.root_layout);
        answerSoundBtn = v.findViewById(R.id.answer_sound_btn);
    }

    public final void loadPhrases() {
        phraseItems = practiseHost.getPractiseItems();
    }

    public final void initState() {
        phraseIndex = 0;
        autoSpeak = false;
        // Both drawables are loaded once and shared by every tile, for the selected and the
        // selectable looks.
        emptyBackground = ContextCompat.getDrawable(getContext(), R.drawable.empty_background);
        greyOutline = ContextCompat.getDrawable(getContext(), R.drawable.grey_outline_ripple);
        answeredIds = new ArrayList<>();
        // Created once per view and placed in the floating frame by the transaction below; the
        // frame starts hidden, and a tap on the background hides it again.
        floatingWordFragment = new WordActionFragment();
        floatingWordFrame.setVisibility(View.GONE);
        rootLayout.setOnClickListener(v -> setFloatingFrameVisible(false));
        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.floating_word_frame, floatingWordFragment);
        ft.commit();
        // Submit stays disabled until the first word is placed in the answer row.
        submitBtn.setEnabled(false);
        correctAnswerHolder.setVisibility(View.GONE);
    }

    public final void showNextPhrase() {
        // Finishes when the current index is the last entry. Because failed items are appended, a
        // session of 5 items with one failure ends after 6 phrases.
        if (phraseItems.size() == (phraseIndex + 1)) {
            practiseHost.finishPractise();
        } else {
            // The index is advanced before the new phrase is set up; the old answer row is then
            // cleared, and the feedback panel is hidden after it fades out.
            setupPhrase(phraseItems.get(++phraseIndex));
            wordLandingBox.removeAllViews();
            YoYo.with(Techniques.FadeOut).duration(250).onEnd(animator -> {
                YoYo.with(Techniques.FadeIn).duration(500).playOn(wordSelectionBox);
                correctAnswerHolder.setVisibility(View.GONE);
            }).playOn(correctAnswerHolder);
        }
    }

    /**
     * Submit is enabled and the floating panel hidden before the guard, so these happen even when
     * the tap is ignored.
     */
    public final void selectWord(TextView displayWord, TextView dragWord) {
        submitBtn.setEnabled(true);
        setFloatingFrameVisible(false);
        // A null tag means the tile is untouched and true means it was deselected; any other tag,
        // such as false, marks a tile already placed, and the tap does nothing.
        if (displayWord.getTag() != null && !displayWord.getTag().equals(true))
            return;

        displayWord.setTag(false);
        displayWord.setTextColor(Color.parseColor("#d3d3d3"));
        displayWord.setBackground(emptyBackground);

        // Per-word speech happens only when the full phrase is not spoken automatically.
        if (!autoSpeak)
            SpeechHelper.speakText(getContext(), displayWord.getText().toString(), false, null);

        // addView throws IllegalStateException when the answer tile still has a parent, so it is
        // removed from the answer row and added again at the end.
        try {
            wordLandingBox.addView(dragWord);
        } catch (IllegalStateException e) {
            Log.d("PractiseDebug", "putInAnswer: " + e);
            wordLandingBox.removeView(dragWord);
            wordLandingBox.addView(dragWord);
        }
    }

    /**
     * Undoes selectWord: the tag set to true lets the selection tile be tapped again, and its
     * colours return to the selectable look.
     */
    public final void deselectWord(TextView displayWord, TextView dragWord) {
        setFloatingFrameVisible(false);
        displayWord.setTag(true);
        wordLandingBox.removeView(dragWord);
        displayWord.setBackground(greyOutline);
        displayWord.setTextColor(Color.parseColor("#8a000000"));
        // With an empty answer row there is nothing to grade, so submit is disabled again.
        if (wordLandingBox.getChildCount() == 0)
            submitBtn.setEnabled(false);
    }

    public final void setupListeners() {
        soundBtn.setOnClickListener(v -> {
            setFloatingFrameVisible(false);
            SpeechHelper.speakText(getContext(), phraseTxt.getText().toString(), false, null);
        });
        submitBtn.setOnClickListener(v -> {
            setFloatingFrameVisible(false);
            // The button label decides the action: after a check it reads continue and moves on;
            // otherwise it grades the current answer.
            if (submitBtn.getText().equals(getString(R.string.continue_str)))
                showNextPhrase();
            else
                checkAnswer();
        });
    }

    /**
     * Each tile is created with a list of every index where its word appears in the sentence, so
     * repeated words can go in any of their slots.
     */
    public final void buildWordBoxes(String sentence, String translation) {

        Log.d("PractiseDebug", "setupSelectionBox: sentence: " + sentence + " trans: " + translation);
        List<TextView> wordViews = new ArrayList<>();
        // Punctuation is stripped and words are split on single spaces, so "Hi, you." gives the
        // tiles "Hi" and "you".
        String cleaned = sentence.replaceAll("\\p{Punct}", "");
        String cleanedTrans = translation.replaceAll("\\p{Punct}", "");
        List<String> sentenceArray = Arrays.asList(cleaned.split(" "));

        int count = 0;
        int similarCount = 0;
        for(String word : sentenceArray) {
            // For "the dog saw the cat", both "the" tiles get occurrences [0, 3], "dog" gets [1]
            // and "cat" gets [4].
            ArrayList<Integer> occurences = new ArrayList<>();
            int index = 0;

            for(String check : sentenceArray) {
                if(check.equals(word))
                    occurences.add(index);
                index++;
            }
            wordViews.add(createWordView(word, occurences));
            count++;
        }

        //Add pointless words
        List<String> pointlessWords =
                practiseHost.buildOptions(sentenceArray, !autoSpeak, cleanedTrans.split(" "));
        if(pointlessWords != null) {
            Collections.shuffle(pointlessWords);

            // At most half the sentence length (integer division), capped at 5. A 5-word sentence
            // gets 2 distractors; a 12-word sentence gets 5.
            int noOfWords = Math.min(sentenceArray.size() / 2, 5);

            for(String s : pointlessWords) {
                similarCount++;
                Log.d("PractiseDebug", "setupSelectionBox: similar: " + s);
                // Distractor tiles get null occurrences, so checkAnswer counts them as wrong in
                // any position.
                wordViews.add(createWordView(s, null));

                if (similarCount == noOfWords)
                    break;
            }
        }
        // Correct and distractor tiles are shuffled together, so their order gives no hint.
        Collections.shuffle(wordViews);
        for(TextView wordView : wordViews)
            wordSelectionBox.addView(wordView);

        // Set to the number of sentence words, which is the size of sentenceArray.
        wordCount = count;
    }

    /**
     * Builds a pair of tiles for one word: a selection tile that is returned, and an answer tile
     * that moves into the answer row. Each tile's click listener calls selectWord or deselectWord
     * with both tiles.
     */
    public final TextView createWordView(String word, ArrayList<Integer> occurrences) {
        LayoutInflater inflater = getLayoutInflater();
        final TextView displayWord = (TextView) inflater.inflate(R.layout.phrase_word_text_view, wordSelectionBox, false);
        final TextView dragWord = (TextView) inflater.inflate(R.layout.phrase_word_text_view, wordSelectionBox, false);
        dragWord.setTag(occurrences);

        displayWord.setText(word);
        dragWord.setText(word);

        displayWord.setOnClickListener(v -> selectWord(displayWord, dragWord));
        dragWord.setOnClickListener(v -> deselectWord(displayWord, dragWord));

        return displayWord;
    }

    /**
     * Returns early when the frame is missing or already in the requested state, so repeated calls
     * start no new animation.
     */
    public final void setFloatingFrameVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;

        if (floatingWordFrame == null || floatingWordFrame.getVisibility() == vis)
            return;

        YoYo.AnimationComposer composer;

        if(visible) {
            floatingWordFrame.setVisibility(View.VISIBLE);
            composer = YoYo.with(Techniques.FadeIn).duration(200);
        } else {
            // Before hiding, the whole prompt is recoloured with the same grey used for deselected
            // tiles, which covers any highlight colouring. This cast needs the prompt text to be a
            // Spannable.
            final Spannable wordToSpan = (Spannable) phraseTxt.getText();
            wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, phraseTxt.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // The frame is set to GONE only when the fade-out ends, so it stays visible while the
            // animation plays.
            composer = YoYo.with(Techniques.FadeOut).duration(200).onEnd(animator -> {
                floatingWordFrame.setVisibility(View.GONE);
            });
        }
        composer.playOn(floatingWordFrame);
    }

    /**
     * Grades by position: an answer tile at index i is correct when its occurrences contain i.
     * Missing or extra words and misplaced words add to wrongLetterCount, and neighbours of a
     * correct slot count as nearly right.
     */
    public final void checkAnswer() {

        boolean passed, nearly;
        float correctValue, incorrectValue, nearlyValue = 0;
        // Starts with the gap between sentence length and placed words, so 3 words placed for a
        // 5-word sentence begin with 2 wrong.
        int wrongLetterCount = Math.abs(wordCount - wordLandingBox.getChildCount());

        for (int i = 0; i < wordLandingBox.getChildCount(); i++) {
            final ValidationTextView textView = (ValidationTextView) wordLandingBox.getChildAt(i);
            ArrayList<Integer> answerTags = (ArrayList<Integer>) textView.getTag();
            if(answerTags != null) {
                // A word one slot away from any of its valid positions adds to the nearly count,
                // even when it is also in a valid position.
                if(answerTags.contains(i-1) || answerTags.contains(i+1))
                    nearlyValue++;
            }

            if(answerTags != null && answerTags.contains(i)) {
                textView.setCorrect();
            }else{
                wrongLetterCount++;
                textView.setIncorrect();
            }
        }

        //The share of words that are wrong or missing
        incorrectValue = (float)wrongLetterCount / wordCount;
        //The share of words that are one position away from their place
        nearlyValue = (float) nearlyValue / wordCount;
        // Example: wordCount 4 with 3 tiles, all in place, gives wrongLetterCount 1,
        // incorrectValue 0.25 and correctValue 0.75.
        correctValue = (float)(wordCount - wrongLetterCount) / wordCount;

        // wrongLetterCount can exceed wordCount, for example when many distractors are placed, so
        // the share is clamped at zero.
        if (correctValue < 0)
            correctValue = 0f;

        Log.d("PractiseDebug", "checkAnswer: incorrect percent: " + incorrectValue + " nearly value: " + nearlyValue + " correct value: " + correctValue);

        nearly = false;

        // A perfect answer passes outright. In the 3-of-4 example above, correctValue 0.75 reaches
        // the 0.75 threshold and passes as nearly.
        if(incorrectValue == 0) {
            passed = true;
        }else if(correctValue + nearlyValue >= 0.75) {
            passed = true;
            nearly = true;
        }else if (wrongLetterCount <= wordCount && !(incorrectValue > 0.25f)) {
            passed = true;
            nearly = true;
        }else
            passed = false;

        // For a nearly pass, misplaced and distractor tiles are marked valid, while tiles in a
        // correct slot keep their correct mark.
        if(nearly) {
            for (int i = 0; i < wordLandingBox.getChildCount(); i++) {
                ValidationTextView t = (ValidationTextView)wordLandingBox.getChildAt(i);
                //Only set wrong ones to be valid
                if (t.getTag() == null || !((ArrayList<Integer>)t.getTag()).contains(i)) {
                    t.setValid();
                }
            }
        }

        // Only the first attempt at a phrase id is reported to the host; re-queued retries are not
        // recorded again.
        if(!answeredIds.contains(currentPhrase.getId()))
            practiseHost.recordAnswer(passed, currentPhrase.getId() + "", false);

        if (passed) {
            SpeechHelper.playCorrectSound(getContext());
            practiseHost.addProgress(3, false);
        }else
            phraseItems.add(new PhraseCheck(currentPhrase, autoSpeak));


        // Copied into effectively final locals so the animation callback can read them.
        boolean finalNearly = nearly;
        boolean finalPassed = passed;
        // The feedback text, the continue label and clearing the tiles all wait until the
        // selection area has faded out.
        YoYo.with(Techniques.FadeOut).duration(500).onEnd(animator -> {
            if (finalNearly) {
                correctAnswerTitle.setText("Nearly!");
                answerSoundBtn.setVisibility(autoSpeak ? View.GONE : View.VISIBLE);
                answerSoundBtn.setOnClickListener(v -> SpeechHelper.speakText(getContext(), currentPair.getTranslation(), false, null));

                correctAnswerContent.setText(currentPair.getTranslation());
            }else if(finalPassed) {
                correctAnswerTitle.setText("Great Job!");
                correctAnswerContent.setText("");
                answerSoundBtn.setVisibility(View.GONE);
            } else {
                answerSoundBtn.setVisibility(autoSpeak ? View.GONE : View.VISIBLE);
                answerSoundBtn.setOnClickListener(v -> SpeechHelper.speakText(getContext(), currentPair.getTranslation(), false, null));

                //show the correct answer
                correctAnswerTitle.setText(getString(R.string.correct_answer_semicolon));
                correctAnswerContent.setText(currentPair.getTranslation());
            }

            correctAnswerHolder.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.BounceInUp).duration(500).playOn(correctAnswerHolder);

            submitBtn.setText(getString(R.string.continue_str));
            wordSelectionBox.removeAllViews();
        }).playOn(wordSelectionBox);

        // Marked after reporting, so the check above sees the phrase as new on its first grading
        // only.
        answeredIds.add(currentPhrase.getId());
    }

}
