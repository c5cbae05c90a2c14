/*
 * Registers a user, then advances the main looper six minutes so the sign-in is no longer recent,
 * and opens Settings. askToDelete confirms both deletion dialogs and returns the activity that
 * Settings started for a result. The first attempt must start ReauthActivity. The test builds that
 * activity itself, backs out, and delivers its result code to Settings, after which no further
 * ReauthActivity may be started and the user remains. A second attempt signs in with the right
 * credentials and feeds the result back; the pending deletion then signs the user out, removes the
 * account, and starts MainActivity.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Profile.ReauthActivity;
import co.uk.MiteVel.Profile.SettingsActivity;
import co.uk.SpeedSwedish.R;

/** Deleting the account long after signing in: Firebase wants a recent sign-in, and after it the account goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeleteAccountTest {

    @Test
    public void deleteAccountAfterSixMinutesAsksToSignInAgainThenDeletes() throws Exception {
        MainActivity main = AppStart.register("Anna", "anna@example.com", "secret123");
        // idleFor moves the main looper's clock forward by six minutes and runs the tasks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        main.findViewById(R.id.profile_menu_settings).performClick();
        idle();
        SettingsActivity settings = next(main, SettingsActivity.class);
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.pref_frame)).getListView();
        // Scrolls to the last preference so its rows are bound and clickText can reach "Delete
        // account".
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();

        // refused: not signed in recently enough; the sign-in screen opens and the account stays
        ShadowActivity.IntentForResult toReauth = askToDelete(settings);
        assertEquals(ReauthActivity.class.getName(), toReauth.intent.getComponent().getClassName());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // backing out of the sign-in neither deletes nor asks again: it says something went wrong
        ReauthActivity backedOut = Robolectric.buildActivity(ReauthActivity.class, toReauth.intent).setup().get();
        backedOut.onBackPressed();
        // Settings gets the result code that the back press left on ReauthActivity, with no data
        // intent.
        shadowOf(settings).receiveResult(toReauth.intent, shadowOf(backedOut).getResultCode(), null);
        idle();
        // Drains every activity that Settings started for a result; none of them may be the
        // sign-in screen again.
        for (ShadowActivity.IntentForResult again; (again = shadowOf(settings).getNextStartedActivityForResult()) != null; )
            assertNotEquals(ReauthActivity.class.getName(), again.intent.getComponent().getClassName());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        toReauth = askToDelete(settings);
        ReauthActivity reauth = Robolectric.buildActivity(ReauthActivity.class, toReauth.intent).setup().get();
        type(reauth, R.id.LoginEmailTxt, "anna@example.com");
        type(reauth, R.id.LoginPasswordTxt, "secret123");
        reauth.findViewById(R.id.login_frag_sign_in_btn).performClick();
        idle();
        // A successful sign-in finishes ReauthActivity, which sets the result delivered next.
        assertTrue(reauth.isFinishing());
        shadowOf(settings).receiveResult(toReauth.intent, shadowOf(reauth).getResultCode(), null);
        idle();

        // the pending deletion runs: signed out, the account is gone
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in again with the old credentials must fail with an invalid-user error, which
        // shows the account no longer exists.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("anna@example.com", "secret123")
                .getException() instanceof FirebaseAuthInvalidUserException);
        // After deletion, Settings sends the user back to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Deletion takes two confirmations; the positive button of the newest dialog is pressed twice,
     * with idling after each. Returns null if nothing was started for a result.
     */
    private static ShadowActivity.IntentForResult askToDelete(SettingsActivity settings) {
        clickText(settings.getWindow().getDecorView(), "Delete account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(settings).getNextStartedActivityForResult();
    }
}
