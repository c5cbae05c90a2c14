/*
 * Shows a premium upsell screen for one feature, chosen by an integer argument. It adapts its
 * buttons and message to sign-in, trial eligibility, subscription and network state. onCreateView
 * runs the setup steps in a fixed order, and later steps overwrite texts and visibility set by
 * earlier ones. The trial buttons log an analytics event and then pass the subscribe request to
 * the host, which must implement PremiumListener.
 */
package app.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.dialogs.LoginPromptDialog;
import app.util.AppUtils;
import app.util.UiUtils;

import org.joda.time.DateTime;

public class PremiumFeaturesFragment extends Fragment {

    /**
     * Current user, read in onCreateView; it may be null, so each use checks it first.
     */
    public User user;

    public Button tryButton;
    public Button tryButtonSecond;
    public Button allAppsButton;
    public LinearLayout featureHolder;
    public ImageView featureImage;
    public TextView featureTitle;
    public TextView featureDescription;
    public TextView infoMessage;
    public TextView saleCountdown;

    /**
     * Host captured in onAttach; startTrial calls it without a null check, so attachment must come
     * first.
     */
    public PremiumListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PremiumListener fails here at attach time, rather than
        // later on a button press.
        if (context instanceof PremiumListener) {
            listener = (PremiumListener) context;

        } else {
            throw new RuntimeException("context must implement iSubscriptionSubscriber");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_premium_features, container, false);
        user = User.getCurrentUser();

        // bindViews must run first because every later step dereferences the view fields.
        // setupPurchaseState runs last, so its subscriber and offline texts replace those set by
        // setupButtons and updateInfoText.
        bindViews(view);
        bindFeatureContent();
        setupButtons();
        updateInfoText();
        setupPurchaseState();

