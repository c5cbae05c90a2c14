/*
 * Hosts the multiplayer home screen: it binds the two play buttons, builds a weekly and an
 * all-time leaderboard fragment, and shows them in a tabbed pager through ClubPagerAdapter.
 * onAttach must capture the activity as ThreeStringListener and IntentListener before onCreateView
 * runs, because onCreateView recolours the host unconditionally and the invite flow hands its
 * intent to gameHost. Both play paths check the network first, then either open a dialog or pass a
 * MultiplayerActivity intent to the host activity. A "play_game" argument skips the intro and rank
 * dialogs and starts an open match at once.
 */
package app.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.view.menu.MenuBuilder;

import co.uk.MiteVel.Club.Multiplayer.MultiplayerActivity;
import co.uk.MiteVel.MainActivity;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.android.material.tabs.TabLayout;

import app.leaderboard.ui.LeaderboardFragment;

import app.ui.dialogs.FirstRunDialog;
import app.ui.dialogs.InviteDialog;
import app.ui.dialogs.MultiplayerDialog;
import app.ui.dialogs.RankResultDialog;

import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.ThreeStringListener;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.thekhaeng.pushdownanim.PushDownAnim;

public class ClubFragment extends Fragment {

    public Button playFriendButton;
    public Button playAnyoneButton;
    public LinearLayout offlineMessage;
    public ViewPager pager;
    public TabLayout tabLayout;
    public ClubPagerAdapter adapter;

    /**
     * Receives intents that launch a match; set in onAttach only when the activity implements
     * IntentListener, otherwise it stays null.
     */
    public IntentListener gameHost;

