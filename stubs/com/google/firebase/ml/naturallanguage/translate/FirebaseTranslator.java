package com.google.firebase.ml.naturallanguage.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;

/**
 * Stand-in for com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator. There is no translation model on
 * this machine and none can be downloaded: downloadModelIfNeeded and translate fail (IllegalStateException), so the
 * callers take their "download failed" / "could not translate" paths, consistent with FirebaseModelManager reporting
 * no downloaded models.
 */
public class FirebaseTranslator {
    private final FirebaseTranslatorOptions options;

    public FirebaseTranslator(FirebaseTranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(FirebaseModelDownloadConditions conditions) {
        return Tasks.forException(new IllegalStateException("No translation models can be downloaded here"));
    }

    public Task<String> translate(String text) {
        return Tasks.forException(new IllegalStateException("No translation model for " + options + " on this device"));
    }
}
