/*
 * Shows the premium subscription plans, loads their prices from Google Play Billing, and starts
 * and records a purchase. onCreateView binds the views and, if a current user exists, picks the
 * plan SKUs, wires the plan buttons, opens a billing connection and sets the start button. The
 * connection callback queries prices, and that asynchronous result fills the price texts, reveals
 * the plan views and collects the purchasable SKU details. Pressing start launches the billing
 * flow for the selected SKU, and Play reports back through onPurchasesUpdated, which marks the
 * user premium, saves them, acknowledges the purchase and asks the host to dismiss. The methods
 * share state through the public fields, so bindViews and setupPlanOptions must run before
 * anything that reads views or SKUs.
 */
package app.premium.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.UiUtils;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Registered as the billing client's purchase listener in startBillingConnection, so Play delivers
 * purchase results to onPurchasesUpdated.
 */
public class SubscriptionFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Host activity, cast in onAttach; handlePurchase tells it to dismiss once a purchase is
     * recorded.
     */
    public PremiumFeaturesFragment.PremiumListener subscriber;
    /**
     * Loaded in onCreateView and fetched again by checkUserSession and handlePurchase when null;
     * null means there is no session, and plan setup is skipped.
     */
    public User currentUser;

    // views
    public Button startButton;
    public TextView chooseSubTxt;
    public LinearLayout oneMonthHolder;
    public LinearLayout sixMonthHolder;
    public LinearLayout twelveMonthHolder;

    // price text views
    public TextView onePriceTxt;
    public TextView sixPriceTxt;
    public TextView twelvePriceTxt;
    public TextView oneMonthlyPriceTxt;
    public TextView sixMonthlyPriceTxt;
    public TextView twelveMonthlyPriceTxt;

    /**
     * Built by setupPlanOptions with one entry per plan holder; setupPlanClicks and selectPlan
     * iterate it, so it must be built first.
     */
    public List<PlanOption> planOptions;
    public TextView loadingSubsTxt;
    public ProgressBar subLoadingSpinner;
    public Button closeBtn;
    /**
     * Set in setupPlanOptions from the user's trial eligibility and the sale flag; used both to
     * build the price query and to route its results.
     */
    public String oneMonthSku;
    public String sixMonthSku;
    public String twelveMonthSku;
    public TextView sixMonthSavingsTxt;
    public TextView twelveMonthSavingsTxt;
    /**
     * The twelve and six values come from the per-month display SKUs and the one value from the
     * one-month plan; updateSavingsText compares them.
     */
    public long twelveMonthPriceMicros;
    public long sixMonthPriceMicros;
    public long oneMonthPriceMicros;
    public TextView cancelTxt;
    public BillingClient billingClient;
    /**
     * Holds only the purchasable one, six and twelve month plan details, not the per-month display
     * SKUs; null until queryPrices runs and empty until its callback fills it.
     */
    public List<SkuDetails> skuDetails;
    /**
     * Written by selectPlan and read by startPurchase to pick which details to launch.
     */
    public String selectedSku;
    public TextView saleCountdownTxt;
    public View oneMonthDivider;
    public View sixMonthDivider;
    public View twelveMonthDivider;

    /**
     * Ties a plan SKU to its clickable holder and to the view whose tint shows selection.
     */
    public class PlanOption {
        public String sku;
        public LinearLayout button;
        public View background;

        public PlanOption(String sku, LinearLayout button, View background) {
            this.sku = sku;
            this.button = button;
            this.background = background;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);

        // The user is read before setup so that checkUserSession can skip plan setup when there is
        // no session; in that case only its error alert shows.
        currentUser = User.getCurrentUser();
        bindViews(view);

        if(!checkUserSession()) {
            // Order matters: SKUs and planOptions must exist before clicks are wired, and the SKUs
            // must be set before the billing connection queries prices.
            setupPlanOptions();
            setupPlanClicks();

            startBillingConnection();

            updateStartButton();
        }

        return view;
    }

    public final void updateStartButton() {
        if(checkUserSession()) {
            return;
        }

        // Trial wording shows only when the user hasn't used a trial, is allowed one, trials are
        // enabled and no sale is showing; otherwise the plain label is used.
        if (!currentUser.isUsedFreeTrial()
                && !currentUser.isFreeTrailNotAllowed()
                && AppUtils.isFreeTrialEnabled()
                && !AppUtils.shouldShowPremiumAd()) {
            startButton.setText("Start Free Trial");
            chooseSubTxt.setText("Choose a subscription for when your 7 day trail ends:");

        } else {
            startButton.setText("Join Premium");
            chooseSubTxt.setText("Choose a subscription:");
        }

        startButton.setOnClickListener(view -> {
            startPurchase();
        });
    }

    public final void startBillingConnection() {
        // A new client is built on each call, with this fragment as its purchase listener and
        // pending purchases enabled before build.
        BillingClient.Builder builder = BillingClient.newBuilder(getActivity());
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are queried as soon as setup finishes, without checking the setup result.
                queryPrices();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public final void queryPrices() {
        // Requests the three plan SKUs plus the per-month display SKUs for six and twelve months;
        // during a sale the twelve-month display SKU becomes the discount variant.
        List<String> skuList = new ArrayList<String>(){{
            add(oneMonthSku);
            add(sixMonthSku);
            add(twelveMonthSku);
            add("monthly_six_month");
            if(AppUtils.shouldShowPremiumAd()) {
                add("yearly_twelve_monthly_discount");
            } else {
                add("monthly_twelve_month");
            }
        }};

        skuDetails = new ArrayList<>();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");

        // With no details, the callback shows an error and a close button that finishes the
        // activity; otherwise it reveals the hidden plan views and routes each result by SKU.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, list) -> {
                subLoadingSpinner.setVisibility(View.GONE);
                if(list == null || list.size() <= 0) {
                    loadingSubsTxt.setText("Sorry, the subscriptions could not be loaded.\nPlease try again later.");
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(view -> {
                        getActivity().finish();
                    });

                    Log.d("SubsDebug", "setupPrices: sku details list is null");

                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
                    analytics.logEvent("couldnt_load_subscriptions", null);

                } else {
                    loadingSubsTxt.setVisibility(View.GONE);
                    View[] views = new View[] {
                            chooseSubTxt,
                            cancelTxt,
                            oneMonthHolder,
                            sixMonthHolder,
                            twelveMonthHolder,
                            startButton};
                    for(View v : views) {
                        v.setVisibility(View.VISIBLE);
                    }

                    if(AppUtils.shouldShowPremiumAd()) {
                        showSaleCountdown();
                    }

                    Log.d("SubsDebug", "setupPrices: list: " + list + " result: " + billingResult + " code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());

                    // Branch order decides routing: oneMonthSku first, then the per-month display
                    // SKUs, then the six and twelve plan SKUs. Only the plan SKUs are added to
                    // skuDetails; display SKUs fill only the per-month text and the micros used
                    // for savings.
                    for(SkuDetails details : list) {
                        Log.d("SubsDebug", "setupBillingClient: " + details.getDescription() + " price: " + details.getPrice() + " trial: " + details.getFreeTrialPeriod() + " id: " + details.getSku() + " " + details.getPriceAmountMicros());

                        if(details.getSku().equals(oneMonthSku)) {
                            oneMonthlyPriceTxt.setText("\n"+details.getPrice()+"\nMonthly");
                            onePriceTxt.setText(details.getPrice());
                            skuDetails.add(details);
                            oneMonthPriceMicros = details.getPriceAmountMicros();
                        }
                        else if(details.getSku().equals("monthly_six_month")) {
                            sixMonthlyPriceTxt.setText("\n"+details.getPrice()+"\nMonthly");
                            sixMonthPriceMicros = details.getPriceAmountMicros();
                        }

                        else if(details.getSku().equals("monthly_twelve_month") || details.getSku().equals("yearly_twelve_monthly_discount")) {
                            twelveMonthlyPriceTxt.setText("\n"+details.getPrice()+"\nMonthly");
                            twelveMonthPriceMicros = details.getPriceAmountMicros();

                            if(details.getSku().equals("yearly_twelve_monthly_discount")) {
                                // colour the price line red
                                SpannableString spannable = new SpannableString(twelveMonthlyPriceTxt.getText());
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff0000"));
                                // The span runs from index 0 up to the second newline, so it
                                // covers the price line. For "\n$4.99\nMonthly", indexOf("\n", 1)
                                // is 6, so "\n$4.99" is coloured and "Monthly" is not.
                                spannable.setSpan(span, 0, twelveMonthlyPriceTxt.getText().toString().indexOf("\n", 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                twelveMonthlyPriceTxt.setText(spannable);
                            }
                        }

                        else if(details.getSku().equals(sixMonthSku)) {
                            sixPriceTxt.setText(details.getPrice());
                            skuDetails.add(details);
                        }
                        else if(details.getSku().equals(twelveMonthSku)) {
                            twelvePriceTxt.setText(details.getPrice());
                            skuDetails.add(details);

                            // For the sale plan the headline shows the introductory price, and the
                            // note gives the original price it renews at.
                            if(twelveMonthSku.equals("monthly_twelve_discount")) {
                                twelvePriceTxt.setText(details.getIntroductoryPrice());

                                cancelTxt.setText("Cancel anytime in the Google Play Store\nRenews at " + details.getOriginalPrice());
                            }
                        }
                    }

                    // Runs after the loop so that all three micros values are in place.
                    updateSavingsText();
                }
        });
    }

    public final void updateSavingsText() {
        {
            // Savings is the rounded percent by which a per-month price undercuts the one-month
            // price. Example: one month 9,990,000 micros and twelve-month per-month 4,990,000
            // gives 1 − 0.4995 = 0.5005, times 100 rounds to 50, so the text is "SAVE 50% ".
            int savings = Math.round((1.f - (float)twelveMonthPriceMicros / (float)oneMonthPriceMicros)*100.f);
            twelveMonthSavingsTxt.setText("SAVE " + savings + "% ");
        }

        {
            int savings = Math.round((1.f - (float)sixMonthPriceMicros / (float)oneMonthPriceMicros)*100.f);
            sixMonthSavingsTxt.setText("SAVE " + savings + "% ");
        }
    }

    public final void setupPlanClicks() {
        for(PlanOption option : planOptions) {
            // Each holder gets a press-down scale of 0.9 and selects its own SKU on click.
            com.thekhaeng.pushdownanim.PushDownAnim.setPushDownAnimTo(option.button).setScale(0.9f);
            option.button.setOnClickListener(view -> {
                selectPlan(option.sku);
            });
        }

        // Twelve months starts selected; before prices load skuDetails is null, so selectPlan
        // skips the renewal-price lookup.
        selectPlan(twelveMonthSku);
    }

    public final void setupPlanOptions() {
        boolean notAllowed = currentUser.isFreeTrailNotAllowed();
        // Users barred from trials get the no-trial SKU variants; the sale flag then overrides
        // only the twelve-month SKU.
        oneMonthSku = notAllowed ? "monthly_one_no_trial" : "monthly_one";
        sixMonthSku = notAllowed ? "monthly_six_no_trial" : "monthly_six";
        twelveMonthSku = notAllowed ? "monthly_twelve_no_trial" : "monthly_twelve";

        if(AppUtils.shouldShowPremiumAd()) {
            twelveMonthSku = "monthly_twelve_discount";
        }

        planOptions = new ArrayList<PlanOption>() {{
           add(new PlanOption(oneMonthSku, oneMonthHolder, oneMonthDivider));
           add(new PlanOption(sixMonthSku, sixMonthHolder, sixMonthDivider));
           add(new PlanOption(twelveMonthSku, twelveMonthHolder, twelveMonthDivider));
        }};
    }

    /**
     * Must run before any method that touches a view field.
     */
    public final void bindViews(View view) {
        startButton = (Button)view.findViewById(R.id.start_subscription_btn);
        chooseSubTxt = (TextView)view.findViewById(R.id.choose_sub_txt);
        oneMonthHolder = (LinearLayout)view.findViewById(R.id.one_month_holder);
        sixMonthHolder = (LinearLayout)view.findViewById(R.id.six_month_holder);
        twelveMonthHolder = (LinearLayout)view.findViewById(R.id.twelve_month_holder);
        onePriceTxt = (TextView)view.findViewById(R.id.one_price_txt);
        sixPriceTxt = (TextView)view.findViewById(R.id.six_price_txt);
        twelvePriceTxt = (TextView)view.findViewById(R.id.twelve_price_txt);
        oneMonthlyPriceTxt = (TextView)view.findViewById(R.id.one_monthly_price_txt);
        sixMonthlyPriceTxt = (TextView)view.findViewById(R.id.six_monthly_price_txt);
        twelveMonthlyPriceTxt = (TextView)view.findViewById(R.id.twelve_monthly_price_txt);
        oneMonthDivider = view.findViewById(R.id.one_month_divider);
        sixMonthDivider = view.findViewById(R.id.six_month_divider);
        twelveMonthDivider = view.findViewById(R.id.twelve_month_divider);
        sixMonthSavingsTxt = view.findViewById(R.id.six_month_savings_txt);
        twelveMonthSavingsTxt = view.findViewById(R.id.twelve_month_savings_txt);

        loadingSubsTxt = view.findViewById(R.id.loading_subs_txt);
        subLoadingSpinner = view.findViewById(R.id.sub_loading_spinner);

        closeBtn = view.findViewById(R.id.close_btn);
        cancelTxt = view.findViewById(R.id.cancel_txt);

        saleCountdownTxt = view.findViewById(R.id.sale_countdown_txt);
    }

    public final void showSaleCountdown() {
        saleCountdownTxt.setVisibility(View.VISIBLE);
        startButton.setText("Join Premium");
        // Counts down to the start of the next day in the default time zone, filling hours,
        // minutes and seconds into the sale text.
        UiUtils.startCountdown(DateTime.now().withTimeAtStartOfDay().plusDays(1), saleCountdownTxt, "SALE ENDS IN:\n%02d:%02d:%02d");
    }

    public final boolean checkUserSession() {
        // Returns true, after showing an error alert, when there is still no user after one
        // re-fetch; every caller stops on true.
        if(currentUser == null && (currentUser = User.getCurrentUser()) == null) {
            UiUtils.showErrorAlert(
                    "Session Expired",
                    "Sorry, unfortunately your purchase session has expired, please just restart the app and try this again :)",
                    10000,
                    getActivity());

            return true;
        }

        return false;
    }

    /**
     * Tints the matching option gold and selects it, and greys and deselects every other option;
     * an unknown sku leaves all options grey and selectedSku unchanged.
     */
    public final void selectPlan(String sku) {
        for(PlanOption option : planOptions) {
            if(option.sku.equals(sku)) {
                selectedSku = option.sku;
                option.background.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.gold)));
                option.button.setSelected(true);

                // For the sale SKU the renewal price comes from its loaded details; before prices
                // load, only the button label changes.
                if(option.sku.equals("monthly_twelve_discount") && skuDetails != null) {
                    for(SkuDetails details : skuDetails) {
                        if(details.getSku().equals("monthly_twelve_discount")) {
                            cancelTxt.setText("Cancel anytime in the Google Play Store\nRenews at " + details.getOriginalPrice());
                        }
                    }

                    startButton.setText("Join Premium");
                }
                else {
                    // Other plans reset the note and restore trial wording when the user is
                    // eligible; this check does not look at the sale flag.
                    cancelTxt.setText("Cancel anytime in the Google Play Store\n");
                    if (!currentUser.isUsedFreeTrial()
                            && !currentUser.isFreeTrailNotAllowed()
                            && AppUtils.isFreeTrialEnabled()) {
                        startButton.setText("Start Free Trial");
                    }
                }
            } else {
                option.background.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), R.color.grey)));
                option.button.setSelected(false);
            }
        }
    }

    public final void startPurchase() {
        if(checkUserSession()) {
            return;
        }

        // With no loaded details, the alert tells a missing network apart from other failures.
        if(skuDetails == null || skuDetails.size() == 0) {
            if (!AppUtils.isNetworkAvailable(getContext())) {
                UiUtils.showErrorAlert(
                        "No Connection",
                        "Sorry, a connection to the Internet is required to subscribe.",
                        7500, getActivity());
            } else {
                UiUtils.showErrorAlert(
                        "Error",
                        "Sorry, something has gone wrong, please try again.",
                        7500, getActivity());
            }

            return;
        }

        // Starts from the second loaded entry and replaces it with the entry matching selectedSku,
        // so when no entry matches, that second entry is launched.
        SkuDetails skuDetails = this.skuDetails.get(1);

        for(SkuDetails details : this.skuDetails) {
            if(details.getSku().equals(selectedSku)) {
                skuDetails = details;
            }
        }

        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(skuDetails);

        // The result arrives later through onPurchasesUpdated; the analytics event is logged as
        // soon as the flow is launched, whatever its outcome.
        billingClient.launchBillingFlow(getActivity(), flowParams.build());


        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        analytics.logEvent("premium_purchase_button_press", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof PremiumFeaturesFragment.PremiumListener) {
            subscriber = (PremiumFeaturesFragment.PremiumListener) context;
        } else {
            throw new RuntimeException("context must implement iSubscriptionSubscriber");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();

        // Only response code 0 with a non-null list is processed; any other result is ignored.
        if (responseCode == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    public final void handlePurchase(Purchase purchase) {
        // Only purchases in state 1 update the user; other states return without saving or
        // acknowledging.
        if(purchase.getPurchaseState() == 1) {
            // No user even after a re-fetch: alert, record a Crashlytics exception with the auth
            // uid, and stop without saving or acknowledging.
            if(currentUser == null && (currentUser = User.getCurrentUser()) == null) {
                UiUtils.showErrorAlert(
                        "Unfortunately Somethings Gone Wrong",
                        "I'm very sorry but it appears something has gone wrong, you will automatically receive a refund within 3 days IF any money has been spent.",
                        999999999,
                        getActivity());

                com.google.firebase.crashlytics.FirebaseCrashlytics
                        .getInstance()
                        .recordException(new Exception("subscription error for user:" + FirebaseAuth.getInstance().getUid() + " User object was null"));

                return;
            }


            // The trial start date is stamped only the first time; after this the user counts as
            // having used the trial either way.
            if(!currentUser.isUsedFreeTrial()) {
                currentUser.setTrialStarted(new Date());
            }
            currentUser.setUsedFreeTrial(true);

            currentUser
                    .getPremium()
                    .setSubscription(1);
            currentUser
                    .getPremium()
                    .setSubscriptionStatus(4);
            currentUser.setSubscriptionPurchaseToken(purchase.getPurchaseToken());


            // The local user is replaced before the remote update and leaderboard refresh, and
            // then a preference flag is set to true.
            User.setCurrentUser(currentUser);
            RemoteDataStore.updateUser(currentUser);
            RemoteDataStore.refreshLeaderboards(currentUser);
            PreferenceHelper.putPreference("showPremHintYourList", true, getContext());


            // Already acknowledged purchases are skipped; the acknowledgement result is only
            // logged, and dismissal does not wait for it.
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams request = builder.build();

                billingClient.acknowledgePurchase(request, billingResult -> {
                    Log.d("SubsDebug", "handlePurchase: billing result: " + billingResult.getDebugMessage());
                });
            }

            subscriber.onDismissRequested();
        }
    }
}
