/*
 * Checks that Phrase Book is gated on premium: the same tool tap first opens the premium ad, then,
 * after a subscriber logs in, opens the tool. A subscriber account is created up front, but the
 * app first runs without an account. openTool reaches the Tools list from the dictionary tab and
 * taps a title. focused opens the next activity and gives its window focus, which the category
 * screen needs before its phrases are checked.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Phrase Book: a premium tool; a subscriber sees the phrase categories and a category's phrases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseBookTest {

    @Test
    public void unpaidSeesThePremiumAdAndASubscriberTheCategoriesAndTheirPhrases() throws Exception {
        // Creates the paid account ahead of time. The session that follows starts without it, so
        // the first tap comes from an unpaid user.
        AppStart.subscriberAccount("sara@example.com", "secret12");
        MainActivity main = continueWithoutAccount();
        openTool(main, "Phrase Book");
        // getNextStartedActivity takes the ad intent off the queue, so the later next call sees
        // only the tool's intent.
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumAdActivity.class.getName(), ad.getComponent().getClassName());
        // A default of 0 makes the check fail if the ad is opened without the feature key.
        assertEquals(2, ad.getIntExtra("PREMIUM_FEATURE_KEY", 0));

        // Logging in returns a fresh MainActivity, which replaces the unpaid one for the second
        // tap.
        main = AppStart.logIn(main, "sara@example.com", "secret12");
        openTool(main, "Phrase Book");
        ToolsActivity book = next(main, ToolsActivity.class);
        assertTrue(show("phrase_book", book).containsAll(Arrays.asList("Basic", "Communication", "Airport", "Taxi")));
        clickText(book.getWindow().getDecorView(), "Basic");
        BrowseActivity basic = focused(book, BrowseActivity.class);
        // The phrases appear after the list loads, so the test polls until "Thank you" can be
        // found instead of checking right away.
        waitFor(() -> AppStart.find(basic.getWindow().getDecorView(), "Thank you") != null);
        List<String> shown = show("phrase_book_basic", basic);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hello", "Hej", "Thank you", "Tack")));
    }

    /**
     * Opens the dictionary tab and taps a tool by its visible title. The caller reads whichever
     * activity that tap started.
     */
    private static void openTool(MainActivity main, String title) throws Exception {
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), title);
    }

    /** As AppStart.next, and the window takes the focus as on a device (BrowseActivity loads its list then). */
    private static <T extends android.app.Activity> T focused(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and idle then runs its
        // posted work.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        // Without this call the window never gains focus under Robolectric, so the list-loading
        // step would not run.
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }
}
