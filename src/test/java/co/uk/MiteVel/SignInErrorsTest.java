/*
 * Creates an email account and signs it out, then reaches the sign-in screen from the profile tab
 * without an account. From there it tries each way in that must be refused. An empty form and a
 * wrong password each show their own message. The forgotten-password dialog sends a reset to the
 * typed address. Google sign-in goes through Google's SignInHubActivity, whose result is handed
 * back to StartActivity by hand and ends in a failure message. After the wrong password and after
 * Google there is still no current user.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.SpeedSwedish.R;

/** The sign-in screen's refusals: empty fields, a wrong password, a password reset, and Google with no account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInErrorsTest {

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordSendsAResetAndGoogleFails() throws Exception {
        // Creating the user also signs it in, so it is signed out at once and the app starts with
        // no account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.com", "secret123");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppStart.continueWithoutAccount();
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(main, StartActivity.class);
        View screen = start.getWindow().getDecorView();

        // Both fields are still empty at this first tap.
        clickText(screen, "Sign in");
        assertNotNull(find(screen, "Please enter your email and password"));

        type(start, R.id.LoginEmailTxt, "bo@example.com");
        type(start, R.id.LoginPasswordTxt, "wrong1234");
        clickText(screen, "Sign in");
        assertNotNull(find(screen, "Email or password is wrong"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        clickText(screen, "Forgot password?");
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.dialog_edit_text)).setText("bo@example.com");
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // sentPasswordResetEmails must hold exactly one address, the one typed into the dialog.
        assertEquals(List.of("bo@example.com"), FirebaseAuth.sentPasswordResetEmails);
        assertNotNull(find(screen, "Password reset email sent"));

        // Google's own sign-in screen (declared in the manifest, as Android requires) answers: no Google account here
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickText(screen, "Sign in with Google");
        // The Google screen is started for a result. The test builds SignInHubActivity from that
        // intent and passes its result code and data back to StartActivity, as the system would.
        ShadowActivity.IntentForResult toGoogle = shadowOf(start).getNextStartedActivityForResult();
        Activity google = Robolectric.buildActivity(SignInHubActivity.class, toGoogle.intent).setup().get();
        shadowOf(start).receiveResult(toGoogle.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        idle();
        idle();
        assertNotNull(find(screen, "Google sign in failed"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
