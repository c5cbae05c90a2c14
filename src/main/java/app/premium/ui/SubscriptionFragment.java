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

import e.a.a.a.a_2;
import e.a.a.a.c_2;
import e.a.a.a.e_2;
import e.a.a.a.f_2;
import e.a.a.a.g_2;
import e.a.a.a.h_2;
import e.a.a.a.i_2;
import e.a.a.a.j_2;
import e.a.a.a.k_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import o.a.a.b_2;

public class SubscriptionFragment extends Fragment implements i_2 {

    public SubscriptionScreen.SubscriptionListener subscriber;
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

    public List<PlanOption> planOptions;
    public TextView loadingSubsTxt;
    public ProgressBar subLoadingSpinner;
    public Button closeBtn;
    public String oneMonthSku;
    public String sixMonthSku;
    public String twelveMonthSku;
    public TextView sixMonthSavingsTxt;
    public TextView twelveMonthSavingsTxt;
    public long twelveMonthPriceMicros;
    public long sixMonthPriceMicros;
    public long oneMonthPriceMicros;
    public TextView cancelTxt;
    public c_2 billingClient;
    public List<j_2> skuDetails;
    public String selectedSku;
    public TextView saleCountdownTxt;
    public View oneMonthDivider;
    public View sixMonthDivider;
    public View twelveMonthDivider;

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
    public View Y0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);

        currentUser = User.getCurrentUser();
        bindViews(view);

        if(!checkUserSession()) {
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
        c_2.a_2 builder = c_2.c(K());
        builder.c(this);
        builder.b();
        billingClient = builder.a();

        billingClient.e(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                queryPrices();
            }

            @Override
            public void b() {

            }
        });
    }

    public final void queryPrices() {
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
        k_2.a_2 params = k_2.c();
        params.b(skuList);
        params.c("subs");

        billingClient.d(params.a(), (billingResult, list) -> {
                subLoadingSpinner.setVisibility(View.GONE);
                if(list == null || list.size() <= 0) {
                    loadingSubsTxt.setText("Sorry, the subscriptions could not be loaded.\nPlease try again later.");
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(view -> {
                        K().finish();
                    });

                    Log.d("SubsDebug", "setupPrices: sku details list is null");

                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(T());
                    analytics.a("couldnt_load_subscriptions", null);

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

                    Log.d("SubsDebug", "setupPrices: list: " + list + " result: " + billingResult + " code: " + billingResult.b() + " msg: " + billingResult.a());

                    for(j_2 details : list) {
                        Log.d("SubsDebug", "setupBillingClient: " + details.a() + " price: " + details.e() + " trial: " + details.b() + " id: " + details.g() + " " + details.f());

                        if(details.g().equals(oneMonthSku)) {
                            oneMonthlyPriceTxt.setText("\n"+details.e()+"\nMonthly");
                            onePriceTxt.setText(details.e());
                            skuDetails.add(details);
                            oneMonthPriceMicros = details.f();
                        }
                        else if(details.g().equals("monthly_six_month")) {
                            sixMonthlyPriceTxt.setText("\n"+details.e()+"\nMonthly");
                            sixMonthPriceMicros = details.f();
                        }

                        else if(details.g().equals("monthly_twelve_month") || details.g().equals("yearly_twelve_monthly_discount")) {
                            twelveMonthlyPriceTxt.setText("\n"+details.e()+"\nMonthly");
                            twelveMonthPriceMicros = details.f();

                            if(details.g().equals("yearly_twelve_monthly_discount")) {
                                // colour the price line red
                                SpannableString spannable = new SpannableString(twelveMonthlyPriceTxt.getText());
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff0000"));
                                spannable.setSpan(span, 0, twelveMonthlyPriceTxt.getText().toString().indexOf("\n", 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                twelveMonthlyPriceTxt.setText(spannable);
                            }
                        }

                        else if(details.g().equals(sixMonthSku)) {
                            sixPriceTxt.setText(details.e());
                            skuDetails.add(details);
                        }
                        else if(details.g().equals(twelveMonthSku)) {
                            twelvePriceTxt.setText(details.e());
                            skuDetails.add(details);

                            if(twelveMonthSku.equals("monthly_twelve_discount")) {
                                twelvePriceTxt.setText(details.c());

                                cancelTxt.setText("Cancel anytime in the Google Play Store\nRenews at " + details.d());
                            }
                        }
                    }

                    updateSavingsText();
                }
        });
    }

    public final void updateSavingsText() {
        {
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
            e.g.a.b_2.s(option.button).u(0.9f);
            option.button.setOnClickListener(view -> {
                selectPlan(option.sku);
            });
        }

        selectPlan(twelveMonthSku);
    }

    public final void setupPlanOptions() {
        boolean notAllowed = currentUser.isFreeTrailNotAllowed();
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
        UiUtils.startCountdown(b_2.h0().z0().i0(1), saleCountdownTxt, "SALE ENDS IN:\n%02d:%02d:%02d");
    }

    public final boolean checkUserSession() {
        if(currentUser == null && (currentUser = User.getCurrentUser()) == null) {
            UiUtils.showErrorAlert(
                    "Session Expired",
                    "Sorry, unfortunately your purchase session has expired, please just restart the app and try this again :)",
                    10000,
                    K());

            return true;
        }

        return false;
    }

    public final void selectPlan(String sku) {
        for(PlanOption option : planOptions) {
            if(option.sku.equals(sku)) {
                selectedSku = option.sku;
                option.background.setBackgroundTintList(ColorStateList.valueOf(b.i.f.a_2.d(T(), R.color.gold)));
                option.button.setSelected(true);

                if(option.sku.equals("monthly_twelve_discount") && skuDetails != null) {
                    for(j_2 details : skuDetails) {
                        if(details.g().equals("monthly_twelve_discount")) {
                            cancelTxt.setText("Cancel anytime in the Google Play Store\nRenews at " + details.d());
                        }
                    }

                    startButton.setText("Join Premium");
                }
                else {
                    cancelTxt.setText("Cancel anytime in the Google Play Store\n");
                    if (!currentUser.isUsedFreeTrial()
                            && !currentUser.isFreeTrailNotAllowed()
                            && AppUtils.isFreeTrialEnabled()) {
                        startButton.setText("Start Free Trial");
                    }
                }
            } else {
                option.background.setBackgroundTintList(ColorStateList.valueOf(b.i.f.a_2.d(T(), R.color.grey)));
                option.button.setSelected(false);
            }
        }
    }

    public final void startPurchase() {
        if(checkUserSession()) {
            return;
        }

        if(skuDetails == null || skuDetails.size() == 0) {
            if (!AppUtils.isNetworkAvailable(T())) {
                UiUtils.showErrorAlert(
                        "No Connection",
                        "Sorry, a connection to the Internet is required to subscribe.",
                        7500, K());
            } else {
                UiUtils.showErrorAlert(
                        "Error",
                        "Sorry, something has gone wrong, please try again.",
                        7500, K());
            }

            return;
        }

        j_2 skuDetails = this.skuDetails.get(1);

        for(j_2 details : this.skuDetails) {
            if(details.g().equals(selectedSku)) {
                skuDetails = details;
            }
        }

        f_2.a_2 flowParams = f_2.j();
        flowParams.b(skuDetails);

        billingClient.b(K(), flowParams.a());


        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(T());
        analytics.a("premium_purchase_button_press", null);
    }

    @Override
    public void R0(Context context) {
        super.R0(context);
        if (context instanceof SubscriptionScreen.SubscriptionListener) {
            subscriber = (SubscriptionScreen.SubscriptionListener) context;
        } else {
            throw new RuntimeException("context must implement iSubscriptionSubscriber");
        }
    }

    @Override
    public void v(g_2 billingResult,
                                   List<h_2> purchases) {

        int responseCode = billingResult.b();

        if (responseCode == 0
                && purchases != null) {
            for (h_2 purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    public final void handlePurchase(h_2 purchase) {
        if(purchase.b() == 1) {
            if(currentUser == null && (currentUser = User.getCurrentUser()) == null) {
                UiUtils.showErrorAlert(
                        "Unfortunately Somethings Gone Wrong",
                        "I'm very sorry but it appears something has gone wrong, you will automatically receive a refund within 3 days IF any money has been spent.",
                        999999999,
                        K());

                e.c.f.p.c_2
                        .b()
                        .e(new Exception("subscription error for user:" + FirebaseAuth.getInstance().a() + " User object was null"));

                return;
            }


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
            currentUser.setSubscriptionPurchaseToken(purchase.c());


            User.setCurrentUser(currentUser);
            RemoteDataStore.updateUser(currentUser);
            RemoteDataStore.refreshLeaderboards(currentUser);
            PreferenceHelper.putPreference("showPremHintYourList", true, T());


            if(!purchase.e()) {
                a_2.a_3 builder = a_2.c();
                builder.b(purchase.c());
                a_2 request = builder.a();

                billingClient.a(request, billingResult -> {
                    Log.d("SubsDebug", "handlePurchase: billing result: " + billingResult.a());
                });
            }

            subscriber.onDismissRequested();
        }
    }
}
