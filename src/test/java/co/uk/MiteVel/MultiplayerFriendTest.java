package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.rotate;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitForText;
import static co.uk.MiteVel.AppStart.type;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;
import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Login.StartActivity;
import co.uk.SpeedSwedish.R;

/**
 * "Play a friend": Ana hosts a game and gets its code; on the same phone Ana signs out and Bea registers and joins by
 * the code (after a wrong one); both lobbies show both players, both race and both see the winner. Bea then hosts
 * the next game and invites her recent opponent Ana.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerFriendTest {

    @Test
    public void hostJoinRaceAndInvite() throws Exception {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        MainActivity main = AppStart.register("Ana", "ana@example.com", "secret123");
        String ana = FirebaseAuth.getInstance().getUid();
        MultiplayerActivity host = hostGame(main);
        waitForText(host, "100000");
        show("hosting", host);
        Map<String, Object> hosted = db.collection("games").document("100000").get().getResult().getData();
        assertEquals(ana, hosted.get("hostId"));
        assertEquals(100001L, (long) db.collection("games").document("new_game_identifier").get().getResult().getLong("new_id"));
        assertEquals("family", hosted.get("dbTitle"));

        // Ana signs out (Profile, Settings); Bea registers from the Profile tab's login
        MainActivity signedOut = AppStart.signOut(main);
        clickText(signedOut.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(signedOut, StartActivity.class);
        start.findViewById(R.id.login_create_acc_btn).performClick();
        idle();
        type(start, R.id.reg_username, "Bea");
        type(start, R.id.reg_email, "bea@example.com");
        type(start, R.id.reg_password, "secret456");
        type(start, R.id.reg_password_confirm, "secret456");
        start.findViewById(R.id.register_submit_btn).performClick();
        waitFor(start::isFinishing);
        MainActivity bea = next(start, MainActivity.class);

        // Bea joins: a wrong code is refused, Ana's code is taken
        bea.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        clickText(bea.getWindow().getDecorView(), "Play a friend");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "JOIN GAME");
        MultiplayerActivity joiner = next(bea, MultiplayerActivity.class);
        View joinScreen = joiner.getWindow().getDecorView();
        type(joiner, R.id.game_id_inp, "123456");
        join(joiner);
        waitForText(joiner, "Wrong id");
        show("wrong id", joiner);
        type(joiner, R.id.game_id_inp, "100000");
        join(joiner);
        waitForText(joiner, "Ready");
        waitForText(host, "Ready");
        assertTrue(show("joiner lobby", joiner).containsAll(List.of("Ana", "Bea")));
        assertTrue(show("host lobby", host).containsAll(List.of("Ana", "Bea")));

        // both ready up and race; Ana answers every word, Bea now and then
        clickText(host.getWindow().getDecorView(), "Ready");
        clickText(joinScreen, "Ready");
        for (int s = 0; s < 200 && find(host.getWindow().getDecorView(), "And the winner is...") == null; s++) {
            answer(host, main);
            if (s % 4 == 0) answer(joiner, main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        waitForText(joiner, "And the winner is...");
        for (int s = 0; s < 15; s++) idle();
        show("host result", host);
        show("joiner result", joiner);
        assertEquals("Ana", ((TextView) host.findViewById(R.id.winner_username)).getText().toString());
        assertEquals("Ana", ((TextView) joiner.findViewById(R.id.winner_username)).getText().toString());
        Map<String, Object> played = db.collection("games").document("100000").get().getResult().getData();
        assertTrue((Long) played.get("hostTime") > 0);
        assertEquals(-1L, played.get("joinerTime"));

        // Bea goes home, hosts the next game and invites her recent opponent, whose phone has registered its token
        for (int s = 0; s < 60 && !joiner.findViewById(R.id.practise_home_btn).isEnabled(); s++) idle();
        clickText(joinScreen, "Continue");
        shadowOf(bea).receiveResult(shadowOf(bea).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(joiner).getResultIntent());
        idle();
        db.collection("users").document(ana).update("fcmToken", "token-of-anas-phone");
        MultiplayerActivity rematch = hostGame(bea);
        waitForText(rematch, "100001");
        waitForText(rematch, "Ana");
        show("rematch", rematch);
        View row = find(rematch.findViewById(R.id.recent_opps_recycler), "Ana");
        while (row.findViewById(R.id.invite_btn) == null) row = (View) row.getParent();
        row.findViewById(R.id.invite_btn).performClick();
        idle();
        assertEquals("Sent", ((TextView) row.findViewById(R.id.invite_btn)).getText().toString());
        FirebaseFunctions.Call call = FirebaseFunctions.calls.get(FirebaseFunctions.calls.size() - 1);
        assertEquals("sendMultiplayerInvite", call.name);
        assertEquals(Map.of("username", "Bea", "fcmToken", "token-of-anas-phone", "gameId", "100001"), call.data);

        // the recent opponent's row opens her profile
        clickText(rematch.findViewById(R.id.recent_opps_recycler), "Ana");
        UserActivity profile = next(rematch, UserActivity.class);
        waitForText(profile, "Level 1");
        assertTrue(show("recent opponent's profile", profile).contains("Ana"));

        // Bea opens "Invite a friend" on the Club tab and the screen turns: the invite closes; opened again, it hosts
        bea.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        shadowOf(bea).clickMenuItem(R.id.invite_player_item);
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite to a game"));
        MainActivity turned = rotate(bea);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertFalse("the invite closed", restored.isShowing()
                && find(restored.getWindow().getDecorView(), "Invite to a game") != null);
        turned.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        shadowOf(turned).clickMenuItem(R.id.invite_player_item);
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite to a game");
        ShadowActivity.IntentForResult toInvite = shadowOf(turned).getNextStartedActivityForResult();
        assertEquals(MultiplayerActivity.class.getName(), toInvite.intent.getComponent().getClassName());
        assertTrue(toInvite.intent.getBooleanExtra("hostGame", false) && toInvite.intent.getBooleanExtra("auto-inv", false));
    }

    /** Club tab, "Play a friend", "HOST GAME", the Family words: the hosting screen. */
    private static MultiplayerActivity hostGame(MainActivity main) throws Exception {
        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Play a friend");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "HOST GAME");
        MultiplayerActivity host = next(main, MultiplayerActivity.class);
        waitForText(host, "Family");
        ((View) find(host.getWindow().getDecorView(), "Family").getParent()).findViewById(R.id.category_btn).performClick();
        return host;
    }

    /** What each player saw when they last answered: a word is answered once, when it is shown. */
    private static final Map<MultiplayerActivity, String> tapped = new HashMap<>();

    /** Taps the word that translates the shown one, if the race shows one. */
    private static void answer(MultiplayerActivity game, MainActivity main) {
        TextView shown = game.findViewById(R.id.test_word_txt);
        if (shown == null) return;
        String card = MultiplayerTest.card(game);
        if (card.equals(tapped.put(game, card))) return; // the word answered last is still on the screen
        for (int id : new int[]{R.id.choice_a, R.id.choice_b, R.id.choice_c, R.id.choice_d}) {
            String choice = ((TextView) game.findViewById(id)).getText().toString();
            if (MultiplayerTest.translates(main, choice, shown.getText().toString())) {
                game.findViewById(id).performClick();
                return;
            }
        }
    }

    /** Taps the "Join game" button under the typed code. */
    private static void join(MultiplayerActivity joiner) {
        View button = joiner.findViewById(R.id.join_btn);
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    /** Waits until the screen, laid out as the phone's would be, shows the text. */
}
