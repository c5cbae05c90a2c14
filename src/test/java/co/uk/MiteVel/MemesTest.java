/*
 * Drives the meme feed for a registered user, and provides static helpers that the other meme
 * tests share. meme writes a memes document, stored reads a document back, openMemes reaches the
 * feed from the Tools tab, and row returns a row's view. The test likes, comments on and reports
 * memes and opens the liked grid, then checks the user document only after the screen stops.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.SpeedSwedish.R;

/**
 * The meme feed as a signed-in user meets it: the Swedish memes newest first; a like stored on the meme and, when
 * the screen is left, on the user; a comment stored and shown; a report e-mailed and counted; the liked-memes grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemesTest {

    /** A meme as the server stores it in memes/{id}, with three likes. */
    static void meme(String id, long minutesAgo, String lang, String tag) {
        // Every meme has the same Swedish and English word pair; lang sets only the first entry of
        // langs, beside en.
        Map<String, Object> sv = new HashMap<>();
        sv.put("lang", "sv");
        sv.put("words", "hund och katt");
        Map<String, Object> en = new HashMap<>();
        en.put("lang", "en");
        en.put("words", "dog and cat");
        Map<String, Object> meme = new HashMap<>();
        meme.put("id", id);
        meme.put("langs", Arrays.asList(lang, "en"));
        meme.put("words", Arrays.asList(sv, en));
        meme.put("tags", Arrays.asList(tag));
        meme.put("likes", 3);
        // The date is minutesAgo before now: 60 gives 3,600,000 ms earlier, shown as "1 hour ago".
        meme.put("date", new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        FirebaseFirestore.getInstance().collection("memes").document(id).set(meme);
    }

    /**
     * Takes getResult at once without waiting, so the read must already be complete; an unfinished
     * Task would make getResult throw.
     */
    static Map<String, Object> stored(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult().getData();
    }

    /** The Memes row of the Tools tab, tapped: the MemesActivity, with its controller to leave it as Android would. */
    static ActivityController<MemesActivity> openMemes(MainActivity main) throws Exception {
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        AppStart.idle();
        AppStart.show("tools", main);
        AppStart.clickText(main.getWindow().getDecorView(), "Memes");
        // The Memes tap must have started MemesActivity. The controller is built from that intent
        // and set up, so callers can later pause and stop it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MemesActivity> controller = Robolectric.buildActivity(MemesActivity.class, intent).setup();
        AppStart.idle();
        return controller;
    }

    /**
     * Only rows the RecyclerView has laid out have a view holder, so callers pass positions
     * already on screen.
     */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aSignedInUserLikesCommentsOnReportsAndFindsALikedMeme() throws Exception {
        meme("m1", 60, "sv", "animals");
        meme("m2", 120, "sv", "animals");
        meme("es1", 30, "es", "animals");

        MainActivity main = AppStart.register("Anna", "anna@mail.example", "secret12");
        ActivityController<MemesActivity> controller = openMemes(main);
        MemesActivity memes = controller.get();
        View screen = memes.getWindow().getDecorView();
        List<String> shown = AppStart.show("memes", memes);
        // es1 is the newest at 30 minutes but is Spanish, so only m1 (60 minutes) and m2 (120
        // minutes) show an age, newest first.
        assertEquals(Arrays.asList("1 hour ago", "2 hours ago"),
                shown.stream().filter(text -> text.endsWith(" ago")).collect(Collectors.toList()));
        RecyclerView list = memes.findViewById(R.id.recycler);
        assertEquals("the Swedish memes only", 2, list.getAdapter().getItemCount());

        row(memes, 0).findViewById(R.id.like_btn).performClick();
        AppStart.idle();
        // Three seeded likes plus this one. Firestore returns integers as Long, hence 4L.
        assertEquals(4L, stored("memes", "m1").get("likes"));
        assertNotNull(AppStart.find(row(memes, 0), "4 likes"));

        row(memes, 0).findViewById(R.id.comment_btn).performClick();
        AppStart.waitFor(() -> AppStart.find(screen, "Post") != null);
        AppStart.type(memes, R.id.new_comment_input, "Vad rolig!");
        memes.findViewById(R.id.post_btn).performClick();
        AppStart.idle();
        assertTrue(AppStart.show("commented", memes).contains("Anna Vad rolig!"));
        // With one comment posted, the first value of the comments map is that comment.
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) stored("memes", "m1").get("comments")).values().iterator().next();
        assertEquals("Vad rolig!", comment.get("comment"));
        assertEquals("Anna", comment.get("username"));
        memes.onBackPressed();
        AppStart.idle();
        AppStart.show("back to memes", memes);

        row(memes, 1).findViewById(R.id.more_btn).performClick();
        AppStart.idle();
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Inappropriate meme");
        // The last recorded call must be the report e-mail. Its text starts with the reason and
        // contains an image path built from the meme's language and id.
        FirebaseFunctions.Call email = FirebaseFunctions.calls.get(FirebaseFunctions.calls.size() - 1);
        assertEquals("sendEmail", email.name);
        String text = ((Map<?, ?>) email.data).get("text").toString();
        assertTrue(text.startsWith("inappropriate meme\n") && text.contains("/memes/sv/m2.jpeg"));
        assertEquals(1L, stored("memes", "m2").get("reportedCount"));

        // The liked grid holds only m1; tapping it opens that meme, recognised by the earlier
        // comment.
        AppStart.clickText(screen, "Liked memes");
        GridView liked = memes.findViewById(R.id.grid_view);
        assertEquals(1, liked.getCount());
        liked.performItemClick(liked.getChildAt(0), 0, liked.getItemIdAtPosition(0));
        AppStart.waitFor(() -> AppStart.find(screen, "Anna Vad rolig!") != null);

        // Likes and reports reach the user document when the screen is left, so pause and stop
        // come first.
        controller.pause().stop();
        Map<String, Object> user = stored("users", FirebaseAuth.getInstance().getUid());
        assertEquals(Arrays.asList("m1"), user.get("likedMemes"));
        assertEquals("m2", ((Map<?, ?>) ((List<?>) user.get("reports")).get(0)).get("memeId"));
    }
}
