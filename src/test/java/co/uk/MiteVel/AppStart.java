package co.uk.MiteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import co.uk.MiteVel.Login.StartActivity;
import co.uk.MiteVel.Login.Startup.LoadingActivity;
import co.uk.MiteVel.Profile.SettingsActivity;
import co.uk.SpeedSwedish.R;

/**
 * The way into every job's test: the program started as a user starts it on a fresh install, through the start
 * screen (without an account, or registering one) and the first dictionary download, back in MainActivity.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Fresh install, "Continue without an account", English downloaded: MainActivity with the sample dictionary. */
    public static MainActivity continueWithoutAccount() throws Exception {
        MainActivity main = launch();
        StartActivity start = openStart(main);
        start.findViewById(R.id.no_login_btn).performClick();
        idle();
        assertTrue(start.isFinishing());
        shadowOf(main).receiveResult(start.getIntent(), Activity.RESULT_OK, null);
        idle();
        return download(main);
    }

    /** Fresh install, a new account registered on the start screen, English downloaded: the new MainActivity. */
    public static MainActivity register(String name, String email, String password) throws Exception {
        MainActivity first = launch();
        StartActivity start = openStart(first);
        start.findViewById(R.id.login_btn).performClick();
        idle();
        start.findViewById(R.id.login_create_acc_btn).performClick();
        idle();
        type(start, R.id.reg_username, name);
        type(start, R.id.reg_email, email);
        type(start, R.id.reg_password, password);
        type(start, R.id.reg_password_confirm, password);
        show("register", start);
        start.findViewById(R.id.register_submit_btn).performClick();
        waitFor(start::isFinishing);
        // StartActivity opens a new MainActivity in a cleared task
        first.finish();
        MainActivity main = next(start, MainActivity.class);
        return download(main);
    }

    /** An account the user made earlier, on another device; the billing server wrote its users/{uid}.premium. */
    public static void subscriberAccount(String email, String password) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(auth.getUid());
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", "Sara");
        fields.put("email", email);
        user.set(fields);
        user.update("premium.subscription", 1);
        auth.signOut();
    }

    /** Profile tab → "Login or register" → e-mail and password → signed in: the app loads the user, back in MainActivity. */
    public static MainActivity logIn(MainActivity main, String email, String password) throws Exception {
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        clickText(main.getWindow().getDecorView(), "Login or register");
        StartActivity start = next(main, StartActivity.class);
        type(start, R.id.LoginEmailTxt, email);
        type(start, R.id.LoginPasswordTxt, password);
        start.findViewById(R.id.login_frag_sign_in_btn).performClick();
        waitFor(start::isFinishing);
        main.finish();
        return next(start, MainActivity.class);
    }

    /** Profile tab → Settings → "Sign out" → "Yes": the signed-out MainActivity that Settings opens. */
    public static MainActivity signOut(MainActivity main) throws Exception {
        main.findViewById(R.id.profile_nav_bottom).performClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.profile_menu_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        clickText(settings.getWindow().getDecorView(), "Sign out");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        return next(settings, MainActivity.class);
    }

    /** The activity that `from` started last, created and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The screen turned: Android pauses, stops and saves the activity, destroys it, and creates it again from what
     * it saved, its fragments with it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        Bundle saved = new Bundle();
        android.callActivityOnPause(activity);
        android.callActivityOnStop(activity);
        android.callActivityOnSaveInstanceState(activity, saved);
        android.callActivityOnDestroy(activity);
        T turned = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
        idle();
        return turned;
    }

    /** The user goes to the home screen for some seconds and back: Android pauses, stops and saves, then restarts. */
    public static void away(Activity activity, int seconds) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(activity);
        android.callActivityOnStop(activity);
        android.callActivityOnSaveInstanceState(activity, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        android.callActivityOnRestart(activity);
        android.callActivityOnStart(activity);
        android.callActivityOnResume(activity);
        idle();
    }

    /** Types into an EditText of the activity's screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the visible view that shows this text (or the row or button around it), as a user would. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("\"" + text + "\" is shown", view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The visible view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a second of app time. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper while the app's worker threads finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        idle();
    }

    /** Prints the visible texts of the activity's screen, writes a PNG of it, and returns the texts. */
    public static List<String> show(String name, Activity activity) throws Exception {
        View root = layout(activity);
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
        return texts;
    }

    /** Runs the app until its screen, laid out as a phone's, shows the text. */
    public static void waitForText(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(layout(activity), text) != null);
    }

    /** Lays the activity's screen out as a 1080x1920 phone's and returns its root view. */
    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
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

    /** A phone as it is on a fresh install: providers created, network and network time on; MainActivity launched. */
    private static MainActivity launch() throws Exception {
        // frames come when the clock moves, as on a device (the start screen's logo animation loops for ever)
        ShadowChoreographer.setPaused(true);
        // as Android does on a start: create the manifest's content providers (Robolectric doesn't),
        // and keep the sticky connectivity broadcast the download screen listens for
        for (ProviderInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("co.uk.SpeedSwedish", PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue("empty dictionary on a fresh install", main.isDbEmpty());
        return main;
    }

    /** No user and no dictionary: MainActivity opens the start screen. */
    private static StartActivity openStart(MainActivity main) throws Exception {
        ShadowActivity.IntentForResult toStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), toStart.intent.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, toStart.intent).setup().get();
        idle();
        show("start", start);
        return start;
    }

    /** Still no dictionary: MainActivity opens the download screen; the user picks English and waits. */
    private static MainActivity download(MainActivity main) throws Exception {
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
        show("main", main);
        return main;
    }
}
