package app.account.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.words.AnimatedInputField;
import app.util.UiUtils;

import com.google.firebase.auth.FirebaseAuthEmailException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.thekhaeng.pushdownanim.PushDownAnim;

/**
 * Allow users to register with an email, or go back to login a screen.
 */
public class RegisterFragment extends Fragment {

    public AnimatedInputField confirmPasswordInput;

    public AnimatedInputField emailInput;

    public AnimatedInputField passwordInput;

    public AnimatedInputField usernameInput;

    public ProgressDialog progressDialog;

    public Button backButton;

    public ScrollView scrollView;

    public FirebaseAuth auth;

    public RegisterListener listener;

    public FirebaseUser user;

    public boolean registrationCancelled;

    /**
     * Attach listeners to EditText fields.
     */
    public final void bindValidators() {
        // The index selects the validator in setupFieldValidation's switch and sets the scroll
        // offset, so it must match the case order there.
        setupFieldValidation(usernameInput, 0);
        setupFieldValidation(emailInput, 1);
        setupFieldValidation(passwordInput, 2);
        setupFieldValidation(confirmPasswordInput, 3);
    }

    /**
     * Bind views to references and attach listeners.
     *
     * @param fragView the Fragment view which contains the above views.
     */
    public final void bindViews(View fragView) {
        scrollView = fragView.findViewById(R.id.scroll_view);

        //attach listener, and animate if clicked
        Button submitButton = fragView.findViewById(R.id.register_submit_btn);
        submitButton.setOnClickListener((v) -> submitRegistration());
        PushDownAnim.setPushDownAnimTo(submitButton);

        backButton = fragView.findViewById(R.id.reg_back_btn);
        // When this fragment was added from LoginFragment with addToBackStack, back pops to the
        // login screen.
        backButton.setOnClickListener((View view) -> getActivity().onBackPressed());

        // bind edit texts and respective error msg views to fields.
        usernameInput = new AnimatedInputField(
                fragView.findViewById(R.id.reg_username),
                fragView.findViewById(R.id.reg_username_error_msg));
        emailInput = new AnimatedInputField(
                fragView.findViewById(R.id.reg_email),
                fragView.findViewById(R.id.reg_email_error_msg));
        passwordInput = new AnimatedInputField(
                fragView.findViewById(R.id.reg_password),
                fragView.findViewById(R.id.reg_password_error_msg));
        confirmPasswordInput = new AnimatedInputField(
                fragView.findViewById(R.id.reg_password_confirm),
                fragView.findViewById(R.id.reg_password_confirm_error_msg));

        // make terms links clickable.
        TextView termsTextView = fragView.findViewById(R.id.termsTxt);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // hide all error messages at start.
        AnimatedInputField[] inputFields = {usernameInput, passwordInput, confirmPasswordInput,
                emailInput};
        for (AnimatedInputField field : inputFields) {
            // A 1 ms fade-out hides every error view almost immediately after binding.
            YoYo.with(Techniques.FadeOut).duration(1).playOn(field.getErrorView());
        }

    }

