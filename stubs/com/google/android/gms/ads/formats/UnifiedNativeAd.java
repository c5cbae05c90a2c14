/*
 * Lists only a few of AdMob's UnifiedNativeAd getters.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

/** Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (AdMob): a native ad's assets (none ever load). */
public abstract class UnifiedNativeAd {
    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract MediaContent getMediaContent();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
