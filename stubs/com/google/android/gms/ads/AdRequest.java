package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.AdRequest (AdMob): a request that no ad server answers here. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
