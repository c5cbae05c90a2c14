package com.google.firebase.ml.naturallanguage.languageid;

/** Stand-in for com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentificationOptions. */
public class FirebaseLanguageIdentificationOptions {
    private FirebaseLanguageIdentificationOptions() {
    }

    public static class Builder {
        /**
         * The threshold is dropped here; Firebase ML's builder keeps it.
         */
        public Builder setConfidenceThreshold(float threshold) {
            return this;
        }

        public FirebaseLanguageIdentificationOptions build() {
            return new FirebaseLanguageIdentificationOptions();
        }
    }
}
