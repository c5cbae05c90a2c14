/*
 * Seeds thirty Swedish memes and one Spanish meme, opens the feed as a guest, and checks the
 * adapter's ids in order: first the initial 25, then all 30 after a scroll. Finally the screen
 * turns while a meme's words are open.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.firebase.firestore.DocumentSnapshot;

import co.uk.MiteVel.Dictionary.Memes.MemePagingAdapter;
import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.SpeedSwedish.R;

/** The meme feed holds the memes for Swedish only, newest first, 25 at first and the rest as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeFeedTest {

    /**
     * Keeps the adapter's order, so equality with the expected list checks both the order and the
     * membership.
     */
    private static List<String> ids(MemePagingAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (DocumentSnapshot meme : adapter.getCurrentList()) ids.add(meme.getId());
        return ids;
    }

    @Test
    public void swedishMemesComeNewestFirstAPageAtATime() throws Exception {
        List<String> swedish = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            // Zero-padding gives ids m01 to m30, which match the expected list entry for entry.
            swedish.add(String.format("m%02d", i));
            MemesTest.meme(String.format("m%02d", i), i * 10, "sv", "animals");
        }
        // The final equality with the thirty Swedish ids alone shows this meme never enters the
        // feed.
        MemesTest.meme("es1", 5, "es", "animals");

        MainActivity main = AppStart.continueWithoutAccount();
        MemesActivity memes = MemesTest.openMemes(main).get();
        RecyclerView list = memes.findViewById(R.id.recycler);
        MemePagingAdapter adapter = (MemePagingAdapter) list.getAdapter();
        AppStart.waitFor(() -> adapter.getItemCount() >= 25);
        AppStart.show("meme feed", memes);
        assertEquals(swedish.subList(0, 25), ids(adapter));

        // Position 24 is the last row of the first page; reaching it makes the feed load the
        // remaining five.
        list.scrollToPosition(24);
        AppStart.show("meme feed scrolled", memes);
        AppStart.waitFor(() -> adapter.getItemCount() > 25);
        assertEquals(swedish, ids(adapter));

        // the screen turns while a meme's words are open: the feed is shown again
        AppStart.clickText(list, "See words");
        assertTrue(AppStart.show("meme feed turned", AppStart.rotate(memes)).contains("See words"));
    }
}
