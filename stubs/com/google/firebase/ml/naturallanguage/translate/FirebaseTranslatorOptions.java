package com.google.firebase.ml.naturallanguage.translate;

/** Stand-in for com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions: a language pair. */
public class FirebaseTranslatorOptions {
    private final int source;
    private final int target;

    private FirebaseTranslatorOptions(int source, int target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public String toString() {
        return FirebaseTranslateLanguage.languageCodeForLanguage(source) + "->" + FirebaseTranslateLanguage.languageCodeForLanguage(target);
    }

    public static class Builder {
        private int source = FirebaseTranslateLanguage.EN;
        private int target = FirebaseTranslateLanguage.EN;

        public Builder setSourceLanguage(int language) {
            source = language;
            return this;
        }

        public Builder setTargetLanguage(int language) {
            target = language;
            return this;
        }

        public FirebaseTranslatorOptions build() {
            return new FirebaseTranslatorOptions(source, target);
        }
    }
}
