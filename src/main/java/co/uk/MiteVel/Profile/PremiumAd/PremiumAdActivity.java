/*
 * Runs a premium upsell screen and, once the flow reports that it is done, a timed celebration.
 * onCreate places a features fragment in a frame and passes it the feature id from the intent.
 * Through the listener interface, that fragment can ask for the subscription fragment, which
 * slides in on the back stack, or it can report dismissal. Dismissal logs an event and removes the
 * subscription fragment, then chains fades, a badge animation, a sound and confetti until a final
 * button closes the activity. The same feature id extra goes to the fragment as a raw int and to
 * analytics as a label from featureNames.
 */
package co.uk.MiteVel.Profile.PremiumAd;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.premium.ui.PremiumFeaturesFragment;
import app.premium.ui.SubscriptionFragment;
import app.util.PreferenceHelper;
import app.util.SpeechHelper;

import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class PremiumAdActivity extends AppCompatActivity implements PremiumFeaturesFragment.PremiumListener {

    public FrameLayout premiumFrame;

    public TextView welcomeMsgText;
    public TextView thanksMsgText;
    public TextView usernameText;
    public TextView premiumTitleText;
    public CircularImageView profileImage;
    public View profileShield;

    public Button exitButton;
    public Button letsGoButton;

    /**
     * Created once in onCreate, so the instance that onSubscribeRequested shows is the same one
     * that onDismissRequested removes.
     */
    public SubscriptionFragment premiumFragment;

    public ImageView badgeImage;

    public KonfettiView konfettiView;

    /**
     * Shared by every step of the celebration chain. It is only created in onDismissRequested, so
     * it is null until then.
     */
    public Handler handler;

    /**
     * Maps the feature id extra to a label for analytics. -1 is the value read when no extra was
     * passed, and an id that is not in the map gives a null label.
     */
    public Map<Integer, String> featureNames = new HashMap<Integer, String>() {{
        put(-1, "none");
        put(1, "practise phrases");
        put(2, "browse phrase books");
        put(3, "add custom phrase");
        put(4, "practise offline");
        put(5, "remove ads");
        put(6, "retry test");
        put(7, "meme preference");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme); //apply theme
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_ad);

        //get views
        bindViews();

        createPremiumFragment();
        showPremiumFragment();

        applyStatusBarStyle();

        logFeatureShown();

        loadUserProfile();
    }

    public final void bindViews(){
        premiumFrame = findViewById(R.id.activity_premium_frame);
        badgeImage = findViewById(R.id.premium_badge_img);
        exitButton = findViewById(R.id.exit_btn);
        konfettiView = findViewById(R.id.konfetti);
        welcomeMsgText = findViewById(R.id.welcome_msg_txt);
        thanksMsgText = findViewById(R.id.thanks_msg_txt);
        letsGoButton = findViewById(R.id.lets_go_btn);
        profileShield = findViewById(R.id.profile_shield);
        usernameText = findViewById(R.id.username_txt);
        profileImage = findViewById(R.id.profile_img);
        premiumTitleText = findViewById(R.id.premium_title_txt);

        // This goes through onBackPressed. While the subscription fragment is on the back stack,
        // it therefore returns to the features page instead of closing the activity.
        exitButton.setOnClickListener(v -> onBackPressed());

        letsGoButton.setOnClickListener(v -> {
            finish();
        });
    }

    public final void createPremiumFragment(){
        premiumFragment = new SubscriptionFragment();
    }

    public final void showPremiumFragment(){
        //pass feature to fragment
        int feature = getIntent().getIntExtra("PREMIUM_FEATURE_KEY", -1);
        Bundle bundle = new Bundle(); //create bundle to give info to fragment
        bundle.putInt("PREMIUM_FEATURE_KEY", feature);
        PremiumFeaturesFragment myFrag = new PremiumFeaturesFragment();
        myFrag.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Because this step is not on the back stack, a back press on the features page finishes
        // the activity.
        fragmentTransaction.replace(R.id.activity_premium_frame, myFrag); //places the fragment into the frame inside this activity, not added to the back stack
        fragmentTransaction.commit();
    }

    @Override
    public void onSubscribeRequested() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The last two animations play when this entry is popped, so the features page comes back
        // in from the left.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.activity_premium_frame, premiumFragment); //places the subscription fragment into the frame inside this activity
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onDismissRequested() {
        Bundle bundle = new Bundle();
        // The label is looked up the same way as in logFeatureShown, so both events name the
        // feature alike.
        bundle.putString("feature_wanted", featureNames.get(getIntent().getIntExtra("PREMIUM_FEATURE_KEY", -1)));
        FirebaseAnalytics.getInstance(this).logEvent("new_premium_subscription", bundle);
        // Any exception from building or committing the removal is recorded, and the celebration
        // below still runs.
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_down);
            fragmentTransaction.remove(premiumFragment); //removes the subscription fragment
            fragmentTransaction.commit();
        }catch (Exception exception){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }
        // Timeline in milliseconds: the exit button fades over 2000. At 1000 the frame is hidden
        // and the welcome text fades in over 2000, ending near 3000. 500 after that, the badge
        // plays a 2500 Tada, and 1000 after that same point the sound and confetti fire.
        YoYo.with(Techniques.FadeOut).duration(2000).playOn(exitButton);
        handler = new Handler();
        handler.postDelayed(() -> {
            premiumFrame.setVisibility(View.GONE);
            welcomeMsgText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(2000).onEnd(animator -> handler.postDelayed(() -> {
                // When the Tada ends, the profile picture and name fade in together. Only the
                // name's fade end drives the next step.
                YoYo.with(Techniques.Tada).duration(2500).onEnd(animator1 -> {
                    profileImage.setVisibility(View.VISIBLE);
                    usernameText.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(2000).playOn(profileImage);
                    // One second after the name's fade ends, the title and shield land over 1000.
                    // The shield's landing end reveals the thanks text, and 4000 after that text
                    // has faded in, the button that finishes the activity appears.
                    YoYo.with(Techniques.FadeIn).duration(2000).onEnd(animator2 -> handler.postDelayed(() -> {
                        premiumTitleText.setVisibility(View.VISIBLE);
                        profileShield.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.Landing).duration(1000).playOn(premiumTitleText);
                        YoYo.with(Techniques.Landing).duration(1000).onEnd(animator3 -> {
                            thanksMsgText.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(2000).onEnd(animator4 -> handler.postDelayed(() -> {
                                letsGoButton.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeIn).duration(2000).playOn(letsGoButton);
                            }, 4000)).playOn(thanksMsgText);
                        }).playOn(profileShield);
                    }, 1000)).playOn(usernameText);
                }).playOn(badgeImage);
                // Runs 1000 after the welcome text's fade ends, alongside the badge animation
                // rather than after it.
                handler.postDelayed(() -> {
                    SpeechHelper.playTadaSound(this);
                    // Both bursts start from the same point: half the view's width across and half
                    // its height down.
                    int left = konfettiView.getWidth() / 2;
                    int right = konfettiView.getHeight() / 2;
                    konfettiView.build()
                            .addColors(Color.parseColor("#eeeeee"), Color.parseColor("#D4AF37"))
                            .setDirection(180.0, 270.0)
                            .setSpeed(1f, 10f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .setPosition(left, right)
                            .burst(100);
                    // This second burst covers the 270 to 360 degree arc next to the first burst's
                    // 180 to 270. Each burst has 100 pieces, 200 in all, and each piece lives 2000
                    // ms.
                    konfettiView.build()
                            .addColors(Color.parseColor("#eeeeee"), Color.parseColor("#D4AF37"))
                            .setDirection(270.0, 360.0)
                            .setSpeed(1f, 10f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .setPosition(left, right)
                            .burst(100);
                }, 1000);
            }, 500)).playOn(welcomeMsgText);
        }, 1000);
    }

    public final void logFeatureShown(){
        Bundle bundle = new Bundle();
        // This runs on every onCreate, so a recreated activity logs premium_ad_open again.
        bundle.putString("feature_shown", featureNames.get(getIntent().getIntExtra("PREMIUM_FEATURE_KEY", -1)));
        FirebaseAnalytics.getInstance(this).logEvent("premium_ad_open", bundle);
    }

    public final void applyStatusBarStyle(){
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
    }

    public final void loadUserProfile(){
        BasicUser user = User.getCurrentUser();
        // With no current user, the picture and name stay as the layout defines them.
        if (user == null) return;
        String profileUriString = PreferenceHelper.getPreferences(this).getString("profileUri", null);
        Uri imageUri = null;
        // When no profileUri preference is saved, imageUri stays null. The placeholder is set
        // before the request targets the view.
        if (profileUriString != null) imageUri = Uri.parse(profileUriString);
        RequestCreator requestCreator = Picasso.get().load(imageUri);
        requestCreator.placeholder(R.drawable.default_profile_pic);
        // Resizing to 128 by 128 followed by centerCrop scales the image to fill that square and
        // crops what overflows.
        requestCreator.resize(128, 128);
        requestCreator.centerCrop();
        requestCreator.into(profileImage);
        usernameText.setText(user.getUsername());
    }
}
