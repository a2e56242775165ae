// Stand-in for Firebase Realtime Database queries: a location plus optional orderByChild/equalTo
// filter and limitToLast, read from the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, boolean filtered, Object equalTo, int limit) {
        this.db = db; this.path = path; this.orderBy = orderBy;
        this.filtered = filtered; this.equalTo = equalTo; this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, filtered, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value, limit);
    }

    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        return new Query(db, path, orderBy, filtered, equalTo, n);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, null, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(this, listener, null, true);
    }

    /** On a plain reference this also removes the listener from queries at the same location. */
    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> result = new TaskCompletionSource<>();
        DataSnapshot snap = new DataSnapshot(lastKey(), db.view(this));
        FirebaseDatabase.post(() -> result.setResult(snap));
        return result.getTask();
    }

    /**
     * Does nothing in this stub; Firebase keeps the location's data fetched and cached even while
     * no listener is attached.
     */
    public void keepSynced(boolean keepSynced) {}

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean isDefault() {
        return orderBy == null && !filtered && limit == 0;
    }

    boolean sameSpec(Query q) {
        return Objects.equals(orderBy, q.orderBy) && filtered == q.filtered
                && Objects.equals(equalTo, q.equalTo) && limit == q.limit;
    }

    /** What this query sees of the tree: the node, or its matching children in query order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (isDefault()) return node;
        List<Map.Entry<String, Object>> kids = new ArrayList<>(FirebaseDatabase.children(node).entrySet());
        if (orderBy != null) {
            List<String> by = FirebaseDatabase.split(orderBy);
            if (filtered) kids.removeIf(e -> !Objects.equals(FirebaseDatabase.nodeAt(e.getValue(), by), equalTo));
            // Stable sort on the child value; equal values keep key order.
            kids.sort((a, b) -> compareValues(FirebaseDatabase.nodeAt(a.getValue(), by), FirebaseDatabase.nodeAt(b.getValue(), by)));
        }
        if (limit > 0 && kids.size() > limit) kids = kids.subList(kids.size() - limit, kids.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kids) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    // Missing values first, then false, true, numbers, strings, and objects last.
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
