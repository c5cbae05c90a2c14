/*
 * Grants a player bonus XP for last week's leaderboard rank and plays an animated level progress
 * sequence. onCreateDialog restores rank and mode from the arguments and treats a stored rank of 0
 * for that mode as already claimed. It then binds the views and fills them through populateViews,
 * which also sets bonusXp. The first tap on the claim button runs animateLevelUp and claimReward;
 * later taps close the dialog, and onDismiss claims if no tap did. animateLevelUp chains fades
 * into animateProgress, which fills the bar by the bonus and, when the bar reaches its max, shows
 * the next level with a sound and confetti.
 */
package app.ui.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.SpeechHelper;

import nl.dionsegijn.konfetti.models.Shape;

import nl.dionsegijn.konfetti.KonfettiView;

public class RankResultDialog extends DialogFragment {

    public Dialog dialog;
    public Button claimButton;
    public User user;
    public int rank;
    public TextView medalView;
    public TextView titleText;
    public TextView rewardDescription;
    public LinearLayout levelContainer;
    public TextView levelResultText;
    public TextView progressToText;
    public ProgressBar progressBar;
    public TextView addedXpText;
    public KonfettiView confettiView;
    /**
     * Set from the rank by populateViews before any claim can happen; claimReward adds it to the
     * user and animateProgress adds it to the bar.
     */
    public int bonusXp;
    public boolean multiplayer;
    /**
     * True once this mode's reward has been granted, either earlier (stored rank 0) or by
     * claimReward. It is checked by both the button and onDismiss so the bonus is added at most
     * once per instance.
     */
    public boolean claimed;

    public RankResultDialog() {
    }

    public RankResultDialog(int rank, boolean multiplayer) {
        this.rank = rank;
        this.multiplayer = multiplayer;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putInt("rank", rank);
        args.putBoolean("multiplayer", multiplayer);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = getActivity().getLayoutInflater().cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.dialog_last_week_rank, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Read before populateViews, which needs rank and multiplayer to choose the texts and the
        // bonus.
        if (getArguments() != null) {
            rank = getArguments().getInt("rank");
            multiplayer = getArguments().getBoolean("multiplayer");
        }
        claimed = false;
        user = User.getCurrentUser();
        // claimed already once the user's rank for it is 0: the dialog that a recreated one replaces claims as it closes
        if (user != null) claimed = (multiplayer ? user.getLastWeekRank() : user.getLastWeekTestRank()) == 0;
        bindViews(view);
        // The level panel stays hidden until animateLevelUp fades it in.
        levelContainer.setVisibility(View.GONE);
        populateViews();
        // animateLevelUp runs before claimReward, so the bar and level texts show the user's
        // values from before the bonus, and animateProgress then adds bonusXp on screen.
        claimButton.setOnClickListener(view1 -> {
            if (!claimed) {
                animateLevelUp();
                claimReward();
                return;
            }
            dismiss();
        });
        builder.setView(view);
        Dialog dialog1 = builder.create();
        dialog = dialog1;
        return dialog1;
    }

