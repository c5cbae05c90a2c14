package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.SpeedSwedish.R;

/** The conjugator (ToolsActivity's tool 3): a verb picked from the suggestions shows its conjugation table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConjugatorTest {

    /**
     * Opens the conjugator directly as tool 3 of ToolsActivity, then checks two verbs in turn.
     */
    @Test
    public void aTypedVerbIsSuggestedAndItsTableShown() throws Exception {
        MainActivity main = continueWithoutAccount();
        // no row of the Tools tab opens the conjugator: it is opened as ToolsActivity's tool 3, its window focused
        // as on a device (the suggestions drop down only in a focused window)
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class,
                new Intent(main, ToolsActivity.class).putExtra("TOOL_ID", 3)).setup();
        idle();
        ToolsActivity conjugator = controller.windowFocusChanged(true).get();
        AutoCompleteTextView field = conjugator.findViewById(R.id.dictionary_search_txt);
        // Waits until the field is enabled before typing into it, instead of sleeping for a fixed
        // time.
        waitFor(field::isEnabled);
        // The suggestion list drops down only for a focused field in a focused window, so both are
        // set before typing.
        field.requestFocus();

        // containsAll rather than equals, because the screen shows other texts besides the table.
        assertTrue(pick(conjugator, field, "ät", "äta").containsAll(
                Arrays.asList("att äta", "eat", "jag äter", "jag åt", "jag har ätit", "ät!")));
        assertTrue(pick(conjugator, field, "pra", "prata").containsAll(
                Arrays.asList("att prata", "jag pratar", "jag pratade", "jag har pratat", "prata!")));
    }

    /** Types the start of a verb, taps the verb among the suggestions and returns the texts then shown. */
    private static List<String> pick(ToolsActivity conjugator, AutoCompleteTextView field, String typed, String verb)
            throws Exception {
        // Only the start of the verb is typed, so the verb must come from the suggestions.
        type(conjugator, R.id.dictionary_search_txt, typed);
        // Waits for the verb's row as well as the popup, because the popup can show before the
        // filtered list holds the verb.
        waitFor(() -> field.isPopupShowing()
                && find(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), verb) != null);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // find returns the view holding the text. The loop climbs to the list's direct child,
        // because performItemClick and getPositionForView need the row itself.
        View row = find(suggestions, verb);
        while (row.getParent() != suggestions) row = (View) row.getParent();
        // The item id is passed as 0.
        suggestions.performItemClick(row, suggestions.getPositionForView(row), 0);
        idle();
        return show("conjugator_" + verb, conjugator);
    }
}
