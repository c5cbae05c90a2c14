/*
 * Shows a bottom sheet where a logged-in user stakes part of their current level-progress XP on
 * finishing a lesson within a chosen number of seconds. onCreateView finds the views, then
 * bindUser picks one of three states. Only the bettable state computes odds from the lesson's
 * words, wires the two seek bars and shows the payout. Moving a seek bar writes betXp or seconds
 * into shared fields and redraws through updateDisplay. placeBet recomputes the payout into
 * potentialWin, and confirming hands stake, time and payout to the OnBetListener before
 * dismissing.
 */
package app.practise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

import com.warkiz.widget.IndicatorSeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.List;

public class BettingSheet extends BottomSheetDialogFragment {

    public IndicatorSeekBar xpBar;
    public IndicatorSeekBar timeBar;
    public ProgressBar levelProgress;
    public TextView levelTxt, progressTxt, availableTxt, maxXpTxt, potentialWinXp, secondsTxt, xpTxt, descriptionTxt, premiumBonusTxt, premiumPlusTxt;
    public LinearLayout premiumBonusHolder;
    public Button placeBetButton;
    public Button infoButton;
    public View bettingGroup;

    /**
     * Shared state read by updateDisplay and placeBet. availableXp is the level progress captured
     * in bindUser, and betXp and seconds track the seek bars. potentialWin is only set in
     * placeBet.
     */
    public int availableXp = 0, betXp = 0, seconds = 0, potentialWin;

    /**
     * Fraction of the word pool's maximum score, from calculateOdds. A higher value shrinks the
     * bonus part of the payout, and 0 leaves the full time-based bonus.
     */
    public float odds = 0;

    public User user;
    public List<Word> words;
    public OnBetListener listener;

    /**
     * Receives the confirmed bet. The arguments are the stake, the time limit in seconds and the
     * payout already including any premium bonus.
     */
    public interface OnBetListener{
        void onBetPlaced(int xpStaked, int seconds, int potentialWinnings);
    }

    /**
     * The system recreates fragments through the public no-argument constructor, leaving listener
     * and words null; onCreateView fills them in that case.
     */
    public BettingSheet(){

    }
    public BettingSheet(OnBetListener listener, List<Word> word3){
        this.listener = listener;
        this.words = word3;
    }

    /**
     * Each word with a last-tested value adds its user confidence plus 5, and the sum is divided
     * by ten points per word in the list. For example, with 4 words where two are tested with
     * confidence 3 and 5, total is 8 + 10 = 18 and max is 40, so odds is 0.45.
     */
    public final void calculateOdds(){
        int total = 0;
        int max = words.size() * 10;
        boolean anyLearned = false;
        for(Word w : words){
            if(w.getLastTested() != null) {
                anyLearned = true;
                total += (w.getUserConfidence() + 5);
                Log.d("kesD", "calculateOdds: total: " + total);
            }
        }

        Log.d("kesD", "calculateOdds: total: " + total + " max: " + max);

        // When no word has been tested, odds is forced to 0, which also avoids dividing by a max
        // of 0 when the word list is empty.
        odds = anyLearned ? (float) total/(float) max : 0;
    }

    public final void updateSubscriptionViews(){
        int state = user.isSubscribed() ? View.VISIBLE : View.GONE;
        premiumPlusTxt.setVisibility(state);
        premiumBonusHolder.setVisibility(state);
    }

