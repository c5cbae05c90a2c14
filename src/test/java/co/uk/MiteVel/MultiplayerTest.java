/*
 * Drives a whole multiplayer race through the UI under Robolectric, then checks what the win left
 * in Firestore and on the Club tab. The test registers a user, writes fake-users documents 0 to
 * 275 and presses "Play anyone" until a MultiplayerActivity gets past its lobby. Each attempt that
 * ends early is handed back to MainActivity as an activity result before the next try. In the
 * race, translates picks the choice that matches the shown word, and card snapshots are compared
 * to see when the next word appears. Finally the game's result goes back to MainActivity, and
 * game-logs, fake-users, leaderboard and users are read.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;
import co.uk.MiteVel.Models.Word.Word;
import co.uk.SpeedSwedish.R;

/**
 * Club tab, "Play anyone": a simulated opponent from fake-users/{n}, the lobby, the race and the result; the win
 * goes to the game log, the fake user's record, the leaderboards (the user's highlighted row) and the user's wins and XP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerTest {

    @Test
    public void playAnyoneRacesAFakeUserAndRecordsTheWin() throws Exception {
        MainActivity main = AppStart.register("Ana", "ana@example.com", "secret123");
        String uid = FirebaseAuth.getInstance().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // the simulated opponents the server holds
        for (int n = 0; n <= 275; n++) {
            Map<String, Object> fake = new HashMap<>();
            fake.put("username", "Bot" + n);
            fake.put("level", 3);
            // The document id is the bare number, so an opponent shown as "Bot42" maps back to
            // fake-users/42 once its three-letter prefix is dropped.
            db.collection("fake-users").document("" + n).set(fake);
        }
        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();

        // the simulated search finds no one at times, and the opponent may leave the lobby: then the user plays again
        MultiplayerActivity game = null;
        // Kept from the last attempt: the final result is delivered to MainActivity against this
        // intent once the race is over.
        Intent toGame = null;
        String opponent = null;
        // Each pass is one attempt. game is set back to null whenever the activity finishes before
        // the race, so the loop only ends with a game that got past the lobby.
        while (game == null) {
            clickText(main.getWindow().getDecorView(), "Play anyone");
            // peek leaves the started intent queued, so next can still build the activity from it.
            toGame = shadowOf(main).peekNextStartedActivityForResult().intent;
            game = next(main, MultiplayerActivity.class);
            View screen = game.getWindow().getDecorView();
            // Up to 60 idle passes for the lobby to show its Ready button. A finishing activity
            // means the search gave up.
            for (int s = 0; s < 60 && find(screen, "Ready") == null && !game.isFinishing(); s++) idle();
            if (!game.isFinishing()) {
                List<String> lobby = show("lobby", game);
                assertTrue(lobby.contains("Ana"));
                // get() fails the test if no lobby text starts with "Bot". The name is kept to
                // check the game log and the fake user's record afterwards.
                opponent = lobby.stream().filter(text -> text.startsWith("Bot")).findFirst().get();
                clickText(screen, "Ready");
                // Up to 90 passes for Ready to disappear. Meanwhile, any showing dialog that
                // offers "okay" is confirmed, so an opponent leaving can end this attempt.
                for (int s = 0; s < 90 && find(screen, "Ready") != null && !game.isFinishing(); s++) {
                    idle();
                    Dialog left = ShadowDialog.getLatestDialog();
                    if (left != null && left.isShowing() && find(left.getWindow().getDecorView(), "okay") != null) {
                        clickText(left.getWindow().getDecorView(), "okay");
                    }
                }
            }
            if (game.isFinishing()) {
                // getNextStartedActivityForResult takes the queued start intent off the queue, and
                // the early result is delivered against it. MainActivity then sees the game end as
                // it would on a device before "Play anyone" is pressed again.
                shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(game).getResultCode(), null);
                idle();
                game = null;
            }
        }

        // the race: the user taps the word that translates the shown one, then waits for the next word
        View screen = game.getWindow().getDecorView();
        // At most 200 cards. The loop stops as soon as the result heading is on screen.
        for (int s = 0; s < 200 && find(screen, "And the winner is...") == null; s++) {
            String shown = ((TextView) game.findViewById(R.id.test_word_txt)).getText().toString();
            // Snapshot taken before answering. After the click it is compared with the live card
            // to notice that the next word is showing.
            String card = card(game);
            for (int id : new int[]{R.id.choice_a, R.id.choice_b, R.id.choice_c, R.id.choice_d}) {
                if (translates(main, ((TextView) game.findViewById(id)).getText().toString(), shown)) {
                    game.findViewById(id).performClick();
                    // Shows the race screen once, on the third card, rather than on every pass.
                    if (s == 2) show("race", game);
                    break;
                }
            }
            // Advances the main looper 50 ms at a time, for at most 100 steps (5 seconds of
            // clock), until the card text changes or the result heading appears. If no choice
            // matched, the card stays the same and this wait runs its full length.
            for (int w = 0; w < 100 && find(screen, "And the winner is...") == null && card.equals(card(game)); w++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // Up to 60 passes until the home button is enabled, before the result screen is read.
        for (int s = 0; s < 60 && !game.findViewById(R.id.practise_home_btn).isEnabled(); s++) idle();
        List<String> result = show("result", game);
        assertTrue(result.contains("Congratulations!"));
        assertEquals("Ana", ((TextView) game.findViewById(R.id.winner_username)).getText().toString());
        clickText(screen, "Continue");
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // The game's own result intent is delivered with RESULT_OK against the intent that started
        // it. The Firestore checks below come after this hand-back.
        shadowOf(main).receiveResult(toGame, Activity.RESULT_OK, shadowOf(game).getResultIntent());
        idle();

        // Only the first game-logs document is read, and only the first value in it, so the checks
        // expect this win to be the single entry there.
        Map<String, Object> log = db.collection("game-logs").get().getResult().getDocuments().get(0).getData();
        Map<?, ?> entry = (Map<?, ?>) log.values().iterator().next();
        assertEquals(uid, entry.get("uId"));
        assertEquals(opponent, entry.get("oppName"));
        // substring(3) strips "Bot" to get the document id written in the seeding loop.
        Map<String, Object> fake = db.collection("fake-users").document(opponent.substring(3)).get().getResult().getData();
        assertEquals(1L, fake.get("allTimeLosses"));
        for (String board : new String[]{"weekly", "all-time"}) {
            Map<?, ?> row = (Map<?, ?>) db.collection("leaderboard").document(board).get().getResult().get(uid);
            assertEquals("Ana", row.get("username"));
            assertEquals(1L, row.get("wins"));
        }
        Map<String, Object> user = db.collection("users").document(uid).get().getResult().getData();
        assertEquals(1L, user.get("allTimeWins"));
        // Only a lower bound on points, so any XP beyond 250 from the win still passes.
        assertTrue((Long) user.get("points") >= 250);

        // back on the Club tab the user's row is on the board, highlighted
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        // The board is checked after leaving the Club tab and coming back to it.
        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        waitForText(main, "Ana");
        show("leaderboard after the win", main);
        View row = find(main.findViewById(R.id.leaderboard_pager), "Ana");
        while (row.getId() != R.id.inner_item_layout) row = (View) row.getParent();
        assertEquals(0xffedbf00, row.getBackgroundTintList().getDefaultColor());
    }

    /** The shown word and its four choices, as the user sees them. */
    static String card(MultiplayerActivity game) {
        // Appends each of the five texts followed by '|', for example "hej|hello|cat|dog|tree|".
        // Any change in the word or its choices gives a different string.
        StringBuilder card = new StringBuilder();
        for (int id : new int[]{R.id.test_word_txt, R.id.choice_a, R.id.choice_b, R.id.choice_c, R.id.choice_d}) {
            card.append(((TextView) game.findViewById(id)).getText()).append('|');
        }
        return card.toString();
    }

    /** Whether the dictionary's first translation of the word (English or Swedish) is the shown one. */
    static boolean translates(MainActivity main, String word, String shown) {
        // Tries the choice with the suffix "def" and then "sv" as dictionary keys. For choice
        // "tack", these are "tackdef" and "tacksv". A match needs the first translation to equal
        // the shown text exactly.
        for (String language : new String[]{"def", "sv"}) {
            Word w = main.getViewModel().getWord(word + language, true);
            if (w != null && w.getTranslations().get(0).getWord().equals(shown)) return true;
        }
        return false;
    }
}
