// Stand-in for Firebase Cloud Firestore (not served on Maven Central): a query over one collection, evaluated in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Filters (==, array-contains, in, <), orderings, a start-after cursor and a limit, applied like Firestore does:
 * ordering by a field keeps only the documents that have it, ties go by document id, and without an explicit
 * ordering a range filter orders by its field.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final class Filter {
        final String field;
        final String op;
        final Object value;

        Filter(String field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final String path;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(String path) {
        this(path, Collections.<Filter>emptyList(), Collections.<Order>emptyList(), -1, null);
    }

    private Query(String path, List<Filter> filters, List<Order> orders, long limit, DocumentSnapshot startAfter) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    private Query where(String field, String op, Object value) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, op, Values.encode(value)));
        return new Query(path, more, orders, limit, startAfter);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query whereIn(FieldPath fieldPath, List<?> values) {
        List<Object> ids = new ArrayList<>();
        for (Object v : values) ids.add(v instanceof DocumentReference ? ((DocumentReference) v).getId() : v);
        return where(fieldPath.path, "in", ids);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(path, filters, more, limit, startAfter);
    }

    /**
     * This stub accepts zero and negative limits: zero yields no documents, and a negative one
     * such as limit(-1) removes the limit, because run() cuts only when limit >= 0. Firestore
     * throws IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(path, filters, orders, limit, startAfter);
    }

    /**
     * This stub accepts a snapshot of a document that does not exist, while Firestore throws
     * IllegalArgumentException for it.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(path, filters, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        synchronized (FirebaseFirestore.LOCK) {
            return Tasks.forResult(new QuerySnapshot(run()));
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch() {
            @Override
            List<Map.Entry<String, Map<String, Object>>> state() {
                return run();
            }

            @Override
            void fire(List<Map.Entry<String, Map<String, Object>>> state) {
                listener.onEvent(new QuerySnapshot(state), null);
            }
        });
    }

    // ---- evaluation (under LOCK) ----

    private static Object value(Map.Entry<String, Map<String, Object>> doc, String field) {
        if (field.equals(FieldPath.DOCUMENT_ID)) return doc.getKey().substring(doc.getKey().lastIndexOf('/') + 1);
        return Values.get(doc.getValue(), field);
    }

    private static boolean matches(Map.Entry<String, Map<String, Object>> doc, Filter filter) {
        Object v = value(doc, filter.field);
        if (v == Values.MISSING) return false;
        switch (filter.op) {
            case "==":
                return Values.equal(v, filter.value);
            case "<":
                return Values.sameType(v, filter.value) && Values.compare(v, filter.value) < 0;
            case "array-contains":
                if (!(v instanceof List)) return false;
                for (Object element : (List<?>) v) if (Values.equal(element, filter.value)) return true;
                return false;
            default: // "in"
                for (Object candidate : (List<?>) filter.value) if (Values.equal(v, candidate)) return true;
                return false;
        }
    }

    List<Map.Entry<String, Map<String, Object>>> run() {
        List<Order> ordering = new ArrayList<>(orders);
        for (Filter filter : filters) {
            if (ordering.isEmpty() && filter.op.equals("<")) ordering.add(new Order(filter.field, false));
        }
        List<Map.Entry<String, Map<String, Object>>> result = new ArrayList<>();
        docs:
        for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.docs().entrySet()) {
            int slash = doc.getKey().lastIndexOf('/');
            if (slash < 0 || !doc.getKey().substring(0, slash).equals(path)) continue;
            for (Filter filter : filters) if (!matches(doc, filter)) continue docs;
            for (Order order : ordering) if (value(doc, order.field) == Values.MISSING) continue docs;
            result.add(new AbstractMap.SimpleImmutableEntry<>(doc));
        }
        boolean idDescending = !ordering.isEmpty() && ordering.get(ordering.size() - 1).descending;
        Comparator<Map.Entry<String, Map<String, Object>>> comparator = (a, b) -> {
            for (Order order : ordering) {
                int c = Values.compare(value(a, order.field), value(b, order.field));
                if (c != 0) return order.descending ? -c : c;
            }
            int c = ((String) value(a, FieldPath.DOCUMENT_ID)).compareTo((String) value(b, FieldPath.DOCUMENT_ID));
            return idDescending ? -c : c;
        };
        Collections.sort(result, comparator);
        if (startAfter != null) {
            Map.Entry<String, Map<String, Object>> cursor = new AbstractMap.SimpleImmutableEntry<>(startAfter.path, startAfter.data);
            List<Map.Entry<String, Map<String, Object>>> after = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> doc : result) if (comparator.compare(doc, cursor) > 0) after.add(doc);
            result = after;
        }
        if (limit >= 0 && result.size() > limit) result = new ArrayList<>(result.subList(0, (int) limit));
        return result;
    }
}
