package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

/**
 * Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer: there is no OCR model, so every image
 * holds no text (success with ""), and the caller shows its "no text found" message.
 */
public class FirebaseVisionTextRecognizer {
    public FirebaseVisionTextRecognizer() {
    }

    /**
     * The image is never read, unlike the real recognizer.
     */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new FirebaseVisionText(""));
    }
}
