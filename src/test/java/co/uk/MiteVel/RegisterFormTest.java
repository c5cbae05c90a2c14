/*
 * Walks the registration form through one invalid field at a time and checks the error text shown
 * under that field. The form is reached from the profile tab's login button on the start screen.
 * submit taps the register button and idles, and error reads an error view's text. After the last
 * check no Firebase user exists.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.SpeedSwedish.R;

/** The registration form names each wrong field in turn and creates no account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterFormTest {

    @Test
    public void registerFormShowsEachFieldsErrorAndCreatesNoAccount() throws Exception {
        // Starts without an account, so the profile tab offers login or registration.
        MainActivity main = AppStart.continueWithoutAccount();
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(main, StartActivity.class);
        clickText(start.getWindow().getDecorView(), "Create account");

        // Empty form: the username is the first field reported.
        submit(start);
        assertEquals("Please fill in this field", error(start, R.id.reg_username_error_msg));
        // Two characters, one short of the minimum.
        type(start, R.id.reg_username, "Al");
        submit(start);
        assertEquals("Name must be at least 3 characters", error(start, R.id.reg_username_error_msg));
        type(start, R.id.reg_username, "Alva");
        // The domain has no dot, so the email is rejected.
        type(start, R.id.reg_email, "alva@example");
        submit(start);
        assertEquals("That email address is badly formatted", error(start, R.id.reg_email_error_msg));
        // The password error appears with the email still filled, so it is the password that is
        // checked next.
        type(start, R.id.reg_email, "alva@mail.example-site.se");
        submit(start);
        assertEquals("a hyphenated, many-part domain passes: the password is next",
                "Please fill in this field", error(start, R.id.reg_password_error_msg));
        type(start, R.id.reg_email, "alva@example.com");
        // Six letters: too short, and no digit.
        type(start, R.id.reg_password, "secret");
        submit(start);
        assertEquals("Password must include: one digit, 8 to 40 characters", error(start, R.id.reg_password_error_msg));
        type(start, R.id.reg_password, "secret123");
        // Differs from the password only in its last digit.
        type(start, R.id.reg_password_confirm, "secret124");
        submit(start);
        assertEquals("Passwords must match", error(start, R.id.reg_password_confirm_error_msg));
        // None of the submissions created a signed-in account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Taps register and idles so the error views are updated before they are read.
     */
    private static void submit(StartActivity start) {
        start.findViewById(R.id.register_submit_btn).performClick();
        idle();
    }

    /**
     * Returns the error view's current text; the assertions expect it to name only the field being
     * checked.
     */
    private static String error(StartActivity start, int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }
}
