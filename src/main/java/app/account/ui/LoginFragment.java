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

import b.m.d.u;

import co.uk.SpeedSwedish.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import app.util.UiUtils;

import e.c.f.h_2;
import e.c.f.n.p;
import e.c.f.n.q;
import e.c.f.n.x;
import e.f.a.b_2;

/**
 * Fragment for user Login.
 */
public class LoginFragment extends Fragment {

    public FirebaseAuth auth;

    public TextInputEditText emailInput;

    public TextInputEditText passwordInput;

    public Button signInButton;

    public Button createAccountButton;

    public Button googleSignInButton;

    public LoginListener listener;

    public Button exitButton;

    public ScrollView scrollView;

    public TextView forgotPasswordText;

    public b_2 wrongCredentialsAlert;

    public boolean wrongCredentialsShown;

    public b_2 noInternetAlert;

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // check connectivity state
            ConnectivityManager cm = (ConnectivityManager) T()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            Log.d("devLog", "onReceive: network change. isConnected: " + isConnected);

            // if lost connection.
            if (!isConnected) {

                try {
                    // show a persistent no internet alert.
                    b_2 alert = b_2.b(K());
                    alert.p(o0(R.string.no_internet));
                    alert.o(o0(R.string.connection_req_sign_in));
                    alert.k(R.color.negativeRed);
                    alert.m(600000L);
                    alert.l(false);
                    alert.n(R.drawable.ic_error_outline_white_24dp);

                    noInternetAlert = alert;

                    noInternetAlert.q();
                } catch (Exception ex) {
                    e.c.f.p.c_2.b().e(ex);
                }

                //disable all buttons
                signInButton.setEnabled(false);
                createAccountButton.setEnabled(false);
                googleSignInButton.setEnabled(false);

            }
            // connection gained again
            else {

                // remove alert.
                b_2.g();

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
            if (wrongCredentialsShown) {
                wrongCredentialsShown = false;
                b_2.g();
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
        passwordInput = view.findViewById(R.id.LoginPasswordTxt);


        // add error listener
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);


        scrollView = view.findViewById(R.id.scroll_view);

        exitButton = view.findViewById(R.id.exit_btn);
        exitButton.setOnClickListener((v) -> listener.onExitAuth());


        passwordInput.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                scrollView.smoothScrollTo(0, 300);
            }
        });
    }

    /**
     * Show dialog with message "Enter Your Email", on submission send a password
     * reset email to the entered vale.
     */
    public final void showForgotPasswordDialog() {
        b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(T());
        builder.r(o0(R.string.enter_acc_email));

        builder.j(o0(R.string.cancel), null);

        // Create the dialog and add the custom input layout.
        final b.b.k.b_2 dialog = builder.a();
        dialog.i(UiUtils.createDialogInputView(T(), "", dialog, 3, 100,
                false, null));
        // submit button sends a password reset email.
        dialog.h(DialogInterface.BUTTON_POSITIVE, o0(R.string.submit), (dialog1, which) -> {

            // get edit text.
            EditText editText = dialog.findViewById(R.id.dialog_edit_text);
            String email = editText.getText().toString();
            auth.i(email).d((task) -> {
                // if sent successfully.
                if (task.u()) {
                    String title = o0(R.string.password_reset_title);
                    String message = o0(R.string.password_reset_msg);
                    UiUtils.showSuccessAlert(title, message, 20000, K());
                }
                // if failed.
                else {
                    String title = o0(R.string.something_went_wrong);
                    String message = task.p().getMessage();
                    UiUtils.showErrorAlert(title, message, 10000, K());
                }
            });

        });

        dialog.show();
    }

    /**
     * Show alert that the entered email or password is wrong.
     */
    public final void showWrongCredentialsAlert() {

        wrongCredentialsShown = true;

        try {
            b_2 snackBar = b_2.b(K());
            String title = o0(R.string.email_or_password_wrong);
            String message = o0(R.string.wrong_cred_msg);

            snackBar.p(title);
            snackBar.o(message);
            snackBar.k(R.color.negativeRed);
            snackBar.m(60000L);
            snackBar.n(R.drawable.ic_error_outline_white_24dp);

            wrongCredentialsAlert = snackBar;

            snackBar.q();

        } catch (Exception ex) {
            e.c.f.p.c_2.b().e(ex);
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
            signInButton.requestFocus();
        });


        createAccountButton = view.findViewById(R.id.login_create_acc_btn);
        createAccountButton.setOnClickListener((view1) -> {
            u transaction = K().t1().i();
            transaction.v(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                    R.anim.exit_to_right);
            transaction.s(R.id.start_activity_frame, new RegisterFragment());
            transaction.i(null);
            transaction.k();

            UiUtils.onScreenChanged();
        });


        googleSignInButton = view.findViewById(R.id.google_sign_in_btn);
        googleSignInButton.setOnClickListener((View view1) -> listener.onGoogleSignIn());

        // animate Sign in and register buttons click.
        e.g.a.b_2.s(signInButton);
        e.g.a.b_2.s(createAccountButton);
        e.g.a.b_2.s(googleSignInButton);
    }

    /**
     * call {@link FirebaseAuth#n(String, String) signInFrag} with
     * entered email and password from edit fields. Handle errors if unsuccessful
     */
    public void attemptLogin() {
        // load text into Strings.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();


        // Show alert(s).
        boolean allFieldsFilledIn = (!email.isEmpty()) && (!password.isEmpty());
        if (!allFieldsFilledIn) {
            UiUtils.showErrorAlert(o0(R.string.enter_your_details), "", 3000, K());
        }

        // if email and password are filled in.
        else {

            //sign in with email and password listener
            auth.n(email, password).c(K(), (loginTask) -> {

                // If sign in fails, display a message to the user.
                if (!loginTask.u()) {

                    try {
                        throw loginTask.p();
                    } catch (p ignored) {
                        showWrongCredentialsAlert();
                    } catch (q s) {
                        showWrongCredentialsAlert();
                    } catch (h_2 e) {
                        String title = o0(R.string.cant_connect);
                        String message = o0(R.string.please_check_connection);
                        UiUtils.showErrorAlert(title, message, 6000, K());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    x user = auth.g();
                    listener.onUserSignedIn(user);
                    listener.onAuthComplete();
                }
            });
        }
    }


    @Override
    public void R0(Context context) {
        super.R0(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            throw new RuntimeException(context + " must implement ILoginFrag");
        }
    }

    @Override
    public View Y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_login, container, false);
        auth = FirebaseAuth.getInstance();

        //setup buttons
        bindButtons(fragView);

        //setup input fields
        bindViews(fragView);


        // make terms links clickable.
        TextView txt = fragView.findViewById(R.id.termsTxt);
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        K().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        K().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        K().getWindow().setStatusBarColor(Color.parseColor("#ffffff"));


        return fragView;
    }

    @Override
    public void s1() {
        super.s1();

    }


    @Override
    public void c1() {
        super.c1();
        listener = null;
    }

    @Override
    public void p1() {
        super.p1();

        // register receiver to check for network change
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        K().registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void k1() {
        super.k1();

        // unregister network broadcast receiver
        K().unregisterReceiver(networkReceiver);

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
        void onUserSignedIn(x user);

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
