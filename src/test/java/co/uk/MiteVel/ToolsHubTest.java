/*
 * Opens the Tools tab without an account, reads the title of each row the RecyclerView has laid
 * out, and checks the nine titles in order. Each tool that opens a screen is then tapped, and the
 * started intent is checked for its activity class and its TOOL_ID extra. The last two rows act
 * inside the app instead. Want More? opens a request dialog, and Multiplayer switches MainActivity
 * to its club fragment.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/** The Tools tab lists the nine tools and each row opens its tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsHubTest {

    @Test
    public void theNineToolsAreListedAndEachRowOpensItsTool() throws Exception {
        MainActivity main = continueWithoutAccount();
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        View root = main.getWindow().getDecorView();
        RecyclerView rows = main.findViewById(R.id.tools_recycler);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read here, so all nine rows must be on screen at once for the
        // title list to be complete.
        for (int i = 0; i < rows.getChildCount(); i++)
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title_txt)).getText().toString());
        assertEquals(Arrays.asList("Memes", "Dictionary", "Translator", "Search", "Resources", "Phrase Book",
                "Alphabet", "Multiplayer", "Want More?"), titles);

        // the tool, the screen its row opens and the tool id ToolsActivity gets (-1: none)
        Object[][] opened = {{"Memes", MemesActivity.class, -1}, {"Dictionary", BrowseActivity.class, -1},
                {"Translator", ToolsActivity.class, 1}, {"Search", ToolsActivity.class, 2},
                {"Resources", ToolsActivity.class, 7}, {"Phrase Book", PremiumAdActivity.class, -1},
                {"Alphabet", ToolsActivity.class, 9}};
        // Each row is scrolled to by its index in titles before the tap, since a row that is off
        // screen has no view to click.
        for (Object[] tool : opened) {
            rows.scrollToPosition(titles.indexOf(tool[0]));
            idle();
            clickText(root, (String) tool[0]);
            // getNextStartedActivity removes the intent it returns, so each check sees the intent
            // that this row's tap started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals((String) tool[0], ((Class<?>) tool[1]).getName(), intent.getComponent().getClassName());
            // -1 is the fallback, so rows expecting -1 must start their screen without a TOOL_ID;
            // tool[2] is an Integer and the int result is boxed, so the two are compared as
            // objects.
            assertEquals((String) tool[0], tool[2], intent.getIntExtra("TOOL_ID", -1));
        }
        // Want More? is the ninth row, at position 8; tapping it starts no activity but opens a
        // dialog.
        rows.scrollToPosition(8);
        idle();
        clickText(root, "Want More?");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tool Request"));
        // The dialog is dismissed before the Multiplayer row is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        rows.scrollToPosition(7);
        idle();
        clickText(root, "Multiplayer");
        // Multiplayer starts no activity; it must make the club fragment MainActivity's current
        // one, checked by identity.
        assertSame(main.clubFragment, main.currentFragment);
    }
}
