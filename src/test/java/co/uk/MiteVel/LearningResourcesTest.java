/*
 * Seeds three resource documents and an admin account in Firestore, then drives Tools → Resources
 * first as a guest and then as that admin, sharing the Firebase singletons between the test and
 * its helpers. As a guest, only the visible Swedish resource may be listed. As the admin, all
 * three are listed, and a blank title is refused without a write. A gallery pick is then uploaded
 * under this run's temporary folder, and a save stores the new title and the thumbnail Uri. The
 * resource is deleted after a confirmation, and finally the screen turns while an editor is open.
 * Order matters: the storage directory property must be set before the picture is picked.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.rotate;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Resources: the visible resources for Swedish; an admin edits one, uploads its picture and deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningResourcesTest {

    /**
     * Gives each run a fresh directory that JUnit removes afterwards; it holds both the picked
     * picture and the upload directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void guestsSeeTheVisibleSwedishResourcesAndAnAdminEditsUploadsAPictureAndDeletes() throws Exception {
        // resources the team published earlier, and an admin's account
        resource("lingq", "LingQ", true, "sv", 3);
        // Not visible, so the guest list must leave it out while the admin's list shows it.
        resource("draft", "Draft", false, "sv", 2);
        // Visible but not Swedish, so it is also absent for the guest.
        resource("french", "Podcast", true, "fr", 1);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The account is created and then signed in, so the uid read below is the new account's
        // and the users document marked admin belongs to it.
        auth.createUserWithEmailAndPassword("admin@example.com", "secret12");
        Map<String, Object> admin = new HashMap<>();
        admin.put("username", "Admin");
        admin.put("admin", true);
        FirebaseFirestore.getInstance().collection("users").document(auth.getUid()).set(admin);
        // Signing out here makes the app start as a guest.
        auth.signOut();

        MainActivity main = continueWithoutAccount();
        ToolsActivity resources = openResources(main);
        List<String> shown = show("resources", resources);
        assertTrue(shown.contains("LingQ"));
        assertFalse(shown.contains("Draft") || shown.contains("Podcast"));
        resources.finish();

        main = AppStart.logIn(main, "admin@example.com", "secret12");
        resources = openResources(main);
        assertTrue(show("resources_admin", resources).containsAll(Arrays.asList("LingQ", "Draft", "Podcast")));
        clickText(resources.getWindow().getDecorView(), "LingQ");
        View form = resources.getSupportFragmentManager().findFragmentById(R.id.tools_frame).getView();
        EditText title = form.findViewById(R.id.title_inp);
        // A title of only a space counts as blank: the field shows an error and the stored title
        // stays unchanged, so nothing was written.
        title.setText(" ");
        form.findViewById(R.id.submit_btn).performClick();
        idle();
        assertEquals("Enter a title", title.getError().toString());
        assertEquals("LingQ", document("lingq").getString("title"));

        // the picture comes from the gallery; the stand-in Storage keeps this run's uploads in a folder of its own
        System.setProperty(FirebaseStorage.STORAGE_DIR_PROPERTY, folder.newFolder("storage").getPath());
        File picture = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG gives a real file with a non-zero length to compare against the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.img_view).performClick();
        // Tapping the image starts an ACTION_GET_CONTENT activity for result; receiveResult
        // answers it with the file's Uri, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(resources).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(resources).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File uploaded = new File(folder.getRoot(), "storage/other/learningResources/lingq");
        // The upload runs asynchronously, so this polls until the file exists; equal lengths show
        // the whole file was copied.
        waitFor(uploaded::isFile);
        assertEquals(picture.length(), uploaded.length());

        title.setText("LingQ Swedish");
        form.findViewById(R.id.submit_btn).performClick();
        // The save is asynchronous too, so this polls the stored title rather than reading it
        // once.
        waitFor(() -> "LingQ Swedish".equals(document("lingq").getString("title")));
        assertEquals(Uri.fromFile(uploaded.getAbsoluteFile()).toString(), document("lingq").getString("thumbnail"));

        resources.finish();
        // Reopening the tool makes the list load again, so it shows the new title.
        resources = openResources(main);
        clickText(resources.getWindow().getDecorView(), "LingQ Swedish");
        form = resources.getSupportFragmentManager().findFragmentById(R.id.tools_frame).getView();
        form.findViewById(R.id.delete_btn).performClick();
        idle();
        // Deleting needs the confirmation dialog's Delete button; the document goes only after it
        // is pressed.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        waitFor(() -> !document("lingq").exists());

        // the admin opens the draft's editor and the screen turns: no crash, the tool shows its list again
        resources.finish();
        resources = openResources(main);
        clickText(resources.getWindow().getDecorView(), "Draft");
        // rotate returns the recreated activity, which the next check must use instead of the old
        // one.
        resources = rotate(resources);
        assertTrue(show("resources_turned", resources).contains("Draft"));
    }

    /**
     * day sets the validity window in whole days of milliseconds from the epoch: for day 3, start
     * is 259,200,000 ms and end is (3+400)×86,400,000 = 34,819,200,000 ms; the long factor keeps
     * the product from overflowing int.
     */
    private static void resource(String id, String title, boolean visible, String language, int day) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", title);
        fields.put("body", title + " helps you learn");
        fields.put("link", "https://example.com/" + id);
        fields.put("langs", Arrays.asList(language));
        fields.put("visible", visible);
        fields.put("start", new Date(day * 86_400_000L));
        fields.put("end", new Date((day + 400) * 86_400_000L));
        FirebaseFirestore.getInstance().collection("resources").document(id).set(fields);
    }

    /**
     * Reads one resource and blocks until its Task completes; getResult throws if the read failed.
     */
    private static DocumentSnapshot document(String id) {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("resources").document(id).get();
        try {
            waitFor(read::isComplete);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return read.getResult();
    }

    /**
     * Switches to the bottom tab and taps "Resources", then returns the ToolsActivity that tap
     * started.
     */
    private static ToolsActivity openResources(MainActivity main) throws Exception {
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Resources");
        return next(main, ToolsActivity.class);
    }
}
