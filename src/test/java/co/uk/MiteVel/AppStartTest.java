package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Login.Startup.LoadingActivity;
import co.uk.SpeedSwedish.R;

/**
 * The start of the program as a user meets it on a fresh install, and the README's start command
 * (`mvn -B -ntp test -Dtest=AppStartTest`): it prints the texts of each screen it reaches and writes PNGs
 * of them to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void freshInstallContinuesWithoutLoginDownloadsTheDictionaryAndReturnsToMain() throws Exception {
        // frames come when the clock moves, as on a device (the start screen's logo animation loops for ever)
        ShadowChoreographer.setPaused(true);
        // as Android does on a start: create the manifest's content providers (Robolectric doesn't),
        // and keep the sticky connectivity broadcast the download screen listens for
        for (ProviderInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("co.uk.SpeedSwedish", PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue("empty dictionary on a fresh install", main.isDbEmpty());

        // no user and no dictionary: MainActivity opens the start screen
        ShadowActivity.IntentForResult toStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), toStart.intent.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, toStart.intent).setup().get();
        idle();
        show("start", start);
        start.findViewById(R.id.no_login_btn).performClick();
        idle();
        assertTrue(start.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        shadowOf(main).receiveResult(toStart.intent, Activity.RESULT_OK, null);
        idle();

        // still no dictionary: MainActivity opens the download screen for the first download
        ShadowActivity.IntentForResult toLoading = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoadingActivity.class.getName(), toLoading.intent.getComponent().getClassName());
        assertEquals(11, toLoading.intent.getIntExtra("loadingActivityReason", 0));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, toLoading.intent).setup().get();
        idle();
        show("languages", loading);
        RecyclerView languages = loading.findViewById(R.id.language_recycler);
        View english = null;
        for (int i = 0; i < languages.getChildCount() && english == null; i++) {
            TextView name = languages.getChildAt(i).findViewById(R.id.language_txt);
            if (name.getText().toString().startsWith("English")) english = languages.getChildAt(i);
        }
        assertNotNull("English is offered", english);
        english.performClick();
        waitFor(loading::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());

        shadowOf(main).receiveResult(toLoading.intent, Activity.RESULT_OK, null);
        idle();
        assertFalse("the database is filled from the sample dictionary", main.isDbEmpty());
        assertEquals("hund", main.getViewModel().getWord("hundsv", false).getWord());
        show("main", main);
    }

    /** Runs the main looper for a second of app time. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper while the app's worker threads finish, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        idle();
    }

    /** Prints the visible texts of the activity's screen and writes a PNG of it. */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
