// Stand-in for FirebaseUI for Cloud Firestore (not served on Maven Central): what a FirestoreRecyclerAdapter shows.
package com.firebase.ui.firestore;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.firestore.Query;

public final class FirestoreRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirestoreRecyclerOptions(Query query, SnapshotParser<T> parser, LifecycleOwner owner) {
        this.query = query;
        this.parser = parser;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.parser = snapshot -> snapshot.toObject(modelClass);
            return this;
        }

        /** The adapter listens from ON_START to ON_STOP of this owner. */
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            return new FirestoreRecyclerOptions<>(query, parser, owner);
        }
    }
}
