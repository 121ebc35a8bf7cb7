// Stand-in for the Firebase Realtime Database client: an in-memory database for this app's build; not the real SDK.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A location, optionally filtered by orderByChild(field).equalTo(value). */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String field) { return new Query(db, path, field, null); }

    public Query equalTo(String value) { return new Query(db, path, orderBy, value); }

    public void addListenerForSingleValueEvent(ValueEventListener listener) { deliver(listener); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValueListener(this, listener);
        deliver(listener);
        return listener;
    }

    /** Stops calling a listener that addValueEventListener registered. */
    public void removeEventListener(ValueEventListener listener) { db.removeValueListener(listener); }

    /** Posts onDataChange to the main looper, with a snapshot taken when it runs. */
    void deliver(final ValueEventListener listener) {
        FirebaseDatabase.post(new Runnable() {
            @Override public void run() { listener.onDataChange(snapshot()); }
        });
    }

    DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(db, path);
        Object node = db.read(path);
        if (orderBy != null && equalTo != null) {
            TreeMap<String, Object> matched = new TreeMap<>();
            if (node instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                    Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
                    if (equalTo.equals(v)) matched.put((String) e.getKey(), e.getValue());
                }
            }
            node = matched.isEmpty() ? null : matched;
        }
        return new DataSnapshot(ref, node);
    }
}
