/*
 * Hosts a LoadingFragment chosen by the launching intent's "loadingActivityReason" extra and
 * reports the download outcome as this activity's result. onCreate adds the fragment only on first
 * creation, and the fragment reports back through onDownloadState. Pressing back asks for
 * confirmation before closing the task's activities.
 */
package co.uk.MiteVel.Login.Startup;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.download.ui.LoadingFragment;

public class LoadingActivity extends AppCompatActivity implements LoadingFragment.DownloadCallback {

    public final void showDownloadFragment() {
        // Reason 11 sets UpdateDictionary to false and 10 sets it to true. Any other value,
        // including the default 12 when the extra is missing, adds no fragment and logs the event
        // with an empty bundle.
        int reason = getIntent().getIntExtra("loadingActivityReason", 12);
        Bundle bundle = new Bundle();
        switch (reason) {
            case 11:
                bundle.putBoolean("UpdateDictionary", false);
                addFragment(new LoadingFragment(), bundle);
                break;
            case 10:
                bundle.putBoolean("UpdateDictionary", true);
                addFragment(new LoadingFragment(), bundle);
                break;
        }
        // The same bundle serves as the analytics event parameters, so the logged value matches
        // the fragment's argument.
        FirebaseAnalytics.getInstance(this).logEvent("download_dictionary_reason", bundle);
    }

    public final void addFragment(Fragment fragment, Bundle args) {
        // With null arguments the fragment keeps whatever arguments it already has.
        if (args != null) {
            fragment.setArguments(args);
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.loading_frame, fragment);
        trans.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        getWindow().setStatusBarColor(Color.WHITE);

        // After recreation the fragment manager restores the existing fragment; adding it again
        // would replace it with a new one.
        if (savedInstanceState == null) {
            showDownloadFragment();
        }
    }

    @Override
    public void onDownloadState(boolean success) {
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            // On failure the result is cancelled but the activity stays open.
            setResult(RESULT_CANCELED);
        }
    }


    @Override
    public void onBackPressed() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quit_n_lose_progress))
                .setMessage(getString(R.string.quit_n_lose_loading_msg))
                .setPositiveButton(R.string.quit, (dialog, which) -> finishAffinity())
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The colours are set in the show listener because the dialog's buttons do not exist until
        // it is shown.
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff0000"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });

        alertDialog.show();
    }
}
