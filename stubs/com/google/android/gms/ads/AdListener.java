package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.AdListener (AdMob): ad events; here only load failures happen. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
