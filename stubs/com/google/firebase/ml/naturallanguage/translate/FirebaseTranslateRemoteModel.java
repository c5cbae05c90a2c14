package com.google.firebase.ml.naturallanguage.translate;

/** Stand-in for com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel: a downloadable model. */
public class FirebaseTranslateRemoteModel {
    private final String languageCode;

    FirebaseTranslateRemoteModel(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
