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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Dictionary.Browse.BrowseActivity;
import co.uk.MiteVel.Dictionary.ToolsActivity;
import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

/** Tools → Phrase Book: a premium tool; a subscriber sees the phrase categories and a category's phrases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhraseBookTest {

    @Test
    public void unpaidSeesThePremiumAdAndASubscriberTheCategoriesAndTheirPhrases() throws Exception {
        subscriberAccount("sara@example.com", "secret12");
        MainActivity main = continueWithoutAccount();
        openTool(main, "Phrase Book");
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(2, ad.getIntExtra("PREMIUM_FEATURE_KEY", 0));

        main = logIn(main, "sara@example.com", "secret12");
        openTool(main, "Phrase Book");
        ToolsActivity book = next(main, ToolsActivity.class);
        assertTrue(show("phrase_book", book).containsAll(Arrays.asList("Basic", "Communication", "Airport", "Taxi")));
        clickText(book.getWindow().getDecorView(), "Basic");
        BrowseActivity basic = focused(book, BrowseActivity.class);
        waitFor(() -> AppStart.find(basic.getWindow().getDecorView(), "Thank you") != null);
        List<String> shown = show("phrase_book_basic", basic);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hello", "Hej", "Thank you", "Tack")));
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }
}
