// Stand-in for Firebase Realtime Database references: a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(db, childPath);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public void setValue(Object value) {
        db.set(path, ClassMapper.toPlain(value));
    }

    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public void removeValue() {
        db.set(path, null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                Transaction.Result result;
                synchronized (db) {
                    // doTransaction runs once, on the main looper, under the database lock, while
                    // Firebase may call it several times, off the main thread.
                    result = handler.doTransaction(new MutableData(db.get(path)));
                    if (result.success) db.set(path, result.value);
                }
                handler.onComplete(null, result.success, new DataSnapshot(key(), db.get(path)));
            }
        });
    }
}
