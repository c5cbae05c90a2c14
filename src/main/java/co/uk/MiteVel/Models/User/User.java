/*
 * Models a learner's account and progress, and holds one process-wide current copy in a static
 * field. When Firestore builds it through the empty constructor, any field missing from the stored
 * document stays 0, false or null. The lazy getters and the null checks in the mutators turn those
 * nulls into empty collections before use. Points pass through increasePoints, which adds to the
 * lifetime total and rolls level progress into new levels. Static helpers copy practised words and
 * phrases, in both the old and the per-language formats, into the local dictionary through
 * WordViewModel.
 */
package co.uk.MiteVel.Models.User;

import android.content.Context;

import androidx.annotation.Keep;

import app.data.repository.WordViewModel;
import app.util.AppUtils;
import app.util.RemoteDataStore;

import co.uk.MiteVel.Models.Meme.ReportedMeme;
import co.uk.MiteVel.Models.PastOpp;
import co.uk.MiteVel.Models.Phrase.PractisedPhrase;
import co.uk.MiteVel.Models.TranslationHistoryItem;
import co.uk.MiteVel.Models.Word.FavList;
import co.uk.MiteVel.Models.Word.PractisedWord;
import co.uk.MiteVel.Models.Word.ShortPractisedWord;
import co.uk.MiteVel.Profile.StartingTask;

import com.google.firebase.firestore.Exclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user, stored in Firestore as users/{uid}. The signed-in user's object is kept in
 * memory as the current user; screens change it and save it with RemoteDataStore.
 */
@Keep
public class User extends BasicUser {

    // key of the learnt language in the per-language maps
    public static final String LANGUAGE = "sv";
    // the XP needed for a level grows by this much with each level
    public static final int LEVEL_STEP = 100;
    // perks shown to a subscriber by In-App Messaging (see MainActivity.handleMessageAction)
    public static final String[] PREMIUM_PERKS = {"travel_pack", "custom", "practise"};

    /**
     * Shared by the whole process and swapped as a whole by setCurrentUser and reloadUser; it is
     * null until a user is set, so callers of getCurrentUser must allow for that.
     */
    public static User currentUser;

    public String email;
    public String fcmToken;
    public int points;
    /**
     * XP gained inside the current level; after increasePoints it is at least 0 and, when
     * progressMax is positive, below progressMax.
     */
    public int levelProgress;
    /**
     * XP needed to finish the current level: LEVEL_STEP at level 1, growing by LEVEL_STEP at each
     * level-up, so level n needs 100 × n.
     */
    public int progressMax;
    public long timeLearning;
    public List<FavList> favourites;
    /**
     * Keyed by language code; this class only reads and writes the LANGUAGE entry.
     */
    public Map<String, List<ShortPractisedWord>> allPractisedWords;
    public Map<String, List<PractisedPhrase>> allPractisedPhrases;
    // practised words and phrases saved in the older format, moved to the maps above
    public List<PractisedWord> practisedBefore;
    public List<PractisedPhrase> practisedBeforePhrases;
    public LastPractiseInfo lastPractiseInfo;
    public List<StartingTask> startingTasks;
    public boolean hasReviewed;
    public boolean introduced;
    public boolean websiteSignup;
    public Date reminderTime;
    public boolean dontRemind;
    public List<PastOpp> pastOpps;
    public Map<String, List<TranslationHistoryItem>> allTranslationHistory;
    /**
     * Tag mapped to a passion value; addTag replaces the value of a tag that is already present.
     */
    public Map<String, Integer> tags;
    public boolean admin;
    /**
     * Date of the oldest meme reached so far; scrolledToMeme only ever moves it earlier.
     */
    public Date memeScrolledTo;
    public List<String> likedMemes;
    /**
     * Liked comments grouped by meme id, with each comment identified by its date.
     */
    public Map<String, List<Date>> likedComments;
    public List<ReportedMeme> reports;
    public boolean usedFreeTrial;
    public Date trialStarted;
    public boolean freeTrailNotAllowed;
    public String subscriptionPurchaseToken;
    public Date premiumReferralExpiry;
    /**
     * Index into PREMIUM_PERKS of the next perk to show; showPremiumPerk moves it forward.
     */
    public int premiumPerksShown;

