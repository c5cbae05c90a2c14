/*
 * Registers an account, opens Settings from the profile menu and works down the preference list as
 * a user would. It renames the account through the Username dialog, turns reminders off, follows
 * the premium link and signs out. Each change is checked where it lands: in the Firebase account,
 * in the users document re-read from Firestore by uid, or in the next started activity. scrollTo
 * brings each row into view before it is tapped, because a RecyclerView creates views only for the
 * rows it has laid out.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.MiteVel.Profile.SettingsActivity;
import co.uk.SpeedSwedish.R;

/** Settings and account, signed in: a new username, reminders off, the premium link, then signing out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void settingsChangeUsernameAndRemindersOpenPremiumAndSignOut() throws Exception {
        MainActivity main = AppStart.register("Anna", "anna@example.com", "secret123");
        // The uid is taken up front, so the document checks keep reading the same users document
        // through every step.
        String uid = FirebaseAuth.getInstance().getUid();
        main.findViewById(R.id.profile_menu_settings).performClick();
        idle();
        SettingsActivity settings = next(main, SettingsActivity.class);
        View screen = settings.getWindow().getDecorView();

        clickText(screen, "Username");
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(android.R.id.edit)).setText("Annika");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new name must reach both the account's display name and the username field of the
        // users document.
        assertEquals("Annika", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("Annika", user(uid).getString("username"));

        scrollTo(settings, "Practise reminders");
        clickText(screen, "Practise reminders");
        // A single tap on the reminders row must store dontRemind as true in the users document.
        assertEquals(Boolean.TRUE, user(uid).getBoolean("dontRemind"));

        scrollTo(settings, "Get Premium");
        clickText(screen, "Get Premium");
        assertEquals(PremiumAdActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        scrollTo(settings, "Sign out");
        clickText(screen, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // After signing out, Settings starts MainActivity again.
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** Scrolls the settings list, as a user would, until the row showing this text is on screen. */
    private static void scrollTo(SettingsActivity settings, String text) {
        // The settings rows live in the list of the PreferenceFragmentCompat held in pref_frame.
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.pref_frame)).getListView();
        // Scrolls one position at a time and stops as soon as the text is found, or once every
        // adapter position has been tried; if the text never appears, the loop simply ends without
        // error.
        for (int i = 0; AppStart.find(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
    }

    private static DocumentSnapshot user(String uid) {
        // Reads the users document afresh for each check; getResult needs the get task to have
        // completed already.
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }
}
