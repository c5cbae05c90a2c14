/*
 * Shows a finished speed test's results as a chain of animations. onCreateView reads the score,
 * the maximum and an optional wrong-word id from the arguments. It works out the xp: 10 per
 * correct answer, doubled on weekends, plus a streak bonus. It then fades every view out and
 * reveals them stage by stage: score, score bar, result message, wrong-word panel, level stats and
 * finally the level progress bar, each stage started from the previous stage's onEnd callback. The
 * levelUp and newHighScore flags are set up front, only for a signed-in user, and read by later
 * stages. The host must implement PractiseResultsFragment.ResultsHost, which supplies home
 * navigation and the word session.
 */
package app.speedtest.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.practise.PractiseResultsFragment;
import app.util.AppUtils;
import app.util.SpeechHelper;
import app.util.WordActionFragment;

import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;

import nl.dionsegijn.konfetti.KonfettiView;

public class ResultsFragment extends Fragment implements ViewModelHost {
    public TextView progressToText;
    public TextView levelResultText;
    public TextView pointsEarnedText;
    public TextView pointsEarnedResultText;
    public TextView youScoredText;
    public TextView scoreText;
    public TextView scoreOutOfText;
    public TextView pointsCalculationsText;
    public ProgressBar resultProgressBar;
    public ProgressBar scoreProgressBar;
    public TextView highscoreText;
    public TextView wordMsgText;
    public FrameLayout wordsWrongFrame;
    public View wrongWordDivider1;
    public View wrongWordDivider2;
    public TextView streakPointsEarnedText;
    public TextView streakPointsText;
    public Button practiseHomeButton;
    public Button shareNewLevelButton;
    public View doubleXpBadge;

    public KonfettiView confettiView;

    public boolean newHighScore;
    public boolean levelUp;
    /**
     * Set in onAttach; used for the home button, for word lookups and for getViewModel.
     */
    public PractiseResultsFragment.ResultsHost navigationListener;
    public int score;
    public int maxScore;
    /**
     * Null when no user is signed in; the level and high-score setup is then skipped, and
     * animateProgress does nothing.
     */
    public User user;
    /**
     * Null when the arguments carry no "WRONG_ID"; the wrong-word panel is then not shown.
     */
    public String wrongWordId;

