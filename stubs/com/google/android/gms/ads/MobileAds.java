package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for com.google.android.gms.ads.MobileAds (AdMob): there is no ad server here; no ad ever loads. */
public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize: stand-in, no ads will load");
    }
}
