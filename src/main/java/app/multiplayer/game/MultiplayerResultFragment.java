/*
 * Shows the end-of-match screen for a two-player game: it decides who won, awards experience
 * points, and plays a long chained animation that reveals the winner and then the player's level
 * progress. onCreateView binds the views, clears the flags, hides everything and calls
 * loadGameResult. That method either takes the host's verdict directly or waits on a Firestore
 * game document for both players' times, and both paths end in showResult. showResult computes the
 * points and winner details, records the opponent and starts playResultAnimation. The final
 * callback of that animation runs animateProgressBar, which adds a level-up sequence when
 * updateLevelProgress has flagged one. The attached activity must implement
 * MultiplayerResultsHost, and it supplies all game state.
 */
package app.multiplayer.game;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import co.uk.MiteVel.Models.OnlineGame;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.util.AppUtils;
import app.util.SpeechHelper;
import app.util.UiUtils;

import com.google.firebase.firestore.DocumentReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Shape;

public class MultiplayerResultFragment extends Fragment {
    /**
     * The attached activity, set in onAttach; it is also cast to Context for playing sounds.
     */
    public MultiplayerResultsHost host;
    public ProgressBar progressBar;
    public TextView userLevelResultTxt;
    public TextView pointsEarnedResultTxt;
    public TextView resultMsgTxt;
    public TextView progressToTxt;
    public User currentUser;
    public Button practiseHomeBtn;
    /**
     * Experience awarded for this match; set in showResult and read by the practise button,
     * getPoints and both progress animations.
     */
    public int points;
    /**
     * Set by updateLevelProgress when the award reaches the level cap; animateProgressBar runs the
     * level-up sequence only when this is true.
     */
    public boolean levelCompleted;
    public KonfettiView confettiView;
    public TextView winnerUsername;
    public CircularImageView winnerProfilePic;
    public TextView winnerTxt;
    public TextView winnerIsTxt;
    public TextView marginWinTxt;
    public TextView pointsEarnedTxt;
    public boolean isWinner;
    /**
     * Points past the current level's cap; read only when refilling the bar after a level-up, so
     * the negative value left when no level is reached goes unread.
     */
    public int overflowXp;
    public View resultDivider;
    public ProgressBar resultProgress;
    public Button shareNewLevelBtn;
    public View doubleXpBadge;
    /**
     * Guards the Firestore listener so the result is shown once, even though further snapshots
     * keep arriving.
     */
    public boolean resultHandled;

    public final void bindViews(View view) {
        winnerTxt = view.findViewById(R.id.winner_txt);
        marginWinTxt = view.findViewById(R.id.margin_win_txt);
        winnerUsername = view.findViewById(R.id.winner_username);
        winnerProfilePic = view.findViewById(R.id.winner_profile_pic);
        resultMsgTxt = view.findViewById(R.id.result_msg_txt);
        userLevelResultTxt = view.findViewById(R.id.user_level_result_txt);
        progressToTxt = view.findViewById(R.id.progress_to_txt);
        progressBar = view.findViewById(R.id.progress_bar_result);
        pointsEarnedResultTxt = view.findViewById(R.id.points_earned_result_txt);
        practiseHomeBtn = view.findViewById(R.id.practise_home_btn);
        resultProgress = view.findViewById(R.id.result_progress);
        pointsEarnedTxt = view.findViewById(R.id.points_earned_txt);
        confettiView = view.findViewById(R.id.konfetti);
        winnerIsTxt = view.findViewById(R.id.winner_is_txt);
        resultDivider = view.findViewById(R.id.result_divider);
        shareNewLevelBtn = view.findViewById(R.id.share_new_level_btn);
        // Reads points and isWinner at click time, so the button reports the values computed in
        // showResult.
        practiseHomeBtn.setOnClickListener(v -> host.onPracticeRequested(points, isWinner));
        shareNewLevelBtn.setOnClickListener(v -> {
            AppUtils.shareLevelUp(getActivity(), currentUser);
        });
        doubleXpBadge = view.findViewById(R.id.double_xp_badge);
    }

