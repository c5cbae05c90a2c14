/*
 * Opens the translator tool twice, first without an account and then after logging in to a
 * subscriber account made up front. With no translation model on the device, the first visit must
 * show the failure text, a disabled input and the download button. On that visit, tapping
 * add-to-list must open the premium ad with feature key 3. Signed in as the subscriber, the same
 * tap opens a sheet offering to add the shown text to the user's lists.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/**
 * Tools → Translator with no ML Kit model on the device: the download failed, so it says so; "add custom phrase" is
 * premium (key 3) and opens the list sheet for a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslatorTest {

    /**
     * Matched exactly on the translator screen, and also the text the list sheet offers to add.
     */
    private static final String FAILED = "The translations failed to download. Tap download to try again.";

    @Test
    public void failedModelDownloadIsShownAndAddingACustomPhraseIsPremium() throws Exception {
        // The subscriber account is created here, but the app is entered without it, so the first
        // visit is made with no one signed in.
        AppStart.subscriberAccount("sara@example.com", "secret12");
        MainActivity main = continueWithoutAccount();
        ToolsActivity translator = openTranslator(main);
        assertTrue(show("translator", translator).contains(FAILED));
        assertFalse("nothing can be typed", translator.findViewById(R.id.translate_inp).isEnabled());
        assertNotNull(find(translator.getWindow().getDecorView(), "Download translations"));

        // "add to list" is hidden while no model is on the device (and none can come here): tapped as it is
        translator.findViewById(R.id.add_to_list_btn).performClick();
        Intent ad = shadowOf(translator).getNextStartedActivity();
        assertEquals(PremiumAdActivity.class.getName(), ad.getComponent().getClassName());
        // 0 is the fallback, so the extra must be present and equal to 3.
        assertEquals(3, ad.getIntExtra("PREMIUM_FEATURE_KEY", 0));
        // The first translator screen is closed before logging in; the second visit opens a new
        // one.
        translator.finish();

        // logIn returns the MainActivity to use from then on, so main is replaced.
        main = AppStart.logIn(main, "sara@example.com", "secret12");
        translator = openTranslator(main);
        translator.findViewById(R.id.add_to_list_btn).performClick();
        idle();
        assertNotNull("the list sheet opens",
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add " + FAILED + " to your lists"));
    }

    private static ToolsActivity openTranslator(MainActivity main) throws Exception {
        main.findViewById(R.id.dictionary_nav_bottom).performClick();
        idle();
        show("tools", main);
        clickText(main.getWindow().getDecorView(), "Translator");
        return next(main, ToolsActivity.class);
    }
}
