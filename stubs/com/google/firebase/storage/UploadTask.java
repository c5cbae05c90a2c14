package com.google.firebase.storage;

/** Stand-in for com.google.firebase.storage.UploadTask: StorageReference.putFile's copy into the stand-in's folder. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;

    UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    public class TaskSnapshot {
        TaskSnapshot() {
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}
