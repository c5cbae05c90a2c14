// Stand-in for Firebase Cloud Firestore (not served on Maven Central): the error of a failed operation.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only NOT_FOUND here; Firestore defines seventeen codes.
     */
    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
