package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for com.google.firebase.storage.FirebaseStorage: every bucket is one folder of this machine, named by the
 * system property {@value #STORAGE_DIR_PROPERTY} (default {@value #DEFAULT_STORAGE_DIR}, relative to the working
 * directory). Object "a/b/c" is the file {folder}/a/b/c.
 */
public class FirebaseStorage {
    public static final String STORAGE_DIR_PROPERTY = "stubs.storage.dir";
    public static final String DEFAULT_STORAGE_DIR = "stubs/storage";
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** Any bucket url ("gs://...") is the same folder. */
    public static FirebaseStorage getInstance(String url) {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    static File root() {
        return new File(System.getProperty(STORAGE_DIR_PROPERTY, DEFAULT_STORAGE_DIR));
    }
}
