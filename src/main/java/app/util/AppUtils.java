/*
 * Static helpers for device checks (network, memory), Firebase Remote Config setup and reads,
 * small number and text formatting, Firebase Auth lookups, and building Firebase Dynamic Links for
 * invites and achievement shares. shareLevelUp and shareStreak build their titles and
 * descriptions, pass them to buildShareLink, and when that task succeeds open the system chooser
 * with the short link as plain text; if it fails they show an error alert instead.
 * isFreeTrialEnabled only sees a value once the fetch started by initRemoteConfig has activated.
 * The class keeps no fields, and its premium checks combine Firebase Auth with
 * User.getCurrentUser().
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import co.uk.MiteVel.Models.User.User;
import co.uk.MiteVel.Profile.PremiumAd.PremiumAdActivity;
import co.uk.SpeedSwedish.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AppUtils {

    /**
     * Reports whether the active network is connected, asking ConnectivityManager for it.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        // A null context counts as online, so callers without a context are never blocked as
        // offline.
        if (mContext == null)
            return true;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        // This is null when the device has no active network, and the method then returns false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        return isConnected;
    }
    public static String normalizeCountryName(String countryName) {
        // Matching is case-sensitive, so only the all-lower and all-upper spellings become "US";
        // any other casing passes through unchanged.
        return countryName.replaceAll("ee. uu.", "US").replaceAll("EE. UU.", "US");
    }

    /**
     * Starts an asynchronous fetch and activate and returns at once; the listener only logs the
     * outcome.
     */
    public static void initRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Allows a new fetch from the server once ten seconds have passed since the last one.
        configSettings.setMinimumFetchIntervalInSeconds(10L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        // Activation happens inside this task, so until it completes, reads still return the
        // previously activated or default values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Log.d("AppDebug", "startupTasks: free trial enabled: " + remoteConfig.getBoolean("free_trial_enabled"));
            } else {
                Log.d("AppDebug", "startupTasks: fireconfig failed to update");
            }
        });
    }

    public static boolean isFreeTrialEnabled(){
        // Returns the last activated value, or the library's boolean default when no value has
        // been activated.
        return FirebaseRemoteConfig.getInstance().getBoolean("free_trial_enabled");
    }

    public static boolean isWeekend(){
        // day numbers 6 and 7 are Saturday and Sunday
        int dayOfWeek = new org.joda.time.DateTime().getDayOfWeek();
        // Joda reads the device's default time zone, so the result follows the local date.
        return dayOfWeek == 6 || dayOfWeek == 7;
    }


    /**
     * Builds an English ordinal string, e.g. 1 -> "1st", 23 -> "23rd", 112 -> "112th". It expects
     * num >= 0, because Java's % keeps the sign and a negative remainder would index outside the
     * array.
     */
    public static String toOrdinal(int num) {

        // Indexed by the last digit: 1, 2 and 3 get st, nd and rd, and every other digit gets th.
        String[] suffix = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // The teens 11, 12 and 13 are checked on the last two digits first, so 111 gives "111th"
        // rather than "111st".
        switch ((num % 100)) {
            case 11:
            case 12:
            case 13:
                return num + "th";
            default:
                return num + suffix[num % 10];

        }
    }

    /**
     * Returns a value from min to max, both included; e.g. (1, 3) gives range 3, nextInt(3) yields
     * 0 to 2, and adding 1 gives 1 to 3.
     */
    public static int randomInt(int min, int max){

        int range = (max - min) +1;
        // When max < min, or when max - min overflows to a negative number, the range is below 1
        // and the method returns 1 instead of a value near min.
        if(range < 1) return 1;
        return new Random().nextInt(range) + min;
    }

    /**
     * Shuffles a copy so the caller's list keeps its order; length must lie between 0 and
     * list.size(), or subList throws IndexOutOfBoundsException.
     */
    public static List randomSample(List list, int length) {
        List copy = new ArrayList(list);
        Collections.shuffle(copy);
        // The result is a view backed by the shuffled copy, not by the input list.
        return copy.subList(0, length);
    }


    /**
     * Returns null when nobody is signed in.
     */
    public static String getCurrentUserId() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        return null;
    }

    /**
     * Logs an analytics event, then builds a short invite link whose deep link carries the current
     * user's id as referredBy. The returned task completes asynchronously, and callers read the
     * short link from its result.
     */
    public static Task<ShortDynamicLink> createInviteLink(User user, Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("free_prem_invite_friend", null);
        DynamicLink.Builder builder =
                FirebaseDynamicLinks.getInstance().createDynamicLink();
        // If nobody is signed in, getUid() is null and %s writes the text "null" into the query.
        builder.setLink(Uri.parse(String.format("https://app-site.example/invite?referredBy=%s", FirebaseAuth.getInstance().getUid())));
        builder.setDomainUriPrefix("https://app-links.example");
        builder.setAndroidParameters(new AndroidParameters.Builder("co.uk.SpeedSwedish").build());
        SocialMetaTagParameters.Builder param = new SocialMetaTagParameters.Builder();
        // The title shows the inviter's username and the app name from resources, which is how the
        // link preview looks when shared.
        param.setTitle(String.format("%s wants you to join %s \ud83d\ude09", user.getUsername(), context.getString(R.string.app_name)));
        param.setDescription(String.format("Use my this link to join %s and learn a new language!", context.getString(R.string.app_name)));
        param.setImageUrl(Uri.parse("https://app-site.example/assets/images/promo/sv.jpg"));
        builder.setSocialMetaTagParameters(param.build());
        Task<ShortDynamicLink> dynamicLinkTask = builder.buildShortDynamicLink(2);
        return dynamicLinkTask;
    }

    /**
     * Same link setup as createInviteLink, but with no referral parameter, a caller-supplied title
     * and description, and no analytics event.
     */
    public static Task<ShortDynamicLink> buildShareLink(Context context, String title, String body) {
        DynamicLink.Builder builder =
                FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse("https://app-site.example"));
        builder.setDomainUriPrefix("https://app-links.example");
        builder.setAndroidParameters(new AndroidParameters.Builder("co.uk.SpeedSwedish").build());
        SocialMetaTagParameters.Builder param = new SocialMetaTagParameters.Builder();
        param.setTitle(title);
        param.setDescription(body);
        param.setImageUrl(Uri.parse("https://app-site.example/assets/images/promo/sv.jpg"));
        builder.setSocialMetaTagParameters(param.build());
        Task<ShortDynamicLink> dynamicLinkTask = builder.buildShortDynamicLink(2);
        return dynamicLinkTask;
    }


    /**
     * A null activity counts as not low on memory.
     */
    public static boolean isLowMemory(Activity activity) {
        if(activity == null) return false;
        ActivityManager activityManager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
       // Reflects the system's low-memory flag from ActivityManager.MemoryInfo at the moment of
       // the call.
       return memInfo.lowMemory;
    }

    public static boolean isSignedIn(){
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static boolean isSubscribed2() {
        // The checks short-circuit in order, so isSubscribed() runs only on a loaded user object
        // while someone is signed in.
        return isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().isSubscribed();
    }


    /**
     * Shares a level-up: it logs an event, picks text based on how much user data exists, and then
     * shares a short link.
     */
    public static void shareLevelUp(Activity context, User newUser) {
        FirebaseAnalytics.getInstance(context).logEvent("social_media_share", null);
        String description;
        // Falls back to the generic description when there is no user, no practised-words map or
        // no "sv" entry; otherwise the format gets the count of practised "sv" words.
        if (newUser == null || newUser.getAllPractisedWords() == null || newUser.getAllPractisedWords().get("sv") == null) {
            description = context.getString(R.string.social_level_share_description2);
        } else {
            description = String.format(context.getString(R.string.social_level_share_description), newUser.getAllPractisedWords().get("sv").size());
        }
        String title;
        if (newUser == null) {
            title = context.getString(R.string.i_just_leveled_up);
        } else {
            // Adds one to getLevel() before formatting, e.g. level 4 appears as 5 in the title.
            title = String.format(context.getString(R.string.social_level_share_title), newUser.getLevel() + 1);
        }

        AppUtils.buildShareLink(context, title, description)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        // Request code 0 is passed, and the chooser title comes from resources.
                        context.startActivityForResult(Intent.createChooser(shareIntent,
                                context.getString(R.string.share_your_achievement)), 0);
                    } else {
                        // On failure the exception's localized message goes into the alert.
                        UiUtils.showErrorAlert(context.getString(R.string.err_creating_inv),
                                task.getException().getLocalizedMessage(), 5000, context);
                    }
                });
    }


    public static void shareStreak(Activity context, int streak) {
        FirebaseAnalytics.getInstance(context).logEvent("social_media_share", null);

        // The streak count fills both texts, e.g. 12 gives "...for 12 days in a row" and "Can you
        // beat my 12 day streak?".
        String title = String.format("I've been learning a new language for %d days in a row \ud83d\ude0e", streak);
        String description = String.format("Can you beat my %d day streak? \ud83e\udd14", streak);

        AppUtils.buildShareLink(context, title, description)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        context.startActivityForResult(Intent.createChooser(shareIntent,
                                context.getString(R.string.share_your_achievement)), 0);
                    } else {
                        UiUtils.showErrorAlert(context.getString(R.string.err_creating_inv),
                                task.getException().getLocalizedMessage(), 5000, context);
                    }
                });
    }

    /**
     * True only for a signed-in user with a loaded profile who is not subscribed, and only on the
     * first day of the month by device time.
     */
    public static boolean shouldShowPremiumAd() {
        return isSignedIn() && User.getCurrentUser() != null &&
                !User.getCurrentUser().isSubscribed() &&
                org.joda.time.DateTime.now().getDayOfMonth() == 1;
    }

    public static void openPremiumAd(Activity activity, int premiumFeatureKey){
        Intent premiumAdIntent = new Intent(activity, PremiumAdActivity.class);
        // PremiumAdActivity receives the feature key as the "PREMIUM_FEATURE_KEY" int extra.
        premiumAdIntent.putExtra("PREMIUM_FEATURE_KEY", premiumFeatureKey);
        activity.startActivity(premiumAdIntent);
    }

    /**
     * isLoggedIn, isOnline, openPremium and showUpgradePrompt only delegate, so their results
     * always match isSignedIn, isNetworkAvailable and openPremiumAd.
     */
    public static boolean isLoggedIn() {
        return isSignedIn();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static void openPremium(Activity activity, int premiumFeatureKey) {
        openPremiumAd(activity, premiumFeatureKey);
    }

    public static void showUpgradePrompt(Activity activity, int premiumFeatureKey) {
        openPremiumAd(activity, premiumFeatureKey);
    }

    /**
     * Lessons need a connection unless the user is subscribed ("practise offline" is premium
     * feature 4): free access is there while the device is online.
     */
    public static boolean hasFreeAccess(Context context) {
        // Free access equals network availability, so a null context also gives true.
        return isNetworkAvailable(context);
    }

    /**
     * Makes a machine translation readable: decodes the HTML entities the translator leaves in it.
     */
    public static String parseTranslation(String translation) {
        // A null translation gives an empty string instead of an exception.
        if (translation == null) {
            return "";
        }
        // "&amp;" is decoded last, so double-encoded text such as "&amp;lt;" becomes "&lt;" and
        // not "<"; moving that step earlier would decode it twice. The result is also trimmed.
        return translation.replace("&#39;", "'")
                .replace("&quot;", "\"")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .trim();
    }
}
