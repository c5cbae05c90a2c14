package com.google.android.gms.ads;

/** Stand-in for com.google.android.gms.ads.LoadAdError (AdMob): why an ad did not load (always "no fill" here). */
public class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad config (stand-in: no ad server).");
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
