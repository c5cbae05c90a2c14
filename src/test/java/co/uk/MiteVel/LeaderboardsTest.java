package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.rotate;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitForText;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.multiplayer.ClubFragment;
import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.SpeedSwedish.R;

/**
 * The Club tab's win boards (all-time and weekly) and the Test tab's speed-test board, filled with the entries the
 * server keeps: ranked by wins with ties sharing a rank, and the new user's own card until they win.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardsTest {

    @Test
    public void boardsRankTheEntriesAndShowTheUsersCard() throws Exception {
        MainActivity main = AppStart.register("Ana", "ana@example.com", "secret123");
        String uid = FirebaseAuth.getInstance().getUid();
        board("all-time", "u-lars-0001", "Lars", 9, "u-maja-0002", "Maja", 7, "u-nils-0003", "Nils", 7,
                "u-olle-0004", "Olle", 5, "42", "Bot42", 3);
        board("weekly", "u-maja-0002", "Maja", 4, "42", "Bot42", 4, "u-lars-0001", "Lars", 2);
        board("speed-test-weekly", "u-nils-0003", "Nils", 18, "u-olle-0004", "Olle", 12);

        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        ClubFragment club = (ClubFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_activity_frame);
        waitForText(main, "Olle");
        View allTime = club.allTimeBoard.getView();
        show("all-time board", main);
        assertEquals("1", rank(allTime, "Lars"));
        assertEquals("2", rank(allTime, "Maja"));
        assertEquals("2", rank(allTime, "Nils"));
        assertEquals("3", rank(allTime, "Olle"));
        assertEquals("4", rank(allTime, "Bot42"));
        assertEquals("9 wins", text(row(allTime, "Lars"), R.id.wins_txt));
        View card = allTime.findViewById(R.id.user_ranking_record);
        assertEquals("Ana", text(card, R.id.username_txt));
        assertEquals("N/A", text(card, R.id.ranking_num_txt));
        assertEquals("Win a game to join the leaderboard", text(card, R.id.place_to_go_txt));

        clickText(main.findViewById(R.id.club_tabs), "This week");
        assertEquals(0, club.pager.getCurrentItem());
        View weekly = club.weeklyBoard.getView();
        List<String> week = show("weekly board", main);
        assertTrue(week.contains("New week starts in"));
        assertEquals("1", rank(weekly, "Maja"));
        assertEquals("1", rank(weekly, "Bot42"));
        assertEquals("2", rank(weekly, "Lars"));
        assertEquals("Ana", text(weekly.findViewById(R.id.user_ranking_record), R.id.username_txt));

        // the Test tab's "This week" high scores open the speed-test board
        main.findViewById(R.id.test_nav_bottom).performClick();
        idle();
        main.findViewById(R.id.this_week_holder).performClick();
        UserActivity speed = next(main, UserActivity.class);
        waitForText(speed, "Olle");
        View speedBoard = speed.getWindow().getDecorView();
        List<String> scores = show("speed-test board", speed);
        assertTrue(scores.contains("This week's high scores"));
        assertEquals("1", rank(speedBoard, "Nils"));
        assertEquals("Score: 12", text(row(speedBoard, "Olle"), R.id.wins_txt));
        speed.finish();

        // a week on, the server has written Ana's second place of last week; Ana signs out and in again
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document(uid).update("lastWeekRank", 2);
        main = AppStart.logIn(AppStart.signOut(main), "ana@example.com", "secret123");
        long before = db.collection("users").document(uid).get().getResult().getLong("points");

        // on the Club tab she closes its introduction, then the screen turns while her reward shows: granted once
        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        assertNotNull(dialog("You Finished 2nd"));
        main = rotate(main);
        assertEquals(before + 750, (long) db.collection("users").document(uid).get().getResult().getLong("points"));
        assertNotNull("the turned screen's reward shows her rank",
                find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You Finished 2nd"));
    }

    /** Waits until the screen, laid out as the phone's would be, shows the text. */

    /** Writes a leaderboard document as the server keeps it: uid -> {username, wins, p}. */
    private static void board(String name, Object... idNameWins) {
        Map<String, Object> entries = new HashMap<>();
        for (int i = 0; i < idNameWins.length; i += 3) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("username", idNameWins[i + 1]);
            entry.put("wins", idNameWins[i + 2]);
            entry.put("p", false);
            entries.put((String) idNameWins[i], entry);
        }
        FirebaseFirestore.getInstance().collection("leaderboard").document(name).set(entries);
    }

    /** The showing dialog that shows the text, or null. */
    private static Dialog dialog(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) found = d;
        }
        return found;
    }

    private static View row(View board, String username) {
        View view = find(board, username);
        while (view.getId() != R.id.inner_item_layout) view = (View) view.getParent();
        return view;
    }

    /** The rank the row shows (a medal stands in for the number in the top three; the number is set all the same). */
    private static String rank(View board, String username) {
        return text(row(board, username), R.id.ranking_num_txt);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
