// Stand-in for Firebase Realtime Database: one in-memory tree per process with listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** null, a leaf (String, Long, Double, Boolean) or a Map of children sorted by key. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    synchronized void set(List<String> path, Object plainValue) {
        // Writes change only this in-memory tree, so nothing persists past the process or reaches
        // other clients, unlike Firebase.
        root = put(root, path, 0, plainValue);
        for (Registration registration : registrations) registration.update();
    }

    /** Copies the maps along the path, so snapshots already handed out never change. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        if (!once) registrations.add(registration);
        registration.update();
    }

    synchronized void removeListener(Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.valueListener == listener || registration.childListener == listener) it.remove();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    private class Registration {
        private final Query query;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private Object last;
        private boolean delivered;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update() {
            Object now = query.apply(get(query.path));
            if (valueListener != null) {
                if (!delivered || (now == null ? last != null : !now.equals(last))) {
                    final DataSnapshot snapshot = new DataSnapshot(query.key(), now);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            valueListener.onDataChange(snapshot);
                        }
                    });
                }
            } else {
                Map<String, Object> before = children(last);
                Map<String, Object> after = children(now);
                for (Map.Entry<String, Object> entry : before.entrySet()) {
                    if (!after.containsKey(entry.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildRemoved(snapshot);
                            }
                        });
                    }
                }
                String previous = null;
                // onChildMoved is never delivered here, so a child whose position changes shows
                // only as changed, or not at all, unlike Firebase.
                for (Map.Entry<String, Object> entry : after.entrySet()) {
                    final Object old = before.get(entry.getKey());
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    final String previousKey = previous;
                    if (old == null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildAdded(snapshot, previousKey);
                            }
                        });
                    } else if (!old.equals(entry.getValue())) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        });
                    }
                    previous = entry.getKey();
                }
            }
            last = now;
            delivered = true;
        }
    }
}
