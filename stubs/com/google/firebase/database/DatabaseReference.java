// Stand-in for Firebase Realtime Database references: a location in the in-memory tree of
// FirebaseDatabase that can be written, pushed to and updated in transactions.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.concat(path, FirebaseDatabase.split(pathString)));
    }

    /** A child with a new unique key; keys sort in creation order. */
    public DatabaseReference push() {
        return new DatabaseReference(db, FirebaseDatabase.concat(path, Collections.singletonList(db.pushKey())));
    }

    /** The last segment of the location; null at the root. */
    public String getKey() {
        return lastKey();
    }

    /** Replaces the node; null deletes it. */
    public Task<Void> setValue(Object value) {
        // Only strings, booleans, numbers and maps of these are accepted here; Lists and plain
        // objects throw, whereas Firebase stores lists as children with integer keys and maps
        // objects through their fields and getters.
        return db.write(Collections.singletonList(path),
                Collections.singletonList(FirebaseDatabase.normalize(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes every relative path of the map together; a null value deletes that path. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(FirebaseDatabase.concat(path, FirebaseDatabase.split(e.getKey())));
            values.add(FirebaseDatabase.normalize(e.getValue()));
        }
        return db.write(paths, values);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transact(path, handler);
    }
}
