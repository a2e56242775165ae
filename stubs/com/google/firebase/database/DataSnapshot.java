// Stand-in for Firebase Realtime Database snapshots: an unchanging view of one node of the
// in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** String, Boolean, Long (whole numbers), Double, a Map of children, or null. */
    public Object getValue() {
        // Children always come back as a Map here, whereas Firebase returns a List when the keys
        // are mostly consecutive integers from 0.
        return FirebaseDatabase.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> p = FirebaseDatabase.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.nodeAt(node, p));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            out.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return out;
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.nodeAt(node, FirebaseDatabase.split(path)) != null;
    }
}
