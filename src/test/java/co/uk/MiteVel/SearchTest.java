/*
 * Drives the dictionary search from the main screen's Tools tab. A typed English word must appear
 * among the drop-down suggestions together with its Swedish translation, and tapping it must open
 * that word's card. The language button then switches the search so that a Swedish prefix is
 * matched. Clearing the field must leave the suggestions empty. ToolsActivity is built by hand
 * from the intent MainActivity started, and waitFor polls each step whose result appears later.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Search: the suggestions come from every word and phrase of the dictionary. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void typedWordIsSuggestedAndShownOnItsCardInEitherLanguageAndAnEmptyQueryFindsNothing() throws Exception {
        MainActivity main = continueWithoutAccount();
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Search");
        // the tool's window takes the focus, as on a device: the suggestions drop down only in a focused window
        ActivityController<ToolsActivity> controller =
                Robolectric.buildActivity(ToolsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        ToolsActivity search = controller.windowFocusChanged(true).get();
        AutoCompleteTextView field = search.findViewById(R.id.dictionary_search_txt);
        waitFor(field::isEnabled);
        field.requestFocus();

        type(search, R.id.dictionary_search_txt, "dog");
        waitFor(field::isPopupShowing);
        // Robolectric keeps the most recently shown ListPopupWindow; its list view holds the
        // suggestion rows.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View dog = AppStart.find(suggestions, "dog");
        assertNotNull("dog is suggested", dog);
        while (dog.getParent() != suggestions) dog = (View) dog.getParent();
        assertNotNull("with its translation", AppStart.find(dog, "hund"));
        suggestions.performItemClick(dog, suggestions.getPositionForView(dog), 0);
        idle();
        assertTrue("the word card shows dog / hund", show("search_dog", search).containsAll(java.util.Arrays.asList("dog", "hund")));

        // Tapping the button labelled English switches the search language, and the button then
        // reads Swedish; the next query, a Swedish prefix, must then suggest the Swedish word.
        clickText(search.getWindow().getDecorView(), "English");
        assertEquals("Swedish", ((android.widget.Button) search.findViewById(R.id.search_language_btn)).getText().toString());
        type(search, R.id.dictionary_search_txt, "hun");
        // The popup is fetched again on every poll rather than reusing the earlier list, since a
        // new query may show a new popup.
        waitFor(() -> AppStart.find(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), "hund") != null);

        type(search, R.id.dictionary_search_txt, "");
        waitFor(() -> !field.isPopupShowing());
        // A closed popup alone would not prove the query matched nothing, so the adapter's count
        // of zero is checked as well.
        assertEquals("an empty query finds nothing", 0, field.getAdapter().getCount());
    }
}