    /**
     * Returns 0 when no user is logged in and 1 when the user is at level 0; in both cases no
     * views are touched. Otherwise it fills the level widgets and returns 2, and onCreateView
     * branches on this code.
     */
    public final int bindUser(){
        user = User.getCurrentUser();
        if(user == null)
            return 0;
        else if(user.getLevel() == 0){
            return 1;
        }else {
            levelProgress.setMax(user.getProgressMax());
            levelProgress.setProgress(user.getLevelProgress());
            levelTxt.setText(getString(R.string.level_number, user.getLevel()));
            progressTxt.setText(String.format("%dxp / %dxp", user.getLevelProgress(), user.getProgressMax()));
            availableTxt.setText(String.format("%dxp Available to bet", user.getLevelProgress()));
            availableXp = user.getLevelProgress();

            if(user.getLevelProgress() == 0){
                // if user has no available xp

                xpBar.setEnabled(false);
                timeBar.setEnabled(false);

                potentialWinXp.setText("0xp");
                placeBetButton.setEnabled(false);

            }else {
                // if user has available xp

                xpBar.setMax(Math.min(user.getLevelProgress(), 1000));
                // The default stake is half the available XP, capped at 200 when the level's
                // progress max exceeds 200. With progress 500 and max 1000, that gives min(200,
                // 250) = 200. With progress 150 and max 180, it gives 75.
                betXp = user.getProgressMax() > 200 ? Math.min(200, user.getLevelProgress()/2) : user.getLevelProgress()/2;
                xpBar.setProgress(betXp);
                // The time bar and the seconds field are both set to 90 here, because setting the
                // bar programmatically is not relied on to fire onSeeking.
                timeBar.setProgress(90);
                seconds = 90;
                maxXpTxt.setText(String.valueOf(user.getLevelProgress()));
            }

            return 2;
            // bind user to pb, and textview and seekbar max
        }
    }

    /**
     * Uses potentialWin as computed by the placeBet that opened the confirmation dialog, so the
     * listener gets the same numbers the dialog showed.
     */
    public final void confirmBet(){
        listener.onBetPlaced(betXp, seconds, potentialWin);
        dismiss();
    }

