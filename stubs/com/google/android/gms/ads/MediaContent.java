package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.MediaContent (AdMob): a native ad's main image or video. */
public interface MediaContent {
}
