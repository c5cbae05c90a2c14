// Stand-in for Firebase Cloud Firestore (not served on Maven Central): a document, read and written in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.LOCK) {
            return Tasks.forResult(new DocumentSnapshot(path, FirebaseFirestore.read(path)));
        }
    }

    /**
     * The source is ignored here, so every read comes from the in-memory store; in Firestore,
     * Source.CACHE reads only the local cache and fails when the document is not cached.
     */
    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    /** Replaces the document with the data (a Map or an object). */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = Values.set(data);
        synchronized (FirebaseFirestore.LOCK) {
            FirebaseFirestore.commit(path, fields);
        }
        return Tasks.forResult(null);
    }

    /** Sets fields (dotted paths reach into maps) of an existing document; fails with NOT_FOUND if there is none. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (FirebaseFirestore.LOCK) {
            Map<String, Object> old = FirebaseFirestore.read(path);
            if (old == null) return Tasks.forException(FirebaseFirestore.notFound(path));
            FirebaseFirestore.commit(path, Values.update(old, field, value, moreFieldsAndValues));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (FirebaseFirestore.LOCK) {
            FirebaseFirestore.commit(path, null);
        }
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch() {
            @Override
            List<Map.Entry<String, Map<String, Object>>> state() {
                return Collections.singletonList(new java.util.AbstractMap.SimpleImmutableEntry<>(path, FirebaseFirestore.read(path)));
            }

            @Override
            void fire(List<Map.Entry<String, Map<String, Object>>> state) {
                listener.onEvent(new DocumentSnapshot(path, state.get(0).getValue()), null);
            }
        });
    }
}
