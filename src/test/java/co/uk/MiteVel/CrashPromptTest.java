package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.idle;
import static co.uk.MiteVel.AppStart.rotate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialogs.CrashDialog;
import co.uk.SpeedSwedish.R;

/** After a run that crashed, the next start offers to report it, once; the report opens the crash form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashPromptTest {

    @Test
    public void aStartAfterACrashShowsTheCrashPromptOnce() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        assertNull(crashDialog(main));

        // the app crashes: an exception nothing catches ends a thread, and the runtime hands it to the default handler
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        main.finish();

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        CrashDialog prompt = crashDialog(next);
        assertNotNull("the crash prompt shows", prompt);
        prompt.getDialog().findViewById(R.id.send_info_btn).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Crash Report", ((TextView) form.findViewById(R.id.help_title_txt)).getText().toString());

        // the screen turns: the form is still the crash report
        rotate(next);
        form = ShadowDialog.getLatestDialog();
        assertEquals("Crash Report", ((TextView) form.findViewById(R.id.help_title_txt)).getText().toString());

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull("only once", crashDialog(third));
    }

    private static CrashDialog crashDialog(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) if (fragment instanceof CrashDialog) return (CrashDialog) fragment;
        return null;
    }
}
