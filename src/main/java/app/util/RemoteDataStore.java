package app.util;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import co.uk.MiteVel.Models.ChatRoom.Message;
import co.uk.MiteVel.Models.GameLog;
import co.uk.MiteVel.Models.LearningResource;
import co.uk.MiteVel.Models.Meme.Comment;
import co.uk.MiteVel.Models.PastOpp;
import co.uk.MiteVel.Models.PastOppProfile;
import co.uk.MiteVel.Models.SearchHistoryItem;
import co.uk.MiteVel.Models.TranslationHistoryItem;
import co.uk.MiteVel.Models.User.BasicUser;
import co.uk.MiteVel.Models.User.RankingsWithUserRank;
import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Models.User.UserRanking;
import co.uk.MiteVel.Models.User.UserRankingShort;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Profile.StartingTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.multiplayer.game.HostGameFragment;

import e.c.b.c.p.l_2;
import e.c.b.c.p.o_2;
import e.c.f.i0.f_2;
import e.c.f.i0.m_2;
import e.c.f.n.x;
import e.c.f.v.c0;
import e.c.f.v.e0;
import e.c.f.v.i_2;
import e.c.f.v.j_2;
import e.c.f.v.n_2;
import e.c.f.v.q;
import e.c.f.w.g_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDataStore {

    public static String                          thumbSuffix             = "_150x150";
    public static String                          thumbSuffixJpg          = "_150x150.jpg";
    public static String[]                        leaderboardWeeklyIds    = {"weekly", "speed-test-weekly"};
    public static String[]                        leaderboardAllTimeIds   = {"all-time", "speed-test-all-time"};

    public static String                          userId;
    public static FirebaseFirestore               firestore;
    public static FirebaseAuth                    auth;
    public static x                               currentUser;
    public static i_2                             userDoc;

    public static void logWin(GameLog log) {
        initFirebase();
        i_2 docRef = firestore.a("game-logs").H(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        docRef.w(System.currentTimeMillis() + "", log)
                .d(task -> {
                    if (!task.u()) {
                        if (task.p() != null && ((q) task.p()).a().equals(q.a_2.NOT_FOUND)) {
                            docRef.t(new HashMap<String, GameLog>() {{
                                put(System.currentTimeMillis() + "", log);
                            }});
                        } else {
                            Log.d("AppDebug", "logWin: didnt work: " + task.p());
                            e.c.f.p.c_2.b().d("failed to log win for: " + log.getuId());
                            e.c.f.p.c_2.b().e(task.p());
                        }
                    }
                });
    }

    public static void updateTestLeaderboards(BasicUser user){
        ensureInitialized();
        updateLeaderboards(user, currentUser.Q2(), 1, false);
    }

    public static void loadLeaderboard(String language, Context context, int index, String currentUId, boolean isAllTime, boolean showCache, RankingsCallback callback) {
        ensureInitialized();
        RankingsWithUserRank result  = new RankingsWithUserRank(new ArrayList<>(), null, -1);
        List<UserRanking> leaderboard = new ArrayList<>();
        firestore.a("leaderboard").H(isAllTime ? leaderboardAllTimeIds[index] : leaderboardWeeklyIds[index]).j(showCache ? e.c.f.v.i0.CACHE : e.c.f.v.i0.DEFAULT).d(task -> {
            if (task.u() && task.q() != null && task.q().k() != null) {
                for (Map.Entry entry : task.q().k().entrySet()) {

                    if (!((String) entry.getKey()).equals("placeholder")
                            && ((HashMap) entry.getValue()).get("username") != null
                            && ((HashMap) entry.getValue()).get("wins") != null) {
                        Boolean isPremium =  (Boolean) ((HashMap) entry.getValue()).get("p");
                        if (isPremium == null) isPremium = false;
                        leaderboard.add(new UserRanking((String) entry.getKey(),
                                ((HashMap) entry.getValue()).get("username").toString(),
                                0,
                                Integer.valueOf(((HashMap) entry.getValue()).get("wins").toString()),
                                null,
                                isPremium));
                    }
                }
                if (leaderboard.size() == 0) callback.onRankingsLoaded(null);
                else {
                    Collections.sort(leaderboard, (userRanking, t1) -> t1.getWins() - userRanking.getWins());
                    int rank = 1;
                    for (int i = 0; i < leaderboard.size(); i++) {
                        leaderboard.get(i).setRank(rank);
                        if (i + 1 == leaderboard.size() || leaderboard.get(i).getWins() != leaderboard.get(i + 1).getWins()) {
                            rank++;
                        }
                        if (leaderboard.get(i).getId().equals(currentUId)) {
                            if (i >= 24)
                                result.setUsersRank(leaderboard.get(i));
                            result.setUserPos(i);
                        }
                    }
                    // GET PROFILE PICS
                    f_2 storage = f_2.d();
                    List<l_2<Uri>> profilePicDownloadTasks = new ArrayList<>();
                    for (int i = 0; i < leaderboard.size(); i++) {
                        // only want top 25 profile pics
                        if (i >= 25) {
                            break;
                        }
                        boolean hasfakePic = (leaderboard.get(i).getId().length() < 5);
                        final String rootRef = hasfakePic ? "fakeProfilePics" : "profilePics";
                        m_2 picRef = storage.n(rootRef + "/leaderboard_profilepics").e(leaderboard.get(i).getId() + (hasfakePic? thumbSuffixJpg : thumbSuffix));
                        final int finalI = i;
                        Log.d("AppDebug", "getLeaderboard: path: "  + picRef.v() + " userId: " + leaderboard.get(finalI).getId() +" username: " + leaderboard.get(finalI).getUsername());

                        l_2<Uri> downloadPicUrlTask = picRef.o().d(uriTask -> {
                            if (uriTask.u() && uriTask.q() != null) {
                                leaderboard.get(finalI).setpicUri(uriTask.q().toString());
                            }
                        });
                        if (downloadPicUrlTask != null)
                            profilePicDownloadTasks.add(downloadPicUrlTask);


                    }
                    result.setTop25(leaderboard.subList(0, Math.min(leaderboard.size(), 24)));
                    o_2.i(profilePicDownloadTasks.toArray(new l_2[0])).d(profilePicTask -> {
                        callback.onRankingsLoaded(result);
                    });
                }

            } else {
                if (task.p() != null) {
                    e.c.f.p.c_2.b().e(task.p());
                }
                callback.onRankingsLoaded(null);
            }
        });
    }


    public static void updateWeeklyTestLeaderboard(BasicUser user){
        ensureInitialized();
        updateLeaderboards(user, currentUser.Q2(), 1, true);
    }

    public static l_2<Void> reportChatMessage(String messageId, int reportCount) {
        return firestore.a("chat-room").H("sv").f("chat").H(messageId).w("reportedCount", n_2.d(reportCount));
    }

    public static void reportMeme(String memeId, int reportCount) {
        ensureInitialized();
        firestore.a("memes").H(memeId).w("reportedCount", n_2.d(reportCount));
    }

    public static void rewardReferrer(String userId, String userName, Context context) {
        String refererId = PrefUtils.getPrefs(context).getString("referredBy", null);
        Log.d("AppDebug", "rewardReferer: newUserId: " + userId + " referrerId: " + refererId + " new usernaem: "+ userName );
        if (refererId != null && userId != null) {
            PrefUtils.setPref("referredBy", null, context);
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            HashMap<String, Object> data = new HashMap<String, Object>() {{
                put("refererId", refererId);
                put("newUserId", userId);
                put("newUserName", userName);
                put("androidId", androidId);
            }};
            g_2.f().e("rewardReferral").a(data);
        }
    }

    public static void setReminderTime(Date newTime) {
        Log.d("AppDebug", "setPractiseTime: DOC WRITE");
        ensureInitialized();
        userDoc.w("reminderTime", newTime);
    }

    public static void initFirebase(){
        firestore = FirebaseFirestore.f();
        auth = FirebaseAuth.getInstance();
        currentUser = auth.g();
        if(currentUser != null) {
            userDoc = firestore.a("users").H(currentUser.Q2());
        }
    }


    public static void addWin(User userWithWin){
        ensureInitialized();
        if(userWithWin != null){
            updateLeaderboards(userWithWin, currentUser.Q2(), 0, false);
        }
        else {
            e.c.f.p.c_2.b().d("Couldn't use local user object for win increase, had to get the online object.");
            userDoc.i().d(task -> {
                if(task.u() && task.q() != null) {
                    User untpdatedUser = task.q().u(User.class);
                    if(untpdatedUser != null) {
                        untpdatedUser.increaseWins();
                        User.setCurrentUser(untpdatedUser);
                        userDoc.t(untpdatedUser);
                        updateLeaderboards(untpdatedUser, currentUser.Q2(), 0, false);
                    }
                }
            });
        }
    }

    public static void updateEmail(String newEmail){
        Log.d("AppDebug", "updateEmail: DOC WRITE");
        ensureInitialized();
        userDoc.w("email", newEmail);
    }

    public static void updateFakeUser(BasicUser fakeUser, String userId, boolean won){
        if(fakeUser== null) return;
        FirebaseFirestore firestore = FirebaseFirestore.f();
        i_2 fakeUserDoc = firestore.a("fake-users").H(userId);
        if(won) {
            int levelChance = AppUtils.randomInt(1, fakeUser.getLevel()); // level affects chance of level up
            if (levelChance == 1) {
                fakeUser.setLevel(fakeUser.getLevel() + 1);
            }
            fakeUser.increaseWins();
            fakeUserDoc.t(fakeUser);
            updateLeaderboards(fakeUser, userId, 0, false);
        }
        else {
            int levelChance = AppUtils.randomInt(1, fakeUser.getLevel() * 2); // level affects chance of level up
            if (levelChance == 1) {
                fakeUser.setLevel(fakeUser.getLevel() + 1);
            }
            fakeUser.increaseLosses();
            fakeUserDoc.t(fakeUser);
        }
    }

    public static void updateFavourites(final List<FavList> favouriteLists){
        Log.d("AppDebug", "updateFavourites: DOC WRITE");
        ensureInitialized();
        userDoc.w("favourites",favouriteLists);
    }

    public static l_2<Void> updateFcmToken(final String token){
        Log.d("AppDebug", "updateFcmToken: DOC WRITE");
        ensureInitialized();
        return userDoc.w("fcmToken", token).d(task ->
                Log.d("AppDebug", "updateFcmToken: exception: " + task.p()));
    }


    public static void updateIntroduced(boolean introduced) {
        Log.d("AppDebug", "updateIntroduced: DOC WRITE");
        ensureInitialized();
        userDoc.w("introduced",introduced);
    }

    public static void updateLeaderboards(BasicUser user, String userId, int translationIndex, boolean onlyWeekly){
        if(user == null) {
            e.c.f.p.c_2.b().e(new Exception("User was null while trying to update leaderboard, id: " + userId));
            return;
        }
        FirebaseFirestore.f().l(batch -> {
            i_2 leaderboardRef = firestore.a("leaderboard").H(leaderboardWeeklyIds[translationIndex]);
            batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(translationIndex, false), user.isSubscribed()));

            if (!onlyWeekly) {
                leaderboardRef = firestore.a("leaderboard").H(leaderboardAllTimeIds[translationIndex]);
                batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(translationIndex, true), user.isSubscribed()));
            }
            return null;
        }).j(task -> {
        }).g(exception -> {
            e.c.f.p.c_2.b().e(exception);
            Log.d("AppDebug", "updateLeaderboards: error: " + exception.getMessage());
        });
    }

    public static void refreshLeaderboards(User user){
        String userId = FirebaseAuth.getInstance().a();
        FirebaseFirestore.f().l(batch -> {
            i_2  leaderboardRef ;
            if (user.getWeekTestHighScore() > 0) {
                leaderboardRef = firestore.a("leaderboard").H(leaderboardWeeklyIds[1]);
                batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(1, false), user.isSubscribed()));
            }
            if (user.getAllTimeTestHighScore() > 0) {
                leaderboardRef = firestore.a("leaderboard").H(leaderboardAllTimeIds[1]);
                batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(1, true), user.isSubscribed()));
            }
            if (user.getWeekWins().getWins() > 0) {
                leaderboardRef = firestore.a("leaderboard").H(leaderboardWeeklyIds[0]);
                batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(0, false), user.isSubscribed()));
            }
            if (user.getAllTimeWins() > 0) {
                leaderboardRef = firestore.a("leaderboard").H(leaderboardAllTimeIds[0]);
                batch.g(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(0, true), user.isSubscribed()));
            }

            return null;
        }).j(task -> {
        }).g(exception -> {
            e.c.f.p.c_2.b().e(exception);
            Log.d("AppDebug", "updateLeaderboardsOnNewSubscription: error: " + exception.getMessage());
        });
    }



    public static l_2<Void> saveResource(LearningResource resource) {
        ensureInitialized();
        return firestore.a("resources").H(resource.getId()).t(resource);
    }

    public static void updatePointsAndLevel(User currentUser, String startingTasksJson){
        Log.d("AppDebug", "updatePointsAndLastRank: DOC WRITE");
        ensureInitialized();
        userDoc.w(startingTasksJson, 0,
                "points", currentUser.getPoints(),
                "level", currentUser.getLevel(),
                "levelProgress", currentUser.getLevelProgress(),
                "progressMax", currentUser.getProgressMax());
    }

    public static void updateReminderPref(final boolean dontRemindNow){
        Log.d("AppDebug", "updateReminderPref: DOC WRITE");
        ensureInitialized();
        userDoc.w("dontRemind", dontRemindNow);
    }


    public static l_2<Void> addComment(String memeId, Comment comment) {
        ensureInitialized();
        return firestore.a("memes").H(memeId).w(
                String.format("comments.%s", comment.getId()),
                comment);
    }

    public static void updateSearchHistory(Map<String, List<SearchHistoryItem>> searchHistory) {
        Log.d("AppDebug", "updateSearchHistory: DOC WRITE");
        ensureInitialized();
        userDoc.w("allSearchHistory", searchHistory);
    }

    public static void logDatabaseException(String ids) {
        ensureInitialized();
        firestore.a("info").H("database_exceptions").w("unknown_ids", n_2.a(ids));
    }

    public static void updateStartingTasks(List<StartingTask> tasks) {
        Log.d("AppDebug", "updateTasks: DOC WRITE");
        ensureInitialized();
        userDoc.w("startingTasks", tasks);
    }

    public static l_2<i_2> sendChatMessage(Message chatMessage) {
        ensureInitialized();
        return firestore.a("chat-room").H("sv").f("chat").F(chatMessage);
    }

    public static void updateTranslationHistory(Map<String, List<TranslationHistoryItem>> translationHistory) {
        Log.d("AppDebug", "updateSearchHistory: DOC WRITE");
        ensureInitialized();
        userDoc.w("allTranslationHistory", translationHistory);
    }

    public static void setMemeLike(String memeId, boolean like) {
        ensureInitialized();
        firestore.a("memes").H(memeId).w("likes", n_2.d(like ? 1L : -1L));
    }

    public static void updateUser(User user) {
        if (user == null) return;
        ensureInitialized();
        userDoc.t(user).d(task -> {
            Log.d("AppDebug", "updateUser: err: " + task.p());
        });
    }

    public static void setCommentLike(String memeId, boolean liked, Comment comment) {
        ensureInitialized();
        firestore.a("memes").H(memeId).w(String.format("comments.%s.likes", comment.getId()), n_2.d(liked ? 1 : -1));
    }

    public static void updateUsername(String newUsername){
        Log.d("AppDebug", "updateUsername: DOC WRITE username: " + newUsername);
        ensureInitialized();
            userDoc.w("username", newUsername);
            updateLeaderboards(User.getCurrentUser(), currentUser.Q2(), 0, false);
            updateLeaderboards(User.getCurrentUser(), currentUser.Q2(), 1, false);
    }



    public static void ensureInitialized() {
        if(userDoc == null || firestore == null || auth == null || currentUser == null) {
            initFirebase();
        }
    }


    public static l_2<Void> deleteResource(String docId){
        ensureInitialized();
        return firestore.a("resources").H(docId).g();
    }

    public static void deleteComment(String memeId, Comment comment) {
        ensureInitialized();
        firestore.a("memes").H(memeId).w(String.format("comments.%s", comment.getId()), n_2.b());
    }

    public static l_2<Void> deleteChatMessage(String messageId) {
        ensureInitialized();
        return firestore.a("chat-room").H("sv").f("chat").H(messageId).g();
    }

    public static l_2<e0> getLatestMeme() {
        ensureInitialized();
        return firestore.a("memes").A("langs" ,"sv").s("date", c0.b_2.DESCENDING).o(1L).g();
    }


    public static l_2<e0> getResources() {
        ensureInitialized();
        c0 queryRef;
        if (User.getCurrentUser() != null && User.getCurrentUser().isAdmin()) {
            queryRef = firestore.a("resources");
        } else {
            queryRef = firestore.a("resources").B("visible", true).A("langs", "sv");
        }
        return queryRef.s("start", c0.b_2.DESCENDING).g();
    }

    public static c0 getChatQuery() {
        ensureInitialized();
        return firestore.a("chat-room").H("sv").f("chat").r("date").o(50L);
    }

    public static l_2<j_2> getMeme(String memeId) {
        ensureInitialized();
        return firestore.a("memes").H(memeId).i();
    }

    public static void loadPastOppProfiles(final List<PastOpp> pastMultiplayerGames, HostGameFragment.OppProfilesCallback callback) {
        ensureInitialized();
        List<String> oppIds = new ArrayList<>();
        for (PastOpp pastMultiplayerGame: pastMultiplayerGames) {
                oppIds.add(pastMultiplayerGame.getOppId());
        }
        firestore.a("users").D(e.c.f.v.m_2.a(), oppIds).g().d(task -> {
            if (task.u()) {
                List<PastOppProfile> oppProfiles = new ArrayList<>();
                List<l_2<Uri>> profilePicDownloadTasks = new ArrayList<>();
                for (j_2 oppSnapshot : task.q().k()) {
                    for (PastOpp pastGame: pastMultiplayerGames ) {
                        if (pastGame.getOppId().equals(oppSnapshot.n())) {
                            PastOppProfile pastOppProfile = new PastOppProfile(
                                    pastGame.getOppId(),
                                    pastGame.getUserWins(),
                                    pastGame.getOppWins(),
                                    oppSnapshot.s("username"),
                                    oppSnapshot.s("fcmToken"));
                            l_2<Uri> picTask = f_2.d().n("profilePics/leaderboard_profilepics").e(pastOppProfile.getOppId() + thumbSuffix).o().d(uriTask -> {
                                if (uriTask.u() && uriTask.q() != null) {
                                    pastOppProfile.setPicUri(uriTask.q().toString());
                                }

                            });
                            if (picTask != null)
                                profilePicDownloadTasks.add(picTask);
                            oppProfiles.add(pastOppProfile);
                        }
                    }
                }
                o_2.i(profilePicDownloadTasks.toArray(new l_2[0])).d(taks -> {
                    callback.onProfilesLoaded(oppProfiles);
                });
            } else {
                Log.d("AppDebug", "getOppProfiles: exception: " + task.p());
                callback.onProfilesLoaded(null);
            }
        });
    }

    public static l_2<j_2> getUserSnapshot() {
        ensureInitialized();
        return userDoc.i();
    }

    public interface RankingsCallback {
        public void onRankingsLoaded(RankingsWithUserRank rankingsWithUserRank);
    }
}
