// Stand-in for the Firebase Realtime Database client: an in-memory database for this app's build; not the real SDK.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One in-memory tree per process. Nodes are TreeMap<String,Object> (inner nodes) or leaf values. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> valueListeners = new ArrayList<>(); // {Query, ValueEventListener}
    private long lastPushSeq;

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<String>(), path));
    }

    static List<String> split(List<String> into, String path) {
        if (path != null) for (String s : path.split("/")) if (!s.isEmpty()) into.add(s);
        return into;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** A new key: time-based sequence, strictly increasing, in a lexicographically sorted alphabet. */
    synchronized String nextPushKey() {
        lastPushSeq = Math.max(System.currentTimeMillis() << 10, lastPushSeq + 1);
        char[] c = new char[11];
        long v = lastPushSeq;
        for (int i = 10; i >= 0; i--) { c[i] = PUSH_CHARS.charAt((int) (v & 63)); v >>>= 6; }
        return new String(c);
    }

    /** Deep copy of the node at path (null when absent). */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        Object node = toNode(value);
        List<Object[]> toNotify = new ArrayList<>();
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (node instanceof Map) root.putAll((Map<String, Object>) node);
            } else if (node == null) {
                remove(root, path, 0);
            } else {
                TreeMap<String, Object> m = root;
                for (int i = 0; i < path.size() - 1; i++) {
                    Object next = m.get(path.get(i));
                    if (!(next instanceof TreeMap)) { next = new TreeMap<String, Object>(); m.put(path.get(i), next); }
                    m = (TreeMap<String, Object>) next;
                }
                m.put(path.get(path.size() - 1), node);
            }
            for (Object[] l : valueListeners) if (related(((Query) l[0]).path, path)) toNotify.add(l);
        }
        for (Object[] l : toNotify) ((Query) l[0]).deliver((ValueEventListener) l[1]);
    }

    synchronized void addValueListener(Query q, ValueEventListener l) { valueListeners.add(new Object[] {q, l}); }

    synchronized void removeValueListener(ValueEventListener l) { valueListeners.removeIf(e -> e[1] == l); }

    /** Removes path[i..] below m; returns true when m became empty. */
    private static boolean remove(Map<String, Object> m, List<String> path, int i) {
        String k = path.get(i);
        if (i == path.size() - 1) m.remove(k);
        else {
            Object next = m.get(k);
            if (!(next instanceof Map)) return false;
            @SuppressWarnings("unchecked") Map<String, Object> child = (Map<String, Object>) next;
            if (remove(child, path, i + 1)) m.remove(k);
        }
        return m.isEmpty();
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Converts a value given to setValue to a stored node; null means "remove". */
    private static Object toNode(Object v) {
        if (v == null) return null;
        if (v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        TreeMap<String, Object> m = new TreeMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) m.put(String.valueOf(e.getKey()), child);
            }
        } else {
            for (Field f : v.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    Object child = toNode(f.get(v));
                    if (child != null) m.put(f.getName(), child);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> m = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }
}