    public final void bindViews(View view){
        levelTxt = view.findViewById(R.id.level_txt);
        progressTxt = view.findViewById(R.id.progress_txt);
        availableTxt = view.findViewById(R.id.available_txt);
        maxXpTxt = view.findViewById(R.id.max_xp_txt);
        potentialWinXp = view.findViewById(R.id.potential_win_xp);
        placeBetButton = view.findViewById(R.id.place_bet_btn);
        xpBar = view.findViewById(R.id.xp_bar);
        timeBar = view.findViewById(R.id.time_bar);
        levelProgress = view.findViewById(R.id.level_progress);
        secondsTxt = view.findViewById(R.id.seconds_txt);
        xpTxt = view.findViewById(R.id.xp_txt);
        infoButton = view.findViewById(R.id.info_btn);
        bettingGroup = view.findViewById(R.id.betting_group);
        descriptionTxt = view.findViewById(R.id.description_txt);
        premiumBonusHolder = view.findViewById(R.id.premium_bonus_holder);
        premiumBonusTxt = view.findViewById(R.id.premium_bonus_txt);
        premiumPlusTxt = view.findViewById(R.id.premium_plus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through a clone of the inflater wrapped in ButtonTheme makes the sheet's views
        // pick up that theme instead of the activity's.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.ButtonTheme);
        LayoutInflater inflaterWrapper = inflater.cloneInContext(wrapper);

        View view = inflaterWrapper.inflate(R.layout.bottom_sheet_betting, container, false);
        // recreated by the system: the lesson preview that showed this sheet takes the bet, its host has the words
        if (listener == null) {
            listener = (OnBetListener) getParentFragment();
            words = ((IPractise) getActivity()).getAllWords();
        }

        bindViews(view);

        int userState = bindUser();
        if(userState == 2) {
            calculateOdds();

            setupSeekListeners();

            // When the user has zero available XP, betXp and seconds are still 0, so this shows
            // zeros and keeps the place-bet button disabled.
            updateDisplay(betXp, seconds); //update the display

            updateSubscriptionViews();

            placeBetButton.setOnClickListener(v -> placeBet());

        }else if(userState == 1){
            // user isn't high enough level to be able to access
            bettingGroup.setVisibility(View.GONE);
            placeBetButton.setEnabled(false);
            descriptionTxt.setText("Try out a lesson first before betting! You must be atleast level 1 before accessing this feature.");

        }else if(userState == 0){
            // user not logged in
            bettingGroup.setVisibility(View.GONE);
            descriptionTxt.setText("You must be logged in to use this feature.");
            // In the logged-out state, the place-bet button is reused as a login button that opens
            // StartActivity with the straightToLogin extra.
            placeBetButton.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), StartActivity.class);
                intent.putExtra("straightToLogin", true);
                startActivity(intent);
            });
            placeBetButton.setText("Login");
        }

        infoButton.setOnClickListener(v-> showBettingInfo());

        return view;
    }

    public final void placeBet(){

        Log.d("kesD", "placeBet: odds: " + odds + " time: " + ((float)seconds/120) + " togeth: " + ((((float)seconds/120) + odds)/2));

        // The payout is the stake plus a time bonus scaled by (1 - odds). The bonus is stake × 120
        // / seconds − stake. For example, 100xp over 60 seconds with odds 0.5 gives 100 + (200 −
        // 100) × 0.5 = 150. Limits longer than 120 seconds make the bonus negative.
        float win = betXp + (betXp / ((float)seconds/120) - betXp) * (1 - odds);
        // as time taken decreases by half, xp increases by 2 times

        // add premium bonus if premium
        potentialWin = (int) (win + (user.isSubscribed() ? Math.round(win/10) : 0));

        // Shows the numbers in a confirm dialog. Only the positive button calls confirmBet; cancel
        // leaves the sheet open with its current settings.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setMessage(String.format("Complete the lesson in %d seconds & win %dxp!", seconds, potentialWin));
        builder.setTitle(String.format("Bet %dxp?", betXp));
        builder.setPositiveButton("Confirm Bet", (dialog, which) -> confirmBet());
        builder.setNegativeButton(getString(R.string.cancel), null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Button colours can only be set once the dialog is shown, because getButton needs the
        // dialog's views to exist.
        dialog.setOnShowListener( dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor( Color.parseColor("#000000"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor( Color.parseColor("#000000") );
        });
        dialog.show();
    }

    public final void setupSeekListeners(){
        xpBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
            // Only onSeeking reacts, so the payout and remaining XP are redrawn live on every drag
            // step, not just when the touch ends.
            @Override
            public void onSeeking(SeekParams seekParams) {
                betXp = seekParams.progress;
                updateDisplay(betXp, seconds);
            }
        });
        timeBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onSeeking(SeekParams seekParams) {
                seconds = seekParams.progress;
                updateDisplay(betXp, seconds);
            }
        });
    }

    public final void showBettingInfo(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setMessage("- Bet XP on finishing a lesson within a specific time" +
                "\n\n- You choose how much to bet and the time to finish the lesson" +
                "\n\n- The less time, the higher the potential winnings" +
                "\n\n- Learning new words will increase your potential winnings" +
                "\n\n- Potential winnings will be lower for words you already know" +
                "\n\n- The XP stake is removed from your account after you press 'CONFIRM BET'");
        builder.setTitle("Betting Info");
        builder.setPositiveButton(getString(R.string.okay), null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener( dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor( Color.parseColor("#000000"));
        });
        dialog.show();
    }

    /**
     * Takes the stake and time as arguments but reads odds and availableXp from fields. It uses
     * the same payout formula as placeBet without the premium bonus, truncated to an int.
     */
    public final void updateDisplay(int xpStaked, int seconds){

        // A zero stake or zero time disables betting and avoids dividing by zero seconds in the
        // payout formula.
        if(xpStaked == 0 || seconds == 0){
            secondsTxt.setText("0 Seconds");
            xpTxt.setText("0xp");
            potentialWinXp.setText("0xp");
            premiumBonusTxt.setText("0xp");
            placeBetButton.setEnabled(false);
        }else {
            placeBetButton.setEnabled(true);

            float calculatedXp = (xpStaked + (xpStaked / ((float)seconds/120) - xpStaked) * (1 - odds));
            // as time taken decreases by half, xp increases by 2 times

            secondsTxt.setText(String.format("%d Seconds", seconds));
            xpTxt.setText(String.format("%dxp", xpStaked));
            potentialWinXp.setText(String.format("%dxp", (int) calculatedXp));
            // The premium bonus shown is a tenth of the payout, rounded. For example, a payout of
            // 150 shows 15xp, matching what placeBet adds for subscribed users.
            premiumBonusTxt.setText(String.format("%dxp", Math.round((float)calculatedXp/10)));

            // The level bar and the available text show what would remain after the stake. This is
            // display only, because availableXp itself is not reduced here.
            levelProgress.setProgress(availableXp - xpStaked);
            availableTxt.setText(String.format("%dxp Available to bet", availableXp - xpStaked));
        }
    }
}
