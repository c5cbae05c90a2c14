/*
 * Registers a user and runs a Random Word Selection lesson after adding one dictionary word in its
 * preview. It then checks each lesson word's saved test date and confidence, and that the XP
 * returned in the result intent reached the user's stored points. A second lesson with a placed
 * bet must pay out the points minus the stake plus the winnings, added to the first total. Last,
 * the screen turns while the add-word box is open and again after the bet sheet is tapped, to
 * check the dialog and the sheet come back.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AutoCompleteTextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Practise.PractiseActivity;
import co.uk.SpeedSwedish.R;

/** A practise lesson: preview, a word added, the exercises, results and XP; then a lesson with a won bet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PractiseLessonTest {

    @Test
    public void aLessonSavesItsWordsAndXpAndAWonBetPays() throws Exception {
        MainActivity main = AppStart.register("Astrid", "astrid@example.com", "secret123");
        // The uid is kept to read the user's stored points after each lesson.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        PractiseActivity lesson = Lessons.open(main, "More", "Random Word Selection");
        clickText(lesson.getWindow().getDecorView(), "+");
        Dialog addWord = ShadowDialog.getLatestDialog();
        AutoCompleteTextView search = addWord.findViewById(R.id.dictionary_search_txt2);
        // Typing must wait until the search box is enabled.
        AppStart.waitFor(search::isEnabled);
        search.setText("ca");
        AppStart.waitFor(() -> search.getAdapter().getCount() > 0);
        // the suggestions' popup list is out of reach under Robolectric: the tap on its first word, as the list reports it
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // The word at the tapped position is kept so the preview can be checked for it.
        Word added = (Word) search.getAdapter().getItem(1);
        ((AlertDialog) addWord).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        show("lesson preview", lesson);
        // Six preview words including the added one show the add took effect.
        assertEquals(6, lesson.lessonWords.size());
        assertTrue(lesson.lessonWords.contains(added));
        Lessons.take(main, lesson);

        // The dd/MM/yyyy pattern matches the strings getLastTested returns, so each word must have
        // been tested today.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        for (Word w : lesson.lessonWords) {
            // The flag false is passed as the code has it; the word is read back from the view
            // model after the lesson.
            Word saved = main.getViewModel().getWord(w.getId(), false);
            assertEquals(today, saved.getLastTested());
            assertTrue(saved.getUserConfidence() > 0);
        }
        // The points come back to the caller as the RESULT.EXTRA_POINTS extra; the default 0 makes
        // a missing extra fail the next check.
        int earned = shadowOf(lesson).getResultIntent().getIntExtra("RESULT.EXTRA_POINTS", 0);
        assertTrue(earned > 0);
        System.out.println("cur " + co.uk.MiteVel.Models.User.User.getCurrentUser() + " uid " + uid + " doc " + FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getData());
        // The new account's stored points must equal exactly this first lesson's earnings.
        assertEquals((long) earned, points(uid));

        PractiseActivity betLesson = Lessons.open(main, "More", "Random Word Selection");
        // A bet takes three taps: open the sheet, place the bet, confirm it.
        clickText(betLesson.getWindow().getDecorView(), "Place a bet");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Place bet");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm Bet");
        assertTrue(betLesson.betXp > 0);
        Lessons.take(main, betLesson);
        show("bet results", betLesson);
        assertNotNull(AppStart.find(betLesson.getWindow().getDecorView(),
                "Congratulations! You've won " + betLesson.betWinnings + "xp"));
        int betEarned = shadowOf(betLesson).getResultIntent().getIntExtra("RESULT.EXTRA_POINTS", 0);
        // Net bet result: with 120 lesson points, a 50 stake and 100 won, the result extra must be
        // 120 − 50 + 100 = 170.
        assertEquals(betLesson.points - betLesson.betXp + betLesson.betWinnings, betEarned);
        // Stored points are cumulative: the first lesson's XP plus the bet lesson's net.
        assertEquals((long) earned + betEarned, points(uid));

        // the screen turns while a word is being added, then while the bet sheet is open: the add-word box is
        // shown again, and the new preview's bet sheet opens
        PractiseActivity turned = Lessons.open(main, "More", "Random Word Selection");
        clickText(turned.getWindow().getDecorView(), "+");
        turned = AppStart.rotate(turned);
        // After the turn the add-word box must be showing again; dismissing it lets the next tap
        // reach the activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        clickText(turned.getWindow().getDecorView(), "Place a bet");
        turned = AppStart.rotate(turned);
        // After the second turn the sheet is opened again on the recreated activity, and it must
        // offer "Place bet".
        clickText(turned.getWindow().getDecorView(), "Place a bet");
        assertNotNull(AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Place bet"));
    }

    /**
     * getLong returns a boxed Long, so unboxing it throws NullPointerException if the points field
     * is absent.
     */
    private static long points(String uid) {
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getLong("points");
    }
}