    /**
     * Moves and shrinks the medal, then fills the level texts and bar from the current user. Each
     * step then starts in the previous one's onEnd: the description fades out over 500 ms, the
     * level panel fades in over 1000 ms, and the +xp text lands over 1000 ms. After that the +xp
     * text fades after a 2000 ms delay while animateProgress starts.
     */
    public final void animateLevelUp() {
        medalView.animate()
                .x(400f)
                .y(10f)
                .scaleX(0.3f)
                .scaleY(0.3f)
                .setDuration(500)
                .start();
        levelResultText.setText(getString(R.string.level_number, user.getLevel()));
        progressToText.setText(getString(R.string.progress_to_level_num, user.getLevel() + 1));
        progressBar.setMax(user.getProgressMax());
        progressBar.setProgress(user.getLevelProgress());
        addedXpText.setVisibility(View.INVISIBLE);
        // From here the click handler dismisses instead of claiming, because claimReward sets
        // claimed right after this method returns.
        claimButton.setText(getString(R.string.close));
        YoYo.with(Techniques.FadeOut)
                .duration(500)
                .onEnd(animator12 -> {
                    levelContainer.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn)
                            .duration(1000)
                            .onEnd(animator13 -> {
                                addedXpText.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.Landing).duration(1000)
                                        .onEnd(animator14 -> {
                                            YoYo.with(Techniques.FadeOut)
                                                    .delay(2000)
                                                    .duration(1000)
                                                    .playOn(addedXpText);
                                            animateProgress();
                                        })
                                        .playOn(addedXpText);
                            })
                            .playOn(levelContainer);
                })
                .playOn(rewardDescription);
    }

    /**
     * Every id must exist in dialog_last_week_rank, since the other methods use these views
     * without null checks.
     */
    public final void bindViews(View view) {
        titleText = view.findViewById(R.id.dialog_title_txt);
        claimButton = view.findViewById(R.id.claim_xp_btn);
        medalView = view.findViewById(R.id.medal_view);
        rewardDescription = view.findViewById(R.id.reward_description);
        levelContainer = view.findViewById(R.id.results_level_container);
        levelResultText = view.findViewById(R.id.user_level_result_txt);
        progressToText = view.findViewById(R.id.progress_to_txt);
        progressBar = view.findViewById(R.id.progress_bar_result);
        addedXpText = view.findViewById(R.id.added_xp_txt);
        confettiView = view.findViewById(R.id.konfetti);
    }

    /**
     * Without a current user nothing changes and claimed stays false, so onDismiss tries again.
     * Otherwise it adds bonusXp and zeroes the rank for the mode, which a later dialog reads as
     * already claimed. It also stores a time 24 hours ahead under the mode's preference key, saves
     * the user as current, and sends the user with the rank field name to RemoteDataStore.
     */
    public final void claimReward() {
        if (user != null) {
            user.increasePoints(bonusXp);
            if (multiplayer) {
                user.setLastWeekRank(0);
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int before it is added to
                // the long current time.
                PreferenceHelper.putPreference("claimedMultiplayerXp",
                        System.currentTimeMillis() + 24 * 60 * 60 * 1000, getContext());
            } else {
                user.setLastWeekTestRank(0);
                PreferenceHelper.putPreference("claimedTestXp",
                        System.currentTimeMillis() + 24 * 60 * 60 * 1000, getContext());
            }
            User.setCurrentUser(user);
            // The field name passed matches the rank that was just zeroed: lastWeekRank for
            // multiplayer, lastWeekTestRank otherwise.
            RemoteDataStore.updatePointsAndLevel(user, multiplayer ? "lastWeekRank" : "lastWeekTestRank");
            claimed = true;
        }
    }

    /**
     * Animates the bar's progress property from its current value to that value plus bonusXp over
     * 2000 ms, decelerating. ProgressBar clamps progress at its max, so 800 of 1000 plus 250 stops
     * at 1000 and triggers the level-up branch, while 500 plus 250 ends at 750 and nothing more
     * happens.
     */
    public final void animateProgress() {
        ObjectAnimator animation = ObjectAnimator.ofInt(
                progressBar, "progress", progressBar.getProgress() + bonusXp)
                .setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(2.0f));
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The level-up sequence runs only when the bar ends exactly at its max.
                if (progressBar.getProgress() == progressBar.getMax())
                    YoYo.with(Techniques.ZoomOut)
                            .duration(1000)
                            .onEnd(animator2 -> {
                                // getString throws IllegalStateException once the fragment is
                                // detached. The exception is reported to Crashlytics and the rest
                                // of the sequence is skipped.
                                try {
                                    levelResultText.setText(getString(R.string.level_number, user.getLevel() + 1));
                                } catch (IllegalStateException ex) {
                                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                                    return;
                                }
                                YoYo.with(Techniques.FadeOut)
                                        .duration(1000)
                                        .onEnd(animator1 -> {
                                            // Checks the same detach case before getString. The
                                            // target shown is level + 2, one past the level just
                                            // displayed: level 4 shows level 5 and progress to 6.
                                            if (!isAdded()) return;
                                            progressToText.setText(getString(R.string.progress_to_level_num, user.getLevel() + 2));
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(1000)
                                                    .playOn(progressToText);
                                        }).playOn(progressToText);
                                // Zooms the new level text back in, then plays a tada on it.
                                YoYo.with(Techniques.ZoomIn)
                                        .duration(1000)
                                        .onEnd(animator1 -> {
                                            YoYo.with(Techniques.Tada)
                                                    .duration(1000)
                                                    .playOn(levelResultText);
                                            // After 300 ms it plays a tada sound and fires two
                                            // confetti bursts of 40 pieces, both 200 px down and
                                            // living 2000 ms. One starts at the left edge aimed
                                            // between 270 and 330 degrees, and the other starts at
                                            // the view's width aimed between 210 and 270.
                                            new Handler().postDelayed(() -> {
                                                SpeechHelper.playTadaSound(getContext());
                                                confettiView.build()
                                                        .addColors(Color.parseColor("#eeeeee"), Color.parseColor("#1BE00D"))
                                                        .setDirection(270d, 330d)
                                                        .setSpeed(2f, 7f)
                                                        .setFadeOutEnabled(true)
                                                        .setTimeToLive(2000L)
                                                        .addShapes(Shape.RECT, Shape.CIRCLE)
                                                        .setPosition(0f, 200f)
                                                        .burst(40);
                                                confettiView.build()
                                                        .addColors(Color.parseColor("#eeeeee"), Color.parseColor("#1BE00D"))
                                                        .setDirection(210d, 270d)
                                                        .setSpeed(2f, 7f)
                                                        .setFadeOutEnabled(true)
                                                        .setTimeToLive(2000L)
                                                        .addShapes(Shape.RECT, Shape.CIRCLE)
                                                        .setPosition(confettiView.getWidth(), 200f)
                                                        .burst(40);
                                            }, 300);
                                            // Reached only at the end of the level-up branch,
                                            // after the zoom-in ends.
                                            claimButton.setEnabled(true);
                                        }).playOn(levelResultText);
                            })
                            .playOn(levelResultText);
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

    /**
     * Picks the texts, medal and bonus from the rank. Ranks 1, 2 and 3 get gold, silver and bronze
     * with 1000, 750 and 500 XP. Any other rank, including 0 or below, keeps the 250 default and
     * shows its ordinal as text instead of a medal. Ranks below 4, 0 included, are greeted with
     * Congratulations and the rest with Well done; rank 5, for example, gives Well done and
     * +250xp.
     */
    public final void populateViews() {
        StringBuilder congrats = new StringBuilder();
        if (rank < 4)
            congrats.append("Congratulations");
        else
            congrats.append("Well done");
        String ordinalRank = AppUtils.toOrdinal(rank);
        // -1 marks that no medal drawable was chosen by the switch below.
        int medalDrawable = -1;
        bonusXp = 250;
        switch (rank) {
            case 1:
                medalDrawable = R.drawable.ic_gold;
                bonusXp = 1000;
                break;
            case 2:
                medalDrawable = R.drawable.ic_silver;
                bonusXp = 750;
                break;
            case 3:
                medalDrawable = R.drawable.ic_bronze;
                bonusXp = 500;
                break;
        }
        if (medalDrawable != -1) {
            medalView.setBackground(ContextCompat.getDrawable(getContext(), medalDrawable));
            medalView.setText("");
        } else
            medalView.setText(AppUtils.toOrdinal(rank));
        titleText.setText(String.format("You Finished %s", ordinalRank));
        addedXpText.setText(String.format("+ %dxp", bonusXp));
        rewardDescription.setText(String.format("%s, you finished %s in the %s Weekly Leaderboard! You've earned %dxp!",
                congrats.toString(), ordinalRank, multiplayer ? "Multiplayer" : "Speed Test", bonusXp));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Uses the same transparent background inset by 20 px as the other dialogs, set on the
        // dialog stored in onCreateDialog.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal without a claim tap still grants the reward, and the claimed check keeps a
        // claimed reward from being granted again here.
        if (!claimed)
            claimReward();
        super.onDismiss(dialog);
    }
}
