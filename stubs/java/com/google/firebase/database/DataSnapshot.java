// Stand-in for the Firebase Realtime Database client: an in-memory database for this app's build; not the real SDK.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location (or of a query's matching children). */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node; // private deep copy: TreeMap for a node, leaf value, or null

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() { return node != null; }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    /** A fresh HashMap (nested nodes as HashMaps) for a node, the leaf value, or null when absent. */
    public Object getValue() { return toHashMaps(node); }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    private static Object toHashMaps(Object n) {
        if (!(n instanceof Map)) return n;
        HashMap<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) n).entrySet()) m.put((String) e.getKey(), toHashMaps(e.getValue()));
        return m;
    }

    @Override public String toString() { return "DataSnapshot { key = " + getKey() + ", value = " + node + " }"; }
}
