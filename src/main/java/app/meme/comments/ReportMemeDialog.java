/*
 * Shows a dialog offering three report reasons for one meme; tapping any reason records the report
 * and swaps the buttons for a success message. onCreateDialog restores the meme from the
 * arguments, nests the report layout in a scroll-view shell, then binds views and wires the
 * buttons, so reportMeme can rely on those fields. reportMeme logs an analytics event, records the
 * report on the current user, and at most once per hour sends an email through a Firebase callable
 * function and updates the remote store. The dialog closes itself five seconds later, and
 * onDismiss notifies the listener only when a report was made.
 */
package app.meme.comments;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.Meme.Meme;
import co.uk.MiteVel.Models.Meme.ReportedMeme;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PreferenceHelper;
import app.util.RemoteDataStore;

import com.google.firebase.functions.FirebaseFunctions;

import java.util.Date;
import java.util.HashMap;

public class ReportMemeDialog extends DialogFragment {
    public Meme meme;
    public Button inappropriateBtn, badFormatBtn, badTranslationBtn;
    public LinearLayout buttonHolder, successHolder;
    public Dialog dialog;
    /**
     * Set by reportMeme and read in onDismiss; dismissing without tapping a reason leaves it
     * false, so the listener is not called.
     */
    public boolean reported = false;
    /**
     * Set only by the two-argument constructor; a dialog recreated through the empty constructor
     * has no listener, so onDismiss skips the callback.
     */
    public ReportListener reportListener;

    public interface ReportListener {
        void onReportSent();
    }

    public ReportMemeDialog() {
    }

    public ReportMemeDialog(Meme meme, ReportListener reportListener) {
        this.meme = meme;
        this.reportListener = reportListener;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putSerializable("meme", meme);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the meme back from the arguments so it is available again after recreation, where
        // only the empty constructor runs.
        if (getArguments() != null) meme = (Meme) getArguments().getSerializable("meme");
        ContextThemeWrapper themeContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater().cloneInContext(themeContext);

        View reportView = inflater.inflate(R.layout.dialog_meme_report, null);
        // The report layout goes inside the shell's scroll view, and the shell, not the report
        // view, becomes the dialog content.
        View btnShellView = inflater.inflate(R.layout.dialog_close_btn_shell_wrap_frag, null);
        ScrollView scrollView = btnShellView.findViewById(R.id.scroll_view);
        scrollView.addView(reportView);

        AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);

        // Binding must come before setupButtons, which dereferences the button fields.
        bindViews(reportView);
        setupButtons();
        builder.setView(btnShellView);

        dialog = builder.create();
        return dialog;
    }

    public final void bindViews(View view) {
        inappropriateBtn = view.findViewById(R.id.report_inappropriate_btn);
        badFormatBtn = view.findViewById(R.id.report_bad_format_btn);
        badTranslationBtn = view.findViewById(R.id.report_bad_translation_btn);
        successHolder = view.findViewById(R.id.sent_success_holder);
        buttonHolder = view.findViewById(R.id.btn_holder);
    }

    public final void reportMeme(String issue) {
        if (getContext() != null) {
            Bundle args = new Bundle();
            args.putString("meme_issue", issue);
            FirebaseAnalytics.getInstance(getContext()).logEvent("meme_reported", args);
        }
        // Hiding the reason buttons stops a second tap from reporting again from this dialog.
        buttonHolder.setVisibility(View.GONE);
        successHolder.setVisibility(View.VISIBLE);

        if (User.getCurrentUser() != null) {
            ReportedMeme report = new ReportedMeme(meme.getId(), new Date());
            User.getCurrentUser().addReport(report);
        }

        reported = true;

        // The stored value is the time before which no email is sent, and the default of 0 lets
        // the first report through. A report at time T stores T plus one hour, so a report 30
        // minutes later still updates the user and the UI but skips the email and the remote
        // count.
        if (PreferenceHelper.getPreferences(getContext()).getLong("memeReportBuffer", 0) < System.currentTimeMillis()) {
            // 1 hour from now :  3600000ms = 1hr
            PreferenceHelper.putPreference("memeReportBuffer", System.currentTimeMillis() + 3600_000L, getContext());
            String to = "support@mailer.example";
            String from = "noreply@mailer.example";
            String subject = "New meme reported for " + getString(R.string.app_name);

            String testUrl = String.format(Meme.url, "sv", meme.getId(), meme.getFormat());
            String canonicalUrl = String.format(Meme.url, "en", meme.getId(), meme.getFormat());
            String bloatText = issue + "\n" + testUrl + "\n" + canonicalUrl + "\n\n";
            // The map is an anonymous subclass whose initializer fills in the four fields the
            // callable receives.
            FirebaseFunctions.getInstance().getHttpsCallable("sendEmail").call(new HashMap<String, Object>() {{
                put("to", to);
                put("from", from);
                put("text", bloatText);
                put("subject", subject);
            }});
            RemoteDataStore.reportMeme(meme.getId(), 1);
        }

        if (User.getCurrentUser() != null && User.getCurrentUser().getEmail().equals("tester@mail.example")) {
            RemoteDataStore.reportMeme(meme.getId(), 100);
        }

        // The handler is bound to the looper of the thread that ran the click listener; the
        // context check skips dismissal if the fragment is detached after the five-second delay.
        new Handler().postDelayed(() -> {
            if (getContext() != null)
                dismissAllowingStateLoss();// the app may be in the background by now
        }, 5000);
    }

    public final void setupButtons() {
        inappropriateBtn.setOnClickListener(v -> reportMeme("inappropriate meme"));
        badFormatBtn.setOnClickListener(v -> reportMeme("bad formatting"));
        badTranslationBtn.setOnClickListener(v -> reportMeme("incorrect translation"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment calls onCreateDialog before this method, so dialog is already set; the
        // transparent inset leaves a 20-pixel clear margin around the window content.
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (reported && reportListener != null) {
            reportListener.onReportSent();
        }
    }
}
