/*
 * Drives the app under Robolectric from a new account to a finished speed test through the
 * AppStart, Lessons and SpeedTests helpers. It then checks the card against the view model, adds
 * the word to a list through two dialogs, and reads which activity the Test tab's button started.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.clickText;
import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Models.Word.Word;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.MiteVel.Test.SpeedTest.SpeedTestActivity;
import co.uk.SpeedSwedish.R;

/**
 * A speed test's wrong word on a quick word card: the word and its translation, added to a new list; and the
 * Test tab's "Try again" after a test without full marks, which needs premium.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordCardTest {

    @Test
    public void theWrongWordsCardShowsItAndAddsItToAList() throws Exception {
        MainActivity main = AppStart.register("Nils", "nils@example.com", "secret123");
        Lessons.take(main, Lessons.open(main, "More", "Random Word Selection"));
        SpeedTestActivity test = SpeedTests.open(main);
        SpeedTests.take(test, 2);
        show("word card", test);

        View card = test.findViewById(R.id.words_wrong_frame);
        // The id comes from the first fragment's arguments, so that fragment must exist and carry
        // a WRONG_ID argument, or this line throws.
        String wrong = test.getSupportFragmentManager().getFragments().get(0).getArguments().getString("WRONG_ID");
        Word word = main.getViewModel().getWord(wrong, false);
        assertEquals(word.getWord(), ((TextView) card.findViewById(R.id.row_word)).getText().toString());
        assertEquals(word.getTranslation(false), ((TextView) card.findViewById(R.id.row_translations)).getText().toString());

        card.findViewById(R.id.add_list_btn).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New list");
        // After the New list tap, the latest dialog must be the name prompt; both the AlertDialog
        // cast and the dialog_edit_text lookup rely on that.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.dialog_edit_text)).setText("Tricky");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The word is fetched again instead of reusing word, so the check reads the view model
        // after the add.
        assertTrue(main.getViewModel().getWord(wrong, false).getFavouriteGroup().contains("Tricky"));

        SpeedTests.finish(main, test);
        main.findViewById(R.id.practise_nav_bottom).performClick();
        idle();
        main.findViewById(R.id.test_nav_bottom).performClick();
        idle();
        show("test tab", main);
        clickText(main.getWindow().getDecorView(), "Try again");
        // getNextStartedActivity gives the next intent the activity started, or null if there is
        // none, in which case this line throws.
        assertEquals(PremiumAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
