/*
 * Asks for email and password and reauthenticates the signed-in Firebase user with them, for a
 * caller that needs a recent login. The result starts as RESULT_CANCELED and becomes RESULT_OK
 * only when reauthentication succeeds, after which the activity finishes. Credential errors show
 * an alert, and typing in either field dismisses it.
 */
package co.uk.MiteVel.Profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.SpeedSwedish.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import app.util.UiUtils;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;

public class ReauthActivity extends AppCompatActivity {

    public TextInputEditText emailField, passwordField;
    public Button signInButton;
    /**
     * Set when the credentials alert is showing, so the next keystroke dismisses it only once.
     */
    public boolean credentialsError;
    public TextWatcher credentialsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only the first change after an error dismisses the alert, and the flag is cleared so
            // later keystrokes don't.
            if (credentialsError) {
                credentialsError = false;
                UiUtils.dismissAlert();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reauth);
        bindViews();

        // Set at creation so that pressing Back or leaving any other way reports failure to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
    }

    public final void bindViews() {
        emailField = findViewById(R.id.LoginEmailTxt);
        passwordField = findViewById(R.id.LoginPasswordTxt);
        signInButton = findViewById(R.id.login_frag_sign_in_btn);
        signInButton.setOnClickListener(v -> signIn());

        // ADDING WATCHERS HELP DISMISS ERROR MESSAGES ONCE THE USER HAS BEGUN ATTEMPTING TO FIX THEIR ERROR
        emailField.addTextChangedListener(credentialsWatcher);
        passwordField.addTextChangedListener(credentialsWatcher);
    }

    public final void showCredentialsError() {
        credentialsError = true;
        UiUtils.showErrorAlert(getString(R.string.email_incorrect),
                getString(R.string.creds_not_recognised), 7500, this);
    }

    public final void signIn() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // If either field is empty, the button does nothing and shows no message.
        if (!email.isEmpty() && !password.isEmpty()) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            AuthCredential phoneAuthCredential = EmailAuthProvider.getCredential(email, password);

            // With no signed-in user there is nothing to reauthenticate, so only an alert is
            // shown.
            if (user == null) {
                UiUtils.showErrorAlert("Error",
                        "Sorry, an error has occured. Please restart the app and try this again.",
                        7500, this);
            } else {
                // Re-authenticate the current user
                user.reauthenticate(phoneAuthCredential)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                Log.d("kesD", "reauth: Reauthenticated successful");
                                new Bundle();
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else try {
                                // Rethrowing lets each exception type be handled in its own catch
                                // block; wrong credentials and an unknown account show the same
                                // alert.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                // Incorrect email or password user error.
                                showCredentialsError();
                            } catch (FirebaseAuthInvalidUserException e) {
                                // Email not registered user error.
                                showCredentialsError();
                            } catch (FirebaseNetworkException e) {
                                UiUtils.showErrorAlert(getString(R.string.no_internet),
                                        getString(R.string.internet_req_for_auth), 7500, this);
                            } catch (Exception e) {
                                // Other errors are only printed, so the user stays on the screen
                                // with no message.
                                e.printStackTrace();
                            }
                        });
            }
        }
    }
}
