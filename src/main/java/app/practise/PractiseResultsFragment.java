/*
 * Shows the summary screen after a practise session, revealing it as a timed chain of animations.
 * onCreateView reads the current user and sign-in state, binds the views, hides them, fills the
 * stats from the fragment arguments and starts the chain. If a bet was won, a banner with confetti
 * plays for seven seconds before animateLevel slides in the level bar. Signed-in users then get
 * animateLevelUp, which fills the bar and, on a level-up, plays a second sequence; everyone ends
 * in revealStats. The fields earnedPoints, winnings, extra, leveledUp and hasPractiseHolder carry
 * values between these steps, and the hosting activity must implement ResultsHost.
 */
package app.practise;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.FavouriteSheet;
import app.data.repository.WordViewModel;
import app.util.AppUtils;
import app.util.SpeechHelper;
import app.ui.dialogs.LoginPromptDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.dionsegijn.konfetti.models.Shape;

import nl.dionsegijn.konfetti.KonfettiView;

public class PractiseResultsFragment extends Fragment {
    private Button practiseHomeButton;
    private TextView correctFirstTimeText;
    private TextView betText, wonText;
    private LinearLayout streakHolder;
    private LinearLayout pointsHolder;
    private LinearLayout correctFirstTimeHolder;
    private TextView pointsEarnedText;
    private TextView wordMostIncorrectText;
    private LinearLayout resultsLevelContainer;
    private LinearLayout practiseHolder;
    /**
     * Set in populateResults when the arguments name a word to practise; revealStats fades in the
     * practise row only when it is true.
     */
    private boolean hasPractiseHolder;
    private ProgressBar progressBar;
    private TextView progressToText;
    private TextView userLevelText;
    private TextView topResultsMessage;
    private TextView highestStreakText;
    private TextView notLoggedInText;
    private KonfettiView konfetti;
    private boolean leveledUp;
    /**
     * Points left over past the current level's maximum, computed in animateLevel and replayed on
     * the reset bar after a level-up.
     */
    private int extra;
    private User currentUser;
    private boolean loggedIn;
    private TextView statTitle;
    private View firstDivider;
    private View secondDivider;
    private Button shareButton;
    public ResultsHost host;
    /**
     * Copied from the arguments in populateResults so that the animations started later can read
     * it.
     */
    private int earnedPoints;
    private TextView congratsBetText;
    private TextView betWinningsText;
    private TextView betWinningsTitleText;
    private int winnings;
    private View doubleXpBadge;

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference set in onAttach, so the view's click handlers and the
        // delayed sound step in animateLevelUp rely on the fragment still being attached.
        host = null;
    }

    /**
     * Implemented by the activity: goHome backs the home button, and getSession supplies the view
     * model the favourite sheet uses.
     */
    public interface ResultsHost {
        void goHome();
        WordViewModel getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practise_results, container, false);
        currentUser = User.getCurrentUser();
        // Both must hold: a signed-in account with no loaded User still counts as logged out,
        // which keeps the later currentUser calls from running on null.
        loggedIn = AppUtils.isSignedIn() && (currentUser != null);

        bindViews(view);
        // Must run before the animations are queued, because every reveal fades a view in from the
        // hidden state set here.
        hideViews();
        populateResults();
        animateWinnings();
        logScreenView();

        return view;
    }

    private void logScreenView() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "ResultsExerciseFragment", null);
    }

    private void populateResults() {
        Bundle bundle = getArguments();
        topResultsMessage.setText(getString(R.string.great_job));
        // The arguments must carry this key, since the result is dereferenced straight away; "#"
        // marks that no word needs practise.
        String wDif = bundle.getString("RESULT.EXTRA_REQUIRES_PRACTISE");
        if (!wDif.equalsIgnoreCase("#"))
        {
            wordMostIncorrectText.setText(String.format("'%s'", wDif));
            wordMostIncorrectText.setOnClickListener(v ->{
                // Checks sign-in at click time rather than using the loggedIn flag cached when the
                // view was created.
                if(!AppUtils.isSignedIn()) {
                    new LoginPromptDialog().show(getActivity().getSupportFragmentManager(), null);
                    return;
                }
                WordViewModel session = host.getSession();
                // Definitions are looked up under the word followed by "def"
                new FavouriteSheet(session, session.findWord(wDif + "def", false)).show(getFragmentManager(), "bottomsheet");

            });
            hasPractiseHolder = true;
        } else{
            hasPractiseHolder = false;
        }

        highestStreakText.setText(bundle.get("RESULT.EXTRA_STREAK") + getString(R.string.space_correct));

        // The extra must be a Float or Double, because %.2f rejects integer types; for example,
        // 87.5 is shown as "87.50%".
        correctFirstTimeText.setText(String.format("%.2f", bundle.get("RESULT.EXTRA_CORRECT_FIRST_TIME")) + "%");

        // Unboxed with no default, so the key must hold an Integer.
        earnedPoints = (Integer) bundle.get("RESULT.EXTRA_POINTS");
        winnings = bundle.getInt("RESULT.EXTRA_WINNINGS", 0);
        // Shows the session points without the bet winnings; for example, 50 points with 20 won
        // gives "30xp". The full earnedPoints value still drives the level bar.
        pointsEarnedText.setText(Math.abs(earnedPoints - winnings) + "xp");
    }

    private void animateWinnings(){
        // With no winnings the banner is skipped and the level animation starts at once.
        if(winnings <= 0){
            animateLevel();
            return;
        }
        congratsBetText.setText(String.format("Congratulations! You've won %dxp", winnings));
        // All three banner views share the 2500 ms delay, so they fade in together.
        YoYo.with(Techniques.FadeIn).delay(2500).duration(1000).playOn(betText);
        YoYo.with(Techniques.FadeIn).delay(2500).duration(1000).playOn(wonText);
        // When the congratulations text has finished fading in, a sound plays and a green confetti
        // burst fires near the won text.
        YoYo.with(Techniques.FadeIn).delay(2500).duration(1000).onEnd(x ->{
            // Receives the view's x and y position on screen; only y is used, placing the burst
            // 150 px above it.
            int[] p = new int[2];
            wonText.getLocationOnScreen(p);
            SpeechHelper.playTadaSound(getContext());
            konfetti.build()
                    .addColors(Color.parseColor("#1BE00D"),
                            Color.parseColor("#1BE00D"))
                    .setDirection(180, 360)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .setPosition((konfetti.getWidth()/2)+50, p[1]-150)
                    .burst(30);
        }).playOn(congratsBetText);
        // Fires 7 s after the start: the banner is fully visible at 3.5 s and stays up about 3.5 s
        // more before fading out while the level bar arrives.
        new Handler().postDelayed(()->{
            // The fragment may have been detached during the wait, and animateLevel calls
            // getString, which needs an attached fragment.
            if(getContext() == null) return;
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(betText);
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(wonText);
            YoYo.with(Techniques.FadeOut).duration(1000).playOn(congratsBetText);
            animateLevel();
        }, 7000);
    }


    private void bindViews(View view) {
        practiseHomeButton = view.findViewById(R.id.practise_home_btn);
        correctFirstTimeText = view.findViewById(R.id.correct_first_time_txt);
        pointsEarnedText = view.findViewById(R.id.points_earned_result_txt);
        wordMostIncorrectText = view.findViewById(R.id.word_most_incorrect_txt);
        resultsLevelContainer = view.findViewById(R.id.results_level_container);
        progressBar = view.findViewById(R.id.progress_bar_result);
        progressToText = view.findViewById(R.id.progress_to_txt);
        userLevelText = view.findViewById(R.id.user_level_result_txt);
        topResultsMessage = view.findViewById(R.id.top_results_msg);
        highestStreakText = view.findViewById(R.id.highest_streak_txt);
        konfetti = view.findViewById(R.id.konfetti);
        notLoggedInText = view.findViewById(R.id.not_logged_in_txt);
        streakHolder = view.findViewById(R.id.streak_holder);
        correctFirstTimeHolder = view.findViewById(R.id.corr_first_time_holder);
        pointsHolder = view.findViewById(R.id.points_holder);
        practiseHolder = view.findViewById(R.id.req_practise_holder);
        statTitle = view.findViewById(R.id.stat_title);
        firstDivider = view.findViewById(R.id.divider7);
        secondDivider = view.findViewById(R.id.divider8);
        shareButton = view.findViewById(R.id.share_new_level_btn);
        betText = view.findViewById(R.id.bet_txt);
        wonText = view.findViewById(R.id.won_txt);
        congratsBetText = view.findViewById(R.id.congrats_bet_txt);
        betWinningsText = view.findViewById(R.id.bet_winnings_txt);
        betWinningsTitleText = view.findViewById(R.id.bet_winnings_title_txt);
        doubleXpBadge = view.findViewById(R.id.double_xp_badge);

        // Calls through host, which onAttach requires and onDetach clears.
        practiseHomeButton.setOnClickListener(view12 -> host.goHome());

        shareButton.setOnClickListener(v-> AppUtils.shareLevelUp(getActivity(), currentUser));
    }

    // Hides everything at once so each part can be faded in later
    private void hideViews() {
        View[] v = {statTitle,
                practiseHomeButton,
                secondDivider,
                firstDivider,
                resultsLevelContainer,
                topResultsMessage,
                practiseHolder,
                pointsHolder,
                correctFirstTimeHolder,
                streakHolder,
                shareButton, betText, wonText, congratsBetText, doubleXpBadge};

        for (View view : v) {
            // A 1 ms fade-out makes each view invisible almost at once while it keeps its place in
            // the layout.
            YoYo.with(Techniques.FadeOut).duration(1).playOn(view);
        }
    }

    /**
     * Dividers and title fade in over 1 s; only when the title finishes do the stat rows appear
     * over 2 s.
     */
    private void revealStats() {
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(firstDivider);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(secondDivider);
        YoYo.with(Techniques.FadeIn).duration(1000).onEnd(x ->
        {
            YoYo.with(Techniques.FadeIn).duration(2000).playOn(correctFirstTimeHolder);
            YoYo.with(Techniques.FadeIn).duration(2000).playOn(streakHolder);
            // The home button waits for the points row to finish, so it comes last.
            YoYo.with(Techniques.FadeIn).duration(2000).onEnd(y -> YoYo.with(Techniques.FadeIn).duration(2000).playOn(practiseHomeButton)).playOn(pointsHolder);
            if (hasPractiseHolder) {
                YoYo.with(Techniques.FadeIn).duration(2000).playOn(practiseHolder);
            }
            // The winnings row is shown without animation, and only when a bet paid out.
            if(winnings > 0){
                betWinningsTitleText.setVisibility(View.VISIBLE);
                betWinningsText.setVisibility(View.VISIBLE);
                betWinningsText.setText(winnings + "xp");
            }
        }).playOn(statTitle);
    }

    private void animateLevel() {
        // Guests see level 0 and an empty bar; a max of 1 with progress 0 keeps it empty.
        if (!loggedIn) {
            userLevelText.setText(getString(R.string.level_number, 0));
            progressToText.setText(getString(R.string.progress_to_level_num, 1));
            progressBar.setProgress(0);
            progressBar.setMax(1);
            notLoggedInText.setVisibility(View.VISIBLE);
        } else {
            notLoggedInText.setVisibility(View.GONE);
            int increase = currentUser.getLevelProgress() + earnedPoints;
            // Reaching the maximum counts as a level-up, and the home button is disabled until the
            // level-up sequence re-enables it. For example, progress 80 plus 50 earned against a
            // max of 100 gives 130, so leveledUp is set.
            if (increase >= currentUser.getProgressMax()) {
                leveledUp = true;
                practiseHomeButton.setEnabled(false);
            }


            // In that example extra is 30. Without a level-up it is negative and is not used.
            extra = increase - currentUser.getProgressMax();
            Log.d("kesD", "animateLevel: increase: " + increase + " extra: " + extra + " progressMax: " + currentUser.getProgressMax());
            userLevelText.setText(getString(R.string.level_number, currentUser.getLevel()));

            progressToText.setText(getString(R.string.progress_to_level_num, currentUser.getLevel() + 1));

            // The max is set before the progress because ProgressBar clamps progress to its
            // current max.
            progressBar.setMax(currentUser.getProgressMax());
            progressBar.setProgress(currentUser.getLevelProgress());
        }

        // Runs in parallel with the 3 s slide-in below; the branch waits for the slide to end.
        YoYo.with(Techniques.Landing).duration((long) (1.50 * 1000)).playOn(topResultsMessage);

        YoYo.with(Techniques.SlideInUp).duration(3 * 1000).onEnd(x -> {
            if (loggedIn) {
                animateLevelUp();
            } else {
                revealStats();
            }
        }).playOn(resultsLevelContainer);
    }


    private void animateLevelUp() {
        // On weekends a double-XP badge fades in beside the bar.
        if(AppUtils.isWeekend())
            YoYo.with(Techniques.FadeIn).duration(3000).playOn(doubleXpBadge);

        ProgressBar progressBar = this.progressBar;
        // Animates from the current progress to progress plus earned points. A target past the max
        // is clamped, so a level-up shows a full bar before the reset.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress() + earnedPoints);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(2f));
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The level-up sequence zooms the level text out, updates it, swaps the "progress
                // to" label, resets the bar, then zooms the text back in with a tada, sound and
                // confetti.
                if (leveledUp) {

                    YoYo.with(Techniques.ZoomOut).duration(1000).onEnd(op -> {
                        if(getContext() == null) return;
                        // getString throws IllegalStateException once the fragment is detached;
                        // the error is recorded and the rest of the sequence stops.
                        try {
                            userLevelText.setText(getString(R.string.level_number, currentUser.getLevel() + 1));
                        } catch (IllegalStateException e){
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }

                        YoYo.with(Techniques.FadeOut).duration(1000).onEnd(a -> {
                            if(getContext() == null) return;
                            // The next target becomes two above the stored level, because the user
                            // has just passed level + 1.
                            progressToText.setText(getString(R.string.progress_to_level_num, currentUser.getLevel() + 2));
                            YoYo.with(Techniques.FadeIn).duration(1000).playOn(progressToText);
                        }).playOn(progressToText);

                        YoYo.with(Techniques.FadeOut).duration(1000).onEnd(a -> {
                            // The bar is reset against the old max plus 100 (200 in the example)
                            // while it is faded out, with the max again set before the progress.
                            progressBar.setMax(currentUser.getProgressMax() + 100);
                            progressBar.setProgress(0);
                            YoYo.with(Techniques.FadeIn).duration(1000).onEnd(b -> {
                                // The progress was just set to 0, so the bar fills to exactly
                                // extra, 30 in the example.
                                ObjectAnimator extraAnimation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress() + extra);
                                extraAnimation.setDuration(2000);
                                extraAnimation.setInterpolator(new DecelerateInterpolator(2f));
                                extraAnimation.start();
                            }).playOn(progressBar);
                        }).playOn(progressBar);


                        YoYo.with(Techniques.ZoomIn).duration(1000).onEnd(a -> {
                            YoYo.with(Techniques.Tada).duration(1000).playOn(userLevelText);
                            new Handler().postDelayed(() -> {
                                // Uses the host as the Context, relying on onAttach having stored
                                // the attached activity.
                                SpeechHelper.playTadaSound((Context) host);
                                if (konfetti != null)
                                    konfetti.build()
                                            .addColors(Color.parseColor("#004B87"),
                                                    Color.parseColor("#edbf00"))
                                            .setDirection(0, 359)
                                            .setSpeed(1f, 5f)
                                            .setFadeOutEnabled(true)
                                            .setTimeToLive(2000L)
                                            .addShapes(Shape.RECT, Shape.CIRCLE)
                                            .setPosition(-50f, konfetti.getWidth() + 50f, -50f, -50f)
                                            .streamFor(300, 5000L);
                                else
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Bro! you forgot to uncomment konfettiView!!!!!"));
                                // Stats and the share button appear 2 s after the confetti starts,
                                // about 2.3 s after the zoom-in ends.
                                new Handler().postDelayed(() -> {
                                    revealStats();
                                    YoYo.with(Techniques.Landing).duration(1000).playOn(shareButton);
                                }, 2000);
                            }, 300);
                            // Re-enabled as soon as the zoom-in ends, while the delayed sound,
                            // confetti and stats are still pending.
                            practiseHomeButton.setEnabled(true);
                        }).playOn(userLevelText);

                    }).playOn(userLevelText);

                } else {
                    // Without a level-up the bar stays where it stopped and the stats follow at
                    // once.
                    revealStats();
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

    @Override
    public void onAttach(Context context) {
        // The activity must implement ResultsHost; any other context fails attachment with a
        // RuntimeException.
        if (context instanceof ResultsHost) {
            host = (ResultsHost) context;
        } else {
            throw new RuntimeException(context + " must implement IGoHome");
        }
        super.onAttach(context);
    }
}
