package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for com.google.android.gms.ads.formats.NativeAd (AdMob): holds the Image type of native-ad assets. */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
