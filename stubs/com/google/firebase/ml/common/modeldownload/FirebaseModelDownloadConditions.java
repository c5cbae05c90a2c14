package com.google.firebase.ml.common.modeldownload;

/** Stand-in for com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions (nothing downloads here). */
public class FirebaseModelDownloadConditions {
    private FirebaseModelDownloadConditions() {
    }

    public static class Builder {
        /**
         * Ignored here; the real builder restricts downloads to Wi-Fi.
         */
        public Builder requireWifi() {
            return this;
        }

        public FirebaseModelDownloadConditions build() {
            return new FirebaseModelDownloadConditions();
        }
    }
}
