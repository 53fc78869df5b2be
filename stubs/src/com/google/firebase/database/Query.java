// Stand-in for Firebase Realtime Database queries: ordering, bounds and limits over the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    /** Keys that are 32-bit integers come first in numeric order, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asInt(a), intB = asInt(b);
            if (intA != null && intB != null) return intA.compareTo(intB);
            if (intA != null) return -1;
            if (intB != null) return 1;
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase db;
    final List<String> path;
    private String orderChild;
    private String start, end;
    private int limitFirst, limitLast;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.orderChild = orderChild;
        query.start = start;
        query.end = end;
        query.limitFirst = limitFirst;
        query.limitLast = limitLast;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderChild = null;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        // A second orderBy call just replaces the first here, while a Firebase Query throws when
        // orderBy calls are combined.
        query.orderChild = child;
        return query;
    }

    public Query startAt(String value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    public Query limitToFirst(int limit) {
        Query query = copy();
        // Zero or a negative limit means no limit here, while Firebase throws for a limit that is
        // not positive.
        query.limitFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node as this query sees it: matching children in query order, or the node itself. */
    @SuppressWarnings("unchecked")
    Object apply(Object node) {
        if (orderChild == null && start == null && end == null && limitFirst == 0 && limitLast == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            if ((start == null || compareToBound(entry, start) >= 0) && (end == null || compareToBound(entry, end) <= 0)) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int order = orderChild == null ? 0 : compareValues(childValue(a), childValue(b));
                return order != 0 ? order : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limitFirst > 0 && entries.size() > limitFirst) entries = entries.subList(0, limitFirst);
        // With both limits set, the list is cut to the first N and then to the last M of those,
        // while a Firebase Query throws when a second limit is set.
        if (limitLast > 0 && entries.size() > limitLast) entries = entries.subList(entries.size() - limitLast, entries.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) result.put(entry.getKey(), entry.getValue());
        return result.isEmpty() ? null : result;
    }

    private int compareToBound(Map.Entry<String, Object> entry, String bound) {
        // With no orderByChild, bounds compare keys, while Firebase compares priorities unless
        // orderByKey was called.
        return orderChild == null ? KEY_ORDER.compare(entry.getKey(), bound) : compareValues(childValue(entry), bound);
    }

    private Object childValue(Map.Entry<String, Object> entry) {
        return entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderChild) : null;
    }

    /** null, then false and true, then numbers, then strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) return rankA - rankB;
        if (rankA == 1) return Boolean.compare((Boolean) a, (Boolean) b);
        if (rankA == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (rankA == 3) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }
}
