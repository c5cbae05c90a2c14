/*
 * Hosts either a user profile or a leaderboard in one fragment frame, chosen by the
 * USER_ACTIVITY_FRAG int extra, together with a toolbar and a banner ad. The fragment shown at
 * launch replaces the frame without a back stack entry. When the leaderboard reports a selected
 * ranking, the profile replaces it on the back stack with slide animations, so back or the
 * toolbar's close icon returns to the leaderboard. Hosted fragments set the toolbar title through
 * onString.
 */
package co.uk.MiteVel.Club.Users;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.leaderboard.ui.LeaderboardFragment;
import app.leaderboard.ui.UserProfileFragment;
import app.util.AppUtils;
import app.util.StringListener;
import app.util.UiUtils;

import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UserActivity extends AppCompatActivity implements LeaderboardFragment.LeaderboardListener,
                                                               StringListener {

    public TextView mToolbarTitle;
    public UserProfileFragment userProfileFragment;
    public LeaderboardFragment leaderboardFragment;
    public boolean useBackStack;
    public AdView adView;
    public FrameLayout adFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies when the layout
        // is inflated.
        setTheme(R.style.ButtonTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Views are bound after setContentView, and before setupAds, which uses adFrame and
        // adView.
        bindAdViews();
        setupToolbar();
        setupAds();
        handleIntent();
        UiUtils.lockPortraitUnlessLandscape(this);
    }

    public final void bindAdViews() {
        adFrame = findViewById(R.id.ad_frame);
        adView = findViewById(R.id.user_ad);
    }

    public final void setupAds() {
        BasicUser currentUser = User.getCurrentUser();

        // Ads are hidden for signed-in users who are subscribed or whose current user is null;
        // signed-out users always get an ad request.
        if (AppUtils.isSignedIn() && (currentUser == null || currentUser.isSubscribed())) {
            adFrame.setVisibility(View.GONE);
            return;
        }

        //load the main ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_with_close_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbarTitle = findViewById(R.id.toolbar_title);
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        // Reset so that the first fragment is not added to the back stack.
        useBackStack = false;
        // A missing extra reads as -1 and ends in the exception below; 2 opens the leaderboard.
        switch (intent.getIntExtra("USER_ACTIVITY_FRAG", -1)) {
            //show user profile page
            case 1:
                showUserProfile(intent.getStringExtra("USER_PROFILE_ID"),
                                intent.getStringExtra(
                                    "USER_PROFILE_PIC_URI")
                );
                break;
            case 2:
                showLeaderboard(intent.getBooleanExtra("IS_ALL_TIME", false));
                break;
            default:
                throw new IllegalStateException(
                    "unrecognized parameter for USER_ACTIVITY_FRAG ");
        }
    }

    public final void showFragment(Fragment fragment) {
        FragmentTransaction transaction;
        // profiles opened from the leaderboard go onto the back stack
        if (useBackStack) {
            transaction = getSupportFragmentManager().beginTransaction();
            // The first two animations are for this replace, and the last two are used when back
            // pops it.
            transaction
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                     R.anim.enter_from_left, R.anim.exit_to_right
                );
            transaction.replace(R.id.activity_user_frame, fragment);
            // Recording the transaction lets back undo the replace and restore the previous
            // fragment.
            transaction.addToBackStack(null);
        }
        else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_user_frame, fragment);
        }

        transaction.commit();
    }


    public final void showLeaderboard(boolean showAllTime) {
        // One fragment instance is created and reused; its arguments are replaced on each call.
        if (leaderboardFragment == null) {
            leaderboardFragment = new LeaderboardFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_ALL_TIME", showAllTime);
        // Display settings are forwarded from the launching intent, defaulting to
        // R.string.score_num and board 1 when absent; a missing refresh key is stored as null.
        bundle.putInt("STRING_QUALIFIER",
                      getIntent().getIntExtra("STRING_QUALIFIER", R.string.score_num)
        );
        bundle.putString("REFRESH_LEADERBOARD_PREF",
                         getIntent().getStringExtra("REFRESH_LEADERBOARD_PREF")
        );
        bundle.putInt("WHICH_BOARD",
                      getIntent().getIntExtra("WHICH_BOARD", 1)
        );
        leaderboardFragment.setArguments(bundle);
        showFragment(leaderboardFragment);
    }

    public final void showUserProfile(String userId, String uri) {
        if (userProfileFragment == null) userProfileFragment = new UserProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putString("USER_PROFILE_ID", userId);
        bundle.putString("USER_PROFILE_PIC_URI", uri);
        userProfileFragment.setArguments(bundle);
        showFragment(userProfileFragment);
    }

    @Override
    public void onString(String s) {
        // mToolbarTitle is bound in setupToolbar during onCreate, before any fragment is shown.
        mToolbarTitle.setText(s);
    }

    // from the leaderboard fragment
    @Override
    public void onRankingSelected(String s, String s1) {
        // Set before showing, so this profile goes on the back stack; it stays true for any later
        // profile change as well.
        useBackStack = true;
        showUserProfile(s, s1);
    }
}
