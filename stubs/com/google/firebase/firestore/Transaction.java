// Stand-in for Firebase Cloud Firestore (not served on Maven Central): reads and buffered writes of runTransaction.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads see the committed data; writes are kept until the function returns and then committed together. */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();
    FirebaseFirestoreException failure;

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.path, FirebaseFirestore.read(documentRef.path));
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.put(documentRef.path, Values.set(data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> old = writes.containsKey(documentRef.path) ? writes.get(documentRef.path) : FirebaseFirestore.read(documentRef.path);
        if (old == null) {
            if (failure == null) failure = FirebaseFirestore.notFound(documentRef.path);
        } else {
            writes.put(documentRef.path, Values.update(old, field, value, moreFieldsAndValues));
        }
        return this;
    }
}
