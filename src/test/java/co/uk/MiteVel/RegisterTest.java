/*
 * Registers through AppStart, then checks both sides of the result. It checks the signed-in
 * Firebase account, whose display name is the registered name and whose one verification email
 * went to the given address. It also checks the Firestore users document stored under that
 * account's uid.
 */
package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Registering on the start screen: a signed-in account, its users document with the starting tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    @Test
    public void registerCreatesTheAccountAndItsDocumentWithTheStartingTasks() throws Exception {
        AppStart.register("Anna", "anna@example.com", "secret123");
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Anna", account.getDisplayName());
        assertEquals(List.of("anna@example.com"), FirebaseUser.sentVerificationEmails);
        // The document is read with getResult() straight after get(), so the read must already be
        // complete when register returns; the starting tasks are checked only by their count of
        // seven.
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users").document(account.getUid()).get()
                .getResult();
        assertEquals("Anna", doc.getString("username"));
        assertEquals("anna@example.com", doc.getString("email"));
        assertEquals(7, ((List<?>) doc.get("startingTasks")).size());
    }
}
