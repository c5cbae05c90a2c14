/*
 * Runs a timed or untimed multiple-choice vocabulary quiz: each word from the host is shown by its
 * first translation, with four choice views holding the correct word and up to three distractors.
 * The host activity supplies the words and distractors and receives the final score, while an
 * optional listener gets navigation updates in practice mode. In speed-test mode two progress bars
 * count down while their colour shifts from green to amber to red. A correct answer refills the
 * bars, shortens the next countdown and loads the next word. A wrong answer or an expired timer
 * ends the round. In practice mode a missed word is queued again and the quiz moves on after a
 * pause.
 */
package app.speedtest.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.Word.Translation;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Utils.ValidationViews.ValidationTextView;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.exercise.listening.TypeWordsFragment;
import app.util.SpeechHelper;

import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleChoiceFragment extends Fragment
{
    private static final int BAR1_CORRECT = Color.parseColor("#1BE00D");
    private static final int BAR1_WRONG = Color.parseColor("#ffc400");
    private static final int BAR2_WRONG = Color.parseColor("#c60b1e");
    /**
     * Countdown lengths in milliseconds: the first word gets MAX_TIME, and calculateTimeLeft
     * shortens it after each correct answer.
     */
    private static final int MAX_TIME = 7500;
    private static final int MIN_TIME = 1500;
    private TextView testWordText, scoreText, scoreOutOfText;

    private ProgressBar progressBar1;
    private ProgressBar progressBar2;

    private Drawable progressDrawable1, progressDrawable2;

    private ObjectAnimator progressAnimator1, progressAnimator2;
    private ValueAnimator timerAnimator1, timerAnimator2;

    private ValidationTextView choiceA, choiceB, choiceC, choiceD;
    private List<ValidationTextView> choices;
    /**
     * timeLeft is the countdown for the next word in milliseconds; index is the position of the
     * next word to show, so index - 1 is the word currently on screen.
     */
    private int score, timeLeft, index;
    private List<Word> words;
    private boolean speedTestMode, finished;
    private WordRepository host;
    private TypeWordsFragment.TypeWordsListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters: loadSettings needs host from onAttach, setupViews reads the views bound
        // just before, and loadNextWord needs the choices list that setupViews builds.
        View v = inflater.inflate(R.layout.fragment_multi_choice_exercise, container, false);

        loadSettings();
        bindViews(v);
        setupViews();
        loadNextWord();

        if (speedTestMode)
            startTimers(timeLeft);
        else
            hideProgressViews();

        return v;
    }

    private void setupViews()
    {
        index = 0;
        timeLeft = MAX_TIME;
        // Position 0 of this list always holds the correct answer once setupChoices has shuffled
        // it, so the shuffle decides which view is correct.
        choices = new ArrayList<ValidationTextView>() {
            {
                add(choiceA);
                add(choiceB);
                add(choiceC);
                add(choiceD);
            }
        };

        scoreOutOfText.setText("/" + words.size());
        score = 0;
        scoreText.setText(score + "");

        // Layer 1 of each bar's LayerDrawable is the progress layer, which animateDrawable tints.
        progressDrawable1 = ((LayerDrawable) progressBar1.getProgressDrawable()).getDrawable(1).getCurrent();
        progressDrawable2 = ((LayerDrawable) progressBar2.getProgressDrawable()).getDrawable(1).getCurrent();
    }

    private void loadNextWord()
    {
        // Reaching the end of the list ends the round. Because onWrongAnswer appends missed words,
        // the list can grow during a practice round.
        if (index == words.size())
        {
            endRound();
            return;
        }

        Word word = words.get(index);

        List<String> choicesTxt = host.getWrongChoices(word);

        // too few alternatives: fill up with words from the shuffled list
        if (choicesTxt.size() < 3)
        {
            List<Word> wordsShuffled = new ArrayList<>(words);
            Collections.shuffle(wordsShuffled);
            int i = 0;
            while (choicesTxt.size() < 3 && i < wordsShuffled.size())
            {
                String filler = wordsShuffled.get(i++).getWord();
                if (!filler.equals(word.getWord()) && !choicesTxt.contains(filler))
                    choicesTxt.add(filler);
            }
        }

        showWord(word, choicesTxt);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement WordRepository. The navigation listener is optional, so callback
        // stays null when the context lacks it, but the practice-mode paths call it.
        if (!(context instanceof WordRepository ))
            throw new RuntimeException(context.toString() + " gotta implement iSpeedTest");
        host = (WordRepository ) context;

        if (context instanceof TypeWordsFragment.TypeWordsListener)
            callback = (TypeWordsFragment.TypeWordsListener) context;
    }

    private void endRound()
    {
        if (speedTestMode)
        {
            finished = true;
            // After setupChoices, choices.get(0) is the correct option, so this shows the right
            // answer. Clearing the listeners stops further taps.
            choices.get(0).revealAnswer();
            for(ValidationTextView choice : choices)
                choice.setOnClickListener(null);

            final Techniques technique = Techniques.SlideOutDown;

            // After a one-second pause the word slides out, then the four choices slide down in a
            // stagger of 0, 300, 1000 and 1300 ms. Only the last one reports the score and word id
            // to the host.
            YoYo.with(Techniques.SlideOutRight).delay(1000).duration(150).onEnd(animator -> {

               YoYo.with(technique).duration(2000).playOn(choiceD);

               YoYo.with(technique).delay(300).duration(2000).playOn(choiceC);

               YoYo.with(technique).delay(1000).duration(2000).playOn(choiceB);

               YoYo.with(technique).delay(1300).duration(2000).onEnd((End) -> {
                   host.onTestFinished(score, currentWordId);


                   // If the fragment has been detached by the time the animation finishes, the
                   // host and listener references are dropped.
                   if (getContext() == null)
                   {
                       host = null;
                       callback = null;
                   }

               }).playOn(choiceA);

                if (speedTestMode)
                    animateTextSize();

            }).playOn(testWordText);

        }
        else
            callback.updateNavigation(callback.getProgress2(), true);
    }

    private void animateTextSize()
    {
        // Enlarges both score labels from 28 to 64 sp over 1.5 s for the end-of-round display.
        ValueAnimator textAnimator = ValueAnimator.ofFloat(28, 64);
        textAnimator.setDuration(1500);
        textAnimator.addUpdateListener(valueAnimator -> {
            float val = (float) valueAnimator.getAnimatedValue();
            scoreOutOfText.setTextSize(val);
            scoreText.setTextSize(val);
        });

        textAnimator.start();
    }

    private void loadSettings()
    {
        speedTestMode = getArguments().getBoolean("isSpeedTestMode", false);
        words = host.getWords();
        // Shuffles the list returned by the host, so word order differs on each round.
        Collections.shuffle(words);
    }

    /**
     * Drives a colour value from 0 to 2 over the countdown. From 0 to 1 it blends green into
     * amber, and from 1 to 2 amber into red. For example, 1.5 is halfway between amber and red. In
     * reset mode it runs from the current fraction back to 0, returning the bar to green.
     */
    private ValueAnimator animateDrawable(int duration, final Drawable drawable,
                                          final boolean isReseting)
    {
        final ValueAnimator animator;
        if (isReseting)
            animator = ValueAnimator.ofFloat(animationFraction, 0);
        else
            animator = ValueAnimator.ofFloat(0, 2);

        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> {

            int bar1Color;

            // animationFraction is shared by every running colour animator. Reset mode starts from
            // whatever value the last update left there.
            animationFraction = (Float) animator.getAnimatedValue();
            if (animationFraction > 1)
                bar1Color = ColorUtils.blendARGB(BAR1_WRONG, BAR2_WRONG, animationFraction - 1);
            else
                bar1Color = ColorUtils.blendARGB(BAR1_CORRECT, BAR1_WRONG, animationFraction);

            drawable.setColorFilter(bar1Color, PorterDuff.Mode.SRC_IN);

        });

        animator.start();
        return animator;
    }

    private void bindViews(View v) {

        choiceA = v.findViewById(R.id.choice_a);
        choiceB = v.findViewById(R.id.choice_b);
        choiceC = v.findViewById(R.id.choice_c);
        choiceD = v.findViewById(R.id.choice_d);

        progressBar1 = v.findViewById(R.id.progress_bar_1);
        progressBar2 = v.findViewById(R.id.progress_bar_2);

        testWordText = v.findViewById(R.id.test_word_txt);
        scoreOutOfText = v.findViewById(R.id.score_out_of_txt);
        scoreText = v.findViewById(R.id.score_txt);
    }

    private void hideProgressViews()
    {
        progressBar1.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        scoreOutOfText.setVisibility(View.GONE);
    }

    private void showWord(final Word word, final List<String> choices)
    {

        // Only the first translation is shown as the prompt.
        Translation translation = word.getTranslations().get(0);
        YoYo.with(Techniques.SlideOutRight).onEnd(animator -> {
            testWordText.setText(translation.getWord());
            // The index is advanced only once the outgoing slide has finished, so the word on
            // screen is always at index - 1.
            index++;
            // For Swedish words the id sent to the host is the translation text plus "def"; other
            // languages use the word's own id.
            currentWordId = word.getLanguage().equals("sv") ? translation.getWord() + "def" : word.getId();
            setupChoices(word.getWord(), choices);

            YoYo.with(Techniques.SlideInLeft).duration(150).onEnd(animator1 -> {
                // Each word's countdown restarts after the slide-in, using the timeLeft left by
                // the last correct answer. startTimers does nothing outside speed-test mode.
                startTimers(timeLeft);
            }).playOn(testWordText);
        }).duration(150).playOn(testWordText);


    }

    private void setupChoices(String wordText, List<String> choicesText)
    {
        // Shuffling the views, rather than the texts, places the correct answer in a random
        // position while it stays at index 0.
        Collections.shuffle(choices);

        for (ValidationTextView choice : choices)
        {
            PushDownAnim.setPushDownAnimTo(choice);
            choice.resetState();
        }

        Log.d("kesD", "setupChoices: answer is: " + wordText);
        choices.get(0).setText(wordText);
        choices.get(0).setOnClickListener(v -> {
            onCorrectAnswer((ValidationTextView) v);
        });

        for (int i = 1;i < choices.size();i++)
        {
            // Choice i shows distractor i - 1 and is left blank when there are fewer than three
            // distractors.
            choices.get(i).setText(i - 1 < choicesText.size() ? choicesText.get(i - 1) : "");
            choices.get(i).setOnClickListener(v -> {
                onWrongAnswer((ValidationTextView) v);
            });
        }
    }

    private float animationFraction;
    private void onCorrectAnswer(ValidationTextView v) {

        v.showCorrect();

        // The countdown must be frozen before the next word loads; otherwise the bars could run
        // out and end the round mid-transition.
        pauseAnimations();
        timeLeft = calculateTimeLeft(timeLeft);
        SpeechHelper.playCorrectSound(getContext());
        if (speedTestMode)
            YoYo.with(Techniques.FadeOutDown).duration(150).onEnd(animator -> {
                // The score is incremented inside the fade-out callback, so the new value appears
                // as the label fades back in.
                scoreText.setText("" + ++score);
                YoYo.with(Techniques.FadeInDown).duration(150).playOn(scoreText);
            }).playOn(scoreText);
        else
            callback.updateNavigation(callback.getProgress2(), false);
        loadNextWord();
    }

    private int calculateTimeLeft(int timeLeft)
    {
        // The time cut per correct answer is MAX_TIME divided by the word count. With 10 words the
        // cut is 750, so countdowns go 7500, 6750, 6000 and so on. Once the time is at or below
        // MIN_TIME, it returns MIN_TIME.
        int subtract = MAX_TIME / words.size();
        Log.d("kesD", "calculateTimeLeft: index: " + index + " time left: " + timeLeft + " subtractBy: " + subtract);
        return (timeLeft <= MIN_TIME) ? MIN_TIME : timeLeft - subtract;
    }

    private void onWrongAnswer(ValidationTextView v) {
        v.showWrong();


        if (speedTestMode)
            endRound();
        else
        {
            // Re-queues the missed word at the end of the list, so practice mode asks it again.
            words.add(words.get(index - 1));

            choices.get(0).showCorrect();
            for(ValidationTextView choice : choices)
                choice.setOnClickListener(null);
            // Leaves the correct answer visible for two seconds before the next word.
            new Handler().postDelayed(this::loadNextWord, 2000);

        }

    }

    private void pauseAnimations()
    {
        if (!speedTestMode) return;

        progressAnimator1.pause();
        progressAnimator2.pause();

        timerAnimator1.pause();
        timerAnimator2.pause();

        // Both bars are animated back to full over 300 ms while their colour fades back to green.
        resetProgressBar(progressBar1, progressAnimator1);
        resetProgressBar(progressBar2, progressAnimator2);

        animateDrawable(300, progressDrawable1 ,true);
        animateDrawable(300, progressDrawable2 , true);
    }

    private void resetProgressBar(ProgressBar progressBar, ObjectAnimator animator) {

        ObjectAnimator.ofInt(progressBar, "progress", progressBar.getMax()).setDuration(300).start();
    }

    private String currentWordId;

    private synchronized ObjectAnimator startProgressAnimator(ProgressBar progressBar,
                                                              int duration)
    {
        // With max and starting progress both equal to the duration, the bar starts full and
        // drains linearly to empty over exactly that many milliseconds.
        progressBar.setMax(duration);
        progressBar.setProgress(duration);

        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0)
                .setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // time is up once the first bar has stopped and the round is still open
                if (!progressAnimator1.isRunning() && !finished)
                    endRound();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();

        return anim;
    }

    private void startTimers(int timeLeft)
    {
        if (!speedTestMode) return;

        // Any countdown still running from the previous word is paused before new animators
        // replace the references.
        if (progressAnimator1 != null)
        {
            progressAnimator1.pause();
            progressAnimator2.pause();
            timerAnimator1.pause();
            timerAnimator2.pause();
        }

        progressAnimator1 = startProgressAnimator(progressBar1, timeLeft);
        progressAnimator2 = startProgressAnimator(progressBar2, timeLeft);

        timerAnimator1 = animateDrawable(timeLeft, progressDrawable1, false);
        timerAnimator2 = animateDrawable(timeLeft, progressDrawable2, false);

    }
}
