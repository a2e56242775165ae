// Stand-in for Firebase Realtime Database transaction data: the value a transaction handler
// reads and changes before it is committed to the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class MutableData {
    private final Object[] holder;
    private final List<String> path;

    MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    /** Null when the node does not exist. */
    public Object getValue() {
        return FirebaseDatabase.toJava(node());
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(node(), valueType);
    }

    public void setValue(Object value) {
        holder[0] = FirebaseDatabase.setAt(holder[0], path, 0, FirebaseDatabase.normalize(value));
    }

    public MutableData child(String pathString) {
        return new MutableData(holder, FirebaseDatabase.concat(path, FirebaseDatabase.split(pathString)));
    }

    Object node() {
        return FirebaseDatabase.nodeAt(holder[0], path);
    }
}