    /**
     * Validate user input. If ok try to register user with supplied details.
     */
    public void submitRegistration() {

        // The checks short-circuit, so validation stops at the first invalid field and only that
        // field shows an error.
        if (validateUsername(usernameInput) && validateEmail(emailInput)
                && validatePassword(passwordInput) && validatePasswordMatch(confirmPasswordInput)) {


            UiUtils.hideKeyboard(getActivity(), getView());

            // show progress dialog.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            // Cancelling only sets registrationCancelled. The create request is not stopped, so
            // the account may still be created; only its result is ignored.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.creating_acc_elipse));
            progressDialog.show();

            // Reset on each attempt so an earlier cancel does not suppress this result.
            registrationCancelled = false;

            progressDialog.setOnCancelListener(dialog -> {
                registrationCancelled = true;
                String message = getString(R.string.acc_created_cancelled);
                UiUtils.showErrorAlert(message, "", 3000, getActivity());
            });

            // The email is trimmed, as in validateEmail. The password is not trimmed, as in
            // validatePassword.
            String email = emailInput.getEditText().getText().toString().trim();
            String password = passwordInput.getEditText().getText().toString();

            auth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(getActivity(), (task) -> {
                        // if cancelled by user, do not run.
                        if (registrationCancelled) {
                            // The cancel listener has already dismissed the dialog and shown an
                            // alert.
                            return;
                        }

                        if (task.isSuccessful()) {
                            // Sign in success
                            user = auth.getCurrentUser();

                            // set the account's username.
                            UserProfileChangeRequest.Builder builder = new UserProfileChangeRequest.Builder();
                            builder.setDisplayName(usernameInput.getEditText().getText().toString().trim());
                            UserProfileChangeRequest request = builder.build();

                            user.updateProfile(request).addOnCompleteListener((profileTask -> {
                                if (profileTask.isSuccessful()) {
                                    Log.d("devLog", "submitDetails: account username updated");
                                }

                                // This runs whether or not the display name update succeeded.
                                // Verification is sent and the flow completes either way.
                                user.sendEmailVerification();
                                progressDialog.dismiss();
                                listener.onUserSignedIn(user);
                                listener.onAuthComplete();
                            }));

                        } else {
                            // get correct error msg.
                            try {
                                // Email-related errors are also shown under the email field. Every
                                // failure then falls through to the general alert below.
                                throw task.getException();

                            } catch (FirebaseAuthEmailException is) {
                                emailInput.showError(is.getMessage());
                            } catch (FirebaseAuthUserCollisionException es) {
                                emailInput.showError(es.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //show alert with failure message
                            String message = getString(R.string.error_creating_acc);
                            // The exception message and the try-again string are joined with no
                            // separator.
                            String message2 = task.getException().getMessage()
                                    + getString(R.string.please_try_again);
                            UiUtils.showErrorAlert(message, message2, 10000, getActivity());

                            progressDialog.dismiss();
                        }

                    });


        }

    }

    /**
     * Validate confirm password input.
     *
     * @return true if confirm password matches original password.
     */
    public final boolean validatePasswordMatch(AnimatedInputField field) {
        String confirmPassword = field.getEditText().getText().toString();

        int message;

        // An empty field gets the fill-in message. Any other difference from the password field
        // gets the must-match message.
        if (confirmPassword.length() == 0) {
            message = R.string.please_fill_in_field;
        } else if (!confirmPassword.equals(passwordInput.getEditText().getText().toString())) {
            message = R.string.passwords_must_match;
        } else {
            field.setValid();
            return true;
        }

        field.showError(getString(message));


        return false;
    }

    /**
     * Check that user has entered a valid email.
     *
     * @return true if email input is an email.
     */
    public final boolean validateEmail(AnimatedInputField field) {
        // load email as string
        String email = field.getEditText().getText().toString().trim();

        String emailRegex = "([a-zA-Z0-9_+.&*-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.(.){2,7})";
        int message;

        if (email.length() == 0) {
            message = R.string.please_fill_in_field;
        } else if (!email.matches(emailRegex)) {
            message = R.string.badly_formatted_address;
        } else {
            field.setValid();
            return true;
        }

        field.showError(getString(message));

        return false;
    }

    /**
     * Validate username input, check that it is at least 3 characters long.
     */
    public final boolean validateUsername(AnimatedInputField field) {
        // load username as string
        String username = field.getEditText().getText().toString().trim();

        int message;

        if (username.length() == 0) {
            message = R.string.please_fill_in_field;
        } else if (username.length() < 3) {
            message = R.string.name_too_short;
        } else {
            field.setValid();
            return true;
        }

        field.showError(getString(message));

        return false;
    }

    /**
     * Validate password.
     */
    public final boolean validatePassword(AnimatedInputField field) {
        // message to append all failure reasons onto.
        StringBuilder message = new StringBuilder(getString(R.string.password_must_inc));
        // load password as string
        String password = field.getEditText().getText().toString();

        boolean invalid = false;

        if (password.length() == 0) {
            field.showError(getString(R.string.please_fill_in_field));
            return false;
        }

        // check string for at least 1 letter
        if (!password.matches("(.*[a-zA-Z].*)")) {
            message.append(getString(R.string.one_letter));
            invalid = true;
        }

        // \d means any digit character.
        if (!password.matches("(.*\\d).*")) {
            message.append(getString(R.string.one_digit));
            invalid = true;
        }

        // Length must be 8 to 40 characters: 7 fails, 40 passes, and 41 fails.
        if (!password.matches(".{8,40}")) {
            message.append(getString(R.string.eight_or_more_chars));
            invalid = true;
        }

        if (invalid) {
            // show all issues with password, dropping the last character
            String finalMsg = message.substring(0, message.length() - 1);
            field.showError(finalMsg);
            return false;
        } else {
            field.setValid();
            return true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterListener) {
            // The host activity must implement RegisterListener, otherwise attaching fails.
            listener = (RegisterListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IregListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View fragView = inflater.inflate(R.layout.fragment_register, container, false);

        auth = FirebaseAuth.getInstance();
        FirebaseFirestore.getInstance();

        bindViews(fragView);

        //setup listeners on input fields
        bindValidators();

        return fragView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Bind listeners to fields input to show empty/ bad data error messages
     * when a filled in field loses focus.
     *
     * @param field a input field to attach the listener to.
     * @param fieldIndex the index of above field.
     */
    public final void setupFieldValidation(AnimatedInputField field, int fieldIndex) {
        field.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            // Validation runs only when a non-empty field loses focus. Gaining focus, or leaving a
            // field empty, hides the error and scrolls instead.
            if (!hasFocus && field.getEditText().getText().length() != 0) {
                switch (fieldIndex) {
                    case 0:
                        validateUsername(field);
                        break;
                    case 1:
                        validateEmail(field);
                        break;
                    case 2:
                        validatePassword(field);
                        // A changed password re-checks an already filled confirm field so its
                        // match error stays current.
                        if (confirmPasswordInput.getEditText().getText().length() > 0) {
                            validatePasswordMatch(confirmPasswordInput);
                        }
                        break;
                    case 3:
                        validatePasswordMatch(field);
                        break;

                        // unable to get matching edit text.
                    default:
                        break;
                }
            } else {
                field.hideError();
                // The scroll offset grows 125 px per field; for example, index 2 (password)
                // scrolls to y = 250.
                scrollView.smoothScrollTo(0, fieldIndex * 125);
            }
        });
    }

    /**
     * Listener to RegisterFragment.
     */
    public interface RegisterListener {

        /**
         * Called when a user has been registered/ signed into an account successfully.
         * @param user the signed in user.
         */
        void onUserSignedIn(FirebaseUser user);

        /**
         * Called once Login/Registration is complete, after the user has been signed in.
         */
        void onAuthComplete();
    }


}