        return view;
    }

    public final void updateInfoText() {

        if(!AppUtils.isSignedIn()) {
            infoMessage.setText(R.string.login_to_try_prem);
        } else {
            infoMessage.setText(R.string.invest_in_urself);
        }
    }

    public final void bindViews(View view){
        tryButton = view.findViewById(R.id.try_seven_days_btn);
        tryButtonSecond = view.findViewById(R.id.try_seven_days_btn_2);
        featureHolder = view.findViewById(R.id.feature_holder);
        featureDescription = view.findViewById(R.id.feature_description_txt);
        featureTitle = view.findViewById(R.id.feature_title_txt);
        featureImage = view.findViewById(R.id.feature_img);
        infoMessage = view.findViewById(R.id.info_msg_txt);
        allAppsButton = view.findViewById(R.id.all_apps_btn);
        saleCountdown = view.findViewById(R.id.sale_countdown_txt);
    }

    public final void bindFeatureContent(){
        // A missing key reads as 0 and, like any value outside 1 to 7, falls to the default
        // branch, which hides the whole feature block.
        switch (getArguments().getInt("PREMIUM_FEATURE_KEY")){
            case 1:
                featureTitle.setText(R.string.practise_phrases);
                featureDescription.setText(R.string.phrase_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_exercises);
                break;
            case 2:
                featureTitle.setText(R.string.browse_phrases);
                featureDescription.setText(R.string.phrase_browse_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_phrases);
                break;
            case 3:
                featureTitle.setText(R.string.custom_phrases);
                featureDescription.setText(R.string.phrase_custom_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_add_file);
                break;
            case 4:
                featureTitle.setText(R.string.offline_practise);
                featureDescription.setText(R.string.offline_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_offline);
                break;
            case 5:
                featureTitle.setText(R.string.remove_ads);
                featureDescription.setText(R.string.remove_ads_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_ad_blocker);
                break;
            case 6:
                featureTitle.setText(R.string.have_another_go);
                featureDescription.setText(R.string.retry_test_feature_msg);
                featureImage.setImageResource(R.drawable.ic_premium_retry);
                break;
            case 7:
                featureTitle.setText("Meme Preference");
                featureDescription.setText("Speed Spanish Premium enabled you to customise the kind of memes you see!");
                featureImage.setImageResource(R.drawable.ic_meme_premium);
                break;
            default:
                featureHolder.setVisibility(View.GONE);
                return;
        }
    }


    public final void setupButtons(){

        tryButton.setOnClickListener(v -> startTrial(true));

        tryButtonSecond.setOnClickListener(v -> startTrial(false));


        // && binds tighter than ||, so the labels switch when the user exists and has used or been
        // refused a trial. They also switch whenever trials are disabled, even with no user.
        if(user != null && (user.isUsedFreeTrial() || user.isFreeTrailNotAllowed()) || !AppUtils.isFreeTrialEnabled()){
            if(user != null) Log.d("kesD1", "setupBtns: isUsedFreeTrial: " + user.isUsedFreeTrial() + " isfreetrailnotallowed: " + user.isFreeTrailNotAllowed() +  " left: " + (user != null && (user.isUsedFreeTrial() || user.isFreeTrailNotAllowed())) + " is free trial not active: " + !AppUtils.isFreeTrialEnabled());
            tryButton.setText(R.string.join_premium);
            tryButtonSecond.setText(R.string.join_premium);
        }

        allAppsButton.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
        });
    }

    public final void startTrial(boolean somethingFromTop){
        Bundle bundle = new Bundle();
        // Records which of the two trial buttons was pressed, so the analytics event can tell them
        // apart.
        bundle.putString("button_pressed", somethingFromTop ? "top" : "bottom");
        FirebaseAnalytics.getInstance(getContext()).logEvent("premium_try_button_press", bundle);
        listener.onSubscribeRequested();
    }

    public final void setupPurchaseState(){

        View.OnClickListener onClickListener;


        // Signed-out users see only the second button, and its listener is replaced below so it
        // opens the login prompt instead of starting a trial.
        if(!AppUtils.isSignedIn()){
            tryButton.setVisibility(View.GONE);
            onClickListener = view -> {
                LoginPromptDialog loginPromptDialog = new LoginPromptDialog();
                loginPromptDialog.show(getActivity().getSupportFragmentManager(), null);
            };
        } else {

            // Subscribers get a manage-subscription button that opens the store's subscription
            // page for this app's package. The feature pitch and the top button are hidden.
            if(user != null && user.isSubscribed()){
                tryButton.setVisibility(View.GONE);
                featureHolder.setVisibility(View.GONE);
                tryButtonSecond.setText(R.string.manage_sub);
                infoMessage.setText(R.string.gold_btn_look_out);

                onClickListener = view -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format("https://play.google.com/store/account/subscriptions?package=%s", "co.uk.SpeedSwedish"))));

            } else {

                // With no network, both trial buttons are disabled and re-tinted, and the message
                // asks for an internet connection.
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    tryButton.setEnabled(false);
                    tryButtonSecond.setEnabled(false);
                    tryButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#d3d3d3")));
                    tryButtonSecond.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#d3d3d3")));
                    infoMessage.setText(R.string.need_internet_for_prem);
                } else if(AppUtils.shouldShowPremiumAd()){
                    saleCountdown.setVisibility(View.VISIBLE);
                    tryButton.setText("Join Premium");
                    tryButtonSecond.setText("Join Premium");
                    // The countdown target is the start of the next day, so the sale always ends
                    // at the coming local midnight. Tapping the countdown starts a trial, the same
                    // as the top button.
                    saleCountdown.setOnClickListener(v -> startTrial(true));
                    // Count down to the sale's end
                    UiUtils.startCountdown(DateTime.now().withTimeAtStartOfDay().plusDays(1), saleCountdown, "SALE ENDS IN:\n%02d:%02d:%02d");
                }
                // Returning here keeps the startTrial listener that setupButtons put on the second
                // button. Only the signed-out and subscriber branches reach the replacement below.
                return;

            }
        }

        tryButtonSecond.setOnClickListener(onClickListener);
    }

    /**
     * Implemented by the host; this fragment only ever calls onSubscribeRequested.
     */
    public interface PremiumListener{
        void onSubscribeRequested();
        void onDismissRequested();
    }

}
