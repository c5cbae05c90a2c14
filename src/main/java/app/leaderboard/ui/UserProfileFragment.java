/*
 * Shows one user's profile with charts that set the profile's statistics beside those of the
 * signed-in viewer. The profile id, picture URI and a hide-credentials flag come from the fragment
 * arguments. The user is taken from the cached current user when the profile is the viewer's own,
 * and otherwise read from the Firestore "users" or "fake-users" collection. populateProfile then
 * fills the header (picture, name, level, medals, subscription border) and three sections:
 * multiplayer wins, word practice and speed tests, drawn with hellocharts column, pie and line
 * charts. A section with nothing to show is hidden through the view lists that initViewLists
 * builds.
 */
package app.leaderboard.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import co.uk.MiteVel.Club.Users.UserActivity;
import co.uk.MiteVel.Models.PastRank;
import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.SpeedTestResult;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.Word.ShortPractisedWord;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.util.AppUtils;
import app.util.StringListener;
import app.util.UiUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Every view field is bound once in bindViews, and the chart and list code reads these fields
 * directly, so bindViews must run before any other method here.
 */
public class UserProfileFragment extends Fragment {
    public View viewHider, shieldImg;
    public ProgressBar userLoadProgress;
    public CircularImageView youImg;
    public TextView userLevelTxt, weeklyNoDataTxt, allTimeNoDataTxt,
            playerUsernameKey, usersUsernameKey, wordConfidenceTxt, playerUsernameKey2,
            usersUsernameKey2, playerPractiseDates, userPractiseDates, playerPractiseTotalTxt, userPractiseTotalTxt,
            playerTestDates, userTestDates, playerTestTotalTxt, userTestTotalTxt, speedTestThisWeekNoGamesTxt,
            speedTestAllTimeNoGamesTxt, userUsernameTxt2, userUsernameTxt3, goldTxt, silverTxt, bronzeTxt;
    public ColumnChartView weeklyWinChart, allTimeWinChart, speedTestThisWeekBarChart, speedTestAllTimeBarChart;
    public PieChartView winsLosesChart, wordConfidenceChart;
    public LineChartView wordsPractisedChart, speedTestScoresChart;
    public TextView userUsernameTxt;
    public Button errCloseButton;
    public LinearLayout userMedals;
    /**
     * Receives the screen title in onCreateView; it stays null unless the fragment is attached to
     * a UserActivity.
     */
    public StringListener host;
    public View allTimeHolder, thisWeekHolder, credentialDivider, bronzeImg, silverImg, goldImg;
    /**
     * isFakeUser comes from the id length, hideCredentials from the arguments, and isOwnProfile
     * and notLoggedIn from hideOwnProfileViews; together they decide whether a "You" series is
     * drawn beside the profile's series.
     */
    public boolean isFakeUser, hideCredentials, isOwnProfile, notLoggedIn;
    /**
     * profileUser is the loaded profile and stays null for a fake user. currentUser is the viewer;
     * it is null when no user is cached, and it is replaced by the fetched document when the
     * profile is the viewer's own.
     */
    public User profileUser, currentUser;
    /**
     * Set only when a fake user is loaded; that path fills the header and win charts and hides the
     * practice and speed-test sections.
     */
    public BasicUser basicUser;
    /**
     * Groups of views that hideViews removes when a section has no data; filled once in
     * initViewLists.
     */
    public List<View> multiplayerViews, practiseViews, speedTestViews, medalViews;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        // Binding, then the lists, then loading: the lists capture the bound fields, and
        // loadProfile may call populateProfile synchronously, which needs both.
        bindViews(rootView);
        initViewLists(rootView);
        loadProfile(rootView);
        // The host is null when the activity is not a UserActivity, so the title is sent only when
        // a host exists.
        if(host != null) {
            host.onString(getString(R.string.profile));
        }
        return rootView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a UserActivity is taken as host, and it is cast to StringListener, so that activity
        // has to implement the interface or the cast throws.
        if(context instanceof UserActivity) {
            host = (StringListener) context;
        }
    }

    /**
     * Binds every field-backed view from fragment_user; an id missing from the layout leaves its
     * field null.
     */
    public final void bindViews(View view) {
        weeklyWinChart = view.findViewById(R.id.weekly_win_chart);
        allTimeWinChart = view.findViewById(R.id.alltime_win_chart);
        viewHider = view.findViewById(R.id.view_hider);
        userLoadProgress = view.findViewById(R.id.user_load_progress);
        youImg = view.findViewById(R.id.you_img);
        userLevelTxt = view.findViewById(R.id.user_level_txt);
        userUsernameTxt = view.findViewById(R.id.user_username_txt);
        weeklyNoDataTxt = view.findViewById(R.id.weekly_no_data_txt);
        allTimeNoDataTxt = view.findViewById(R.id.alltime_no_data_txt);
        winsLosesChart = view.findViewById(R.id.wins_loses_chart);
        wordsPractisedChart = view.findViewById(R.id.words_practised_overtime);
        playerUsernameKey = view.findViewById(R.id.player_username_key);
        usersUsernameKey = view.findViewById(R.id.users_username_key);
        playerUsernameKey2 = view.findViewById(R.id.player_username_key_2);
        usersUsernameKey2 = view.findViewById(R.id.users_username_key_2);
        wordConfidenceChart = view.findViewById(R.id.word_confidence);
        wordConfidenceTxt = view.findViewById(R.id.word_confidence_txt);
        playerPractiseDates = view.findViewById(R.id.player_practise_dates);
        playerPractiseTotalTxt = view.findViewById(R.id.player_practise_total_txt);
        userPractiseDates = view.findViewById(R.id.user_practise_dates);
        userPractiseTotalTxt = view.findViewById(R.id.user_practise_total_txt);
        userUsernameTxt2 = view.findViewById(R.id.user_username_txt_2);
        userUsernameTxt3 = view.findViewById(R.id.user_username_txt_3);
        thisWeekHolder = view.findViewById(R.id.this_week_holder);
        allTimeHolder = view.findViewById(R.id.all_time_holder);
        credentialDivider = view.findViewById(R.id.credential_divider);
        errCloseButton = view.findViewById(R.id.err_close_btn);
        goldImg = view.findViewById(R.id.gold_img);
        goldTxt = view.findViewById(R.id.gold_txt);
        silverImg = view.findViewById(R.id.silver_img);
        silverTxt = view.findViewById(R.id.silver_txt);
        bronzeImg = view.findViewById(R.id.bronze_img);
        bronzeTxt = view.findViewById(R.id.bronze_txt);
        userMedals = view.findViewById(R.id.user_medals);
        shieldImg = view.findViewById(R.id.shield_img);

        speedTestAllTimeBarChart = view.findViewById(R.id.speed_test_all_time_bar);
        speedTestThisWeekBarChart = view.findViewById(R.id.speed_test_this_week_bar);
        speedTestThisWeekNoGamesTxt = view.findViewById(R.id.speed_test_this_week_no_games_txt);
        speedTestAllTimeNoGamesTxt = view.findViewById(R.id.speed_test_all_time_no_games_txt);
        speedTestScoresChart = view.findViewById(R.id.speed_test_scores_chart);
        playerTestDates = view.findViewById(R.id.player_test_dates);
        playerTestTotalTxt = view.findViewById(R.id.player_test_total_txt);
        userTestDates = view.findViewById(R.id.user_test_dates);
        userTestTotalTxt = view.findViewById(R.id.user_test_total_txt);
    }



    @SuppressWarnings("ConstantConditions")
    public final void loadProfile(View rootView) {
        // The arguments bundle is assumed present; a fragment created without arguments throws a
        // NullPointerException on the next line.
        Bundle userBundle = getArguments();

        final String userProfileId = userBundle.getString("USER_PROFILE_ID");
        final String userProfilePic = userBundle.getString("USER_PROFILE_PIC_URI");
        // Defaults to false, so the picture, name, level and medals are shown unless the caller
        // asks to hide them.
        hideCredentials = userBundle.getBoolean("HIDE_USER_CREDENTIALS", false);

        if(userProfileId != null) {
            // This must run before the isOwnProfile test below, because it is what sets
            // isOwnProfile and notLoggedIn.
            hideOwnProfileViews(userProfileId, rootView);
            // The cover and spinner stay up until populateProfile fades the cover out, or until
            // the load fails.
            viewHider.setVisibility(View.VISIBLE);
            userLoadProgress.setVisibility(View.VISIBLE);
            // Short ids are looked up in the fake-users collection
            isFakeUser = userProfileId.length() < 5;

            // For the viewer's own profile the cached current user is shown at once with no
            // network read; without a cached user the profile is fetched like any other.
            if(isOwnProfile && User.getCurrentUser() != null) {
                profileUser = User.getCurrentUser();
                Log.d("kesD", "getValues: player: " + profileUser);
                populateProfile(userProfilePic, profileUser, rootView);
            }
            else {
                getProfileUser(userProfileId, userProfilePic, rootView);
            }
        } else {
            // With no id there is nothing to load; the error shows for 10000 ms and the cover view
            // stays visible.
            UiUtils.showErrorAlert(getString(R.string.err_getting_user), "", 10000, getActivity());
            userLoadProgress.setVisibility(View.GONE);
        }
    }



    /**
     * Besides setting the flags, this hides the comparison views for the viewer's own profile,
     * since the "You" series would only repeat the profile's own figures.
     */
    public final void hideOwnProfileViews(String userProfileId, View rootView) {
        // When no one is signed in, every chart shows the profile's series alone, because
        // notLoggedIn blocks the "You" series.
        if(!AppUtils.isSignedIn()) {
            isOwnProfile = false;
            notLoggedIn = true;
            return;
        }
        // The profile counts as the viewer's own only when its id equals the uid of the signed-in
        // account.
        isOwnProfile = userProfileId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
        if(!isOwnProfile) {
            return;
        }
        userUsernameTxt2.setVisibility(View.GONE);
        userUsernameTxt3.setVisibility(View.GONE);
        allTimeHolder.setVisibility(View.GONE);
        rootView.findViewById(R.id.word_practise_view_4).setVisibility(View.GONE);
        rootView.findViewById(R.id.player_username_key).setVisibility(View.GONE);
        rootView.findViewById(R.id.word_practise_view_5).setVisibility(View.GONE);
        rootView.findViewById(R.id.users_username_key).setVisibility(View.GONE);
        rootView.findViewById(R.id.users_username_key_2).setVisibility(View.GONE);
        rootView.findViewById(R.id.player_username_key_2).setVisibility(View.GONE);
        rootView.findViewById(R.id.speed_test_view_11).setVisibility(View.GONE);
        rootView.findViewById(R.id.speed_test_view_7).setVisibility(View.GONE);
        rootView.findViewById(R.id.speed_test_view_8).setVisibility(View.GONE);
    }



    /**
     * findViewById returns null for ids not in the layout, so null entries are skipped instead of
     * throwing.
     */
    public final void hideViews(List<View> viewsToHide) {
        for(View view : viewsToHide) {
            if(view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }



    @SuppressWarnings("unchecked")
    public final void initViewLists(View rootView) {
        // Read here, before any load, so populateProfile can compare against the viewer even when
        // the profile is fetched asynchronously.
        currentUser = User.getCurrentUser();
        // Each list is an anonymous ArrayList subclass filled in its initializer;
        // word_practise_view_14 sits in both this list and practiseViews, so either section being
        // empty hides it.
        multiplayerViews = new ArrayList<View>() {{
            add(weeklyWinChart);
            add(allTimeWinChart);
            add(weeklyNoDataTxt);
            add(allTimeNoDataTxt);
            add(winsLosesChart);
            add(userUsernameTxt2);
            add(rootView.findViewById(R.id.multiplayer_view_1));
            add(rootView.findViewById(R.id.multiplayer_view_2));
            add(rootView.findViewById(R.id.multiplayer_view_3));
            add(rootView.findViewById(R.id.multiplayer_view_4));
            add(rootView.findViewById(R.id.multiplayer_view_5));
            add(rootView.findViewById(R.id.multiplayer_view_6));
            add(rootView.findViewById(R.id.multiplayer_view_7));
            add(rootView.findViewById(R.id.multiplayer_view_8));
            add(rootView.findViewById(R.id.multiplayer_view_9));
            add(rootView.findViewById(R.id.word_practise_view_14));
        }};
        practiseViews = new ArrayList<View>() {{
            add(userUsernameTxt3);
            add(wordsPractisedChart);
            add(playerUsernameKey);
            add(usersUsernameKey);
            add(wordConfidenceChart);
            add(playerPractiseDates);
            add(playerPractiseTotalTxt);
            add(userPractiseDates);
            add(userPractiseTotalTxt);
            // this_week_holder and all_time_holder are looked up again here; they resolve to the
            // same views as thisWeekHolder and allTimeHolder.
            add(rootView.findViewById(R.id.this_week_holder));
            add(rootView.findViewById(R.id.all_time_holder));
            add(rootView.findViewById(R.id.word_practise_view_3));
            add(rootView.findViewById(R.id.word_practise_view_4));
            add(rootView.findViewById(R.id.word_practise_view_5));
            add(rootView.findViewById(R.id.word_practise_view_6));
            add(rootView.findViewById(R.id.word_practise_view_7));
            add(rootView.findViewById(R.id.word_practise_view_8));
            add(rootView.findViewById(R.id.word_practise_view_9));
            add(rootView.findViewById(R.id.word_practise_view_10));
            add(rootView.findViewById(R.id.word_practise_view_11));
            add(rootView.findViewById(R.id.word_practise_view_12));
            add(rootView.findViewById(R.id.word_practise_txt));
            add(wordConfidenceTxt);
            add(rootView.findViewById(R.id.word_practise_view_14));
        }};
        speedTestViews = new ArrayList<View>() {{
            add(speedTestScoresChart);
            add(speedTestAllTimeBarChart);
            add(speedTestAllTimeNoGamesTxt);
            add(speedTestThisWeekNoGamesTxt);
            add(speedTestThisWeekBarChart);
            add(playerTestDates);
            add(playerTestTotalTxt);
            add(userTestDates);
            add(userTestTotalTxt);
            add(rootView.findViewById(R.id.speed_test_view_1));
            add(rootView.findViewById(R.id.speed_test_view_2));
            add(rootView.findViewById(R.id.speed_test_view_3));
            add(rootView.findViewById(R.id.speed_test_view_4));
            add(rootView.findViewById(R.id.speed_test_view_5));
            add(rootView.findViewById(R.id.speed_test_view_6));
            add(rootView.findViewById(R.id.speed_test_view_7));
            add(rootView.findViewById(R.id.speed_test_view_8));
            add(rootView.findViewById(R.id.speed_test_view_9));
            add(rootView.findViewById(R.id.speed_test_view_10));
            add(rootView.findViewById(R.id.speed_test_view_11));
        }};
        medalViews = new ArrayList<View>() {{
            add(goldImg);
            add(goldTxt);
            add(silverImg);
            add(silverTxt);
            add(bronzeImg);
            add(bronzeTxt);
            add(userMedals);
        }};
    }



    private void getProfileUser(String userId, String userProfilePic, View rootView) {
        // A fake user's id is read from "fake-users" and any other id from "users"; isFakeUser
        // must already be set by loadProfile.
        FirebaseFirestore.getInstance().collection(isFakeUser ? "fake-users" : "users").document(userId).get()
                .addOnCompleteListener(task -> {
                    // The read finishes asynchronously, so a fragment that has since been detached
                    // drops the result rather than touching views or resources.
                    if(getContext() == null) {
                        return;
                    }
                    if(task.isSuccessful() && task.getResult() != null) {
                        com.google.firebase.firestore.DocumentSnapshot snapshot = task.getResult();
                        if(isFakeUser) {
                            // A fake user maps to BasicUser only, leaving profileUser null;
                            // populateProfile relies on isFakeUser to skip the sections that read
                            // profileUser.
                            populateProfile(userProfilePic, basicUser = snapshot.toObject(BasicUser.class), rootView);
                        } else {
                            // Firestore's toObject returns null for a missing document, and
                            // populateProfile turns a null user into the stats error.
                            profileUser = snapshot.toObject(User.class);
                            if(isOwnProfile) {
                                // For the viewer's own profile the fresh document replaces the
                                // cached viewer, so the viewer figures match what is shown.
                                currentUser = profileUser;
                            }
                            populateProfile(userProfilePic, profileUser, rootView);
                        }
                    } else {
                        UiUtils.showErrorAlert(getString(R.string.err_getting_user),
                                "Sorry, the user information could not be retrieved :(", 10000, getActivity());
                        userLoadProgress.setVisibility(View.GONE);
                        errCloseButton.setVisibility(View.VISIBLE);
                        // After a failed read the close button ends the whole activity, since
                        // there is no profile to show.
                        errCloseButton.setOnClickListener(v -> {
                            if(getActivity() != null) {
                                getActivity().finish();
                            }
                        });
                    }
                });
    }



    @SuppressWarnings("ConstantConditions")
    public final void populateProfile(String userProfilePic, BasicUser user, View rootView) {
        // Reached from an async callback as well, so it returns when detached; getString and
        // getColor below need a context.
        if(getContext() == null) {
            return;
        }
        if (user == null) {
            UiUtils.showErrorAlert(getString(R.string.error_user_stats), "", 5000, getActivity());
        } else {
            // Picasso loads the picture at 150x150, centre-cropped, with the default picture as
            // placeholder; medal views are hidden first so setupMedals shows only the ranks that
            // occur.
            if (!hideCredentials) {
                RequestCreator request = Picasso.get().load(userProfilePic);
                request.placeholder(R.drawable.default_profile_pic);
                request.resize(150, 150);
                request.centerCrop();
                request.into(youImg);
                userUsernameTxt.setText(user.getUsername());
                userLevelTxt.setText(getString(R.string.level_number, user.getLevel()));
                hideViews(medalViews);
                setupMedals(user.getPastRanks());
                setSubscriptionState(user.isSubscribed());
            } else {
                youImg.setVisibility(View.GONE);
                userUsernameTxt.setVisibility(View.GONE);
                userLevelTxt.setVisibility(View.GONE);
                credentialDivider.setVisibility(View.GONE);
                userMedals.setVisibility(View.GONE);
            }
            // These labels are set even when credentials are hidden, since they name the profile
            // in the section headers.
            userUsernameTxt2.setText("(" + user.getUsername() + ")");
            userUsernameTxt3.setText("(" + user.getUsername() + ")");

            // With no current user every viewer figure is -1 and every viewer list is null.
            // setupWinsChart shows its no-data text only when neither total is above 0, so a -1
            // counts like 0 there.
            final boolean isYou = currentUser == null;
            int allTimeWins = isYou ? -1 : currentUser.getAllTimeWins(),
                    weeklyWins = isYou ? -1 : currentUser.getWeekWins().getWins(),
                    allTimeSpeedTest = isYou ? -1 : currentUser.getAllTimeTestHighScore(),
                    thisWeekTest = isYou ? -1 : currentUser.getWeekTestHighScore();
            // Word-practice lists are taken from the "sv" entry of the practised-words map, for
            // the viewer here and for the profile below.
            List<ShortPractisedWord> yourPracticeScores = isYou ? null : currentUser.getAllPractisedWords().get("sv");
            List<SpeedTestResult> userPractiseScores = isYou ? null : currentUser.getSpeedTestResults();

            // The multiplayer section is hidden only when both all-time win counts are exactly 0;
            // a -1 viewer value keeps it visible.
            if (allTimeWins == 0 && user.getAllTimeWins() == 0) {
                hideViews(multiplayerViews);
            } else {
                setupWinsChart(allTimeWinChart, allTimeWins, user.getAllTimeWins(), allTimeNoDataTxt, user.getUsername(), "Wins");
                setupWinsChart(weeklyWinChart, weeklyWins, user.getWeekWins().getWins(), weeklyNoDataTxt, user.getUsername(), "Wins");
                setupWinsPie(user.getAllTimeWins(), user.getAllTimeLosses(), rootView);
            }

            // isFakeUser is tested first so that profileUser, which is null for fake users, is
            // never dereferenced; an absent or empty "sv" list also hides the section.
            if(isFakeUser || profileUser.getAllPractisedWords().get("sv") == null ||
                    profileUser.getAllPractisedWords().get("sv").size() == 0) {
                hideViews(practiseViews);
            } else {
                setupPractisedChart(yourPracticeScores, profileUser.getAllPractisedWords().get("sv"));
                setupConfidencePie(profileUser.getAllPractisedWords().get("sv"));
                setupPractiseDates(yourPracticeScores, userPractiseDates, userPractiseTotalTxt);
                setupPractiseDates(profileUser.getAllPractisedWords().get("sv"), playerPractiseDates, playerPractiseTotalTxt);
            }

            // The speed-test section is hidden for fake users and when both all-time high scores
            // are exactly 0; the column charts reuse setupWinsChart with "High Score" as the
            // y-axis title.
            if (isFakeUser || (allTimeSpeedTest == 0 && user.getAllTimeTestHighScore() == 0)) {
                hideViews(speedTestViews);
            } else {
                setupWinsChart(speedTestAllTimeBarChart, allTimeSpeedTest, user.getAllTimeTestHighScore(), speedTestAllTimeNoGamesTxt, user.getUsername(), "High Score");
                setupWinsChart(speedTestThisWeekBarChart, thisWeekTest, user.getWeekTestHighScore(), speedTestThisWeekNoGamesTxt, user.getUsername(), "High Score");

                setupScoreChart(userPractiseScores, profileUser.getSpeedTestResults());
                setupTestDates(userPractiseScores, userTestDates, userTestTotalTxt);
                setupTestDates(profileUser.getSpeedTestResults(), playerTestDates, playerTestTotalTxt);
            }
            // The cover fades out over 500 ms and is set to GONE only when the animation ends, so
            // it stops intercepting touches.
            YoYo.with(Techniques.FadeOut).duration(500L).onEnd(animator -> viewHider.setVisibility(View.GONE)).playOn(viewHider);
        }
        // The spinner is hidden on both the null-user and the success path.
        userLoadProgress.setVisibility(View.GONE);
    }



    /**
     * Builds one column holding the profile's value and, when the viewer is signed in and looking
     * at someone else, a second "You" subcolumn. Profile names are cut to 9 characters by
     * UiUtils.truncateText.
     */
    public final void setupWinsChart(ColumnChartView chart, final float yourTotal, final float profileTotal, TextView noDataTxt,
                                final String profileUsername, String xAxisTitle) {
        // The no-data text shows only when neither total is above 0, so totals of 0 and -1 still
        // show it.
        noDataTxt.setVisibility(yourTotal > 0 || profileTotal > 0 ? View.GONE : View.VISIBLE);
        // Interaction and container scrolling are off, so the chart is static and does not steal
        // scroll gestures from the page.
        chart.setInteractive(false);
        chart.setContainerScrollEnabled(false, null);
        List<Column> columns = new ArrayList<Column>() {{
            Column column = new Column(new ArrayList<SubcolumnValue>() {{
                SubcolumnValue value = new SubcolumnValue(profileTotal, Color.parseColor("#aa0000ff"));
                value.setTarget(0);
                value.setLabel(UiUtils.truncateText(9, profileUsername));
                add(value);
                if (!isOwnProfile && !notLoggedIn) {
                    value = new SubcolumnValue(yourTotal, Color.parseColor("#aaff0000"));
                    value.setTarget(0);
                    value.setLabel("You");
                    add(value);
                }
            }});
            column.setHasLabels(true);
            add(column);
        }};
        ColumnChartData chartData = new ColumnChartData(columns);
        Axis axisY = new Axis();
        axisY.setName(xAxisTitle);
        chartData.setAxisYLeft(axisY);
        Axis axisX = new Axis();
        axisX.setHasLines(false);
        // The x-axis name is the all-time wins string only for allTimeWinChart; every other chart
        // passed in, the speed-test charts included, gets the this-week wins string.
        axisX.setName(getString(chart == allTimeWinChart ? R.string.all_time_wins : R.string.wins_this_week));
        chartData.setAxisXBottom(axisX);
        chart.setColumnChartData(chartData);
    }



    /**
     * The total shown is the number of practised words; a null or empty list shows "N/A" and
     * leaves the date range text unchanged.
     */
    public final void setupPractiseDates(List<ShortPractisedWord> words, TextView datesTxt, TextView totalTxt) {
        if(words == null || words.size() == 0) {
            totalTxt.setText("N/A");
            return;
        }
        totalTxt.setText(words.size() + "");
        // The first variable starts at 0 and ends as the latest parsed date; the second starts at
        // a large value and ends as the earliest. A date that fails to parse is only logged and
        // does not move either bound.
        long oldestDate = 0, newestDate = 9999999999999L;
        for(ShortPractisedWord word : words) {
            try {
                long date = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(word.getDate()).getTime();
                if(date > oldestDate) {
                    oldestDate = date;
                }
                if(date < newestDate) {
                    newestDate = date;
                }
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }
        final String newestDateStr = new SimpleDateFormat("dd/MM/yy")
                .format(new Date(newestDate));
        final String oldestDateStr = new SimpleDateFormat("dd/MM/yy")
                .format(new Date(oldestDate));
        // from_to receives the earliest date first, then the latest, both as dd/MM/yy.
        datesTxt.setText(String.format(getString(R.string.from_to), newestDateStr, oldestDateStr));
    }



    /**
     * Unlike setupPractiseDates, the total here is the sum of every test score, not the number of
     * tests: scores 3 and 5 show "8".
     */
    public final void setupTestDates(List<SpeedTestResult> tests, TextView datesTxt, TextView totalTxt) {
        if (tests == null || tests.size() == 0) {
            totalTxt.setText("N/A");
            return;
        }
        int totalTests = 0;
        for (SpeedTestResult test : tests) {
            totalTests += test.getScore();
        }
        totalTxt.setText(totalTests + "");
        // Same bounds logic as setupPractiseDates: the first variable ends as the latest parsed
        // date and the second as the earliest, and those two are passed to from_to in that order.
        long oldestDate = 0, newestDate = 9999999999999L;
        for(SpeedTestResult test : tests) {
            try {
                long date = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(test.getDate()).getTime();
                if(date > oldestDate) {
                    oldestDate = date;
                }
                if(date < newestDate) {
                    newestDate = date;
                }
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }
        String newestDateStr = new SimpleDateFormat("dd/MM/yy")
                .format(new Date(newestDate));
        String oldestDateStr = new SimpleDateFormat("dd/MM/yy")
                .format(new Date(oldestDate));
        datesTxt.setText(String.format(getString(R.string.from_to), newestDateStr, oldestDateStr));
    }



    /**
     * Plots one line per list across the last seven days, today last; a day with no result scores
     * 0. profileUser must be non-null, which the isFakeUser guard in populateProfile ensures.
     */
    public final void setupScoreChart(List<SpeedTestResult> lastWeeksPractisedWords, List<SpeedTestResult> profileScoresThisWeek) {
        usersUsernameKey2.setText(getString(R.string.you));
        playerUsernameKey2.setText(profileUser.getUsername());
        List<Line> lines = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        // The viewer's list is added only when viewing someone else while signed in; null lists
        // are skipped, so the chart can end up with just the profile's line.
        for(List<SpeedTestResult> practisedWords : new ArrayList<List<SpeedTestResult>>() {{
            if(!isOwnProfile && !notLoggedIn) {
                add(lastWeeksPractisedWords);
            }
            add(profileScoresThisWeek);
        }}) {
            if (practisedWords == null) {
                continue;
            }
            axisValues = new ArrayList<>();
            List<PointValue> points = new ArrayList<>();
            Map<String, Float> dateScoresMap = new LinkedHashMap<>();
            speedTestScoresChart.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);
            // The end of today's millisecond range; stepping back from it with i = 6 down to 0
            // gives the seven dates in order, oldest first.
            org.joda.time.DateTime ag = new org.joda.time.DateTime().millisOfDay().withMaximumValue();
            for (int i = 6; i >= 0; i--) {
                String date = ag.minusDays(i).toString("dd/MM/yyyy");
                float score = 0;
                // Dates are matched as exact dd/MM/yyyy strings, and the first result found for a
                // day supplies its score; later results on the same day are ignored.
                for (SpeedTestResult result : practisedWords) {
                    if (result.getDate().equals(date)) {
                        score = result.getScore();
                        break;
                    }
                }
                dateScoresMap.put(date, score);
            }
            int scoreIndex = 0;
            // The LinkedHashMap keeps insertion order, so point index 0 is six days ago and index
            // 6 is today.
            for (Map.Entry<String, Float> entry : dateScoresMap.entrySet()) {

                points.add(new PointValue(scoreIndex, entry.getValue()));
                String day = null;
                try {
                    // Each axis label is the short weekday name of its date in the default locale;
                    // a parse failure leaves the label null.
                    day = new SimpleDateFormat("EE")
                            .format(new SimpleDateFormat("dd/MM/yyyy")
                                    .parse(entry.getKey()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                AxisValue axisVal = new AxisValue(scoreIndex++);
                axisVal.setLabel(day);
                axisValues.add(axisVal);

                Log.d("kesD", "setupScoreGraph: date: " + entry.getKey() + " day: " + day);
            }
            Line line = new Line(points);
            // The profile's line, or any line on the viewer's own profile, takes the blue colour;
            // the viewer's comparison line takes the red colour used for "You" in the column
            // charts.
            line.setColor(Color.parseColor(practisedWords == profileScoresThisWeek || isOwnProfile ? "#aa0000ff" : "#aaff0000"));
            lines.add(line);
        }
        LineChartData linesData = new LineChartData(lines);
        Axis axisY = new Axis();
        axisY.setName("Score");
        linesData.setAxisYLeft(axisY);
        // axisValues is rebuilt for each list, so the axis keeps the labels of the last list; both
        // lists cover the same seven dates, so the labels match.
        Axis axisX = new Axis(axisValues);
        axisX.setHasTiltedLabels(true);
        axisX.setName("Test Date");
        linesData.setAxisXBottom(axisX);
        speedTestScoresChart.setValueSelectionEnabled(true);
        speedTestScoresChart.setLineChartData(linesData);
    }




    public final void setupWinsPie(final float wins, final float losses, View rootView) {
        // With no wins and no losses an empty pie would be meaningless, so the pie and its
        // surrounding views are hidden instead.
        if (wins == 0 && losses == 0) {
            hideViews(new ArrayList<View>() {{
                add(rootView.findViewById(R.id.multiplayer_view_5));
                add(rootView.findViewById(R.id.user_username_txt_2));
                add(rootView.findViewById(R.id.multiplayer_view_6));
                add(rootView.findViewById(R.id.multiplayer_view_7));
                add(rootView.findViewById(R.id.multiplayer_view_8));
                add(rootView.findViewById(R.id.multiplayer_view_9));
                add(winsLosesChart);
            }});
            return;
        }
        PieChartView piechart = winsLosesChart;
        // Two slices, wins then losses, each sized by its raw count; labels sit inside the slices
        // and the centre circle is off.
        PieChartData pieData = new PieChartData(new ArrayList<SliceValue>() {{
            add(new SliceValue(wins, Color.parseColor("#aa00ff00")));
            add(new SliceValue(losses, Color.parseColor("#aaff0000")));
        }});
        pieData.setHasLabels(true);
        pieData.setHasLabelsOnlyForSelected(false);
        pieData.setHasLabelsOutside(false);
        pieData.setHasCenterCircle(false);
        piechart.setPieChartData(pieData);
    }



    public final void setupConfidencePie(List<ShortPractisedWord> words) {
        // Only the confidence text and chart are hidden here; populateProfile has already ruled
        // out an empty list before calling.
        if(words == null || words.size() == 0) {
            wordConfidenceTxt.setVisibility(View.GONE);
            wordConfidenceChart.setVisibility(View.GONE);
            return;
        }
        int numConfident = 0;
        int numUnconfident = 0;
        int numNeutral = 0;
        for(ShortPractisedWord word : words) {
            // Above 2.5 counts as confident and below -2.5 as unconfident, so values of exactly
            // 2.5 or -2.5 are neutral: confidences 3, -3 and 2.5 give one slice count each.
            if(word.getUserConfidence() > 2.5) {
                numConfident++;
            } else if(word.getUserConfidence() < -2.5) {
                numUnconfident++;
            } else {
                numNeutral++;
            }
        }
        PieChartView piechart = wordConfidenceChart;
        final int confident = numConfident;
        final int unconfident = numUnconfident;
        final int neutral = numNeutral;
        PieChartData pieData = new PieChartData(new ArrayList<SliceValue>() {{
            add(new SliceValue(confident, Color.parseColor("#aa00ff00")));
            add(new SliceValue(unconfident, Color.parseColor("#aaff0000")));
            add(new SliceValue(neutral, Color.parseColor("#aaffa500")));
        }});
        pieData.setHasLabels(true);
        pieData.setHasLabelsOnlyForSelected(false);
        pieData.setHasLabelsOutside(false);
        pieData.setHasCenterCircle(false);
        piechart.setPieChartData(pieData);
    }



    /**
     * Counts words per month over the past year and draws one line per list, with the same viewer
     * and profile rules as setupScoreChart.
     */
    public final void setupPractisedChart(List<ShortPractisedWord> lastWeeksPractisedWords, List<ShortPractisedWord> profilePractisedWords) {
        usersUsernameKey.setText(getString(R.string.you));
        playerUsernameKey.setText(profileUser.getUsername());
        List<Line> lines = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        wordsPractisedChart.setZoomType(lecho.lib.hellocharts.gesture.ZoomType.HORIZONTAL);
        int highestWordCount = 0;
        String[] months = new DateFormatSymbols().getShortMonths();
        // curMonth is 1-based because of the "M" pattern, which the key arithmetic below relies
        // on.
        int curMonth = Integer.parseInt(new SimpleDateFormat("M").format(new Date()));
        for(List<ShortPractisedWord> practisedWords : new ArrayList<List<ShortPractisedWord>>() {{
            if(!isOwnProfile && !notLoggedIn) {
                add(lastWeeksPractisedWords);
            }
            add(profilePractisedWords);
        }}) {
            if (practisedWords == null) {
                continue;
            }
            Map<Integer, Integer> monthWordsPractisedMap = new LinkedHashMap<>();
            // Keys run from the month after the current one round to the current month: with
            // curMonth 3 the keys are 4, 5, ..., 12, 1, 2, 3, so the current month is the last
            // point.
            for (int i = 0; i < 12; i++) {
                monthWordsPractisedMap.put((((curMonth + i) % 12) + 1), 0);
            }
            // Only words practised within the last year are counted
            long yearInMilli = System.currentTimeMillis() - 31556952000L;
            for (ShortPractisedWord word : practisedWords) {
                try {
                    if (new SimpleDateFormat("dd/MM/yyyy")
                            .parse(word.getDate()).getTime() < yearInMilli) {
                        continue;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The month is the middle field of the dd/MM/yyyy string, so "03" gives 3, which
                // is one of the twelve keys seeded above.
                int month = Integer.parseInt(word.getDate().split("/")[1]);
                monthWordsPractisedMap.put(month, monthWordsPractisedMap.get(month) + 1);
            }
            List<PointValue> points = new ArrayList<>();
            axisValues = new ArrayList<>();
            int monthIndex = 0;
            for (Map.Entry<Integer, Integer> entry : monthWordsPractisedMap.entrySet()) {
                // highestWordCount tracks the largest monthly count over both lines.
                if (highestWordCount < entry.getValue()) {
                    highestWordCount = entry.getValue();
                }
                points.add(new PointValue(monthIndex, entry.getValue()));
                AxisValue axisVal = new AxisValue(monthIndex++);
                // Keys are 1-based months while getShortMonths is 0-based, hence the minus one.
                axisVal.setLabel(months[entry.getKey() - 1]);
                axisValues.add(axisVal);
            }
            Line line = new Line(points);
            line.setColor(Color.parseColor(practisedWords == profilePractisedWords || isOwnProfile ? "#aa0000ff" : "#aaff0000"));
            lines.add(line);
        }
        LineChartData linesData = new LineChartData(lines);
        Axis axisX = new Axis(axisValues);
        axisX.setHasTiltedLabels(true);
        // Month labels are limited to two characters so twelve tilted labels fit on the axis.
        axisX.setMaxLabelChars(2);
        axisX.setName(getString(R.string.last_practised));
        linesData.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        axisY.setName(getString(R.string.words_practised));
        linesData.setAxisYLeft(axisY);
        wordsPractisedChart.setLineChartData(linesData);
    }



    /**
     * Only ranks 1, 2 and 3 are counted and any other rank is ignored. Each "x N" text is
     * rewritten on every match, so it ends with the final count.
     */
    public final void setupMedals(List<PastRank> ranks) {
        if(ranks == null || ranks.size() == 0) {
            return;
        }
        int numGold = 0;
        int numSilver = 0;
        int numBronze = 0;
        for(PastRank rank : ranks) {
            switch(rank.getRank()) {
                case 1:
                    numGold++;
                    goldTxt.setVisibility(View.VISIBLE);
                    goldImg.setVisibility(View.VISIBLE);
                    goldTxt.setText("x " + numGold);
                    break;
                case 2:
                    numSilver++;
                    silverImg.setVisibility(View.VISIBLE);
                    silverTxt.setVisibility(View.VISIBLE);
                    silverTxt.setText("x " + numSilver);
                    break;
                case 3:
                    numBronze++;
                    bronzeImg.setVisibility(View.VISIBLE);
                    bronzeTxt.setVisibility(View.VISIBLE);
                    bronzeTxt.setText("x " + numBronze);
                    break;
            }
        }
        // The medal row stays hidden unless at least one rank of 1 to 3 occurs; populateProfile
        // hid every medal view before this call.
        if(numGold == 0 && numSilver == 0 && numBronze == 0) {
           return;
        }
        userMedals.setVisibility(View.VISIBLE);
    }



    public final void setSubscriptionState(boolean isSubbed) {
        // A gold border and a visible shield mark a subscribed profile; getContext must be
        // non-null, which populateProfile checks before calling.
        youImg.setBorderColor(ContextCompat.getColor(getContext(), isSubbed ? R.color.gold : R.color.white));
        shieldImg.setVisibility(isSubbed ? View.VISIBLE : View.GONE);
        // The shield opens PremiumAdActivity only when a current user exists and is not
        // subscribed; in every other case no click listener is set.
        if (!(currentUser == null || currentUser.isSubscribed())) {
            shieldImg.setOnClickListener(view -> startActivity(new Intent(getActivity(), PremiumAdActivity.class)));
        }
    }
}
