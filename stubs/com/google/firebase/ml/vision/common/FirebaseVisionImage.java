package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/** Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImage: an image to analyse. */
public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }
}