    /**
     * The two time arguments are -1 when no margin should be shown, as in the host-decided path of
     * loadGameResult; hexColor borders the winner's picture and tints the confetti.
     */
    public void showResult(long sentinelTime, long sentinelTost, String path, String displayName, String hexColor) {
        resultMsgTxt.setText(getString(isWinner ? R.string.congrats : R.string.unlukcy));
        Log.d("kesD", "finalResult: arguments: " + getArguments());
        // A nonzero quit_points argument overrides the default award of 250 for a win or 100 for a
        // loss; a missing bundle or a zero value falls back to the default.
        points = getArguments() == null || getArguments().getInt("quit_points") == 0 ?
                isWinner ? 250 : 100 : getArguments().getInt("quit_points");
        // Example: a win with no quit_points on a weekend gives 250 * 2 = 500 xp.
        if (AppUtils.isWeekend()){
            points = points * 2;
        }
        pointsEarnedResultTxt.setText(String.format("%d xp", points));
        if (sentinelTost != -1 && sentinelTime != -1) {
            // abs makes the margin independent of which time is larger, e.g. times 12 and 9 both
            // give 3.
            long margin = Math.abs(sentinelTost - sentinelTime);
            marginWinTxt.setText(String.format(getString(R.string.by_num_seconds), margin));
        }
        // A null or blank path shows the bundled default picture instead of starting a Picasso
        // request.
        if (path == null || path.trim().length() == 0) {
            winnerProfilePic.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_profile_pic));
        } else {
            Log.d("kesD", "finalResult: winnerUri: " + path);
            RequestCreator requestCreator = Picasso.get().load(path);
            requestCreator.placeholder(R.drawable.default_profile_pic);
            // Picasso shows the placeholder until the image arrives, then displays it resized to
            // 128x128.
            requestCreator.resize(128, 128);
            requestCreator.fetch();
            requestCreator.into(winnerProfilePic);
        }
        winnerProfilePic.setBorderColor(Color.parseColor(hexColor));
        winnerUsername.setText(displayName);

        // Runs before the animation starts, so the opponent record is saved even if the view goes
        // away before the chain finishes.
        recordPastOpponent();
        playResultAnimation(hexColor);
    }

    /**
     * Nested YoYo callbacks start each stage only when the previous one ends. The winner label
     * fades in; after a 2000 delay it and the spinner fade out; then the label, picture and name
     * land; then come the margin, celebration and sound; then the result message; then the stats,
     * whose last fade starts animateProgressBar.
     */
    public final void playResultAnimation(String hexColor) {
        // Returns when detached, since the getString calls in the chain need an attached fragment.
        if (getContext() == null) {
            return;
        }
        YoYo.with(Techniques.FadeIn).duration(1500).onEnd(animator -> {
            YoYo.with(Techniques.FadeOut).delay(2000).duration(2000).playOn(winnerIsTxt);
            YoYo.with(Techniques.FadeOut).delay(2000).duration(2000).onEnd(animator1 -> {
                YoYo.with(Techniques.Landing).duration(1000).playOn(winnerTxt);
                YoYo.with(Techniques.Landing).duration(1000).playOn(winnerProfilePic);
                YoYo.with(Techniques.Landing).duration(1000).onEnd(animator2 -> {
                    YoYo.with(Techniques.FadeIn).duration(500).playOn(marginWinTxt);
                    if (isWinner) {
                        YoYo.with(Techniques.Tada).duration(1000).playOn(winnerProfilePic);
                        // One burst of 100 pieces from the horizontal centre, in light grey and
                        // the winner's colour, shown only to the winning player.
                        confettiView.build()
                                .addColors(Color.parseColor("#eeeeee"), Color.parseColor(hexColor))
                                .setDirection(180d, 360d)
                                .setSpeed(1, 5)
                                .setFadeOutEnabled(true)
                                .setTimeToLive(2000L)
                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                .setPosition(confettiView.getWidth() / 2, 125)
                                .burst(100);
                    }
                    // A 300 delay lets the visual celebration start before the sound; the host is
                    // the activity, so it doubles as the Context.
                    new Handler().postDelayed(() -> {
                        if (isWinner) {
                            SpeechHelper.playTadaSound((Context) host);
                        } else {
                            SpeechHelper.playSadSound((Context) host);
                        }
                    }, 300);
                    // Winners get a slide-in of the result message, losers a plain fade.
                    YoYo.with(isWinner ? Techniques.ZoomInRight : Techniques.FadeIn).duration(1000).onEnd(animator3 -> {
                        // Checked again because this callback can fire after the fragment has been
                        // detached during the long chain.
                        if (getContext() == null) {
                            return;
                        }
                        // Guests see a prompt to log in instead of level numbers, and
                        // updateLevelProgress is skipped, so their bar keeps the 0 of 1 set in
                        // loadGameResult.
                        if (host.isGuest()) {
                            progressToTxt.setText(getString(R.string.login_to_track));
                            progressToTxt.setTextSize(20);
                        } else {
                            updateLevelProgress();
                            YoYo.with(Techniques.FadeIn).duration(3000).playOn(userLevelResultTxt);
                        }
                        YoYo.with(Techniques.FadeIn).duration(3000).playOn(progressToTxt);
                        YoYo.with(Techniques.FadeIn).duration(3000).playOn(resultDivider);
                        YoYo.with(Techniques.FadeIn).duration(3000).playOn(progressBar);
                        YoYo.with(Techniques.FadeIn).duration(3000).playOn(pointsEarnedTxt);
                        YoYo.with(Techniques.FadeIn).duration(3000).playOn(pointsEarnedResultTxt);
                        // The progress animation waits for the practise button's fade, making it
                        // the last step of the chain.
                        YoYo.with(Techniques.FadeIn).duration(3000).onEnd(animator4 -> animateProgressBar()).playOn(practiseHomeBtn);
                        // The badge appears only on weekends, matching the doubling of points in
                        // showResult.
                        if (AppUtils.isWeekend()){
                            YoYo.with(Techniques.FadeIn).duration(3000).playOn(doubleXpBadge);
                        }
                    }).playOn(resultMsgTxt);
                }).playOn(winnerUsername);
            }).playOn(resultProgress);
        }).playOn(winnerIsTxt);
    }

    public final void loadGameResult() {
        // Shows the loading spinner until the animation chain fades it out.
        resultProgress.setVisibility(View.VISIBLE);
        if (host.isGuest()) {
            // Guests have no level progress, so they get an empty bar with max 1.
            progressBar.setProgress(0);
            progressBar.setMax(1);
        }

        // In online mode the host already knows the outcome, so no Firestore read is made.
        if (host.isOnlineGame()) {
            // Converts the player's own result into whether the host player won: a joiner who lost
            // means the host won, e.g. isHostPlayer false and didPlayerWin false give true. That
            // flag picks the picture, name and colour, red for the host and blue for the joiner.
            boolean hostIsWinner = (host.isHostPlayer() && host.didPlayerWin()) || (!host.isHostPlayer() && !host.didPlayerWin());
            isWinner = host.didPlayerWin();
            showResult(-1, -1, host.getWinnerUri(hostIsWinner), host.getWinnerName(hostIsWinner), hostIsWinner ? "#ff0000" : "#0000ff");
        } else {
            DocumentReference gameRef = host.getGameRef();
            // The listener stays registered and may fire many times; it acts only on the first
            // snapshot in which neither time is 0.
            gameRef.addSnapshotListener((snapshot, e) -> {
                if (resultHandled || e != null || snapshot == null) {
                    return;
                }
                if (snapshot.exists()) {
                    OnlineGame game = snapshot.toObject(OnlineGame.class);

                    if (game.getHostTime() != 0 && game.getJoinerTime() != 0) {
                        resultHandled = true;
                        // -1 marks a missing time; the smaller valid time wins.
                        boolean hostIsWinner = game.getHostTime() != -1 &&
                                (game.getJoinerTime() == -1 || game.getJoinerTime() >= game.getHostTime());
                        // Example: host 12 and joiner 9 give hostIsWinner false and joinerIsWinner
                        // true; host -1 and joiner 9 also make the joiner win.
                        boolean joinerIsWinner = game.getJoinerTime() != -1 &&
                                (game.getHostTime() == -1 || game.getHostTime() >= game.getJoinerTime());
                        // The player wins when the other side did not win: the host player checks
                        // the joiner's flag, and the joiner checks the host's.
                        isWinner = host.isHostPlayer() ? !joinerIsWinner : !hostIsWinner;
                        // The joiner's time goes in as sentinelTime and the host's as
                        // sentinelTost; showResult uses only their absolute difference and skips
                        // the margin when either is -1.
                        showResult(game.getJoinerTime(), game.getHostTime(),
                                host.getWinnerUri(!joinerIsWinner), host.getWinnerName(!joinerIsWinner), !joinerIsWinner ? "#ff0000" : "#0000ff");
                    }
                } else if (getContext() != null) {
                    // A missing document is treated as an error: while still attached, the spinner
                    // is hidden and an alert is shown.
                    resultProgress.setVisibility(View.GONE);
                    UiUtils.showErrorAlert(getString(R.string.something_went_wrong),
                            getString(R.string.something_wrong_both_players_win), 9500, getActivity());
                }
            });
        }
    }

    public int getPoints() {
        return points;
    }

    /**
     * A FadeOut of duration 1 makes each view transparent at once so the chained fade-ins can
     * reveal it later; resultProgress is left out so the spinner stays visible while loading.
     */
    public final void hideViews() {
        View[] views = new View[]{
                winnerTxt, marginWinTxt, winnerUsername, winnerProfilePic,
                resultMsgTxt, userLevelResultTxt, progressToTxt, progressBar,
                pointsEarnedResultTxt, practiseHomeBtn, winnerIsTxt,
                pointsEarnedTxt, resultDivider, shareNewLevelBtn, doubleXpBadge
        };
        for (View view : views) {
            YoYo.with(Techniques.FadeOut).duration(1).playOn(view);
        }
    }

    /**
     * Animates the bar from its current progress to that progress plus points over 2000 with
     * deceleration; guests return early. Example: progress 80 of 100 with 100 points animates
     * toward 180.
     */
    public final void animateProgressBar() {
        if (host.isGuest()) {
            return;
        }
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress() + points)
                .setDuration(2000);
        anim.setInterpolator(new DecelerateInterpolator(2));
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without a level-up nothing more happens, and the practise button was never
                // disabled.
                if (!levelCompleted || getContext() == null) {
                    return;
                }
                YoYo.with(Techniques.ZoomOut).duration(1000).onEnd(animator3 -> {
                    if (getContext() == null) {
                        return;
                    }
                    // While the text is zoomed out, it switches to the next level number, one
                    // above the stored level.
                    userLevelResultTxt.setText(getString(R.string.level_number, currentUser.getLevel() + 1));
                    YoYo.with(Techniques.FadeOut).duration(1000).onEnd(animator4 -> {
                        if (getContext() == null) {
                            return;
                        }
                        // The target becomes the level after the new one, so the label reads two
                        // above the stored level.
                        progressToTxt.setText(getString(R.string.progress_to_level_num, currentUser.getLevel() + 2));
                        YoYo.with(Techniques.FadeIn).duration(1000).playOn(progressToTxt);
                    }).playOn(progressToTxt);
                    YoYo.with(Techniques.FadeOut).duration(1000).onEnd(animator5 -> {
                        // The next level's bar is sized at the old cap plus 100 and refilled from
                        // 0 with the overflow; in the example above, the max becomes 200 and the
                        // bar fills to 80.
                        progressBar.setMax(currentUser.getProgressMax() + 100);
                        progressBar.setProgress(0);

                        YoYo.with(Techniques.FadeIn).duration(1000).onEnd(animator6 -> {
                            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress() + overflowXp)
                                    .setDuration(2000);
                            anim.setInterpolator(new DecelerateInterpolator(2));
                            anim.start();
                        }).playOn(progressBar);
                    }).playOn(progressBar);
                    YoYo.with(Techniques.ZoomIn).duration(1000).onEnd(animator4 -> {
                        YoYo.with(Techniques.Tada).duration(1000).playOn(userLevelResultTxt);
                        new Handler().postDelayed(() -> {
                            SpeechHelper.playTadaSound((Context) host);
                            confettiView.build()
                                    .addColors(Color.parseColor("#004B87"), Color.parseColor("#edbf00"))
                                    .setDirection(0d, 359d)
                                    .setSpeed(1, 5)
                                    .setFadeOutEnabled(true)
                                    .setTimeToLive(2000L)
                                    .addShapes(Shape.RECT, Shape.CIRCLE)
                                    .setPosition(-50f, confettiView.getWidth() + 50f, -50f, -50f)
                                    .streamFor(300, 5000L);
                        }, 300);
                        // Re-enables the button that updateLevelProgress disabled, only after the
                        // level-up sequence has played.
                        practiseHomeBtn.setEnabled(true);
                        YoYo.with(Techniques.Landing).duration(1000).playOn(shareNewLevelBtn);
                    }).playOn(userLevelResultTxt);
                }).playOn(userLevelResultTxt);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Called before loadGameResult, so a recreated view neither skips the result nor replays a
     * stale level-up.
     */
    public final void resetFlags() {
        levelCompleted = false;
        resultHandled = false;
    }

    /**
     * Returns false from a level-up detected in updateLevelProgress until its sequence finishes.
     */
    public boolean isPractiseHomeEnabled() {
        return practiseHomeBtn.isEnabled();
    }

    public boolean isWinner() {
        return isWinner;
    }

    @Override
    public void onAttach(Context context) {
        // Fails fast when the activity does not implement the host interface, since every result
        // path depends on it.
        if (!(context instanceof MultiplayerResultsHost)) {
            throw new IllegalStateException("Context must implement IMultiplayerResults");
        }
        host = ((MultiplayerResultsHost) context);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiplayer_game_result, container, false);
        // Loaded before bindViews and loadGameResult, which use it for sharing, recording the
        // opponent and level progress.
        currentUser = User.getCurrentUser();
        bindViews(view);
        // Flags are cleared and views hidden before loadGameResult, which in online mode calls
        // showResult immediately and starts the animations.
        resetFlags();
        hideViews();
        loadGameResult();
        return view;
    }

    /**
     * Skipped in online mode, without an opponent id or without a current user; otherwise records
     * +1 for a win or -1 for a loss against this opponent and saves the user back.
     */
    public final void recordPastOpponent() {
        if (host.isOnlineGame() || host.getOpponentId() == null || currentUser == null) {
            return;
        }
        currentUser.addPastOpp(host.getOpponentId(), isWinner ? 1 : -1);
        User.setCurrentUser(currentUser);
    }

    /**
     * Places the bar at the stored progress before animateProgressBar adds the points. Example:
     * progress 80, cap 100 and 100 points give newProgress 180, levelCompleted true and overflowXp
     * 80.
     */
    public final void updateLevelProgress() {
        if (getContext() == null || currentUser == null) {
            return;
        }
        int newProgress = currentUser.getLevelProgress() + points;
        // Reaching exactly the cap counts as a level-up; the practise button stays disabled until
        // the level-up sequence re-enables it.
        if (newProgress >= currentUser.getProgressMax() && !host.isGuest()) {
            levelCompleted = true;
            practiseHomeBtn.setEnabled(false);
        }
        overflowXp = newProgress - currentUser.getProgressMax();
        userLevelResultTxt.setText(getString(R.string.level_number, currentUser.getLevel()));
        progressToTxt.setText(getString(R.string.progress_to_level_num, currentUser.getLevel() + 1));
        progressBar.setMax(currentUser.getProgressMax());
        progressBar.setProgress(currentUser.getLevelProgress());
    }

    /**
     * Implemented by the activity hosting this fragment: it supplies the match outcome, player
     * details and the Firestore game document, and receives the practise request.
     */
    public interface MultiplayerResultsHost {
        void onPracticeRequested(int points, boolean isWinner);

        /**
         * Called with whether the host player won, to get the winner's picture path; showResult
         * accepts null or blank.
         */
        String getWinnerUri(boolean hostIsWinner);

        String getWinnerName(boolean hostIsWinner);

        boolean isGuest();

        String getOpponentId();

        boolean isHostPlayer();

        boolean isOnlineGame();

        /**
         * Used only when isOnlineGame is false.
         */
        DocumentReference getGameRef();

        /**
         * Used only when isOnlineGame is true.
         */
        boolean didPlayerWin();
    }
}
