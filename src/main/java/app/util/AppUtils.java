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

import e.c.b.c.p.l_2;
import e.c.f.h0.g_2;
import e.c.f.h0.n_2;
import e.c.f.s.a_2;
import e.c.f.s.b_2;
import e.c.f.s.c_2;
import e.c.f.s.d_2;
import e.c.f.s.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AppUtils {

    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null)
            return true;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        return isConnected;
    }
    public static String normalizeCountryName(String countryName) {
        return countryName.replaceAll("ee. uu.", "US").replaceAll("EE. UU.", "US");
    }

    public static void initRemoteConfig() {
        g_2 remoteConfig = g_2.i();

        n_2.b_2 configSettings = new n_2.b_2();
        configSettings.g(10L);
        remoteConfig.s(configSettings.d());
        remoteConfig.e().d(task -> {
            if (task.u()) {

                Log.d("AppDebug", "startupTasks: free trial enabled: " + remoteConfig.g("free_trial_enabled"));
            } else {
                Log.d("AppDebug", "startupTasks: fireconfig failed to update");
            }
        });
    }

    public static boolean isFreeTrialEnabled(){
        return g_2.i().g("free_trial_enabled");
    }

    public static boolean isWeekend(){
        // day numbers 6 and 7 are Saturday and Sunday
        int dayOfWeek = new o.a.a.b_2().v();
        return dayOfWeek == 6 || dayOfWeek == 7;
    }


    public static String toOrdinal(int num) {

        String[] suffix = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch ((num % 100)) {
            case 11:
            case 12:
            case 13:
                return num + "th";
            default:
                return num + suffix[num % 10];

        }
    }

    public static int randomInt(int min, int max){

        int range = (max - min) +1;
        if(range < 1) return 1;
        return new Random().nextInt(range) + min;
    }

    public static List randomSample(List list, int length) {
        List copy = new ArrayList(list);
        Collections.shuffle(copy);
        return copy.subList(0, length);
    }


    public static String getCurrentUserId() {
        if (FirebaseAuth.getInstance().g() != null)
            return FirebaseAuth.getInstance().g().Q2();
        return null;
    }

    public static l_2<f_2> createInviteLink(User user, Context context) {
        FirebaseAnalytics.getInstance(context).a("free_prem_invite_friend", null);
        b_2 builder =
                d_2.c().a();
        builder.d(Uri.parse(String.format("https://app-site.example/invite?referredBy=%s", FirebaseAuth.getInstance().a())));
        builder.c("https://app-links.example");
        builder.b(new a_2.a_3("co.uk.SpeedSwedish").a());
        c_2.a_2 param = new c_2.a_2();
        param.d(String.format("%s wants you to join %s \ud83d\ude09", user.getUsername(), context.getString(R.string.app_name)));
        param.b(String.format("Use my this link to join %s and learn a new language!", context.getString(R.string.app_name)));
        param.c(Uri.parse("https://app-site.example/assets/images/promo/sv.jpg"));
        builder.e(param.a());
        l_2<f_2> dynamicLinkTask = builder.a(2);
        return dynamicLinkTask;
    }

    public static l_2<f_2> buildShareLink(Context context, String title, String body) {
        b_2 builder =
                d_2.c().a();
        builder.d(Uri.parse("https://app-site.example"));
        builder.c("https://app-links.example");
        builder.b(new a_2.a_3("co.uk.SpeedSwedish").a());
        c_2.a_2 param = new c_2.a_2();
        param.d(title);
        param.b(body);
        param.c(Uri.parse("https://app-site.example/assets/images/promo/sv.jpg"));
        builder.e(param.a());
        l_2<f_2> dynamicLinkTask = builder.a(2);
        return dynamicLinkTask;
    }


    public static boolean isLowMemory(Activity activity) {
        if(activity == null) return false;
        ActivityManager activityManager =
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
       return memInfo.lowMemory;
    }

    public static boolean isSignedIn(){
        return FirebaseAuth.getInstance().g() != null;
    }

    public static boolean isSubscribed2() {
        return isSignedIn() && User.getCurrentUser() != null && User.getCurrentUser().isSubscribed();
    }


    public static void shareLevelUp(Activity context, User newUser) {
        FirebaseAnalytics.getInstance(context).a("social_media_share", null);
        String description;
        if (newUser == null || newUser.getAllPractisedWords() == null || newUser.getAllPractisedWords().get("sv") == null) {
            description = context.getString(R.string.social_level_share_description2);
        } else {
            description = String.format(context.getString(R.string.social_level_share_description), newUser.getAllPractisedWords().get("sv").size());
        }
        String title;
        if (newUser == null) {
            title = context.getString(R.string.i_just_leveled_up);
        } else {
            title = String.format(context.getString(R.string.social_level_share_title), newUser.getLevel() + 1);
        }

        AppUtils.buildShareLink(context, title, description)
                .d(task -> {
                    if (task.u()) {
                        Uri shortLink = task.q().Y1();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        context.startActivityForResult(Intent.createChooser(shareIntent,
                                context.getString(R.string.share_your_achievement)), 0);
                    } else {
                        UiUtils.showErrorAlert(context.getString(R.string.err_creating_inv),
                                task.p().getLocalizedMessage(), 5000, context);
                    }
                });
    }


    public static void shareStreak(Activity context, int streak) {
        FirebaseAnalytics.getInstance(context).a("social_media_share", null);

        String title = String.format("I've been learning a new language for %d days in a row \ud83d\ude0e", streak);
        String description = String.format("Can you beat my %d day streak? \ud83e\udd14", streak);

        AppUtils.buildShareLink(context, title, description)
                .d(task -> {
                    if (task.u()) {
                        Uri shortLink = task.q().Y1();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        context.startActivityForResult(Intent.createChooser(shareIntent,
                                context.getString(R.string.share_your_achievement)), 0);
                    } else {
                        UiUtils.showErrorAlert(context.getString(R.string.err_creating_inv),
                                task.p().getLocalizedMessage(), 5000, context);
                    }
                });
    }

    public static boolean shouldShowPremiumAd() {
        return isSignedIn() && User.getCurrentUser() != null &&
                !User.getCurrentUser().isSubscribed() &&
                o.a.a.b_2.h0().t() == 1;
    }

    public static void openPremiumAd(Activity activity, int premiumFeatureKey){
        Intent premiumAdIntent = new Intent(activity, PremiumAdActivity.class);
        premiumAdIntent.putExtra("PREMIUM_FEATURE_KEY", premiumFeatureKey);
        activity.startActivity(premiumAdIntent);
    }
}
