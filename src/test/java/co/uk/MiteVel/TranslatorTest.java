package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.continueWithoutAccount;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/**
 * Tools → Translator with no ML Kit model on the device: the download failed, so it says so; "add custom phrase" is
 * premium (key 3) and opens the list sheet for a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslatorTest {

    private static final String FAILED = "The translations failed to download. Tap download to try again.";

    @Test
    public void failedModelDownloadIsShownAndAddingACustomPhraseIsPremium() throws Exception {
        subscriberAccount("sara@example.com", "secret12");
        MainActivity main = continueWithoutAccount();
        ToolsActivity translator = openTranslator(main);
        assertTrue(show("translator", translator).contains(FAILED));
        assertFalse("nothing can be typed", translator.findViewById(R.id.translate_inp).isEnabled());
        assertNotNull(find(translator.getWindow().getDecorView(), "Download translations"));

        // "add to list" is hidden while no model is on the device (and none can come here): tapped as it is
        translator.findViewById(R.id.add_to_list_btn).performClick();
        Intent ad = shadowOf(translator).getNextStartedActivity();
        assertEquals(PremiumAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(3, ad.getIntExtra("PREMIUM_FEATURE_KEY", 0));
        translator.finish();

        main = logIn(main, "sara@example.com", "secret12");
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

    /** An account the user made earlier, on another device; the billing server wrote its users/{uid}.premium. */
    private static void subscriberAccount(String email, String password) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(auth.getUid());
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", "Sara");
        fields.put("email", email);
        user.set(fields);
        user.update("premium.subscription", 1);
        auth.signOut();
    }

    /** Profile tab → "Login or register" → e-mail and password → signed in: the app loads the user, back in MainActivity. */
    private static MainActivity logIn(MainActivity main, String email, String password) throws Exception {
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(main, StartActivity.class);
        type(start, R.id.LoginEmailTxt, email);
        type(start, R.id.LoginPasswordTxt, password);
        start.findViewById(R.id.login_frag_sign_in_btn).performClick();
        waitFor(start::isFinishing);
        main.finish();
        return next(start, MainActivity.class);
    }
}
