package co.uk.MiteVel.Dictionary.Memes;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import b.b.k.c_2;
import b.p.b0;

import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.data.repository.ViewModelHost;
import app.data.repository.WordViewModel;
import app.ui.dialogs.FirstRunDialog;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.meme.comments.MemeListFragment;

public class MemesActivity extends c_2 implements ViewModelHost {

    public TextView titleView;
    public WordViewModel viewModel;

    @Override
    public WordViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memes);
        viewModel = b0.e(this).a(WordViewModel.class);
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
        if (PreferenceHelper.checkFirstRun("firstMemeRun", this)) {
            //show first run dialog
            new FirstRunDialog(R.layout.dialog_first_run_memes, false).G2(t1(), "dialog");
        }
    }

    public final void logActivityStarted() {//fb log
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("meme_activity_started", null);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_with_close_icon);
        L1(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        titleView.setText("Memes");
    }

    public final void showFragment(Fragment fragment) {
        b.m.d.u transaction = t1().i();
        transaction.s(R.id.frag_frame, fragment);
        transaction.k();
    }

    @Override
    public void onPause() {
        super.onPause();
        RemoteDataStore.updateUser(User.getCurrentUser());
    }
}
