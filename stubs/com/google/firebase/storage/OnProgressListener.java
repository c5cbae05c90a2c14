package com.google.firebase.storage;

/** Stand-in for com.google.firebase.storage.OnProgressListener: progress of a transfer, on the main thread. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
