package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.functions.FirebaseFunctions;

import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.SpeedSwedish.R;

/** A meme comment with a bad word is refused by BadWordFilter, and an empty one cannot be posted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeCommentsTest {

    @Test
    public void aCommentWithABadWordIsRefusedAndAnEmptyOneCannotBePosted() throws Exception {
        MemesTest.meme("m1", 60, "sv", "animals");

        MainActivity main = AppStart.register("Anna", "anna@mail.example", "secret12");
        MemesActivity memes = MemesTest.openMemes(main).get();
        View screen = memes.getWindow().getDecorView();
        AppStart.show("memes", memes);
        MemesTest.row(memes, 0).findViewById(R.id.comment_btn).performClick();
        AppStart.waitFor(() -> AppStart.find(screen, "Post") != null);

        AppStart.type(memes, R.id.new_comment_input, "Vilken jävla katt");
        assertTrue(memes.findViewById(R.id.post_btn).isEnabled());
        memes.findViewById(R.id.post_btn).performClick();
        AppStart.idle();
        List<String> shown = AppStart.show("bad comment", memes);
        assertTrue(shown.contains("Bad Words Found"));
        assertTrue(shown.contains("This comment was blocked because the word(s): [jävla] are not allowed"));
        assertNull(MemesTest.stored("memes", "m1").get("comments"));

        AppStart.type(memes, R.id.new_comment_input, "   ");
        assertFalse(memes.findViewById(R.id.post_btn).isEnabled());

        // on the meme's comments (on top of the feed) the user taps More, and the screen turns with the report open
        ViewGroup frame = memes.findViewById(R.id.frag_frame);
        AppStart.clickText(frame.getChildAt(frame.getChildCount() - 1), "More");
        MemesActivity turned = AppStart.rotate(memes);
        AppStart.show("report turned", turned);
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Inappropriate meme");
        FirebaseFunctions.Call email = FirebaseFunctions.calls.get(FirebaseFunctions.calls.size() - 1);
        assertEquals("sendEmail", email.name);
        assertTrue(((Map<?, ?>) email.data).get("text").toString().contains("/memes/sv/m1.jpeg"));
        assertEquals(1L, MemesTest.stored("memes", "m1").get("reportedCount"));

        // the user leaves the app while the report's thanks show: the dialog closes meanwhile, and is gone on return
        Dialog report = ShadowDialog.getLatestDialog();
        AppStart.away(turned, 5);
        assertFalse(report.isShowing());
    }
}
