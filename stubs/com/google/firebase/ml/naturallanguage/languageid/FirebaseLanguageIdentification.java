package com.google.firebase.ml.naturallanguage.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification: there is no model,
 * so every text is "und" (undetermined), the real one's answer when no language reaches the threshold.
 */
public class FirebaseLanguageIdentification {
    public static final String UNDETERMINED_LANGUAGE_CODE = "und";

    public FirebaseLanguageIdentification() {
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.forResult(UNDETERMINED_LANGUAGE_CODE);
    }
}
