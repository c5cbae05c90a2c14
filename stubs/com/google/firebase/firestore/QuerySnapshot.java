// Stand-in for Firebase Cloud Firestore (not served on Maven Central): the documents a query gave, in order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(List<Map.Entry<String, Map<String, Object>>> docs) {
        for (Map.Entry<String, Map<String, Object>> doc : docs) documents.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
