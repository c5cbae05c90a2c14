/*
 * Shows a payment-problem screen whose message depends on an integer extra, then either opens this
 * app's subscription page in the store or simply closes. onCreate calls bindViews before
 * setupListeners and configureMessage, because both use the fields that bindViews fills. Each way
 * out logs an analytics event: the exit button and a back press log the issue as ignored, and the
 * fix button logs it as addressed before leaving.
 */
package co.uk.MiteVel.Profile.PremiumAd;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.SpeedSwedish.BuildConfig;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PreferenceHelper;

public class PaymentFailActivity extends AppCompatActivity {

    public Button exitButton;
    public Button fixPaymentButton;
    public TextView fixPaymentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        setTheme(R.style.ButtonTheme); //apply theme
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_fail);

        //get views
        bindViews();
        setupListeners();
        configureMessage();

        applyStatusBarStyle();
    }

    public final void bindViews(){
        exitButton = findViewById(R.id.exit_btn);
        fixPaymentButton = findViewById(R.id.fix_payment_btn);
        fixPaymentText = findViewById(R.id.fix_payment_txt);
    }

    public final void configureMessage(){
        // A missing extra falls back to 6. For 5 the regain text is shown and the paymentReminder5
        // flag is stored as false. Any value other than 5 or 6 keeps the layout's own text and
        // stores no preference.
        int paymentFailCount = getIntent().getIntExtra("paymentIssueNum", 6);
        switch (paymentFailCount){
            case 6:
                fixPaymentText.setText(R.string.update_to_not_lose_prem);
                PreferenceHelper.putPreference("paymentReminder6", false, this);
                break;

            case 5:
                fixPaymentText.setText(R.string.update_to_regain_prem);
                PreferenceHelper.putPreference("paymentReminder5", false, this);
                break;
        }
    }

    public final void setupListeners(){
        exitButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("payment_issue_ignored",null);
            finish();
        });

        fixPaymentButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("payment_issue_addressed",null);
            //update payment
            String formatString = "https://play.google.com/store/account/subscriptions?package=%s";
            // The application id fills the package parameter, so the page opens on this app's own
            // subscription entry.
            String url = String.format(formatString, BuildConfig.APPLICATION_ID);

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // The activity finishes right after starting the store page, so returning from it does
            // not show this screen again.
            finish();
        });
    }

    public final void applyStatusBarStyle(){
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FirebaseAnalytics.getInstance(this).logEvent("payment_issue_ignored",null);
    }
}
