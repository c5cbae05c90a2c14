/*
 * Runs the email/password login screen with Firebase Auth and reports success to the host activity
 * through LoginListener. onCreateView gets the FirebaseAuth instance, calls bindButtons and then
 * bindViews, and styles the status bar. attemptLogin and the password-reset dialog call Firebase
 * asynchronously and show Alerter banners for the results. While the fragment is resumed, a
 * connectivity receiver turns the three auth buttons on or off. A shared text watcher clears the
 * wrong-credentials banner once the user edits either field.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import co.uk.SpeedSwedish.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import app.util.UiUtils;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.tapadoo.alerter.Alerter;

/**
 * Fragment for user Login.
 */
public class LoginFragment extends Fragment {

    /**
     * Assigned in onCreateView before any button can be clicked, then shared by attemptLogin and
     * the password-reset dialog.
     */
    public FirebaseAuth auth;

    public TextInputEditText emailInput;

    public TextInputEditText passwordInput;

    public Button signInButton;

    public Button createAccountButton;

    public Button googleSignInButton;

    /**
     * Set in onAttach and cleared in onDetach, so exit, Google and sign-in callbacks assume the
     * fragment is still attached when they fire.
     */
    public LoginListener listener;

    public Button exitButton;

    public ScrollView scrollView;

    public TextView forgotPasswordText;

    public Alerter wrongCredentialsAlert;

    /**
     * Set by showWrongCredentialsAlert and cleared by the text watcher, so only the first
     * keystroke after a failed login calls Alerter.hide.
     */
    public boolean wrongCredentialsShown;

    public Alerter noInternetAlert;

    /**
     * Registered in onResume and unregistered in onPause, so it only changes the buttons while the
     * screen is in front. It uses the button fields bound in onCreateView.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // check connectivity state
            ConnectivityManager cm = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network means no network at all, so it is treated the same as a
            // network that is not connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            Log.d("devLog", "onReceive: network change. isConnected: " + isConnected);

            // if lost connection.
            if (!isConnected) {

                try {
                    // show a persistent no internet alert.
                    Alerter alert = Alerter.create(getActivity());
                    alert.setTitle(getString(R.string.no_internet));
                    alert.setText(getString(R.string.connection_req_sign_in));
                    alert.setBackgroundColorRes(R.color.negativeRed);
                    // 600000 ms is ten minutes and the alert cannot be dismissed, so in practice
                    // it stays up until the connected branch calls Alerter.hide.
                    alert.setDuration(600000L);
                    alert.setDismissable(false);
                    alert.setIcon(R.drawable.ic_error_outline_white_24dp);

                    noInternetAlert = alert;

                    noInternetAlert.show();
                } catch (Exception ex) {
                    // If building or showing the alert throws, the exception is recorded in
                    // Crashlytics and the buttons below are still disabled.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                }

                //disable all buttons
                signInButton.setEnabled(false);
                createAccountButton.setEnabled(false);
                // Disabling these three stops sign-in, registration and Google sign-in while
                // offline; the forgot-password text stays clickable.
                googleSignInButton.setEnabled(false);

            }
            // connection gained again
            else {

                // remove alert.
                Alerter.hide();

                //enable all buttons
                signInButton.setEnabled(true);
                createAccountButton.setEnabled(true);
                googleSignInButton.setEnabled(true);
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //unneeded
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Alerter.hide is called statically rather than on the stored alert instance; the flag
            // keeps the call to one per shown wrong-credentials alert.
            if (wrongCredentialsShown) {
                wrongCredentialsShown = false;
                Alerter.hide();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // unneeded
        }
    };

    /**
     * Bind EditText fields to reference.
     *
     * @param view the Fragment view which contains the fields.
     */
    public final void bindViews(View view) {
        // bind edit texts to fields, and animate down view if they are in focus.
        emailInput = view.findViewById(R.id.LoginEmailTxt);
        // Both fields share one watcher, so typing in either field clears the wrong-credentials
        // state.
        passwordInput = view.findViewById(R.id.LoginPasswordTxt);


        // add error listener
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);


