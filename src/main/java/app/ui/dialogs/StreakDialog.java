/*
 * Shows the current streak count, a bonus-xp preview and a message picked by the count, with a
 * button that shares the streak. The count comes from the constructor. It is written to the saved
 * state and read back in onCreateDialog, so a recreated dialog keeps it even though the framework
 * recreates it with the empty constructor. updateStreakText needs bindViews to have run first.
 */
package app.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import app.util.AppUtils;

public class StreakDialog extends androidx.fragment.app.DialogFragment {

    public TextView streakNumText, bonusText, messageText;
    public Button shareButton;

    /**
     * Number of streak days; 0 also hides the bonus and disables sharing.
     */
    public int streak;

    //Dialog//--------------------------------------//
    public Dialog dialog;


    public StreakDialog() {
        //required blank constructor
    }

    public StreakDialog(int streak) {
        this.streak = streak;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context                    styledContext = new ContextThemeWrapper(getActivity(), R.style.ButtonTheme);
        LayoutInflater             inflater      = getActivity().getLayoutInflater().cloneInContext(styledContext);
        @SuppressLint("InflateParams") View dialogView   = inflater.inflate(R.layout.dialog_streak, null);
        AlertDialog.Builder        builder       = new AlertDialog.Builder(styledContext);

        if (savedInstanceState != null) {
            // The current value is the fallback, so a missing key leaves the constructor's count
            // in place.
            streak = savedInstanceState.getInt("streak", streak);
        }

        bindViews(dialogView);

        // Reads the view fields, so it must come after bindViews.
        updateStreakText();

        shareButton.setOnClickListener((view) -> {
            AppUtils.shareStreak(getActivity(), streak);
        });

        builder.setView(dialogView);
        dialog = builder.create();

        return dialog;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("streak", streak);
    }

    public final void updateStreakText() {
        streakNumText.setText(streak + "");
        // The next test's bonus is (streak + 1) × 10. For example, a streak of 3 gives 40 xp.
        bonusText.setText(String.format("You'll earn %d bonus xp in your next test!", (streak + 1) * 10));

        // The branches are tested in order, so each "<=" or "<" only covers what earlier ones
        // left: 3–5, 8–10, 11–13, 15–19, 20–39, then 40 and above. A negative count lands in the
        // 3–5 message.
        if (streak == 0) {
            messageText.setText("Complete a Speed Test to start your streak!");
            bonusText.setVisibility(View.GONE);

            // With no streak there is nothing to share.
            shareButton.setEnabled(false);
        } else if (streak == 1) {
            messageText.setText("The beginning of something great!");
        } else if (streak == 2) {
            messageText.setText("Great job on the 2 day streak! Let's make it 3!");
        } else if (streak <= 5) {
            messageText.setText("You're on a roll! Let's keep this streak going!");
        } else if (streak == 6) {
            messageText.setText("Nearly at a one week streak! Just one more Speed Test!");
        } else if (streak == 7) {
            messageText.setText("Woo! Congratulations on your 1 week streak!");
        } else if (streak <= 10) {
            messageText.setText("Great job! Keep testing yourself to keep learning!");
        } else if (streak < 14) {
            messageText.setText("Nearly at a two week streak! You're fantastic, keep it up!");
        } else if (streak == 14) {
            messageText.setText("A two week streak! Incredible! You should be proud!");
        } else if (streak < 20) {
            messageText.setText("You've shown amazing dedication! What a streak!");
        } else if (streak < 40) {
            messageText.setText("Your determination is fantastic! Keep learning those Spanish words!");
        } else {
            messageText.setText("Your making amazing progress! This streak is something to be proud of :)");
        }
    }

    public final void bindViews(View dialogView) {
        streakNumText = (TextView) dialogView.findViewById(R.id.streak_num_txt);
        bonusText = (TextView) dialogView.findViewById(R.id.test_bonus_txt);
        messageText = (TextView) dialogView.findViewById(R.id.msg_txt);
        shareButton = (Button) dialogView.findViewById(R.id.share_streak_btn);
    }

    /**
     * onCreateDialog has already created dialog by this point. The inset adds 20 px of transparent
     * margin on every side.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Make background transparent
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
