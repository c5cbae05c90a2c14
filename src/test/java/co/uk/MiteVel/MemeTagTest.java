/*
 * Checks that, for a newly registered user, choosing "Show me more" on a meme's tag starts the
 * premium screen with feature 7. It also checks that no tag is stored on the user, even after the
 * memes screen is stopped.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;

import co.uk.MiteVel.Dictionary.Memes.MemesActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;

/** "Show me more" of a meme's tag is premium feature 7: an unpaid user is sent to the premium screen, no tag kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeTagTest {

    @Test
    public void showMeMoreOfATagSendsAnUnpaidUserToPremiumFeatureSeven() throws Exception {
        MemesTest.meme("m1", 60, "sv", "animals");

        MainActivity main = AppStart.register("Anna", "anna@mail.example", "secret12");
        ActivityController<MemesActivity> controller = MemesTest.openMemes(main);
        MemesActivity memes = controller.get();
        AppStart.show("memes", memes);
        AppStart.clickText(MemesTest.row(memes, 0), "animals");
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Show me more");

        // peek reads the intent without taking it from the queue. The -1 default makes a missing
        // extra fail the check.
        Intent premium = shadowOf(memes).peekNextStartedActivity();
        assertEquals(7, premium.getIntExtra("PREMIUM_FEATURE_KEY", -1));
        AppStart.show("premium", AppStart.next(memes, PremiumAdActivity.class));
        // Pausing and stopping as Android would lets any save-on-leave run before checking that
        // the user has no tags.
        controller.pause().stop();
        assertNull(MemesTest.stored("users", FirebaseAuth.getInstance().getUid()).get("tags"));
    }
}