    public ResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ResultsHost; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof PractiseResultsFragment.ResultsHost) {
            navigationListener = ((PractiseResultsFragment.ResultsHost) context);
        }else{
            throw new RuntimeException("context must implement iGoHome!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_speed_test_results, container, false);
        // The user is read before populateScores, which needs it for the streak text.
        user = User.getCurrentUser();
        bindViews(v);
        setupButtons();
        // populateScores must run before the steps below, because setupLevel, setupHighScore and
        // showWrongWord all read the score, maxScore and wrongWordId it loads.
        populateScores();
        hideViews();
        // Both methods dereference user. Without a user, levelUp and newHighScore keep their
        // default false.
        if(user!=null) {
            setupLevel();
            setupHighScore();
        }
        showWrongWord();
        // Starts the reveal chain, which goes on through animateScoreBar, animateLanding,
        // animateLevelUp, revealStats and animateProgress.
        revealScore();
        return v;
    }

    public final void bindViews(View view) {
        progressToText = view.findViewById(R.id.progress_to_txt);
        levelResultText = view.findViewById(R.id.user_level_result_txt);
        pointsEarnedText = view.findViewById(R.id.points_earned_txt);
        pointsEarnedResultText = view.findViewById(R.id.points_earned_result_txt);
        youScoredText = view.findViewById(R.id.you_scored_txt);
        scoreText = view.findViewById(R.id.score_txt);
        scoreOutOfText = view.findViewById(R.id.score_out_of_txt);
        pointsCalculationsText = view.findViewById(R.id.points_calculations_txt);
        practiseHomeButton = view.findViewById(R.id.practise_home_btn);
        resultProgressBar = view.findViewById(R.id.progress_bar_result);
        confettiView = view.findViewById(R.id.konfetti);
        highscoreText = view.findViewById(R.id.highscore_txt);
        scoreProgressBar = view.findViewById(R.id.score_progress);
        wordsWrongFrame = view.findViewById(R.id.words_wrong_frame);
        wordMsgText = view.findViewById(R.id.word_msg_txt);
        wrongWordDivider1 = view.findViewById(R.id.wrong_word_div_1);
        wrongWordDivider2 = view.findViewById(R.id.wrong_word_div_2);
        streakPointsEarnedText = view.findViewById(R.id.streak_points_earned_txt);
        streakPointsText = view.findViewById(R.id.streak_points_txt);
        shareNewLevelButton = view.findViewById(R.id.share_new_level_btn);
        doubleXpBadge = view.findViewById(R.id.double_xp_badge);
    }

    public final void populateScores() {
        score = getArguments().getInt("SCORE");
        maxScore = getArguments().getInt("OUT_OF");
        wrongWordId = getArguments().getString("WRONG_ID");
        scoreText.setText("" + score);
        scoreOutOfText.setText("/" + maxScore);
        if(AppUtils.isWeekend()){
            // Example: a score of 7 shows "7 x 10 x 2 = 140xp" on a weekend and "7 x 10 = 70xp"
            // otherwise.
            pointsCalculationsText.setText(String.format("%d x 10 x 2 = %dxp", score, score*20));
        }else {
            pointsCalculationsText.setText(String.format("%d x 10 = %dxp", score, score * 10));
        }
        // Gives the same total as the calculation line, e.g. "140xp" or "70xp" for a score of 7.
        pointsEarnedResultText.setText(score * 10 * (AppUtils.isWeekend() ? 2 : 1) + "xp");

        if(user!=null) {
            // The streak bonus is (streak + 1) × 10, so a stored streak of 4 gives "50xp";
            // animateProgress and setupLevel add the same amount.
            streakPointsText.setText((user.getTestStreak() + 1) * 10 + "xp");
        }else{
            streakPointsText.setVisibility(View.GONE);
        }
    }

    public final void hideViews() {
        // The list holds every view a later stage fades in. The 1 ms FadeOut hides them almost at
        // once while keeping their layout space, so a view that is added and revealed later must
        // also be listed here.
        View[] views = new View[]{youScoredText,scoreText,scoreProgressBar,highscoreText,scoreOutOfText,pointsCalculationsText,levelResultText,progressToText,resultProgressBar,pointsEarnedResultText,practiseHomeButton, shareNewLevelButton, pointsEarnedText,wordsWrongFrame,wordMsgText,wrongWordDivider1,wrongWordDivider2, streakPointsText, streakPointsEarnedText, doubleXpBadge};
        for (View v:views) {
            YoYo.with(Techniques.FadeOut).duration(1).playOn(v);
        }
    }

    public final void animateProgress() {
        // level progress only exists for a signed-in user
        if (user == null) return;
        // The target is the current progress plus the score xp and the streak bonus. Example on a
        // weekday: progress 80, score 5 and streak 2 give 80 + 50 + 30 = 160. ProgressBar clamps a
        // value above its max to the max.
        ObjectAnimator animation = ObjectAnimator.ofInt(resultProgressBar, "progress", resultProgressBar.getProgress() + score * (AppUtils.isWeekend() ? 20 : 10) + (user.getTestStreak() + 1) * 10);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // isAdded guards against the animation ending after the fragment has left its
                // activity; the nested callbacks repeat this with getContext checks.
                if(levelUp && isAdded()) {
                    YoYo.with(Techniques.ZoomOut).duration(1000).onEnd(a -> {
                        if (getContext() == null) return;
                        // The user's stored level is not changed here, so the next level is shown
                        // as getLevel() + 1, and the next target below as getLevel() + 2.
                        levelResultText.setText(getString(R.string.level_number, user.getLevel() + 1));
                        YoYo.with(Techniques.FadeOut).duration(1000).onEnd(a1 -> {
                            if (getContext() == null) return;
                            progressToText.setText(getString(R.string.progress_to_level_num, user.getLevel() + 2));
                            YoYo.with(Techniques.FadeIn).duration(1000).playOn(progressToText);
                        }).playOn(progressToText);
                        YoYo.with(Techniques.ZoomIn).duration(1000).onEnd(a1 -> {
                            if (getContext() == null) return;
                            YoYo.with(Techniques.Tada).duration(1000).playOn(levelResultText);
                            // A Handler built with no arguments posts to the current thread's
                            // looper, here the main thread that runs animation callbacks.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                if (getContext() == null) return;
                                SpeechHelper.playTadaSound(getContext());

                                // Streams confetti from a line just above the view, running from
                                // 50 px left of it to 50 px past its right edge, for 5000 ms.
                                confettiView.build()
                                        .addColors(Color.parseColor("#004B87"), Color.parseColor("#edbf00"))
                                        .setDirection(0.0, 359.0)
                                        .setSpeed(1f, 5f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(2000L)
                                        .addShapes(Shape.RECT, Shape.CIRCLE)
                                        .setPosition(-50f, confettiView.getWidth() + 50f, -50f, -50f)
                                        .streamFor(300, 5000L);
                            }, 300);
                            // Re-enables the home button that setupLevel disabled, so the user can
                            // leave only once the level-up celebration has played.
                            practiseHomeButton.setEnabled(true);
                            // The share button is revealed only on a level-up; otherwise it stays
                            // faded out from hideViews.
                            YoYo.with(Techniques.Landing).duration(1000).playOn(shareNewLevelButton);
                        }).playOn(levelResultText);

                    }).playOn(levelResultText);

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    public final void setupLevel() {
        // getString needs an attached context.
        if(getContext() == null) return;
        // Uses the same xp sum as animateProgress. Example: progress 950 of 1000, a weekday score
        // of 3 and a streak of 1 give 950 + 30 + 20 = 1000, which is at least the max, so levelUp
        // is set.
        if (user.getLevelProgress() + score * (AppUtils.isWeekend()?20:10) + (user.getTestStreak() + 1) * 10 >= user.getProgressMax()) {
            levelUp = true;
            practiseHomeButton.setEnabled(false);
        }
        levelResultText.setText(getString(R.string.level_number,user.getLevel()));
        progressToText.setText(getString(R.string.progress_to_level_num, user.getLevel() + 1));
        // The max is set before the progress so the progress is not clamped to the bar's earlier
        // max.
        resultProgressBar.setMax(user.getProgressMax());
        resultProgressBar.setProgress(user.getLevelProgress());
    }

    public final void revealScore() {
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(scoreText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(scoreProgressBar);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(scoreOutOfText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(youScoredText);
        // All five fades run in parallel for the same time, so one onEnd callback on the last fade
        // is enough to continue the chain.
        YoYo.with(Techniques.FadeIn).duration(3000).onEnd(a->{animateScoreBar();}).playOn(pointsCalculationsText);
    }

    public final void animateScoreBar() {
        // Both values are scaled by 100 so the bar moves in fine steps: a score of 7 out of 10
        // animates to 700 of 1000.
        scoreProgressBar.setMax(maxScore*100);
        ObjectAnimator animation = ObjectAnimator.ofInt(scoreProgressBar, "progress", score*100);
        animation.setDuration(3000);
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On a perfect score the Tada, the confetti burst and the sound play first, and
                // animateLanding is delayed 2000 ms to leave them time. Any other score goes
                // straight on.
                if(score == maxScore){
                    YoYo.with(Techniques.Tada).duration(1000).playOn(scoreProgressBar);
                    YoYo.with(Techniques.Tada).duration(1000).playOn(scoreText);
                    YoYo.with(Techniques.Tada).duration(1000).playOn(scoreOutOfText);
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        // Bursts 100 particles from the horizontal centre, 200 px below the top of
                        // the confetti view.
                        confettiView.build()
                                .addColors(Color.parseColor("#eeeeee"), Color.parseColor("#1BE00D"))
                                .setDirection(180.0, 360.0)
                                .setSpeed(1f, 5f)
                                .setFadeOutEnabled(true)
                                .setTimeToLive(2000L)
                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                .setPosition(confettiView.getWidth()/2, 200f)
                                .burst(100);
                        SpeechHelper.playTadaSound(getContext());
                    },300);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> animateLanding(), 2000);
                    return;
                }
                animateLanding();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

    }

    public final void animateLanding() {
        // Drops the result message in. For a new high score it plays Tada and then continues to
        // animateLevelUp, with confetti and a sound after 300 ms; otherwise it continues at once.
        YoYo.with(Techniques.Landing).duration(1000).onEnd(a->{
            if(newHighScore) {
                YoYo.with(Techniques.Tada).duration(1000).onEnd(a1 ->{animateLevelUp();}).playOn(highscoreText);
                Handler h = new Handler();
                h.postDelayed(() -> {
                    SpeechHelper.playTadaSound(getContext());
                    int[] pos = new int[2];
                    // The text's on-screen y coordinate, less 50, is used as the height the burst
                    // starts from.
                    highscoreText.getLocationOnScreen(pos);
                    ParticleSystem emitter = confettiView.build();
                    emitter.addColors(Color.parseColor("#eeeeee"), Color.parseColor("#004B87"));
                    emitter.setDirection(180.0, 360.0);
                    emitter.setSpeed(1f, 5f);
                    emitter.setFadeOutEnabled(true);
                    emitter.setTimeToLive(2000L);
                    emitter.addShapes(Shape.RECT, Shape.CIRCLE);
                    emitter.setPosition(confettiView.getWidth() / 2, pos[1] - 50);
                    emitter.burst(50);
                },300);
            }else{
                animateLevelUp();
            }
        }).playOn(highscoreText);
    }

    public final void animateLevelUp() {
        // Shows the wrong-word panel and then revealStats. When there is no wrong word or the
        // score reaches the max, it goes straight to revealStats, the same cases in which
        // showWrongWord and setupHighScore hide that content.
        if(wrongWordId==null||score>=maxScore){
            revealStats();
            return;
        }
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(wrongWordDivider1);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(wrongWordDivider2);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(wordsWrongFrame);
        YoYo.with(Techniques.FadeIn).duration(3000).onEnd(a->{revealStats();}).playOn(wordMsgText);
    }

    public final void revealStats() {
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(levelResultText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(progressToText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(resultProgressBar);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(pointsEarnedText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(pointsEarnedResultText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(streakPointsEarnedText);
        YoYo.with(Techniques.FadeIn).duration(3000).playOn(streakPointsText);
        // The level progress animation starts only once the home button has faded in; without a
        // user animateProgress returns at once.
        YoYo.with(Techniques.FadeIn).duration(3000).onEnd(a->
                animateProgress()).playOn(practiseHomeButton);
        // The badge appears only on weekends, matching the doubled xp in populateScores.
        if(AppUtils.isWeekend()) {
            YoYo.with(Techniques.FadeIn).duration(3000).playOn(doubleXpBadge);
        }
    }

    public final void setupHighScore() {
        // A score only beats the high score if it is strictly greater, so tying the high score is
        // not new.
        newHighScore = user.getAllTimeTestHighScore()<score;
        // Otherwise the message depends on the score, using integer division: with a max of 10, a
        // score of 10 gives "Great job!", 6 is above 5 and gives "Good effort!", and 5 gives
        // "Better luck next time!".
        highscoreText.setText(newHighScore ? "New high score!" : (maxScore == score ? "Great job!" : (maxScore/2 < score ? "Good effort!" : "Better luck next time!")));
        // The "word" message shows only when there is a wrong word and the score is below the max.
        wordMsgText.setVisibility(score<maxScore && wrongWordId!=null?View.VISIBLE:View.GONE);
    }

    public final void setupButtons() {
        practiseHomeButton.setOnClickListener(v-> navigationListener.goHome());
        // The share button becomes visible only through the level-up animation.
        shareNewLevelButton.setOnClickListener(v-> AppUtils.shareLevelUp(getActivity(), user));
    }

    @Override
    public WordViewModel getViewModel() {
        // Exposes the host's word session through ViewModelHost.
        return navigationListener.getSession();
    }

    public final void showWrongWord() {
        if(wrongWordId!=null && score != maxScore) {
            wordsWrongFrame.setVisibility(View.VISIBLE);
            // The word is looked up in the host's session by its id. The child fragment manager
            // ties the word fragment to this fragment's lifecycle, and replace keeps only one
            // fragment in the frame.
            WordActionFragment wordWrongFragment = new WordActionFragment(navigationListener.getSession().findWord(wrongWordId, false));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.words_wrong_frame, wordWrongFragment);
            transaction.commit();
        }else{
            wordsWrongFrame.setVisibility(View.GONE);
        }
    }
}
