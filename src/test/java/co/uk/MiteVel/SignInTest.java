/*
 * Signs in by email from the profile tab to an account made beforehand, and checks that the
 * profile then shown belongs to that account. The account and its users document are written
 * straight to Firebase first, and the account is signed out. The app therefore starts with no user
 * and has to read the stored level and progress back. After Sign in, StartActivity finishes, and
 * the MainActivity it started shows the stored name, level and XP.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.SpeedSwedish.R;

/** Signing in, later, with an account made on another device: the profile is that account's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @Test
    public void signInFromTheProfileTabOpensTheAccountsProfile() throws Exception {
        // the account and its document, as another device left them
        FirebaseUser account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.com", "secret123")
                .getResult().getUser();
        account.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Bo").build());
        // Signed out, so the app opens without an account and the sign-in has to load everything
        // from the stored document.
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> doc = new HashMap<>();
        doc.put("username", "Bo");
        doc.put("email", "bo@example.com");
        // points is stored but not checked; level 3 with levelProgress 50 of progressMax 300 must
        // appear on the profile as "Level 3" and "50xp / 300xp".
        doc.put("points", 350);
        doc.put("level", 3);
        doc.put("levelProgress", 50);
        doc.put("progressMax", 300);
        FirebaseFirestore.getInstance().collection("users").document(account.getUid()).set(doc);

        MainActivity main = AppStart.continueWithoutAccount();
        main.findViewById(R.id.profile_nav_bottom).performClick();
        AppStart.idle();
        clickText(main.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(main, StartActivity.class);
        type(start, R.id.LoginEmailTxt, "bo@example.com");
        type(start, R.id.LoginPasswordTxt, "secret123");
        clickText(start.getWindow().getDecorView(), "Sign in");
        // Sign-in completes later, so waitFor polls until StartActivity is finishing before the
        // MainActivity it started is picked up.
        waitFor(start::isFinishing);

        MainActivity signedIn = next(start, MainActivity.class);
        // The signed-in uid must be the one the document was written under; otherwise the profile
        // would be read from some other document.
        assertEquals(account.getUid(), FirebaseAuth.getInstance().getUid());
        List<String> profile = show("signed in", signedIn);
        assertTrue(profile.containsAll(List.of("Bo", "Level 3", "50xp / 300xp")));
    }
}