    /**
     * Recolours the host chrome; onCreateView applies the yellow scheme and onDestroyView restores
     * the blue one.
     */
    public ThreeStringListener themeHost;
    /**
     * The fragment keeps these across view recreation, so createLeaderboards can reuse the same
     * board fragments for a new pager.
     */
    public LeaderboardFragment weeklyBoard;
    public LeaderboardFragment allTimeBoard;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each host interface is optional here, but onCreateView and showInviteDialog call through
        // these fields without null checks, so a host missing one fails later rather than here.
        if(context instanceof ThreeStringListener) {
            themeHost = (ThreeStringListener) context;
        }
        if (context instanceof IntentListener) {
            gameHost = (IntentListener) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.multiplayer_home_menu, menu);
        //noinspection RestrictedApi
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.multiplayer));

        View v = inflater.inflate(R.layout.main_fragment_club, container, false);

        bindViews(v);
        createLeaderboards();

        // True only when arguments exist and carry "play_game" = true; missing arguments count as
        // false.
        boolean challengePassed = getArguments() != null && getArguments().getBoolean("play_game", false);

        themeHost.onTagSelected("#edbf00", "#ffffff", "#edbf00");

        hideButtons();

        // Order matters: views are bound before any button is touched, the boards exist before
        // setupPager hands them to the adapter, and the auto-click comes last so the listener set
        // in bindViews is already in place.
        maybeShowFirstRun(challengePassed);

        setHasOptionsMenu(true);

        setupPager();

        // With a challenge passed, both the first-run and rank dialogs are skipped so nothing
        // covers the match about to start.
        if (!challengePassed) {
            maybeShowClaimXp();
        }

        // Simulates a tap, so the network check and the MultiplayerActivity intent from bindViews
        // run as if the user had pressed the button.
        if (challengePassed) playAnyoneButton.performClick();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the scheme applied in onCreateView by restoring the default colours.
        themeHost.onTagSelected("#004B87", "#ffffff", "#004B87");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.more_info_icon) {
            showFirstRunDialog();
            return true;
        } else if (id == R.id.invite_player_item) {
            showInviteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only attaches the push-down press animation to both buttons; their visibility is not
     * changed.
     */
    public final void hideButtons() {
        PushDownAnim.setPushDownAnimTo(playAnyoneButton);
        PushDownAnim.setPushDownAnimTo(playFriendButton);
    }

    public final void setupPager() {
        adapter = new ClubPagerAdapter(getChildFragmentManager(), allTimeBoard, weeklyBoard);

        pager.setAdapter(adapter);
        // The two listeners keep tabs and pages in step both ways: swiping moves the tab indicator
        // and tapping a tab moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));

        // Position 1 is the all-time board in ClubPagerAdapter, so the screen opens on that tab.
        pager.setCurrentItem(1);
        // With only two pages a limit of 2 keeps both boards alive, so switching tabs does not
        // rebuild them.
        pager.setOffscreenPageLimit(2);
    }

    public final void maybeShowFirstRun(boolean challengePassed) {
        // checkFirstRun is only queried when no challenge is passed, because && short-circuits.
        if (!challengePassed && PreferenceHelper.checkFirstRun("firstMultiplayerRun", getContext())) showFirstRunDialog();
    }

    public final void showFirstRunDialog() {
        new FirstRunDialog(R.layout.dialog_first_run_multiplayer_frag, true).show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public final void showPlayFriendDialog() {
        // Casts the activity directly, so the host must implement IntentListener or this throws
        // ClassCastException.
        new MultiplayerDialog(((IntentListener) getActivity()), true).show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public final void showInviteDialog() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            // Runs when the invite dialog confirms; the extras ask MultiplayerActivity to host a
            // private game ("anyone" false) and send the invite automatically.
            new InviteDialog(() -> {
                Intent intent = new Intent(getContext(), MultiplayerActivity.class);
                intent.putExtra("anyone", false);
                intent.putExtra("hostGame", true);
                intent.putExtra("auto-inv", true);
                Log.d("devD", "showInviteDialog: intent: " + intent.getExtras());
                gameHost.handleIntent(intent);
            }).show(getParentFragmentManager(), "dialog");
        } else {
            // Offline, no dialog opens; an error alert shows for 7500 ms instead.
            UiUtils.showErrorAlert(getString(R.string.no_internet_connection), "A connection is required to invite friends!", 7500, getActivity());
        }
    }

    public final void maybeShowClaimXp() {
        // A last-week rank of 0 means no placing; any other value, with a signed-in current user,
        // makes the rank dialog a candidate.
        boolean unclaimedWinLastWeek = AppUtils.isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().getLastWeekRank() != 0;

        // The stored "claimedMultiplayerXp" value is compared as a millisecond time; with nothing
        // stored the default 0 is earlier than now, so the dialog shows.
        if (unclaimedWinLastWeek && PreferenceHelper.getPreferences(getContext()).getLong("claimedMultiplayerXp", 0) < System.currentTimeMillis()) {
            new RankResultDialog(User.getCurrentUser().getLastWeekRank(), true).show(getChildFragmentManager(), null);
        }
    }

    /**
     * Shows the offline alert as a side effect and returns the same availability flag, so callers
     * only branch on the result.
     */
    public final boolean checkConnection() {
        boolean networkAvailable = AppUtils.isNetworkAvailable(getActivity());

        if (!networkAvailable) {
            UiUtils.showErrorAlert(getString(R.string.no_internet_connection), getString(R.string.a_connection_is_required_to_play), 7500, getActivity());
        }

        return networkAvailable;
    }

    public final void bindViews(View v) {
        playFriendButton = v.findViewById(R.id.play_friend_btn);
        playAnyoneButton = v.findViewById(R.id.play_anyone_btn);
        offlineMessage = v.findViewById(R.id.offline_message);
        pager = v.findViewById(R.id.leaderboard_pager);
        tabLayout = v.findViewById(R.id.club_tabs);

        // The offline banner starts hidden on each new view.
        offlineMessage.setVisibility(View.GONE);

        playFriendButton.setOnClickListener(view -> {
            if (checkConnection()) {
                showPlayFriendDialog();
            }
        });

        playAnyoneButton.setOnClickListener(view -> {
            // Open matchmaking: "anyone" true and "hostGame" false, the reverse of the invite
            // flow.
            if (checkConnection()) {

                Intent intent = new Intent(getContext(), MultiplayerActivity.class);
                intent.putExtra("anyone", true);
                intent.putExtra("hostGame", false);

                // A failure in the cast or in the host's handler is recorded to Crashlytics
                // instead of crashing the click.
                try {
                    ((IntentListener) getActivity()).handleIntent(intent);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

    }

    public final void createLeaderboards() {
        // Returns early when both boards survive from an earlier view, so the pager gets the same
        // fragment instances again.
        if (weeklyBoard != null && allTimeBoard != null) return;
        Bundle allTimeArgs = new Bundle();
        // Both boards share the wins label and board index; they differ only in IS_ALL_TIME and
        // the preference key holding their refresh state.
        allTimeArgs.putInt("STRING_QUALIFIER", R.string.wins_num);
        allTimeArgs.putBoolean("IS_ALL_TIME", true);
        allTimeArgs.putString("REFRESH_LEADERBOARD_PREF", "leaderboardRefreshAll");
        allTimeArgs.putInt("WHICH_BOARD", 0);

        Bundle weeklyArgs = new Bundle();
        weeklyArgs.putInt("STRING_QUALIFIER", R.string.wins_num);
        weeklyArgs.putBoolean("IS_ALL_TIME", false);
        weeklyArgs.putString("REFRESH_LEADERBOARD_PREF", "leaderboardRefreshWeek");
        weeklyArgs.putInt("WHICH_BOARD", 0);

        weeklyBoard = new LeaderboardFragment();
        allTimeBoard = new LeaderboardFragment();
        weeklyBoard.setArguments(weeklyArgs);
        allTimeBoard.setArguments(allTimeArgs);
    }

    /**
     * Implemented by screens that react to a tapped player; both list adapters pass the player's
     * id and picture path.
     */
    public interface PlayerSelectListener {
        void onPlayerSelected(String userId, String uri);
    }

    /**
     * Lets LeaderboardAdapter ask whether profile pictures should be skipped.
     */
    public interface ImageBlockPolicy {
        boolean isDataSaverOn();
    }

}
