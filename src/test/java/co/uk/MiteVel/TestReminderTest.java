package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.find;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.rotate;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.PreferenceHelper;
import co.uk.SpeedSwedish.R;

/** After a lesson of five words (ten practised today) the test reminder asks when to remind; the choice is kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestReminderTest {

    @Test
    public void theReminderAfterALessonKeepsTheChosenCount() throws Exception {
        MainActivity main = AppStart.register("Sven", "sven@example.com", "secret123");
        Lessons.take(main, Lessons.open(main, "More", "Random Word Selection"));

        Dialog reminder = ShadowDialog.getLatestDialog();
        show("reminder", main);
        assertNotNull(find(reminder.getWindow().getDecorView(), "Start Your Streak!"));
        assertNotNull(find(reminder.getWindow().getDecorView(), "Words practised today: 10\nPotential score: 10 / 100xp"));

        // the screen turns: the reminder is shown again, with the same count
        main = rotate(main);
        reminder = ShadowDialog.getLatestDialog();
        assertNotNull(find(reminder.getWindow().getDecorView(), "Words practised today: 10\nPotential score: 10 / 100xp"));

        // the user picks "20 words" from the spinner's list
        ((Spinner) reminder.findViewById(R.id.reminder_count_spinner)).setSelection(1);
        idle();
        assertEquals(20, PreferenceHelper.getPreferences(main).getInt("testReminderCount", 10));
        assertNotNull(find(main.getWindow().getDecorView(), "New Reminder Set"));
    }
}
