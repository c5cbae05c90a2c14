// Stand-in for Firebase Cloud Firestore (not served on Maven Central): a document as read at one moment.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    final String path;
    /** The stored fields (never changed), or null if the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A copy of the fields (nested maps are HashMaps, arrays ArrayLists), or null if the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    public boolean contains(String field) {
        return data != null && Values.get(data, field) != Values.MISSING;
    }

    /** The value at a field path ("a" or "a.b"), or null. */
    public Object get(String field) {
        Object v = data == null ? Values.MISSING : Values.get(data, field);
        return v == Values.MISSING ? null : Values.copy(v);
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object v = get(field);
        if (v != null && !type.isInstance(v)) throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        return type.cast(v);
    }

    /** The document mapped onto a new object of the class, or null if the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : valueType.cast(Values.decode(data, valueType));
    }
}
