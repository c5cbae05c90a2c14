/*
 * Static helpers that read and write the app's Firestore, Cloud Storage and Cloud Functions data:
 * the signed-in user's document, leaderboards, daily game logs, memes and their comments, chat
 * messages, learning resources and past opponents' profiles. The static fields firestore, auth,
 * currentUser and userDoc are shared state filled by initFirebase, and most methods call
 * ensureInitialized first, which refills them when any is null. Leaderboard writes go through
 * updateLeaderboards, which stores a short ranking under the user id in the weekly and all-time
 * documents. loadLeaderboard reads one of those documents back, ranks it and resolves
 * profile-picture URLs before calling its callback.
 */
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

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.functions.FirebaseFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDataStore {

    /**
     * Appended to a user id to name that user's thumbnail in Storage; ids shorter than five
     * characters use the ".jpg" form below instead.
     */
    public static String                          thumbSuffix             = "_150x150";
    public static String                          thumbSuffixJpg          = "_150x150.jpg";
    /**
     * Paired by index with leaderboardAllTimeIds: index 0 picks the wins boards and index 1 the
     * speed-test boards, and that index is the translationIndex passed to updateLeaderboards.
     */
    public static String[]                        leaderboardWeeklyIds    = {"weekly", "speed-test-weekly"};
    public static String[]                        leaderboardAllTimeIds   = {"all-time", "speed-test-all-time"};

    /**
     * Shared Firebase handles; initFirebase sets them, and userDoc points at users/<uid> only
     * while someone is signed in.
     */
    public static String                          userId;
    public static FirebaseFirestore               firestore;
    public static FirebaseAuth                    auth;
    public static FirebaseUser                    currentUser;
    public static DocumentReference               userDoc;

    /**
     * Appends one GameLog to a document per day, named by the device's local date, under a field
     * keyed by the current time in milliseconds.
     */
    public static void logWin(GameLog log) {
        initFirebase();
        DocumentReference docRef = firestore.collection("game-logs").document(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        // update only works on an existing document, so the first win of a day fails here with
        // NOT_FOUND and the branch below creates the document instead.
        docRef.update(System.currentTimeMillis() + "", log)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        if (task.getException() != null && ((FirebaseFirestoreException) task.getException()).getCode().equals(FirebaseFirestoreException.Code.NOT_FOUND)) {
                            docRef.set(new HashMap<String, GameLog>() {{
                                // The key is recomputed here, so it can differ by a few
                                // milliseconds from the key of the failed update.
                                put(System.currentTimeMillis() + "", log);
                            }});
                        } else {
                            // Any failure other than a missing document is logged to Crashlytics
                            // with the winner's id, and the win is not written.
                            Log.d("AppDebug", "logWin: didnt work: " + task.getException());
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("failed to log win for: " + log.getuId());
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(task.getException());
                        }
                    }
                });
    }

    /**
     * Writes the signed-in user's speed-test stats (index 1) to both the weekly and the all-time
     * board.
     */
    public static void updateTestLeaderboards(BasicUser user){
        ensureInitialized();
        updateLeaderboards(user, currentUser.getUid(), 1, false);
    }

    /**
     * Reads one leaderboard document, picked by isAllTime and index, whose fields map user ids to
     * maps of username, wins and the premium flag "p". The callback gets null when the read fails
     * or no entry is valid; otherwise it gets a sorted, ranked list once every picture-URL lookup
     * has finished.
     */
    public static void loadLeaderboard(String language, Context context, int index, String currentUId, boolean isAllTime, boolean showCache, RankingsCallback callback) {
        ensureInitialized();
        // userPos stays -1 and usersRank stays null when currentUId is not on the board.
        RankingsWithUserRank result  = new RankingsWithUserRank(new ArrayList<>(), null, -1);
        List<UserRanking> leaderboard = new ArrayList<>();
        // With showCache the read comes only from the local cache, and it fails when nothing is
        // cached.
        firestore.collection("leaderboard").document(isAllTime ? leaderboardAllTimeIds[index] : leaderboardWeeklyIds[index]).get(showCache ? com.google.firebase.firestore.Source.CACHE : com.google.firebase.firestore.Source.DEFAULT).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null && task.getResult().getData() != null) {
                for (Map.Entry entry : task.getResult().getData().entrySet()) {

                    // The "placeholder" key and any entry that lacks a username or wins are
                    // skipped.
                    if (!((String) entry.getKey()).equals("placeholder")
                            && ((HashMap) entry.getValue()).get("username") != null
                            && ((HashMap) entry.getValue()).get("wins") != null) {
                        Boolean isPremium =  (Boolean) ((HashMap) entry.getValue()).get("p");
                        // A missing "p" counts as not premium.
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
                    // Sorts by wins, highest first.
                    Collections.sort(leaderboard, (userRanking, t1) -> t1.getWins() - userRanking.getWins());
                    // Dense ranking: equal wins share a rank, and the next different score takes
                    // the next number. For wins 10, 10, 7 the ranks come out as 1, 1, 2.
                    int rank = 1;
                    for (int i = 0; i < leaderboard.size(); i++) {
                        leaderboard.get(i).setRank(rank);
                        if (i + 1 == leaderboard.size() || leaderboard.get(i).getWins() != leaderboard.get(i + 1).getWins()) {
                            rank++;
                        }
                        if (leaderboard.get(i).getId().equals(currentUId)) {
                            // The list handed back holds only indices 0 to 23, so from index 24 on
                            // the user's own entry is carried separately as usersRank; the
                            // position is recorded either way.
                            if (i >= 24)
                                result.setUsersRank(leaderboard.get(i));
                            result.setUserPos(i);
                        }
                    }
                    // GET PROFILE PICS
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    List<Task<Uri>> profilePicDownloadTasks = new ArrayList<>();
                    for (int i = 0; i < leaderboard.size(); i++) {
                        // only want top 25 profile pics
                        if (i >= 25) {
                            break;
                        }
                        // Ids shorter than five characters are looked up under the fakeProfilePics
                        // root with the .jpg thumbnail name; longer ids use profilePics.
                        boolean hasfakePic = (leaderboard.get(i).getId().length() < 5);
                        final String rootRef = hasfakePic ? "fakeProfilePics" : "profilePics";
                        StorageReference picRef = storage.getReference(rootRef + "/leaderboard_profilepics").child(leaderboard.get(i).getId() + (hasfakePic? thumbSuffixJpg : thumbSuffix));
                        final int finalI = i;
                        Log.d("AppDebug", "getLeaderboard: path: "  + picRef.getPath() + " userId: " + leaderboard.get(finalI).getId() +" username: " + leaderboard.get(finalI).getUsername());

                        Task<Uri> downloadPicUrlTask = picRef.getDownloadUrl().addOnCompleteListener(uriTask -> {
                            if (uriTask.isSuccessful() && uriTask.getResult() != null) {
                                // The URL is set on the shared UserRanking object, so it also
                                // shows through the sublist built below.
                                leaderboard.get(finalI).setpicUri(uriTask.getResult().toString());
                            }
                        });
                        if (downloadPicUrlTask != null)
                            profilePicDownloadTasks.add(downloadPicUrlTask);


                    }
                    // subList is a view over leaderboard, so it holds the same objects whose
                    // picture URLs the tasks above fill in.
                    result.setTop25(leaderboard.subList(0, Math.min(leaderboard.size(), 24)));
                    // whenAll completes once every lookup finishes, whether it succeeded or
                    // failed, so a missing picture leaves that entry's URI unset without holding
                    // back the callback.
                    Tasks.whenAll(profilePicDownloadTasks.toArray(new Task[0])).addOnCompleteListener(profilePicTask -> {
                        callback.onRankingsLoaded(result);
                    });
                }

            } else {
                if (task.getException() != null) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(task.getException());
                }
                callback.onRankingsLoaded(null);
            }
        });
    }


    /**
     * Writes the user's speed-test stats (index 1) to the weekly board only.
     */
    public static void updateWeeklyTestLeaderboard(BasicUser user){
        ensureInitialized();
        updateLeaderboards(user, currentUser.getUid(), 1, true);
    }

    /**
     * Adds reportCount to the message's reportedCount atomically on the server; a negative count
     * lowers it.
     */
    public static Task<Void> flagMessage(String messageId, int reportCount) {
        return firestore.collection("chat-room").document("sv").collection("chat").document(messageId).update("reportedCount", FieldValue.increment(reportCount));
    }

    public static void reportMeme(String memeId, int reportCount) {
        ensureInitialized();
        firestore.collection("memes").document(memeId).update("reportedCount", FieldValue.increment(reportCount));
    }

    /**
     * Runs at most once for each stored referrer: the "referredBy" preference is cleared before
     * the callable function is invoked. The payload holds the referrer, the new user's id and
     * name, and the device's ANDROID_ID.
     */
    public static void registerUser(String userId, String userName, Context context) {
        String refererId = PreferenceHelper.getPreferences(context).getString("referredBy", null);
        Log.d("AppDebug", "rewardReferer: newUserId: " + userId + " referrerId: " + refererId + " new usernaem: "+ userName );
        if (refererId != null && userId != null) {
            PreferenceHelper.putPreference("referredBy", null, context);
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            HashMap<String, Object> data = new HashMap<String, Object>() {{
                put("refererId", refererId);
                put("newUserId", userId);
                put("newUserName", userName);
                put("androidId", androidId);
            }};
            FirebaseFunctions.getInstance().getHttpsCallable("rewardReferral").call(data);
        }
    }

    /**
     * Like the other single-field user writes below, this uses update, which changes only the
     * named field and fails when the user document does not exist.
     */
    public static void setReminderTime(Date newTime) {
        Log.d("AppDebug", "setPractiseTime: DOC WRITE");
        ensureInitialized();
        userDoc.update("reminderTime", newTime);
    }

    public static void initialise() {
        initFirebase();
    }

    /**
     * Fetches the Firestore and Auth instances and the signed-in user. When nobody is signed in,
     * userDoc keeps whatever value it had before.
     */
    public static void initFirebase(){
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        if(currentUser != null) {
            userDoc = firestore.collection("users").document(currentUser.getUid());
        }
    }


    /**
     * Given a local user whose wins are already counted, only the wins boards (index 0) are
     * updated. Given null, the stored user document is read, its wins are incremented, and it is
     * cached as the current user, written back in full and pushed to the boards.
     */
    public static void saveWin(User userWithWin){
        ensureInitialized();
        if(userWithWin != null){
            updateLeaderboards(userWithWin, currentUser.getUid(), 0, false);
        }
        else {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("Couldn't use local user object for win increase, had to get the online object.");
            userDoc.get().addOnCompleteListener(task -> {
                if(task.isSuccessful() && task.getResult() != null) {
                    User untpdatedUser = task.getResult().toObject(User.class);
                    if(untpdatedUser != null) {
                        untpdatedUser.increaseWins();
                        User.setCurrentUser(untpdatedUser);
                        userDoc.set(untpdatedUser);
                        updateLeaderboards(untpdatedUser, currentUser.getUid(), 0, false);
                    }
                }
            });
        }
    }

    public static void updateEmail(String newEmail){
        Log.d("AppDebug", "updateEmail: DOC WRITE");
        ensureInitialized();
        userDoc.update("email", newEmail);
    }

    /**
     * Updates a fake opponent's record after a game against it and writes the whole object to
     * fake-users/<userId>. Only a win by the fake user reaches the leaderboards.
     */
    public static void recordFakeGameResult(BasicUser fakeUser, String userId, boolean won){
        if(fakeUser== null) return;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentReference fakeUserDoc = firestore.collection("fake-users").document(userId);
        if(won) {
            // A level-up happens when the roll equals 1, and the range grows with the level, so
            // higher levels level up less often. At level 4 a win rolls between 1 and 4.
            int levelChance = AppUtils.randomInt(1, fakeUser.getLevel()); // level affects chance of level up
            if (levelChance == 1) {
                fakeUser.setLevel(fakeUser.getLevel() + 1);
            }
            fakeUser.increaseWins();
            fakeUserDoc.set(fakeUser);
            updateLeaderboards(fakeUser, userId, 0, false);
        }
        else {
            // After a loss the range is doubled, so a level-4 fake user rolls between 1 and 8.
            int levelChance = AppUtils.randomInt(1, fakeUser.getLevel() * 2); // level affects chance of level up
            if (levelChance == 1) {
                fakeUser.setLevel(fakeUser.getLevel() + 1);
            }
            fakeUser.increaseLosses();
            fakeUserDoc.set(fakeUser);
        }
    }

    public static void saveFavourites(final List<FavList> favouriteLists){
        Log.d("AppDebug", "updateFavourites: DOC WRITE");
        ensureInitialized();
        userDoc.update("favourites",favouriteLists);
    }

    /**
     * The task is handed back with a logging listener attached, so callers can also wait on it;
     * the logged exception is null when the write succeeded.
     */
    public static Task<Void> updateFcmToken(final String token){
        Log.d("AppDebug", "updateFcmToken: DOC WRITE");
        ensureInitialized();
        return userDoc.update("fcmToken", token).addOnCompleteListener(task ->
                Log.d("AppDebug", "updateFcmToken: exception: " + task.getException()));
    }


    public static void setIntroduced(boolean introduced) {
        Log.d("AppDebug", "updateIntroduced: DOC WRITE");
        ensureInitialized();
        userDoc.update("introduced",introduced);
    }

    /**
     * Inside one transaction, writes a UserRankingShort under the field named by userId in the
     * weekly board for translationIndex and, unless onlyWeekly, also in the matching all-time
     * board. These are update calls, so a missing board document makes the whole transaction fail,
     * and the failure is only recorded and logged.
     */
    public static void updateLeaderboards(BasicUser user, String userId, int translationIndex, boolean onlyWeekly){
        // A null user writes nothing, and Crashlytics records it with the id.
        if(user == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("User was null while trying to update leaderboard, id: " + userId));
            return;
        }
        FirebaseFirestore.getInstance().runTransaction(batch -> {
            DocumentReference leaderboardRef = firestore.collection("leaderboard").document(leaderboardWeeklyIds[translationIndex]);
            batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(translationIndex, false), user.isSubscribed()));

            if (!onlyWeekly) {
                leaderboardRef = firestore.collection("leaderboard").document(leaderboardAllTimeIds[translationIndex]);
                batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(translationIndex, true), user.isSubscribed()));
            }
            return null;
        }).addOnSuccessListener(task -> {
        }).addOnFailureListener(exception -> {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            Log.d("AppDebug", "updateLeaderboards: error: " + exception.getMessage());
        });
    }

    /**
     * Rewrites the signed-in user's entry only on the boards where that stat is positive, all in
     * one transaction. A user with speed-test scores but no wins touches only the two speed-test
     * boards, and a user with no positive stat writes nothing.
     */
    public static void refreshLeaderboards(User user){
        String userId = FirebaseAuth.getInstance().getUid();
        FirebaseFirestore.getInstance().runTransaction(batch -> {
            DocumentReference  leaderboardRef ;
            if (user.getWeekTestHighScore() > 0) {
                leaderboardRef = firestore.collection("leaderboard").document(leaderboardWeeklyIds[1]);
                batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(1, false), user.isSubscribed()));
            }
            if (user.getAllTimeTestHighScore() > 0) {
                leaderboardRef = firestore.collection("leaderboard").document(leaderboardAllTimeIds[1]);
                batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(1, true), user.isSubscribed()));
            }
            if (user.getWeekWins().getWins() > 0) {
                leaderboardRef = firestore.collection("leaderboard").document(leaderboardWeeklyIds[0]);
                batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(0, false), user.isSubscribed()));
            }
            if (user.getAllTimeWins() > 0) {
                leaderboardRef = firestore.collection("leaderboard").document(leaderboardAllTimeIds[0]);
                batch.update(leaderboardRef, userId, new UserRankingShort(user.getUsername(), user.getLeaderboardStat(0, true), user.isSubscribed()));
            }

            return null;
        }).addOnSuccessListener(task -> {
        }).addOnFailureListener(exception -> {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            Log.d("AppDebug", "updateLeaderboardsOnNewSubscription: error: " + exception.getMessage());
        });
    }



    /**
     * set replaces the whole document named by the resource's own id, creating it when absent.
     */
    public static Task<Void> saveResource(LearningResource resource) {
        ensureInitialized();
        return firestore.collection("resources").document(resource.getId()).set(resource);
    }

    /**
     * In one update, sets the field named by rankField to 0 and writes the four points and level
     * values from the given user.
     */
    public static void updatePointsAndLevel(User currentUser, String rankField){
        Log.d("AppDebug", "updatePointsAndLastRank: DOC WRITE");
        ensureInitialized();
        userDoc.update(rankField, 0,
                "points", currentUser.getPoints(),
                "level", currentUser.getLevel(),
                "levelProgress", currentUser.getLevelProgress(),
                "progressMax", currentUser.getProgressMax());
    }

    public static void updateReminderPref(final boolean dontRemindNow){
        Log.d("AppDebug", "updateReminderPref: DOC WRITE");
        ensureInitialized();
        userDoc.update("dontRemind", dontRemindNow);
    }


    /**
     * The dotted path "comments.<id>" writes one entry into the comments map without replacing the
     * other comments.
     */
    public static Task<Void> addComment(String memeId, Comment comment) {
        ensureInitialized();
        return firestore.collection("memes").document(memeId).update(
                String.format("comments.%s", comment.getId()),
                comment);
    }

    public static void updateSearchHistory(Map<String, List<SearchHistoryItem>> searchHistory) {
        Log.d("AppDebug", "updateSearchHistory: DOC WRITE");
        ensureInitialized();
        userDoc.update("allSearchHistory", searchHistory);
    }

    /**
     * arrayUnion adds the string only if it is not already in unknown_ids.
     */
    public static void logDatabaseException(String ids) {
        ensureInitialized();
        firestore.collection("info").document("database_exceptions").update("unknown_ids", FieldValue.arrayUnion(ids));
    }

    public static void updateStartingTasks(List<StartingTask> tasks) {
        Log.d("AppDebug", "updateTasks: DOC WRITE");
        ensureInitialized();
        userDoc.update("startingTasks", tasks);
    }

    /**
     * add creates the message under a generated document id in the chat subcollection.
     */
    public static Task<DocumentReference> addMessage(Message chatMessage) {
        ensureInitialized();
        return firestore.collection("chat-room").document("sv").collection("chat").add(chatMessage);
    }

    public static void updateTranslationHistory(Map<String, List<TranslationHistoryItem>> translationHistory) {
        Log.d("AppDebug", "updateSearchHistory: DOC WRITE");
        ensureInitialized();
        userDoc.update("allTranslationHistory", translationHistory);
    }

    /**
     * +1 for a like and -1 for an unlike, applied atomically on the server.
     */
    public static void setMemeLike(String memeId, boolean like) {
        ensureInitialized();
        firestore.collection("memes").document(memeId).update("likes", FieldValue.increment(like ? 1L : -1L));
    }

    public static void saveUser(User user) {
        updateUser(user);
    }

    /**
     * set replaces the whole user document with this object, so fields it does not carry are
     * dropped; a null user is ignored.
     */
    public static void updateUser(User user) {
        if (user == null) return;
        ensureInitialized();
        userDoc.set(user).addOnCompleteListener(task -> {
            Log.d("AppDebug", "updateUser: err: " + task.getException());
        });
    }

    /**
     * Changes only the likes counter inside that comment's entry in the meme's comments map.
     */
    public static void setCommentLike(String memeId, boolean liked, Comment comment) {
        ensureInitialized();
        firestore.collection("memes").document(memeId).update(String.format("comments.%s.likes", comment.getId()), FieldValue.increment(liked ? 1 : -1));
    }

    /**
     * The boards take the name from User.getCurrentUser(), so the cached user must already hold
     * newUsername for the new name to reach them. Both the wins and speed-test boards are
     * rewritten, weekly and all-time.
     */
    public static void updateUsername(String newUsername){
        Log.d("AppDebug", "updateUsername: DOC WRITE username: " + newUsername);
        ensureInitialized();
            userDoc.update("username", newUsername);
            updateLeaderboards(User.getCurrentUser(), currentUser.getUid(), 0, false);
            updateLeaderboards(User.getCurrentUser(), currentUser.getUid(), 1, false);
    }



    /**
     * Re-runs initFirebase whenever any handle is null, so while nobody is signed in every call
     * fetches the instances again.
     */
    public static void ensureInitialized() {
        if(userDoc == null || firestore == null || auth == null || currentUser == null) {
            initFirebase();
        }
    }


    public static Task<Void> deleteResource(String docId){
        ensureInitialized();
        return firestore.collection("resources").document(docId).delete();
    }

    public static void deleteComment(String memeId, Comment comment) {
        ensureInitialized();
        // FieldValue.delete removes that comment's key from the comments map.
        firestore.collection("memes").document(memeId).update(String.format("comments.%s", comment.getId()), FieldValue.delete());
    }

    public static Task<Void> deleteMessage(String messageId) {
        ensureInitialized();
        return firestore.collection("chat-room").document("sv").collection("chat").document(messageId).delete();
    }

    public static Task<QuerySnapshot> getLatestMeme() {
        ensureInitialized();
        // Newest meme tagged "sv" by date, at most one document.
        return firestore.collection("memes").whereArrayContains("langs" ,"sv").orderBy("date", Query.Direction.DESCENDING).limit(1L).get();
    }


    public static Task<QuerySnapshot> getResources() {
        ensureInitialized();
        Query queryRef;
        // Admins get every resource; everyone else gets only visible ones tagged "sv". Both are
        // ordered by start, newest first.
        if (User.getCurrentUser() != null && User.getCurrentUser().isAdmin()) {
            queryRef = firestore.collection("resources");
        } else {
            queryRef = firestore.collection("resources").whereEqualTo("visible", true).whereArrayContains("langs", "sv");
        }
        return queryRef.orderBy("start", Query.Direction.DESCENDING).get();
    }

    /**
     * Returned unexecuted so the caller can read it once or attach a listener; ordered by date
     * ascending and capped at 50 messages.
     */
    public static Query getMessagesQuery() {
        ensureInitialized();
        return firestore.collection("chat-room").document("sv").collection("chat").orderBy("date").limit(50L);
    }

    public static Task<DocumentSnapshot> getMeme(String memeId) {
        ensureInitialized();
        return firestore.collection("memes").document(memeId).get();
    }

    /**
     * Takes the first ten opponent ids in list order, fetches those user documents in one query,
     * and builds a PastOppProfile for each past game whose opponent came back. Profiles follow the
     * query's result order, and the callback gets null when the query fails.
     */
    public static void loadPastOppProfiles(final List<PastOpp> pastMultiplayerGames, HostGameFragment.OppProfilesCallback callback) {
        ensureInitialized();
        List<String> oppIds = new ArrayList<>();
        for (PastOpp pastMultiplayerGame: pastMultiplayerGames) {
                // a whereIn query takes at most ten values: the ten most recent opponents
                if (oppIds.size() == 10) break;
                oppIds.add(pastMultiplayerGame.getOppId());
        }
        firestore.collection("users").whereIn(com.google.firebase.firestore.FieldPath.documentId(), oppIds).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                List<PastOppProfile> oppProfiles = new ArrayList<>();
                List<Task<Uri>> profilePicDownloadTasks = new ArrayList<>();
                for (DocumentSnapshot oppSnapshot : task.getResult().getDocuments()) {
                    // Every game in the full list is matched, so an opponent appearing in two past
                    // games yields two profiles, each with its own picture lookup.
                    for (PastOpp pastGame: pastMultiplayerGames ) {
                        if (pastGame.getOppId().equals(oppSnapshot.getId())) {
                            PastOppProfile pastOppProfile = new PastOppProfile(
                                    pastGame.getOppId(),
                                    pastGame.getUserWins(),
                                    pastGame.getOppWins(),
                                    oppSnapshot.getString("username"),
                                    oppSnapshot.getString("fcmToken"));
                            // Opponents are always looked up under profilePics with the plain
                            // thumbnail suffix.
                            Task<Uri> picTask = FirebaseStorage.getInstance().getReference("profilePics/leaderboard_profilepics").child(pastOppProfile.getOppId() + thumbSuffix).getDownloadUrl().addOnCompleteListener(uriTask -> {
                                if (uriTask.isSuccessful() && uriTask.getResult() != null) {
                                    pastOppProfile.setPicUri(uriTask.getResult().toString());
                                }

                            });
                            if (picTask != null)
                                profilePicDownloadTasks.add(picTask);
                            oppProfiles.add(pastOppProfile);
                        }
                    }
                }
                // Waits for every picture lookup, successful or not; profiles whose lookup failed
                // keep no picture URI.
                Tasks.whenAll(profilePicDownloadTasks.toArray(new Task[0])).addOnCompleteListener(taks -> {
                    callback.onProfilesLoaded(oppProfiles);
                });
            } else {
                Log.d("AppDebug", "getOppProfiles: exception: " + task.getException());
                callback.onProfilesLoaded(null);
            }
        });
    }

    /**
     * Reads the signed-in user's document.
     */
    public static Task<DocumentSnapshot> getUserSnapshot() {
        ensureInitialized();
        return userDoc.get();
    }

    /**
     * Receives null when the board could not be read or held no valid entries.
     */
    public interface RankingsCallback {
        public void onRankingsLoaded(RankingsWithUserRank rankingsWithUserRank);
    }
}
