package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My profile, signed in: level and XP, the starting tasks, a new name everywhere, a new photo, an invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void profileShowsLevelAndTasksAndChangesNamePhotoAndInvites() throws Exception {
        MainActivity main = AppStart.register("Anna", "anna@example.com", "secret123");
        String uid = FirebaseAuth.getInstance().getUid();
        assertTrue(show("profile", main).containsAll(java.util.List.of("Anna", "Level 1", "0xp / 100xp",
                "0 of 7 tasks done", "Do a lesson")));

        // change name: the account, users/{uid} and both leaderboards carry the new name
        clickText(main.getWindow().getDecorView(), "Change name");
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(co.uk.SpeedSwedish.R.id.dialog_edit_text)).setText("Annika");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        idle();
        assertNotNull(find(main.getWindow().getDecorView(), "Annika"));
        assertEquals("Annika", doc("users/" + uid).getString("username"));
        for (String board : new String[] {"weekly", "all-time", "speed-test-weekly", "speed-test-all-time"}) {
            assertEquals(board, "Annika", ((Map<?, ?>) doc("leaderboard/" + board).get(uid)).get("username"));
        }

        // change photo: the picked picture is uploaded to profilePics/{uid}; the stand-in Storage keeps this run's
        // uploads in a folder of its own
        System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, folder.newFolder("storage").getPath());
        clickText(main.getWindow().getDecorView(), "Change photo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        File picture = new File(main.getCacheDir(), "me.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder.getRoot(), "storage/profilePics/" + uid).toPath()));
        // the app keeps the right to read the picture, whose uri it saved, for its next starts
        assertEquals(Uri.fromFile(picture), main.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // invite: the share sheet carries the user's referral link
        clickText(main.getWindow().getDecorView(), "Invite a friend");
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://app-links.example/"));

        // "Practise your list" with no list made yet (the lists load meanwhile): the user is asked to make one
        View task = find(main.getWindow().getDecorView(), "Practise your list");
        while (!task.isClickable()) task = (View) task.getParent();
        task.performClick();
        waitFor(() -> find(main.getWindow().getDecorView(), "You need to create a list first!") != null);
    }

    private static DocumentSnapshot doc(String path) {
        String[] parts = path.split("/");
        return FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).get().getResult();
    }
}