    /**
     * Left empty so that Firestore's toObject can build a user and then set the stored fields.
     */
    public User() {
    }

    /**
     * A new account: level 1 with the starting tasks.
     */
    public User(String username, String email, Context context) {
        this.username = username;
        this.email = email;
        // Only the level, progress size, starting tasks and practise info are set here; the
        // collections stay null until a lazy getter or a mutator creates them.
        this.level = 1;
        this.progressMax = LEVEL_STEP;
        this.startingTasks = StartingTask.getInitialTasks(context);
        this.lastPractiseInfo = new LastPractiseInfo();
    }

    /**
     * A user that is not stored, e.g. a guest player.
     */
    public User(String username, int level) {
        this.username = username;
        this.level = level;
        // progressMax comes from the level, so a guest at level 5 gets 500, the size a stored user
        // reaches at that level; a level of 0 or below counts as 1, which gives 100.
        this.progressMax = LEVEL_STEP * Math.max(level, 1);
        this.lastPractiseInfo = new LastPractiseInfo();
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Loads the signed-in user's document again and makes it the current user.
     */
    public static void reloadUser() {
        // Without a signed-in account there is no document to load, so the current user is left
        // unchanged.
        if (!AppUtils.isSignedIn()) {
            return;
        }
        // The fetch is asynchronous: the current user is replaced later, only on success and only
        // when the snapshot maps to a user. No failure listener is attached, so a failed load
        // leaves the old object in place, and changes that were never saved on the old object are
        // not carried over.
        RemoteDataStore.getUserSnapshot().addOnSuccessListener(snapshot -> {
            User user = snapshot.toObject(User.class);
            if (user != null) {
                setCurrentUser(user);
            }
        });
    }

    /**
     * Writes the user's practised words (dates and confidence) into the local dictionary.
     */
    public static void updatePractisedWords(User user, WordViewModel viewModel) {
        if (user == null || viewModel == null) {
            return;
        }
        // Both storage formats feed one list. Old PractisedWord entries are first turned into
        // ShortPractisedWord, then the per-language entries are appended, so a word present in
        // both lists is passed twice.
        List<ShortPractisedWord> words = new ArrayList<>();
        if (user.practisedBefore != null) {
            for (PractisedWord word : user.practisedBefore) {
                words.add(new ShortPractisedWord(word.getWordId(), word.getDate(), word.getUserConfidence()));
            }
        }
        // getAllPractisedWords creates the map when it is absent, so only the language entry can
        // be null here.
        if (user.getAllPractisedWords().get(LANGUAGE) != null) {
            words.addAll(user.getAllPractisedWords().get(LANGUAGE));
        }
        // Nothing is written when the user has no practised words in either format.
        if (words.size() > 0) {
            viewModel.savePractisedWords(words);
        }
    }

    /**
     * Writes the user's practised phrases (dates and confidence) into the local dictionary.
     */
    public static void updatePractisedPhrases(User user, WordViewModel viewModel) {
        if (user == null || viewModel == null) {
            return;
        }
        // Old-format phrases come first and the per-language ones follow; both already use
        // PractisedPhrase, so no conversion is needed and duplicates are not merged.
        List<PractisedPhrase> phrases = new ArrayList<>();
        if (user.practisedBeforePhrases != null) {
            phrases.addAll(user.practisedBeforePhrases);
        }
        if (user.getAllPractisedPhrases().get(LANGUAGE) != null) {
            phrases.addAll(user.getAllPractisedPhrases().get(LANGUAGE));
        }
        if (phrases.size() > 0) {
            viewModel.savePractisedPhrases(phrases);
        }
    }

    /**
     * Marks the words the user practised today as tested today in the local dictionary,
     * so that today's speed test has them.
     */
    public static void updatePractisedTodayWords(User user, WordViewModel viewModel) {
        if (user == null || viewModel == null) {
            return;
        }
        // Today is formatted as day/month/year text in the device's default time zone and compared
        // as a string, so a stored date matches only when it is written in exactly this pattern.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        List<String> ids = new ArrayList<>();
        if (user.practisedBefore != null) {
            for (PractisedWord word : user.practisedBefore) {
                // The constant comes first in equals, so a word with no stored date simply fails
                // to match.
                if (today.equals(word.getDate())) {
                    ids.add(word.getWordId());
                }
            }
        }
        if (user.getAllPractisedWords().get(LANGUAGE) != null) {
            for (ShortPractisedWord word : user.getAllPractisedWords().get(LANGUAGE)) {
                if (today.equals(word.getD())) {
                    ids.add(word.getI());
                }
            }
        }
        // When nothing was practised today, the view model is not called at all.
        if (ids.size() > 0) {
            viewModel.addWordIds(ids);
        }
    }

    /**
     * Adds the award to the lifetime total and to levelProgress, then spends that progress on
     * level-ups. Example: level 1, levelProgress 0, progressMax 100, earned 250 gives 250 ≥ 100,
     * so progress becomes 150, the level becomes 2 and the maximum becomes 200; 150 < 200 ends the
     * loop at 150 of 200.
     */
    public void increasePoints(int earned) {
        points += earned;
        levelProgress += earned;
        // A document without progressMax loads it as 0, and then even an award of 0 would pass 0 ≥
        // 0 and grant a level. Recomputing it as 100 × level restores the size the loop would have
        // reached.
        if (progressMax <= 0) {
            progressMax = LEVEL_STEP * Math.max(level, 1);
        }
        // A loop rather than a single check, so that one large award can cross several levels.
        while (levelProgress >= progressMax) {
            levelProgress -= progressMax;
            level++;
            progressMax += LEVEL_STEP;
        }
        // A negative award can push progress below zero; progress is clamped here, while points
        // keeps the full deduction and no level is taken away.
        if (levelProgress < 0) {
            levelProgress = 0;
        }
    }

    public void endOfTest(int pointsEarned) {
        increasePoints(pointsEarned);
    }

    /**
     * timeTaken is added as passed, so its unit is the one callers use.
     */
    public void endOfPractise(long timeTaken, int pointsEarned) {
        timeLearning += timeTaken;
        increasePoints(pointsEarned);
    }

    /**
     * Marks only the first not-yet-done task with this id and saves the whole task list straight
     * away; an unknown id or a task that is already done writes nothing.
     */
    public void doneTask(int taskId) {
        if (startingTasks == null) {
            return;
        }
        for (StartingTask task : startingTasks) {
            if (task.getId() == taskId && !task.isTaskDone()) {
                task.setTaskDone(true);
                RemoteDataStore.updateStartingTasks(startingTasks);
                return;
            }
        }
    }

    @Exclude
    public boolean isHasTestedToday() {
        SpeedTestResult latest = getLatestTestResult();
        return latest != null && new SimpleDateFormat("dd/MM/yyyy").format(new Date()).equals(latest.getDate());
    }

    /**
     * A list counts only when it holds at least one phrase id; lists that hold only words are
     * ignored.
     */
    public boolean hasPhrasesInAFavList() {
        if (favourites == null) {
            return false;
        }
        for (FavList list : favourites) {
            if (list.getPhraseIds().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the time of the next practise reminder.
     *
     * @return whether the user wants reminders, i.e. whether the new time is worth saving
     */
    public boolean setReminderTime(Date reminderTime) {
        // The time is stored even when dontRemind is set; only the return value tells the caller
        // whether saving it is worthwhile.
        this.reminderTime = reminderTime;
        return !dontRemind;
    }

    /**
     * Keeps one entry per opponent id. An existing entry is taken out and reused so its earlier
     * results carry on, while a new entry is built from the id and two zeros; after submitResult
     * the entry is placed at index 0.
     */
    public void addPastOpp(String oppId, int result) {
        if (pastOpps == null) {
            pastOpps = new ArrayList<>();
        }
        PastOpp pastOpp = null;
        for (PastOpp opp : pastOpps) {
            if (opp.getOppId().equals(oppId)) {
                pastOpp = opp;
                break;
            }
        }
        if (pastOpp == null) {
            pastOpp = new PastOpp(oppId, 0, 0);
        } else {
            // Removing the entry before it is inserted at index 0 stops the same opponent from
            // being listed twice.
            pastOpps.remove(pastOpp);
        }
        pastOpp.submitResult(result);
        // most recent opponent first
        pastOpps.add(0, pastOpp);
    }

    @Exclude
    public List<TranslationHistoryItem> getTranslationHistoryItems() {
        // getAllTranslationHistory has just created the map if it was missing, so the put below
        // never meets a null field.
        List<TranslationHistoryItem> items = getAllTranslationHistory().get(LANGUAGE);
        if (items == null) {
            items = new ArrayList<>();
            // The new empty list is stored in the map, so items later added to the returned list
            // stay with the user.
            allTranslationHistory.put(LANGUAGE, items);
        }
        return items;
    }

    public void addToTranslationHistory(TranslationHistoryItem item) {
        // newest first
        getTranslationHistoryItems().add(0, item);
    }

    public void addTag(String tag, int passion) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put(tag, passion);
    }

    /**
     * Keeps the oldest meme date seen: a null date or one later than the stored date is ignored.
     * Example: stored Tuesday, scrolled to Monday, so Monday is kept; a later Wednesday leaves it
     * at Monday.
     */
    public void scrolledToMeme(Date memeDate) {
        if (memeDate != null && (memeScrolledTo == null || memeDate.before(memeScrolledTo))) {
            memeScrolledTo = memeDate;
        }
    }

    public boolean hasLikedThisMeme(String memeId) {
        return likedMemes != null && likedMemes.contains(memeId);
    }

    public void addLikedMeme(String memeId) {
        if (likedMemes == null) {
            likedMemes = new ArrayList<>();
        }
        // No duplicates: an id that is already liked is not added again.
        if (!likedMemes.contains(memeId)) {
            likedMemes.add(memeId);
        }
    }

    public void removeLikedMeme(String memeId) {
        if (likedMemes != null) {
            likedMemes.remove(memeId);
        }
    }

    /**
     * Date equality is to the millisecond, so the same comment date is stored only once for a
     * meme.
     */
    public void addLikedComment(String memeId, Date commentDate) {
        if (likedComments == null) {
            likedComments = new HashMap<>();
        }
        List<Date> dates = likedComments.get(memeId);
        if (dates == null) {
            dates = new ArrayList<>();
            likedComments.put(memeId, dates);
        }
        if (!dates.contains(commentDate)) {
            dates.add(commentDate);
        }
    }

    public void removeLikedComment(String memeId, Date commentDate) {
        if (likedComments == null || likedComments.get(memeId) == null) {
            return;
        }
        likedComments.get(memeId).remove(commentDate);
        // An emptied list is removed, so the map never keeps a meme with no liked comments.
        if (likedComments.get(memeId).isEmpty()) {
            likedComments.remove(memeId);
        }
    }

    /**
     * Reports are appended without a duplicate check; reportedThisMeme needs only one match.
     */
    public void addReport(ReportedMeme report) {
        if (reports == null) {
            reports = new ArrayList<>();
        }
        reports.add(report);
    }

    public boolean reportedThisMeme(String memeId) {
        if (reports == null) {
            return false;
        }
        for (ReportedMeme report : reports) {
            if (report.getMemeId().equals(memeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the In-App Messaging event that shows a subscriber the next premium perk,
     * or null when there is none to show
     */
    public String showPremiumPerk() {
        // Returns null for non-subscribers and once every perk has been shown. Example: with
        // premiumPerksShown at 0 it returns premium_perk_travel_pack and the counter becomes 1;
        // after three calls the counter is 3 and null follows.
        if (!isSubscribed() || premiumPerksShown >= PREMIUM_PERKS.length) {
            return null;
        }
        // The post-increment changes this in-memory user, so the counter moves on with each call
        // whether or not the caller goes on to show the perk.
        return "premium_perk_" + PREMIUM_PERKS[premiumPerksShown++];
    }

    public Map<String, List<PractisedPhrase>> getAllPractisedPhrases() {
        // Created on first read, so callers never see a null map.
        if (allPractisedPhrases == null) {
            allPractisedPhrases = new HashMap<>();
        }
        return allPractisedPhrases;
    }

    public Map<String, List<ShortPractisedWord>> getAllPractisedWords() {
        if (allPractisedWords == null) {
            allPractisedWords = new HashMap<>();
        }
        return allPractisedWords;
    }

    public Map<String, List<TranslationHistoryItem>> getAllTranslationHistory() {
        if (allTranslationHistory == null) {
            allTranslationHistory = new HashMap<>();
        }
        return allTranslationHistory;
    }

    public String getEmail() {
        return email;
    }

    public List<FavList> getFavourites() {
        return favourites;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public LastPractiseInfo getLastPractiseInfo() {
        // Created on first read, like the maps above, so callers always get an object they can
        // change.
        if (lastPractiseInfo == null) {
            lastPractiseInfo = new LastPractiseInfo();
        }
        return lastPractiseInfo;
    }

    public Map<String, List<Date>> getLikedComments() {
        return likedComments;
    }

    public List<String> getLikedMemes() {
        return likedMemes;
    }

    public int getLevelProgress() {
        return levelProgress;
    }

    /**
     * The stored field stays null; the current time is built fresh on each call and is not written
     * back.
     */
    public Date getMemeScrolledTo() {
        // nothing scrolled yet: start from the newest meme
        return memeScrolledTo == null ? new Date() : memeScrolledTo;
    }

    public List<PastOpp> getPastOpps() {
        return pastOpps;
    }

    public int getPoints() {
        return points;
    }

    public Date getPremiumReferralExpiry() {
        return premiumReferralExpiry;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public Date getReminderTime() {
        return reminderTime;
    }

    public List<StartingTask> getStartingTasks() {
        return startingTasks;
    }

    public Map<String, Integer> getTags() {
        return tags;
    }

    public long getTimeLearning() {
        return timeLearning;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isFreeTrailNotAllowed() {
        return freeTrailNotAllowed;
    }

    public boolean isHasReviewed() {
        return hasReviewed;
    }

    public boolean isIntroduced() {
        return introduced;
    }

    public boolean isUsedFreeTrial() {
        return usedFreeTrial;
    }

    public boolean isWebsiteSignup() {
        return websiteSignup;
    }

    public void setDontRemind(boolean dontRemind) {
        this.dontRemind = dontRemind;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavourites(List<FavList> favourites) {
        this.favourites = favourites;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setFreeTrailNotAllowed(boolean freeTrailNotAllowed) {
        this.freeTrailNotAllowed = freeTrailNotAllowed;
    }

    public void setIntroduced(boolean introduced) {
        this.introduced = introduced;
    }

    public void setPractisedBefore(List<PractisedWord> practisedBefore) {
        this.practisedBefore = practisedBefore;
    }

    public void setPractisedBeforePhrases(List<PractisedPhrase> practisedBeforePhrases) {
        this.practisedBeforePhrases = practisedBeforePhrases;
    }

    public void setStartingTasks(List<StartingTask> startingTasks) {
        this.startingTasks = startingTasks;
    }

    public void setSubscriptionPurchaseToken(String subscriptionPurchaseToken) {
        this.subscriptionPurchaseToken = subscriptionPurchaseToken;
    }

    public void setTags(Map<String, Integer> tags) {
        this.tags = tags;
    }

    public void setTrialStarted(Date trialStarted) {
        this.trialStarted = trialStarted;
    }

    public void setUsedFreeTrial(boolean usedFreeTrial) {
        this.usedFreeTrial = usedFreeTrial;
    }

    public void setWebsiteSignup(boolean websiteSignup) {
        this.websiteSignup = websiteSignup;
    }

    @Override
    public String toString() {
        // Adds the account and progress fields to BasicUser's own text; no other fields of this
        // class appear.
        return super.toString() + " email: " + email + " points: " + points
                + " levelProgress: " + levelProgress + " progressMax: " + progressMax;
    }
}
