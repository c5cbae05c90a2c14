/*
 * Hosts PreferenceFrag in the pref_frame container under a toolbar whose close icon finishes the
 * activity, and applies the app's orientation lock.
 */
package co.uk.MiteVel.Profile;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import co.uk.SpeedSwedish.R;

import app.util.UiUtils;

public class SettingsActivity extends AppCompatActivity {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Creates a new fragment with replace on each onCreate, putting it into the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PreferenceFrag fragment = new PreferenceFrag();
        transaction.replace(R.id.pref_frame, fragment);
        transaction.commit();

        setupToolbar();
        UiUtils.lockPortraitUnlessLandscape(this);
    }

    public final void setupToolbar() {
        Toolbar tb = findViewById(R.id.toolbar_with_close_icon);
        // The toolbar's navigation icon finishes the activity, returning to the previous screen.
        tb.setNavigationOnClickListener(v -> finish());

        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.settings));
    }
}
