/*
 * Publishes dictionary version 2 for en_es in info/database_versions, then goes through Profile to
 * Settings. It scrolls the preference list until "Update dictionary" is bound and taps it. The
 * offer dialog must compare server version 2 with the installed version 1. Accepting it starts
 * LoadingActivity, and the test waits for that activity to finish. Tapping the same row again must
 * then report that the dictionary is already the newest, and a word read through the main view
 * model must be "hund".
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Login.Startup.LoadingActivity;
import co.uk.MiteVel.Profile.SettingsActivity;
import co.uk.SpeedSwedish.R;

/** A newer dictionary published on the server: Settings offers it, downloads it, and then it is the latest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DictionaryUpdateTest {

    @Test
    public void updateDictionaryFromSettingsDownloadsTheNewerVersion() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        // The version is written before Settings opens, so the check that follows sees 2 on the
        // server.
        FirebaseFirestore.getInstance().collection("info").document("database_versions").set(Map.of("en_es", 2));

        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        main.findViewById(R.id.profile_menu_settings).performClick();
        idle();
        SettingsActivity settings = next(main, SettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.pref_frame)).getListView();
        // Scrolls one position at a time from the top until the row is bound and findable by its
        // text.
        for (int i = 0; find(list, "Update dictionary") == null; i++) {
            list.scrollToPosition(i);
            idle();
        }
        clickText(screen, "Update dictionary");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString()
                .contains("version 2, you have version 1"));
        // Accepting the offer starts the download activity taken up next.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        LoadingActivity loading = next(settings, LoadingActivity.class);
        waitFor(loading::isFinishing);
        clickText(screen, "Update dictionary");
        // A second check against the server finds nothing newer, shown by the app's own "most
        // recent" string.
        assertNotNull(find(screen, settings.getString(R.string.you_have_most_recent)));
        // The lookup goes through the view model after the download has finished.
        assertEquals("hund", main.getViewModel().getWord("hundsv", false).getWord());
    }
}