        scrollView = view.findViewById(R.id.scroll_view);

        exitButton = view.findViewById(R.id.exit_btn);
        exitButton.setOnClickListener((v) -> listener.onExitAuth());


        passwordInput.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                // Focusing the password field scrolls the ScrollView to y = 300 pixels; losing
                // focus does not scroll back.
                scrollView.smoothScrollTo(0, 300);
            }
        });
    }

    /**
     * Show dialog with message "Enter Your Email", on submission send a password
     * reset email to the entered vale.
     */
    public final void showForgotPasswordDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.enter_acc_email));

        builder.setNegativeButton(getString(R.string.cancel), null);

        // Create the dialog and add the custom input layout.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The view built by UiUtils must contain R.id.dialog_edit_text, because the submit handler
        // looks the field up by that id.
        dialog.setView(UiUtils.createDialogInputView(getContext(), "", dialog, 3, 100,
                false, null));
        // submit button sends a password reset email.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.submit), (dialog1, which) -> {

            // get edit text.
            EditText editText = dialog.findViewById(R.id.dialog_edit_text);
            // The address is sent exactly as typed, with no trimming or format check in this
            // method.
            String email = editText.getText().toString();
            auth.sendPasswordResetEmail(email).addOnCompleteListener((task) -> {
                // if sent successfully.
                if (task.isSuccessful()) {
                    String title = getString(R.string.password_reset_title);
                    String message = getString(R.string.password_reset_msg);
                    // A success banner lasts 20000 ms (20 s); a failure banner lasts 10000 ms and
                    // shows the exception's own message.
                    UiUtils.showSuccessAlert(title, message, 20000, getActivity());
                }
                // if failed.
                else {
                    String title = getString(R.string.something_went_wrong);
                    String message = task.getException().getMessage();
                    UiUtils.showErrorAlert(title, message, 10000, getActivity());
                }
            });

        });

        dialog.show();
    }

    /**
     * Show alert that the entered email or password is wrong.
     */
    public final void showWrongCredentialsAlert() {

        // The flag is set before the try, so it stays true even if creating the alert fails.
        wrongCredentialsShown = true;

        try {
            Alerter snackBar = Alerter.create(getActivity());
            String title = getString(R.string.email_or_password_wrong);
            String message = getString(R.string.wrong_cred_msg);

            snackBar.setTitle(title);
            snackBar.setText(message);
            snackBar.setBackgroundColorRes(R.color.negativeRed);
            // 60000 ms is one minute. Unlike the no-internet alert, this one is not made
            // non-dismissable.
            snackBar.setDuration(60000L);
            snackBar.setIcon(R.drawable.ic_error_outline_white_24dp);

            wrongCredentialsAlert = snackBar;

            snackBar.show();

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Binds the buttons to listeners above.
     *
     * @param view The fragments view
     */
    public final void bindButtons(View view) {
        // bind buttons.
        forgotPasswordText = view.findViewById(R.id.forgot_txt);
        forgotPasswordText.setOnClickListener((v) -> showForgotPasswordDialog());

        signInButton = view.findViewById(R.id.login_frag_sign_in_btn);
        signInButton.setOnClickListener((View view1) -> {
            attemptLogin();
            // After starting the login, focus moves to the sign-in button and away from the input
            // fields.
            signInButton.requestFocus();
        });


        createAccountButton = view.findViewById(R.id.login_create_acc_btn);
        createAccountButton.setOnClickListener((view1) -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, so pressing back slides
            // the login screen in from the left.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                    R.anim.exit_to_right);
            transaction.replace(R.id.start_activity_frame, new RegisterFragment());
            // Adding the transaction to the back stack lets the register screen's back button
            // return to this fragment.
            transaction.addToBackStack(null);
            transaction.commit();

            UiUtils.onScreenChanged();
        });


        googleSignInButton = view.findViewById(R.id.google_sign_in_btn);
        // Google sign-in is handled entirely by the host activity.
        googleSignInButton.setOnClickListener((View view1) -> listener.onGoogleSignIn());

        // animate Sign in and register buttons click.
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(signInButton);
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(createAccountButton);
        com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(googleSignInButton);
    }

    /**
     * call {@link FirebaseAuth#n(String, String) signInFrag} with
     * entered email and password from edit fields. Handle errors if unsuccessful
     */
    public void attemptLogin() {
        // load text into Strings.
        String email = emailInput.getText().toString();
        // Neither value is trimmed, so a password with surrounding spaces is sent unchanged.
        String password = passwordInput.getText().toString();


        // Show alert(s).
        boolean allFieldsFilledIn = (!email.isEmpty()) && (!password.isEmpty());
        if (!allFieldsFilledIn) {
            UiUtils.showErrorAlert(getString(R.string.enter_your_details), "", 3000, getActivity());
        }

        // if email and password are filled in.
        else {

            //sign in with email and password listener
            auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(getActivity(), (loginTask) -> {

                // If sign in fails, display a message to the user.
                if (!loginTask.isSuccessful()) {

                    try {
                        // The task's exception is rethrown so the catch blocks can branch on its
                        // type. An unknown user and a wrong password both show the same
                        // wrong-credentials alert, a network failure shows a 6-second alert, and
                        // any other error is only printed.
                        throw loginTask.getException();
                    } catch (FirebaseAuthInvalidUserException ignored) {
                        showWrongCredentialsAlert();
                    } catch (FirebaseAuthInvalidCredentialsException s) {
                        showWrongCredentialsAlert();
                    } catch (FirebaseNetworkException e) {
                        String title = getString(R.string.cant_connect);
                        String message = getString(R.string.please_check_connection);
                        UiUtils.showErrorAlert(title, message, 6000, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    // After a successful sign-in the current user is non-null. onUserSignedIn is
                    // always called before onAuthComplete, the same order RegisterFragment uses.
                    FirebaseUser user = auth.getCurrentUser();
                    listener.onUserSignedIn(user);
                    listener.onAuthComplete();
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoginListener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            throw new RuntimeException(context + " must implement ILoginFrag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_login, container, false);
        // The FirebaseAuth instance must be set before the buttons can trigger attemptLogin or the
        // reset dialog.
        auth = FirebaseAuth.getInstance();

        //setup buttons
        bindButtons(fragView);

        //setup input fields
        bindViews(fragView);


        // make terms links clickable.
        TextView txt = fragView.findViewById(R.id.termsTxt);
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        // Clearing FLAG_LAYOUT_NO_LIMITS, requesting light status-bar icons and setting a white
        // status bar together give dark icons on a white bar while this screen is shown.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getActivity().getWindow().setStatusBarColor(Color.parseColor("#ffffff"));


        return fragView;
    }

    @Override
    public void onStop() {
        // onStop adds no behavior; network cleanup happens in onPause.
        super.onStop();

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the host activity once the fragment is
        // detached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register receiver to check for network change
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive runs soon after registering with
        // the current state. That resets the buttons and alerts each time the screen resumes.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Every onPause unregisters the receiver registered in the matching onResume.
        // Unregistering a receiver that is not registered would throw, so these two calls must
        // stay paired.
        super.onPause();

        // unregister network broadcast receiver
        getActivity().unregisterReceiver(networkReceiver);

    }

    /**
     * Listener to LoginFragment.
     */
    public interface LoginListener {

        /**
         * Called when a user taps buttons to leave the Auth screen.
         */
        void onExitAuth();

        /**
         * Called when a user has been registered/ signed into an account successfully.
         *
         * @param user the signed in user.
         */
        void onUserSignedIn(FirebaseUser user);

        /**
         * Called when a user taps the google sign in button.
         */
        void onGoogleSignIn();

        /**
         * Called once Login/Registration is complete, after the user has been
         * signed in.
         */
        void onAuthComplete();
    }

}
