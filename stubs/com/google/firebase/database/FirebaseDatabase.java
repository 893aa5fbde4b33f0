// Stand-in for the Firebase Realtime Database, a server that is not to be had here: a small working
// replacement that keeps one tree of values in this process and tells its listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree: null, or a map whose maps are never changed once made, so snapshots share them. */
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    private static class Listening {
        final List<String> path;
        final ValueEventListener listener;
        Object last;
        boolean removed;

        Listening(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void set(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
        for (Listening listening : listenings) {
            if (related(listening.path, path)) {
                Object now = get(listening.path);
                if (!Objects.equals(now, listening.last)) {
                    tell(listening, now);
                }
            }
        }
    }

    void listen(List<String> path, ValueEventListener listener, boolean once) {
        Listening listening = new Listening(path, listener);
        if (!once) {
            listenings.add(listening);
        }
        tell(listening, get(path));
    }

    /** Stops a listener; what was not yet told to it is dropped. */
    void unlisten(List<String> path, ValueEventListener listener) {
        listenings.removeIf(listening -> {
            listening.removed = listening.path.equals(path) && listening.listener == listener;
            return listening.removed;
        });
    }

    private static void tell(Listening listening, Object value) {
        listening.last = value;
        DataSnapshot snapshot = new DataSnapshot(listening.path.isEmpty() ? null
                : listening.path.get(listening.path.size() - 1), value);
        post(() -> {
            if (!listening.removed) {
                listening.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Whole numbers are kept as Long, other numbers as Double, maps as sorted maps without empty values. */
    private static Object normalize(Object value) {
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) ((Number) value).longValue() : number;
        }
        if (value instanceof Map) {
            Object map = null;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map = put(map, Collections.singletonList(String.valueOf(entry.getKey())), 0, normalize(entry.getValue()));
            }
            return map;
        }
        return value;
    }
}
