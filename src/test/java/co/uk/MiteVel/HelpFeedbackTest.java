/*
 * Opens the help dialog as a guest by clicking the toolbar's image buttons, then checks its send
 * button against a blank message and a written one. The sent message is read back from
 * FirebaseFunctions.calls, whose entries carry the function name and its data map. AppStart.away
 * then takes the activity through pause, stop and restart to see that the dialog has closed.
 */
package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.functions.FirebaseFunctions;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.uk.SpeedSwedish.R;

/** Help and feedback from the toolbar: a blank message is refused, a written one is e-mailed through sendEmail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpFeedbackTest {

    @Test
    public void toolbarHelpSendsFeedbackAndRefusesABlankMessage() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        ViewGroup toolbar = main.findViewById(R.id.toolbar_main);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every direct ImageButton child is clicked, and the dialog read next is the last one
            // shown.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Help / Feedback", ((TextView) help.findViewById(R.id.help_title_txt)).getText().toString());
        EditText message = help.findViewById(R.id.msg_input);
        View send = help.findViewById(R.id.send_msg_btn);

        // Neither an empty nor a whitespace-only message may be sent: the button stays disabled
        // and no function call is recorded.
        send.performClick();
        message.setText("   ");
        assertFalse(send.isEnabled());
        assertTrue(FirebaseFunctions.calls.isEmpty());

        message.setText("The cat word has no picture");
        send.performClick();
        idle();
        assertEquals("sendEmail", FirebaseFunctions.calls.get(0).name);
        Map<?, ?> email = (Map<?, ?>) FirebaseFunctions.calls.get(0).data;
        assertEquals("New bug/feedback for SpeedSwedish", email.get("subject"));
        // For a guest, the text is the message followed by "<br><br>From: unknown".
        assertTrue(((String) email.get("text")).startsWith("The cat word has no picture<br><br>From: unknown"));
        assertEquals(View.VISIBLE, help.findViewById(R.id.msg_sent_txt).getVisibility());

        // the user leaves the app while the thanks show: the dialog closes meanwhile, and is gone on return
        AppStart.away(main, 10);
        // away idles the looper for 10 seconds between stop and restart, so work posted while the
        // thanks show runs before the activity resumes.
        assertFalse(help.isShowing());
    }
}
