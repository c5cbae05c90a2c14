package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/** Stand-in for com.google.firebase.storage.StorageException: a failed Storage operation (missing object, I/O error). */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
