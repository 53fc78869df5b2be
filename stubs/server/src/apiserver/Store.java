// Stand-in API server: everything it keeps, in memory.
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Store {

    /** Accounts by id: the profile fields that log-in answers. */
    final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
    /** The SHA-256 of each account's password, the form in which the app sends it at log-in. */
    final Map<Integer, String> passwords = new ConcurrentHashMap<>();
    /** Tokens handed out at log-in, to the account they belong to. */
    final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Other records by kind (posts, comments, matches ...), each with an "id". */
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    synchronized int nextId(String table) {
        int id = lastIds.getOrDefault(table, 0) + 1;
        lastIds.put(table, id);
        return id;
    }

    synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JSONObject user(int id) {
        return users.get(id);
    }

    JSONObject userByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }
}
