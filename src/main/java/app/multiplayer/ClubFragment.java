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

import b.b.p.j.g_2;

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

import e.c.f.p.c_2;
import e.g.a.b_2;

public class ClubFragment extends Fragment {

    public Button playFriendButton;
    public Button playAnyoneButton;
    public LinearLayout offlineMessage;
    public ViewPager pager;
    public TabLayout tabLayout;
    public ClubPagerAdapter adapter;

    public IntentListener gameHost;

    public ThreeStringListener themeHost;
    public LeaderboardFragment weeklyBoard;
    public LeaderboardFragment allTimeBoard;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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
        if (menu instanceof g_2) {
            ((g_2) menu).e0(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) K()).setToolbarTitle(o0(R.string.multiplayer));

        View v = inflater.inflate(R.layout.main_fragment_club, container, false);

        bindViews(v);
        createLeaderboards();

        boolean challengePassed = Q() != null && Q().getBoolean("play_game", false);

        themeHost.onTagSelected("#edbf00", "#ffffff", "#edbf00");

        hideButtons();

        maybeShowFirstRun(challengePassed);

        f2(true);

        setupPager();

        if (!challengePassed) {
            maybeShowClaimXp();
        }

        if (challengePassed) playAnyoneButton.performClick();

        return v;
    }

    @Override
    public void b1() {
        super.b1();

        themeHost.onTagSelected("#004B87", "#ffffff", "#004B87");

    }

    @Override
    public boolean i1(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.more_info_icon) {
            showFirstRunDialog();
            return true;
        } else if (id == R.id.invite_player_item) {
            showInviteDialog();
            return true;
        }

        return super.i1(item);
    }

    public final void hideButtons() {
        b_2.s(playAnyoneButton);
        b_2.s(playFriendButton);
    }

    public final void setupPager() {
        adapter = new ClubPagerAdapter(R(), allTimeBoard, weeklyBoard);

        pager.setAdapter(adapter);
        pager.c(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.c(new TabLayout.ViewPagerOnTabSelectedListener(pager));

        pager.setCurrentItem(1);
        pager.setOffscreenPageLimit(2);
    }

    public final void maybeShowFirstRun(boolean challengePassed) {
        if (!challengePassed && PreferenceHelper.checkFirstRun("firstMultiplayerRun", T())) showFirstRunDialog();
    }

    public final void showFirstRunDialog() {
        new FirstRunDialog(R.layout.dialog_first_run_multiplayer_frag, true).G2(K().t1(), "dialog");
    }

    public final void showPlayFriendDialog() {
        new MultiplayerDialog(((IntentListener) K()), true).G2(K().t1(), "dialog");
    }

    public final void showInviteDialog() {
        if (AppUtils.isNetworkAvailable(T())) {
            new InviteDialog(() -> {
                Intent intent = new Intent(T(), MultiplayerActivity.class);
                intent.putExtra("anyone", false);
                intent.putExtra("hostGame", true);
                intent.putExtra("auto-inv", true);
                Log.d("devD", "showInviteDialog: intent: " + intent.getExtras());
                gameHost.handleIntent(intent);
            }).G2(Y(), "dialog");
        } else {
            UiUtils.showErrorAlert(o0(R.string.no_internet_connection), "A connection is required to invite friends!", 7500, K());
        }
    }

    public final void maybeShowClaimXp() {
        boolean unclaimedWinLastWeek = AppUtils.isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().getLastWeekRank() != 0;

        if (unclaimedWinLastWeek && PreferenceHelper.getPreferences(T()).getLong("claimedMultiplayerXp", 0) < System.currentTimeMillis()) {
            new RankResultDialog(User.getCurrentUser().getLastWeekRank(), true).G2(R(), null);
        }
    }

    public final boolean checkConnection() {
        boolean networkAvailable = AppUtils.isNetworkAvailable(K());

        if (!networkAvailable) {
            UiUtils.showErrorAlert(o0(R.string.no_internet_connection), o0(R.string.a_connection_is_required_to_play), 7500, K());
        }

        return networkAvailable;
    }

    public final void bindViews(View v) {
        playFriendButton = v.findViewById(R.id.play_friend_btn);
        playAnyoneButton = v.findViewById(R.id.play_anyone_btn);
        offlineMessage = v.findViewById(R.id.offline_message);
        pager = v.findViewById(R.id.leaderboard_pager);
        tabLayout = v.findViewById(R.id.club_tabs);

        offlineMessage.setVisibility(View.GONE);

        playFriendButton.setOnClickListener(view -> {
            if (checkConnection()) {
                showPlayFriendDialog();
            }
        });

        playAnyoneButton.setOnClickListener(view -> {
            if (checkConnection()) {

                Intent intent = new Intent(T(), MultiplayerActivity.class);
                intent.putExtra("anyone", true);
                intent.putExtra("hostGame", false);

                try {
                    ((IntentListener) K()).handleIntent(intent);
                } catch (Exception e) {
                    c_2.b().e(e);
                }
            }
        });

    }

    public final void createLeaderboards() {
        if (weeklyBoard != null && allTimeBoard != null) return;
        Bundle allTimeArgs = new Bundle();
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
        weeklyBoard.b2(weeklyArgs);
        allTimeBoard.b2(allTimeArgs);
    }

    public interface PlayerSelectListener {
        void onPlayerSelected(String userId, String uri);
    }

    public interface ImageBlockPolicy {
        boolean isDataSaverOn();
    }

}
