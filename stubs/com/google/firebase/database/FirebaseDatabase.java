// Stand-in for Firebase Realtime Database: one in-memory JSON-like tree per process, with
// listeners and task completions delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // Nodes are String, Long, Double, Boolean or a TreeMap of children; a published node is never
    // changed in place, so snapshots can hold on to it.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private final Random random = new Random();
    private final int[] pushTail = new int[12];
    private long lastPushTime = -1;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Empties the tree and drops every listener (events already posted are not delivered). */
    public static synchronized void resetForTests() {
        FirebaseDatabase db = getInstance();
        synchronized (db) {
            db.root = null;
            for (Registration r : db.registrations) r.active = false;
            db.registrations.clear();
        }
    }

    /**
     * Does nothing in this stub; Firebase turns on disk caching of data and pending writes, and
     * throws if this is called after the instance has been used.
     */
    public void setPersistenceEnabled(boolean enabled) {}

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // ── writes ──

    Task<Void> write(List<List<String>> paths, List<Object> values) {
        for (int i = 0; i < paths.size(); i++) {
            for (int j = 0; j < paths.size(); j++) {
                List<String> a = paths.get(i), b = paths.get(j);
                if (i != j && a.size() <= b.size() && b.subList(0, a.size()).equals(a)) {
                    throw new DatabaseException("Path " + a + " is an ancestor of " + b + " in one update");
                }
            }
        }
        synchronized (this) {
            Object before = root;
            Object after = root;
            for (int i = 0; i < paths.size(); i++) after = setAt(after, paths.get(i), 0, values.get(i));
            root = after;
            dispatch(before, after);
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // Completes on the next main-looper turn in every case; Firebase completes the task only
        // once the server confirms the write, and fails it when security rules reject it.
        post(() -> done.setResult(null));
        return done.getTask();
    }

    void transact(List<String> path, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object result;
        synchronized (this) {
            Object[] holder = {nodeAt(root, path)};
            try {
                // The handler runs exactly once here, on the current value; Firebase may call
                // doTransaction several times, first with a cached or null value, and again when
                // the server value differs.
                Transaction.Result r = handler.doTransaction(new MutableData(holder, Collections.<String>emptyList()));
                if (r != null && r.success) {
                    Object before = root;
                    root = setAt(root, path, 0, r.node);
                    dispatch(before, root);
                    committed = true;
                }
            } catch (Throwable t) {
                error = new DatabaseError("Transaction handler threw: " + t);
            }
            result = nodeAt(root, path);
        }
        DatabaseError e = error;
        boolean c = committed;
        DataSnapshot snap = e == null ? new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), result) : null;
        post(() -> handler.onComplete(e, c, snap));
    }

    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now != lastPushTime) {
            for (int i = 0; i < pushTail.length; i++) pushTail[i] = random.nextInt(64);
        } else {
            // Same millisecond: bump the random tail by one so keys stay in creation order.
            int i = pushTail.length - 1;
            while (i >= 0 && pushTail[i] == 63) pushTail[i--] = 0;
            if (i < 0) { now++; } else { pushTail[i]++; }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) { key[i] = PUSH_CHARS.charAt((int) (t % 64)); t /= 64; }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
        return new String(key);
    }

    // ── listeners ──

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query; this.value = value; this.child = child; this.once = once;
        }
    }

    synchronized Object view(Query q) {
        return q.view(root);
    }

    synchronized void register(Query q, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(q, value, child, once);
        registrations.add(r);
        deliver(r, null, q.view(root));
    }

    synchronized void unregister(Query q, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.value == listener || r.child == listener) && r.query.path.equals(q.path)
                    && (q.isDefault() || r.query.sameSpec(q))) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private synchronized void drop(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private void dispatch(Object before, Object after) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.once) continue;
            Object a = r.query.view(before), b = r.query.view(after);
            if (!Objects.equals(a, b)) deliver(r, a, b);
        }
    }

    /**
     * Listeners never get onCancelled in this stub, whereas Firebase calls it when security rules
     * deny the read. Child listeners never get onChildMoved here either.
     */
    private void deliver(Registration r, Object before, Object after) {
        String key = r.query.lastKey();
        post(() -> {
            if (!r.active) return;
            if (r.value != null) {
                if (r.once) drop(r);
                r.value.onDataChange(new DataSnapshot(key, after));
                return;
            }
            Map<String, Object> a = children(before), b = children(after);
            for (Map.Entry<String, Object> e : a.entrySet()) {
                if (r.active && !b.containsKey(e.getKey())) r.child.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> e : b.entrySet()) {
                if (!r.active) return;
                Object old = a.get(e.getKey());
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                if (old == null) r.child.onChildAdded(s, previous);
                else if (!old.equals(e.getValue())) r.child.onChildChanged(s, previous);
                previous = e.getKey();
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ── tree helpers ──

    // Keys that read as 32-bit integers sort first, numerically; the rest sort as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})") || k.equals("-0")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            checkKey(part);
            out.add(part);
        }
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static void checkKey(String key) {
        for (char ch : key.toCharArray()) {
            if (".#$[]/".indexOf(ch) >= 0 || ch < 32 || ch == 127) {
                throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
            }
        }
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof SortedMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        String k = path.get(i);
        Object child = setAt(m.get(k), path, i + 1, value);
        if (child == null) m.remove(k); else m.put(k, child);
        return m.isEmpty() ? null : m;
    }

    /** Turns a written value into a node: whole numbers become Long, null entries and empty maps vanish. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == Math.rint(d) && d >= -9.2e18 && d <= 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be strings: " + e.getKey());
                String k = (String) e.getKey();
                checkKey(k);
                Object child = normalize(e.getValue());
                if (child != null) m.put(k, child);
            }
            return m.isEmpty() ? null : m;
        }
        throw new DatabaseException("Cannot store value of type " + v.getClass().getName());
    }

    /** A node as callers see it: leaves as they are, maps as fresh HashMaps. */
    static Object toJava(Object node) {
        // Every map becomes a HashMap here; Firebase returns array-like nodes as Lists instead.
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) return null;
        Object v = toJava(node);
        if (type == Object.class) return (T) v;
        if (type == String.class && v instanceof String) return (T) v;
        if ((type == Boolean.class || type == boolean.class) && v instanceof Boolean) return (T) v;
        if ((type == Long.class || type == long.class) && v instanceof Number) return (T) (Long) ((Number) v).longValue();
        if ((type == Double.class || type == double.class) && v instanceof Number) return (T) (Double) ((Number) v).doubleValue();
        // Only String, Boolean, Long, Double and Object are handled here; Firebase also maps
        // values onto Integer, Float, Lists and plain classes with fields or getters.
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
    }
}
