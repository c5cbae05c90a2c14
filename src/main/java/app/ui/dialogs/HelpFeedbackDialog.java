/*
 * Shows a dialog where the user types a feedback, crash or tool-request message and sends it as an
 * email through a Firebase callable function. The mode is set at construction and restored from
 * the arguments in onCreateDialog, and it picks the report type and every text shown for that
 * mode. Views must be bound before the listeners and mode texts are set, because both of those
 * methods write through the bound fields. Sending builds an HTML body holding the message, the
 * signed-in user's email and a pre-filled Reply link. It then moves the views between input,
 * spinner and sent states as the call completes.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;

import app.util.AppUtils;
import app.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class HelpFeedbackDialog extends DialogFragment {

    /**
     * Mode codes read by bindModeTexts; a value matching none of them leaves the layout's own
     * texts in place and reportType null.
     */
    public static int MODE_FEEDBACK = 1;
    public static int MODE_CRASH = 2;
    public static int MODE_TOOL_REQUEST = 3;

    /**
     * Stays at feedback when the dialog is built with the empty constructor and no arguments are
     * set.
     */
    public int mode = MODE_FEEDBACK;
    public Dialog dialog;

    public Button sendButton;
    public EditText messageInput;
    public ProgressBar spinner;
    public TextView sentText;
    public TextView sentText2;
    public TextView descriptionText;
    public TextView titleText;

    public String reportType;

    public HelpFeedbackDialog() {

    }

    public HelpFeedbackDialog(int mode) {
        this.mode = mode;
        // kept in the arguments too: the system recreates the dialog with the empty constructor
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The arguments take precedence over the field, so a dialog recreated by the system keeps
        // the mode it was first created with.
        if (getArguments() != null) mode = getArguments().getInt("mode");

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Cloning the inflater into the themed context makes the inflated views use AppTheme
        // rather than the activity's theme.
        inflater = inflater.cloneInContext(contextThemeWrapper);
        View view = inflater.inflate(R.layout.dialog_help, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        // Order matters: setupListeners and bindModeTexts dereference the fields that bindViews
        // fills.
        bindViews(view);
        setupListeners();
        bindModeTexts();

        builder.setView(view);


        dialog = builder.create();


        return dialog;
    }

    /**
     * Besides the visible texts, sets reportType, which sendMessage splices into the subject, the
     * reply body and the quoted report.
     */
    public final void bindModeTexts() {
        if(mode == MODE_FEEDBACK) {
            reportType = "bug/feedback";
            titleText.setText("Help / Feedback");
            descriptionText.setText("Found a bug or want to give some feedback?");
            sentText2.setText("Thanks for the report! I will try to respond as soon as possible, please expect to receive an email :)");
            messageInput.setHint("How can I help?");
        }else if(mode == MODE_CRASH){
            reportType = "crash";
            titleText.setText("Crash Report");
            descriptionText.setText("Please provide as much detail about the crash as possible.");
            sentText2.setText("Thanks for the report! I will try to fix this issue as soon as possible.");
            messageInput.setHint("Crash details");
        }else if(mode == MODE_TOOL_REQUEST){
            reportType = "tool request";
            titleText.setText("Tool Request");
            descriptionText.setText("What kind of tool/game do you want to see in the app?");
            sentText2.setText("Thanks for the request! This might be the next tool in the app!");
            messageInput.setHint("Your tool request");
        }
    }

    public final void bindViews(View view) {
        sendButton =  view.findViewById(R.id.send_msg_btn);
        messageInput = view.findViewById(R.id.msg_input);
        spinner =  view.findViewById(R.id.sending_spinner);
        sentText = view.findViewById(R.id.msg_sent_txt);
        sentText2 = view.findViewById(R.id.msg_sent_txt2);
        descriptionText = view.findViewById(R.id.description_txt);
        titleText = view.findViewById(R.id.help_title_txt);
    }

    /**
     * Rejects blank input with a shake. Otherwise it locks the form, builds the email and calls
     * sendEmail. On failure the form is restored; on success the thank-you texts appear and the
     * dialog closes after ten seconds.
     */
    public final void sendMessage() {

        // Whitespace-only input counts as empty, the same rule that disables the send button in
        // afterTextChanged.
        if (messageInput.getText().toString().trim().length() == 0) {
            YoYo.with(Techniques.Shake)
                    .duration(300)
                    .playOn(messageInput);

            return;
        }

        // hide the send button, show the spinner and disable the input
        sendButton.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        messageInput.setEnabled(false);

        // Stays null when not signed in, which makes the sender line read 'unknown' and leaves out
        // the Reply link.
        String email = null;

        BasicUser user = User.getCurrentUser();

        // pre-filled body for the Reply link in the email
        String text = "";

        if(user != null){
            text = "Hi " + user.getUsername() + ",<br><br>";
        }else{
            text = "Hi,<br><br>";
        }

        text += "Thanks for getting in touch, any and all "+reportType+" reports help me to improve the app, so thanks :)";
        text += "<br><br>";

        // Quotes the user's message between two rules, so the reply shows which report it answers.
        text += "<br><br>" +
                "<hr style='width:50%;text-align:left;margin-left:0'>" +
                "<p style='margin-left:32px;color:#888888'>This email is in regard to the following "+reportType+" report:<br><br>'" + messageInput.getText().toString() + "'</p>" +
                "<hr style='width:50%;text-align:left;margin-left:0'>";

        if(AppUtils.isSignedIn()){
            email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        }

        // For example, 'App froze' from a signed-in user becomes 'App froze<br><br>From: ' plus
        // the address and a Reply link. That link's mailto subject is the app name plus the report
        // type, and its body is text.
        String message = messageInput.getText().toString() + "<br><br>From: ";

        if (email != null) {
            message += email + "<br> <a href=\"mailto:" + email + "?subject=" + getString(R.string.app_name) + " " + reportType + "&body=" + text + "\">Reply</a>";
        } else {
            message += "unknown";
        }

        Log.d("devD", "sendMessage: text: " + message);

        final String emailText = message + "\n\n";

        // Double-brace initialisation builds an anonymous HashMap subclass; these four entries are
        // the payload handed to the sendEmail callable.
        final Map<String, Object> sendEmailParams = new HashMap<String, Object>() {{
            put("to", "support@mail.example");
            put("from", "noreply@mail.example");
            put("text", emailText);
            put("subject", "New "+reportType+" for " + getString(R.string.app_name));
        }};

        FirebaseFunctions.getInstance()
                .getHttpsCallable("sendEmail")
                .call(sendEmailParams)
                .addOnCompleteListener(task -> {
                    // The spinner is hidden on either outcome, before branching on success.
                    spinner.setVisibility(View.GONE);
                    if (!task.isSuccessful()) {
                        // not sent: the message stays in the box, to be sent again
                        Log.d("devD", "sendMessage: err: " + task.getException());
                        sendButton.setVisibility(View.VISIBLE);
                        messageInput.setEnabled(true);
                        UiUtils.showErrorAlert("Sorry, your message couldn't be sent",
                                task.getException().getLocalizedMessage(), 7500, getActivity());
                        return;
                    }
                    // On success the input and description are swapped for the two sent texts,
                    // while the send button stays hidden.
                    messageInput.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.GONE);
                    sentText.setVisibility(View.VISIBLE);
                    sentText2.setVisibility(View.VISIBLE);

                    // Handler() binds to the calling thread's looper, which is the main thread
                    // because Firebase task listeners without an executor run there. The context
                    // check skips dismissal if the fragment was detached during the ten seconds.
                    new Handler().postDelayed(() -> {
                        if(getContext() != null){
                            dismissAllowingStateLoss();// the app may be in the background by now
                        }
                    }, 10000);

                    if(task.isSuccessful()){
                        Log.d("devD", "sendMessage: res: " + task.getResult());
                    }
                });

    }

    /**
     * Wires the send click, and after each edit enables the send button only when the input holds
     * non-whitespace text.
     */
    public final void setupListeners() {
        sendButton.setOnClickListener(v -> sendMessage());

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("devD", "afterTextChanged: editable: " + s.toString());

                // Ignores edits that arrive after the fragment has been detached from its
                // activity.
                if(getActivity() == null){
                    return;
                }

                String txt = s.toString();

                // disable button if text is empty
                sendButton.setEnabled(txt.trim().length() > 0);

                Log.d("devD", "afterTextChanged: is enabled: " + sendButton.isEnabled());
            }
        });
    }


    /**
     * Runs after onCreateDialog, so dialog is already set; the transparent window background
     * leaves only the layout's own background visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make the dialog window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
