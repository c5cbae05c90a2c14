/*
 * Unlike AdMob's, this Builder sets nothing.
 */
package com.google.android.gms.ads.formats;

/** Stand-in for com.google.android.gms.ads.formats.NativeAdOptions (AdMob). */
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
