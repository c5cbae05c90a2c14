package co.uk.MiteVel;

import static co.uk.MiteVel.AppStart.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import androidx.viewpager.widget.ViewPager;

import co.uk.MiteVel.Practise.PractiseActivity;
import co.uk.SpeedSwedish.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PractiseHubTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = AppStart.continueWithoutAccount();
        main.findViewById(R.id.practise_nav_bottom).performClick();
        idle();
        show("hub", main);
        ((ViewPager) main.findViewById(R.id.practise_view_pager)).setCurrentItem(1);
        idle();
        show("hub2", main);
        clickText(main.getWindow().getDecorView(), "Verbs");
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        show("dlg", main);
        clickText(d.getWindow().getDecorView(), "START PRACTISE");
        idle();
        android.content.Intent i = shadowOf(main).peekNextStartedActivityForResult().intent;
        System.out.println("intent " + i + " " + i.getExtras());
        PractiseActivity p = org.robolectric.Robolectric.buildActivity(PractiseActivity.class, i).setup().get();
        idle();
        show("preview", p);
        System.out.println("candidates " + p.candidateWords.size());
    }
}
