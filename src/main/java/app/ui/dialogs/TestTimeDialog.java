/*
 * Shows a test prompt with the current streak, today's practised count, a looping logo animation
 * and a spinner that sets the reminder threshold. Constructor values are also stored in the
 * arguments, and onCreateDialog reads them back; the listener falls back to the activity after
 * recreation. onCreateDialog binds the views, fills the labels and spinner, attaches listeners and
 * starts the animation loop, in that order. Choosing a spinner entry saves the threshold to
 * preferences and closes the dialog, while the button asks the listener to start the test.
 */
package app.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import app.util.PreferenceHelper;
import app.util.UiUtils;

import java.util.ArrayList;

public class TestTimeDialog extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemSelectedListener {

    public interface TestStartListener {
        void onTestRequested();
    }

    public Button              goToTestButton;
    public Spinner             countSpinner;
    public View                countdownView;
    public TextView            practisedText, titleText;
    public AnimatedVectorDrawable forwardAnim, reverseAnim;

    /**
     * The spinner rows are built from this array in order, so a spinner position indexes straight
     * back into it.
     */
    public int[]      countOptions = {10, 20, 30, 40, 50, 75, 100, 150, 200, 300, 500, 1000};
    public TestStartListener listener;
    public Dialog          dialog;

    public int practisedWords, streakDays;

    public TestTimeDialog() {
        //required blank constructor
    }

    public TestTimeDialog(TestStartListener listener, int currentCount, int streakDays) {
        this.listener = listener;
        // Doubles the given count, so 15 becomes 30. That doubled value is what the labels show.
        this.practisedWords = currentCount * 2;
        this.streakDays = streakDays;
        // kept in the arguments too: the system recreates the dialog with the blank constructor
        Bundle args = new Bundle();
        args.putInt("practisedWords", practisedWords);
        args.putInt("streakDays", streakDays);
        setArguments(args);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The blank constructor sets no arguments, so in that case both counts stay 0.
        if (getArguments() != null) {
            practisedWords = getArguments().getInt("practisedWords");
            streakDays = getArguments().getInt("streakDays");
        }
        // recreated by the system: the activity that shows this dialog starts the test
        if (listener == null) listener = (TestStartListener) getActivity();
        Context                    styledContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater             inflater      = getActivity().getLayoutInflater().cloneInContext(styledContext);
        @SuppressLint("InflateParams") View dialogView   = inflater.inflate(R.layout.dialog_test_time, null);
        AlertDialog.Builder        builder       = new AlertDialog.Builder(styledContext);

        bindViews(dialogView);

        updateLabels();

        populateSpinner();

        bindListeners();

        loadAnimations();

        builder.setView(dialogView);
        dialog = builder.create();

        return dialog;
    }

    /**
     * Plays the given animation, then 2000 ms later plays the other direction, so the logo keeps
     * going forward and back. The loop posts itself again each time and only stops once the
     * fragment is no longer added.
     */
    public final void animateCountdown(AnimatedVectorDrawable anim) {
        countdownView.setBackground(anim);
        anim.start();

        new Handler().postDelayed(() -> {
            // the countdown stops once the dialog is gone
            if (!isAdded()) return;
            // If the reverse animation just played, the forward one plays next; any other
            // background leads to the reverse.
            AnimatedVectorDrawable animatedDrawable = (countdownView.getBackground() == reverseAnim) ? forwardAnim : reverseAnim;
            animateCountdown(animatedDrawable);
        }, 2000);
    }

    public final void bindViews(View dialogView) {
        countSpinner = (Spinner) dialogView.findViewById(R.id.reminder_count_spinner);
        goToTestButton = (Button) dialogView.findViewById(R.id.go_to_test_btn);
        countdownView = dialogView.findViewById(R.id.countdown_anim);
        practisedText = (TextView) dialogView.findViewById(R.id.practised_number_so_far);
        titleText = (TextView) dialogView.findViewById(R.id.test_time_title_txt);
    }

    /**
     * Without an activity, the drawables stay null and the loop never starts.
     */
    public final void loadAnimations() {
        if (getActivity() != null) {
            forwardAnim = (AnimatedVectorDrawable) getActivity().getDrawable(R.drawable.logo_anim_super_fast);
            reverseAnim = (AnimatedVectorDrawable) getActivity().getDrawable(R.drawable.logo_anim_reverse_super_fast);

            animateCountdown(forwardAnim);
        }
    }

    public final void bindListeners() {
        goToTestButton.setOnClickListener((view) -> {
            listener.onTestRequested();

            dialog.dismiss();
        });

        //we wait a moment before adding the listener so onItemSelected isn't called on creation
        new Handler().postDelayed(() -> countSpinner.setOnItemSelectedListener(this), 100);
    }

    public final void updateLabels() {
        // A streak of 0 shows "Start Your Streak!", and a streak of 3 shows "Continue Your 3 Day
        // Streak!".
        titleText.setText(streakDays == 0 ? "Start Your Streak!" : String.format("Continue Your %d Day Streak!", streakDays));
        // The potential score is ten times the practised count, so 30 words show as "30 / 300xp".
        practisedText.setText(String.format("Words practised today: %d\nPotential score: %d / %dxp", practisedWords, practisedWords, practisedWords * 10));
    }

    public final void populateSpinner() {
        ArrayList<String> countStrings  = new ArrayList<>();
        // Defaults to 10 when nothing is saved. A saved value missing from countOptions leaves the
        // index at 0, which is the 10-word row.
        int               savedCount    = PreferenceHelper.getPreferences(getContext()).getInt("testReminderCount", 10);
        int               currentIndex  = 0, i = 0;

        // Finds the row that matches the saved count: a saved 75 selects index 5.
        for (int option : countOptions) {
            if (option == savedCount) currentIndex = i;

            countStrings.add(option + " words");
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, countStrings);

        countSpinner.setAdapter(adapter);
        countSpinner.setSelection(currentIndex);
    }

    /**
     * Runs after onCreateDialog has set the dialog. The transparent background adds a 128-pixel
     * inset at the bottom of the window.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Make background transparent
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 128));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

//Spinner Listener//----------------------------------------------------------------------------------------------------//

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Saves the option at this position, so position 2 stores 30. The dialog then confirms the
        // new reminder and closes.
        PreferenceHelper.putPreference("testReminderCount", countOptions[position], getContext());

        UiUtils.showMessage("New Reminder Set", String.format("You'll be reminded to take the test after practising %d words!", countOptions[position]), 7500, getActivity());

        dismiss();
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
}
