/*
 * Checks the premium purchase path when no store is reachable. The user registers, taps Try
 * Premium on the profile, then Join Premium on the ad. The test expects the load-failure message,
 * closes the ad, and confirms that neither the in-memory user nor the users document shows a
 * subscription.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/** Buying premium from the profile: no store answers here, so the plans cannot load and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    @Test
    public void joinPremiumWithoutAStoreLeavesTheUserUnpaid() throws Exception {
        MainActivity main = AppStart.register("Anna", "anna@example.com", "secret123");
        // The profile's premium button starts PremiumAdActivity, which next builds and checks.
        main.findViewById(R.id.try_premium_btn).performClick();
        idle();
        PremiumAdActivity ad = next(main, PremiumAdActivity.class);
        View screen = ad.getWindow().getDecorView();
        clickText(screen, "Join Premium");
        idle();
        // The exact text, with its line break, must be on the ad screen after the tap.
        assertNotNull(find(screen, "Sorry, the subscriptions could not be loaded.\nPlease try again later."));
        ad.findViewById(R.id.close_btn).performClick();
        // Closing only finishes the ad; the subscription state is checked afterwards.
        assertTrue(ad.isFinishing());

        // The app's cached user and the stored document are both checked, since either could carry
        // a subscription.
        assertFalse(User.getCurrentUser().isSubscribed());
        Map<?, ?> premium = (Map<?, ?>) FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getUid()).get().getResult().get("premium");
        // Counts as unpaid when the premium map is absent, or when its subscription value is 0.
        assertTrue(premium == null || ((Number) premium.get("subscription")).intValue() == 0);
    }
}
