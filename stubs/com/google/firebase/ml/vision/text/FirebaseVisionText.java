package com.google.firebase.ml.vision.text;

/** Stand-in for com.google.firebase.ml.vision.text.FirebaseVisionText: the text found in an image. */
public class FirebaseVisionText {
    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
