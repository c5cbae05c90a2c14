// Stand-in for Firebase Cloud Firestore (not served on Maven Central): sentinel values applied to the stored value on write.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldValue {
    /** What {@link #delete()} resolves to: the field is removed. */
    static final Object DELETED = new Object();

    FieldValue() {
    }

    /** The value to store, given the value stored before (null if none). */
    abstract Object apply(Object previous);

    public static FieldValue delete() {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                return DELETED;
            }
        };
    }

    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                if (previous instanceof Double) return (Double) previous + l;
                if (previous instanceof Long) return (Long) previous + l;
                return l;
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue() {
            @Override
            Object apply(Object previous) {
                List<Object> list = previous instanceof List ? new ArrayList<>((List<?>) previous) : new ArrayList<>();
                for (Object element : elements) {
                    Object value = Values.encode(element);
                    boolean present = false;
                    for (Object old : list) present |= Values.equal(old, value);
                    if (!present) list.add(value);
                }
                return list;
            }
        };
    }
}
