/*
 * getLanguageIdentification ignores its options here, whereas in Firebase ML they configure the
 * identifier, such as its confidence threshold.
 */
package com.google.firebase.ml.naturallanguage;

import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification;
import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentificationOptions;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions;

/** Stand-in for com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage (see FirebaseTranslator: no models here). */
public class FirebaseNaturalLanguage {
    private static final FirebaseNaturalLanguage instance = new FirebaseNaturalLanguage();

    public static FirebaseNaturalLanguage getInstance() {
        return instance;
    }

    public FirebaseTranslator getTranslator(FirebaseTranslatorOptions options) {
        return new FirebaseTranslator(options);
    }

    public FirebaseLanguageIdentification getLanguageIdentification(FirebaseLanguageIdentificationOptions options) {
        return new FirebaseLanguageIdentification();
    }
}
