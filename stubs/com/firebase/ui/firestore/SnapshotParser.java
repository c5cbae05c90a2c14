// Stand-in for FirebaseUI for Cloud Firestore (not served on Maven Central): turns a document into a model object.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.DocumentSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DocumentSnapshot snapshot);
}
