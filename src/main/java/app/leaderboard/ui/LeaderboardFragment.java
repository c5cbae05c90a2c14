/*
 * Shows one leaderboard, either all-time or weekly, for one of two boards chosen by the arguments.
 * onCreateView binds views, reads arguments and sets up the adapter, then calls loadRankings.
 * loadRankings either reuses rankings cached in the fields or fetches them through
 * RemoteDataStore. onRankingsLoaded caches and shows the results, and showRankings sorts the top
 * list and binds the user's own card at the bottom. A preference under refreshPrefKey holds the
 * time after which a fresh fetch is due.
 */
package app.leaderboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.MiteVel.Models.User.RankingsWithUserRank;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.User.UserRanking;
import co.uk.SpeedSwedish.R;

import com.google.firebase.auth.FirebaseAuth;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.multiplayer.LeaderboardAdapter;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.RemoteDataStore;
import app.util.StringListener;
import app.util.UiUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderboardFragment extends Fragment {

    /**
     * The last non-empty results for each period, reused by loadRankings(false); isAllTime picks
     * which one.
     */
    public RankingsWithUserRank allTimeRankings;
    public RankingsWithUserRank weekRankings;

    // Declare Views:
    public ProgressBar loadingBar;
    public TextView messageText;

    // Leaderboard Views:
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    /**
     * Card pinned below the list; its child views are looked up in showUserRankingView.
     */
    public View userRankingView; // User's Ranking Info.


    // User's Ranking Itself Views:
    public TextView rankingNumText;
    public TextView usernameText;
    public TextView winsText;
    public CircularImageView profilePic;
    public TextView placeToGoText;

    public LeaderboardAdapter adapter;
    public StringListener titleListener;
    public LeaderboardListener listener;
    public boolean isAllTime;
    /**
     * Format string for a wins count, used on the user's card and passed to the adapter for its
     * rows.
     */
    public int stringQualifier; // R.string
    /**
     * Preference key holding the time in milliseconds after which rankings are fetched fresh.
     */
    public String refreshPrefKey;
    /**
     * Values 0 and 1 pick the message shown to a user with no wins. Board 0 also enables the
     * zero-wins placeholder in onRankingsLoaded.
     */
    public int whichBoard;

    public interface LeaderboardListener {
        void onRankingSelected(String userId, String uri);
    }

    /**
     * Firebase uid of the signed-in user, set in setupLeaderboard; it stays null if that lookup
     * fails.
     */
    public String userId;


    public LeaderboardFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {  // Called before onCreateView
        super.onAttach(context);
        // The host must implement LeaderboardListener, or attaching throws. StringListener is
        // optional and only used to announce the title.
        if (context instanceof LeaderboardFragment.LeaderboardListener) {
            this.listener = (LeaderboardFragment.LeaderboardListener) context;
        } else {
            throw new RuntimeException(context + " need that iLeaderboard!");
        }
        if (context instanceof StringListener) {
            titleListener = (StringListener) context;
        }
    }


    /**
     * Setup the user's ranking in a card at the bottom of the screen
     *
     */
    public final void showCurrentUserPlaceholder(Resources r) {
        if (User.getCurrentUser() == null)
            return;
        // So user can see card and their report can remain visible above it.
        UiUtils.setMargins(recyclerView, 0,0,0,90, getResources());

        // Placeholder for a signed-in user: username from the cached User and the last stored
        // profile picture. It is bound with -1 as the last listed rank.
        UserRanking userRanking = new UserRanking(
                "1",
                User.getCurrentUser().getUsername(),
                0,
                0,
                // Show last pic user used/saved:
                PreferenceHelper.getPreferences(getActivity()).getString("profileUri", null),
                false);
        bindUserRanking(userRanking, -1, r);
    }


    /**
     * Show user's rank & wins on card view this shows the user's own wins & rank regardless of whether they may be on
     * the leaderboard too or not
     * <p>
     * This does not handle list items in the RecyclerView.
     *
     */
    public final void bindUserRanking(@Nullable UserRanking userRanking, int lastRankingInList, Resources resources) {

        if (userRanking != null) {

            // Must run first, because it looks up the card's text and image views that the lines
            // below write to.
            showUserRankingView();


            // Setup with this user's data
            String uri;     // Uri
            usernameText.setText(userRanking.getUsername());
            winsText.setText(getString(stringQualifier, userRanking
                    .getWins()));

            // load photo, show default if no uri exists
            if(userRanking.getpicUri() == null)
                uri = PreferenceHelper.getPreferences(getContext()).getString("profileUri", null);
            else
                uri = userRanking.getpicUri();

            // Picasso shows the default picture while loading, then resizes the image to 48 by 48
            // and center-crops it.
            RequestCreator request = Picasso.get().load(uri);
            request.placeholder(R.drawable.default_profile_pic);
            request.resize(48,48);
            request.centerCrop();
            request.into(profilePic);
            Log.d("kesD", "setUsersData: userRanking: " + userRanking);
            // A user with no wins gets a join prompt for the board and "N/A" instead of a rank. A
            // whichBoard other than 0 or 1 leaves the prompt unchanged.
            if (userRanking.getWins() <= 0) {
                if (whichBoard == 1) {
                    placeToGoText.setText(getString(R.string.do_test_to_join));
                } else if (whichBoard == 0) {
                    placeToGoText.setText(getString(R.string.win_game_to_join));
                }
                rankingNumText.setText("N/A");
            } else {
                // Places needed to reach the last listed rank. For rank 30 with last rank 25 this
                // gives 30 - 25 + 1 = 6. A rank one or more above the last gives 0 or less and a
                // blank prompt.
                int placesToGo = (userRanking.getRank() - lastRankingInList) + 1;
                if (placesToGo <= 0) {
                    placeToGoText.setText("");
                } else if (resources != null) {
                    placeToGoText.setText(String.format(resources
                            .getQuantityString(R.plurals.places_to_go, placesToGo), placesToGo));
                }
                rankingNumText.setText("" + userRanking.getRank());
            }

            // Passes the signed-in uid from setupLeaderboard, not an id taken from the ranking.
            userRankingView.setOnClickListener(v -> {
                listener.onRankingSelected(userId, uri);
            });
        } else { // userRanking NULL
            // With no ranking for this user, the card is hidden and the list gets its full height
            // back.
            userRankingView.setVisibility(View.GONE);
            UiUtils.setMargins(recyclerView, 0,0,0,0, getResources());
        }

    }


    /**
     * Set the listeners & adapter for the RecyclerView
     */
    public final void setupLeaderboard() {
        // Pull-to-refresh always fetches from the network.
        swipeRefresh.setOnRefreshListener(() -> loadRankings(true));

        try{
            // getCurrentUser returns null when nobody is signed in, which throws here. The
            // exception is recorded and userId stays null.
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Rows open profiles through the same host listener as the user's card. The last lambda
        // lets the adapter check low-memory state.
        adapter = new LeaderboardAdapter(userId, stringQualifier,
                getResources(), false,
                (userId, uri) -> listener.onRankingSelected(userId, uri)
                , () -> AppUtils.isLowMemory(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }


    public final void onRankingsLoaded(RankingsWithUserRank rankings, boolean refreshIfObsolete, Resources resources) {
        // Stops the refresh spinner before the attachment check, so the spinner is stopped on
        // every path.
        swipeRefresh.setRefreshing(false);

        // Fragment may no longer be attached
        if (getContext() == null)
            return;

        loadingBar.setVisibility(View.GONE);

        if (rankings != null) {

            // Only lists with at least one entry are cached, so loadRankings(false) never shows an
            // empty cached list.
            if (rankings.getTop25().size() > 0) {

                if (isAllTime)
                    allTimeRankings = rankings;
                else
                    weekRankings = rankings;

                if(getContext() == null) return;
                showRankings(rankings.getTop25(),
                        rankings.getUsersRank(), getResources());

                // Determine whether to show this user's rank if not in list:
                if (whichBoard == 0) {
                    // On board 0, a user whose wins for the shown period are 0 gets the
                    // placeholder card, replacing the card bound in showRankings.
                    if (User.getCurrentUser() != null && ((isAllTime && User
                            .getCurrentUser().getAllTimeWins() == 0) || (!isAllTime && User
                            .getCurrentUser().getWeekWins().getWins() == 0))) {
                        showCurrentUserPlaceholder(resources);

                    }
                }

            } else {
                // Leaderboards empty - No one in top 25, but someone may still be signed in
                showCurrentUserPlaceholder(resources);
                messageText.setText(getString(R.string.empty_leaderboard));
                messageText.setVisibility(View.VISIBLE);
            }

            // After a network load the next refresh is due one hour (3600000 ms) later. Loads with
            // refreshIfObsolete false leave the stored time unchanged.
            if (refreshIfObsolete)
                PreferenceHelper.putPreference(refreshPrefKey,
                        System.currentTimeMillis() +
                                3600000L, getContext());
        } else { // rankings null
            // A failed load that did not go to the network retries once from the network. A failed
            // network load shows the empty message and clears the list.
            if (!refreshIfObsolete) { // Try again
                loadRankings(true);
            } else {
                messageText.setText(getString(R.string.empty_leaderboard));
                messageText.setVisibility(View.VISIBLE);
                adapter.submitList(new ArrayList<>());
            }
        }
    }


    public final void showRankings(List<UserRanking> rankings, @Nullable UserRanking usersRanking,
                              Resources resources) {

        // Copied so that sorting and the header insert do not change the list held by the
        // RankingsWithUserRank.
        List<UserRanking> listOfRankings = new ArrayList<>(rankings);

        // Sorts by wins, highest first. Collections.sort is stable, so ties keep their incoming
        // order.
        Collections.sort(listOfRankings, (ranking1, ranking2) ->
                (ranking2.getWins() - ranking1.getWins()));

        // Weekly boards get a dummy first row, added after sorting so it stays on top, which the
        // adapter draws as the info header.
        adapter.setShowInfoHeader(!isAllTime);
        // Placeholder item for the info header
        if(!isAllTime)
            listOfRankings.add(0, new UserRanking(null, null,-1,-1,null,false));
        // The last row's rank feeds the places-to-go count. The list is never empty here, because
        // both callers pass only non-empty top lists.
        adapter.submitList(listOfRankings);

        // Setup this user's card view:
        bindUserRanking(usersRanking, listOfRankings.get(listOfRankings.size() - 1).getRank(), resources);
    }


    /**
     * Create the fragment with data passed from the past (activity)
     *
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        User.getCurrentUser();

        // Get views & read passed in data (see readArguments())
        bindViews(view);
        // Arguments must be read before setupLeaderboard and loadRankings, which use
        // stringQualifier, refreshPrefKey and the board flags.
        readArguments();

        // Sets up the adapter before the first load below. A stored refresh time of 0, as before
        // any load, is in the past, so the first visit fetches from the network.
        setupLeaderboard(); // Setup RecyclerView

        // Refresh once the stored refresh time has passed
        loadRankings(PreferenceHelper.getPreferences(getContext()).getLong(refreshPrefKey, 0)
                < System.currentTimeMillis());

        if (titleListener != null) {
            titleListener.onString(getString(isAllTime ?
                    R.string.all_time_highscores : R.string.this_week_highscores));
        }

        return view;
    }


    public final void showUserRankingView() {

        // Reserves bottom space in the list so its last rows are not hidden behind the card.
        userRankingView.setVisibility(View.VISIBLE);
        // So our report isn't hidden behind card view
        UiUtils.setMargins(recyclerView
                ,0,0,0,90, getResources());

        // Views required to update user's own ranking card view:
        rankingNumText = userRankingView.findViewById(R.id.ranking_num_txt);
        usernameText = userRankingView.findViewById(R.id.username_txt);
        winsText = userRankingView.findViewById(R.id.wins_txt);
        profilePic = userRankingView.findViewById(R.id.ranking_profile_pic_this_user);
        placeToGoText = userRankingView.findViewById(R.id.place_to_go_txt);

    }


    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.leaderboard_recycler);
        loadingBar = view.findViewById(R.id.leaderboard_loading);
        messageText = view.findViewById(R.id.message_txt);
        userRankingView = view.findViewById(R.id.user_ranking_record);
        swipeRefresh = view.findViewById(R.id.refresh_leaderboard_layout);

        messageText.setVisibility(View.GONE);
    }


    public final void readArguments() {
        // Arguments must be set; a fragment created without them fails here.
        isAllTime = getArguments().getBoolean("IS_ALL_TIME");
        stringQualifier = getArguments().getInt("STRING_QUALIFIER");
        refreshPrefKey = getArguments().getString("REFRESH_LEADERBOARD_PREF");
        whichBoard = getArguments().getInt("WHICH_BOARD");
    }


    public final void loadRankings(boolean fromNetwork) {

        Resources resources = getResources();
        // Cached rankings are reused only when no network load is asked for.
        if (((isAllTime && allTimeRankings != null) || (!isAllTime && weekRankings != null)) && !fromNetwork) {
            RankingsWithUserRank rankings = isAllTime ? allTimeRankings : weekRankings;
            showRankings(rankings.getTop25(), rankings.getUsersRank(), resources);

        } else {
            if (!AppUtils.isNetworkAvailable(getContext())) {
                swipeRefresh.setRefreshing(false);
                messageText.setText(getString(R.string.no_internet_connection));
                messageText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }

            messageText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);

            // Resources are taken before the request, so the callback does not need the fragment
            // attached to get them. fromNetwork becomes refreshIfObsolete in onRankingsLoaded.
            RemoteDataStore.loadLeaderboard(refreshPrefKey, getContext(), whichBoard, FirebaseAuth.getInstance().getUid(), isAllTime, !fromNetwork, rankings -> onRankingsLoaded(rankings, fromNetwork, resources));

        }
    }
}
