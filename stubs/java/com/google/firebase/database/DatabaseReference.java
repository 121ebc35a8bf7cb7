// Stand-in for the Firebase Realtime Database client: an in-memory database for this app's build; not the real SDK.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) { super(db, path, null, null); }

    public DatabaseReference child(String name) {
        return new DatabaseReference(db, FirebaseDatabase.split(new ArrayList<>(path), name));
    }

    /** A child with a new unique key that sorts after all keys pushed before it. */
    public DatabaseReference push() { return child(db.nextPushKey()); }

    @Nullable
    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    /** Stores the value (null, an empty Map or an object with no non-null fields removes the node). */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        db.write(path, value);
        if (listener != null) {
            FirebaseDatabase.post(new Runnable() {
                @Override public void run() { listener.onComplete(null, DatabaseReference.this); }
            });
        }
    }

    @Override public String toString() { return "/" + String.join("/", path); }
}
