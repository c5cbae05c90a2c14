/*
 * Hosts the meme list. onCreate applies the theme, inflates the layout, obtains the WordViewModel
 * that fragments reach through ViewModelHost, and binds the title before setupToolbar writes into
 * it. It then shows the first-run dialog, logs an analytics event and places a MemeListFragment in
 * the frame. On pause, the current user is sent to RemoteDataStore, so that likes and dates
 * recorded by the adapter are saved.
 */
package co.uk.MiteVel.Dictionary.Memes;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.meme.comments.MemeListFragment;

public class MemesActivity extends AppCompatActivity implements ViewModelHost {

    public TextView titleView;
    public WordViewModel viewModel;

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated afterwards use
        // it.
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memes);
        viewModel = ViewModelProviders.of(this).get(WordViewModel.class);
        // Must run before setupToolbar, which sets text on titleView.
        bindTitleView();
        setupToolbar();
        showFirstRunDialog();
        logActivityStarted();
        //show fragment
        showFragment(new MemeListFragment());
    }

    public final void bindTitleView() {
        titleView = findViewById(R.id.toolbar_title);
    }

    public final void showFirstRunDialog() {
        // The dialog is shown only when the preference helper reports a first run for this key.
        if (PreferenceHelper.checkFirstRun("firstMemeRun", this)) {
            //show first run dialog
            new FirstRunDialog(R.layout.dialog_first_run_memes, false).show(getSupportFragmentManager(), "dialog");
        }
    }

    public final void logActivityStarted() {//fb log
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("meme_activity_started", null);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_with_close_icon);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        titleView.setText("Memes");
    }

    public final void showFragment(Fragment fragment) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the frame before adding the new one.
        transaction.replace(R.id.frag_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, uploading whatever the adapter changed on the current user while
        // browsing.
        RemoteDataStore.updateUser(User.getCurrentUser());
    }
}
