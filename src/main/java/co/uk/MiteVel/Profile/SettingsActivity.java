package co.uk.MiteVel.Profile;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import b.b.k.c_2;
import b.m.d.u;

import co.uk.SpeedSwedish.R;

import app.util.UiUtils;

public class SettingsActivity extends c_2 {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        u transaction = t1().i();
        PreferenceFrag fragment = new PreferenceFrag();
        transaction.s(R.id.pref_frame, fragment);
        transaction.k();

        setupToolbar();
        UiUtils.lockPortraitUnlessLandscape(this);
    }

    public final void setupToolbar() {
        Toolbar tb = findViewById(R.id.toolbar_with_close_icon);
        tb.setNavigationOnClickListener(v -> finish());

        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.settings));
    }
}
