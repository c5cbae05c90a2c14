/*
 * Checks that signing in with a subscription recorded as on hold leads straight to the
 * payment-failure screen. The account is created directly with FirebaseAuth, signed out again, and
 * its users document is written with a premium map. AppStart then logs in from the no-account
 * start. The test expects the next activity to be PaymentFailActivity, checks its message, and
 * checks that its button opens the store's subscription page and closes the screen.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Profile.PremiumAd.PaymentFailActivity;
import co.uk.SpeedSwedish.R;

/** A subscription the billing server has put on hold: signing in shows the payment-failure screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentOnHoldTest {

    @Test
    public void signingInWithASubscriptionOnHoldAsksToFixThePayment() throws Exception {
        // the account, and its subscription as the billing server recorded it: on hold (status 5)
        FirebaseUser account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.com", "secret123")
                .getResult().getUser();
        // Signed out so the later login goes through the app's own sign-in flow rather than an
        // existing session.
        FirebaseAuth.getInstance().signOut();
        // Written before the login so the premium status is already stored when the app reads the
        // user's document.
        FirebaseFirestore.getInstance().collection("users").document(account.getUid()).set(Map.of("username", "Bo",
                "email", "bo@example.com", "premium", Map.of("subscription", 1, "subscriptionStatus", 5)));

        MainActivity signedIn = AppStart.logIn(AppStart.continueWithoutAccount(), "bo@example.com", "secret123");

        // next fails unless the activity started after login is PaymentFailActivity.
        PaymentFailActivity fail = next(signedIn, PaymentFailActivity.class);
        assertEquals(fail.getString(R.string.update_to_regain_prem),
                ((TextView) fail.findViewById(R.id.fix_payment_txt)).getText().toString());
        fail.findViewById(R.id.fix_payment_btn).performClick();
        Intent store = shadowOf(fail).getNextStartedActivity();
        // The intent's data is the store's subscriptions page for this app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=co.uk.SpeedSwedish",
                store.getDataString());
        // The same tap also finishes the failure screen.
        assertTrue(fail.isFinishing());
    }
}
