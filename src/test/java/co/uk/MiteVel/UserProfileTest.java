/*
 * Registers, writes three players to Firestore, puts all three on the all-time leaderboard
 * document, then opens each one's profile from the Club tab. The first player's profile is read
 * from the users collection. Its medals are counted from pastRanks, where two first places and one
 * third give gold x 2, bronze x 1 and no silver, and its win chart's first column holds
 * allTimeWins. The row keyed 42 has its document only in fake-users, yet its profile must still
 * show its level. The third row's id has no document at all, and its profile shows the
 * load-failure message.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.next;
import static co.uk.MiteVel.AppStart.show;
import static co.uk.MiteVel.AppStart.waitForText;
import static co.uk.MiteVel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.SpeedSwedish.R;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * A leaderboard row opens the player's profile: level, medals and charts from users/{id}; a fake user's profile
 * from fake-users/{n}; a row whose user is gone shows that the stats could not be loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

    @Test
    public void leaderboardRowsOpenProfiles() throws Exception {
        MainActivity main = AppStart.register("Ana", "ana@example.com", "secret123");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> lars = new HashMap<>();
        lars.put("username", "Lars");
        lars.put("level", 12);
        lars.put("allTimeWins", 9);
        lars.put("allTimeLosses", 4);
        // Two rank-1 entries and one rank-3 entry must be counted on the profile as two gold, one
        // bronze and no silver.
        lars.put("pastRanks", Arrays.asList(rank(1), rank(1), rank(3)));
        db.collection("users").document("u-lars-0001").set(lars);
        Map<String, Object> bot = new HashMap<>();
        bot.put("username", "Bot42");
        bot.put("level", 5);
        bot.put("allTimeWins", 3);
        db.collection("fake-users").document("42").set(bot);
        Map<String, Object> board = new HashMap<>();
        board.put("u-lars-0001", entry("Lars", 9));
        board.put("42", entry("Bot42", 3));
        // No document is written for this id in either collection.
        board.put("u-gone-0009", entry("Ghost", 1));
        // The board document maps each player's id to a small entry; that key is what links a row
        // to the profile it opens.
        db.collection("leaderboard").document("all-time").set(board);
        main.findViewById(R.id.club_nav_bottom).performClick();
        idle();

        UserActivity profile = open(main, "Lars");
        waitForText(profile, "Level 12");
        List<String> texts = show("profile", profile);
        assertTrue(texts.contains("Lars"));
        assertEquals("x 2", ((TextView) profile.findViewById(R.id.gold_txt)).getText().toString());
        assertEquals("x 1", ((TextView) profile.findViewById(R.id.bronze_txt)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.silver_txt).getVisibility());
        ColumnChartView wins = profile.findViewById(R.id.alltime_win_chart);
        // The first value of the first column must equal allTimeWins exactly, with no tolerance.
        assertEquals(9f, wins.getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0f);
        // Each profile is closed before the next row is opened.
        profile.finish();

        UserActivity fake = open(main, "Bot42");
        waitForText(fake, "Level 5");
        assertTrue(show("fake user's profile", fake).contains("Bot42"));
        fake.finish();

        UserActivity gone = open(main, "Ghost");
        waitForText(gone, "The user's stats could not be loaded");
        show("unknown user", gone);
    }

    /** Taps the player's row on the Club tab's board and returns the profile screen it opens. */
    private static UserActivity open(MainActivity main, String username) throws Exception {
        // The board fills in later, so the name is waited for before it is tapped; the tap is
        // searched only inside the leaderboard pager, so the same name shown elsewhere is not hit.
        waitForText(main, username);
        clickText(main.findViewById(R.id.leaderboard_pager), username);
        return next(main, UserActivity.class);
    }

    /** Waits until the screen, laid out as the phone's would be, shows the text. */

    private static Map<String, Object> rank(int rank) {
        // The date is a fixed string; the test checks only what the rank numbers add up to.
        Map<String, Object> pastRank = new HashMap<>();
        pastRank.put("date", "01/01/2024");
        pastRank.put("rank", rank);
        return pastRank;
    }

    private static Map<String, Object> entry(String username, int wins) {
        // A leaderboard entry as the board document stores it, with the username shown in the row
        // and the wins count.
        Map<String, Object> entry = new HashMap<>();
        entry.put("username", username);
        entry.put("wins", wins);
        entry.put("p", false);
        return entry;
    }
}
