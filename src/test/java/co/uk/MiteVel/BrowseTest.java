/*
 * Drives the dictionary screen as a guest. AppStart brings the app to MainActivity without an
 * account, and the tools tab opens BrowseActivity, whose controller is given window focus by hand.
 * The test then searches through the toolbar search view: an unknown word must raise a toast, and
 * a known word must show its row. It long-clicks that row to pick the word and reads the login
 * prompt. Last, AppStart.rotate rebuilds the activity from its saved state to check the tips
 * dialog.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Dictionary: all words, the search box finds a word, and picking words for a list asks a guest to log in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    @Test
    public void searchBoxFindsAWordAndAGuestAddingItToAListIsAskedToLogIn() throws Exception {
        MainActivity main = continueWithoutAccount();
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Dictionary");
        // its window takes the focus as on a device: BrowseActivity loads the words then
        ActivityController<BrowseActivity> controller =
                Robolectric.buildActivity(BrowseActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        BrowseActivity browse = controller.windowFocusChanged(true).get();
        // waitFor pumps the main looper in 100 ms steps for up to 60 seconds, so the loading work
        // can clear isBusy before the title is read.
        waitFor(() -> !browse.isBusy);
        assertEquals("All words", ((android.widget.TextView) browse.findViewById(R.id.toolbar_title)).getText().toString());

        browse.findViewById(R.id.search_menu_icon).performClick();
        // the search answers nothing while the list is still being filtered: the user submits again
        waitFor(() -> {
            // The query is submitted again on each round, and the loop ends at the first toast,
            // whichever round raised it.
            browse.searchView.setQuery("zebra", true);
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("Can't find word", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the assertNull below mean that the "dog" search raised none.
        ShadowToast.reset();
        browse.searchView.setQuery("dog", true);
        waitFor(() -> find(browse.findViewById(R.id.browse_recycler), "dog") != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        View dog = find(browse.findViewById(R.id.browse_recycler), "dog");
        assertTrue(show("browse_dog", browse).contains("hund"));

        while (!dog.isLongClickable()) dog = (View) dog.getParent();
        // The loop above climbs from the text view to its long-clickable row, and the long click
        // selects that word.
        dog.performLongClick();
        idle();
        browse.findViewById(R.id.action_list_add).performClick();
        idle();
        // find compares whole strings, so the prompt must match this text exactly.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please log in to use this feature."));

        // the screen turns: the first visit's tips are shown again as they were
        AppStart.rotate(browse);
        String tips = "Tap a word to see its translations and hear it. Hold a word to select words and add them to your"
                + " lists. Use the filter to find words by class, category or popularity.";
        // getShownDialogs also holds the destroyed activity's dialogs, so only one still showing
        // counts; find needs the tips text word for word.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(shown -> shown.isShowing() && find(shown.getWindow().getDecorView(), tips) != null));
    }
}
