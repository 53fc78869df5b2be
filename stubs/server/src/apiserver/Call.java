// Stand-in API server: one request, with its form or JSON parameters and the account it comes from.
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Call {

    /** Answered as {"status":"error","reason":...}, the form the app's code checks for. */
    static class ApiError extends Exception {
        ApiError(String reason) {
            super(reason);
        }
    }

    final ApiServer server;
    final Store store;
    /** What follows the endpoint's name in the path, e.g. "a" of get_comms/a?page=2. */
    final String rest;
    final Map<String, String> params;

    Call(ApiServer server, String rest, Map<String, String> params) {
        this.server = server;
        this.store = server.store;
        this.rest = rest;
        this.params = params;
    }

    String p(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The signed-in account: user_token must be one that log-in handed out (to user_id, if sent). */
    JSONObject user() throws ApiError {
        Integer id = store.tokens.get(p("user_token"));
        if (id == null || (!p("user_id").isEmpty() && !p("user_id").equals(String.valueOf(id)))) {
            throw new ApiError("Your session has expired, please sign in again");
        }
        return store.user(id);
    }

    static JSONObject error(String reason) {
        try {
            return new JSONObject().put("status", "error").put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject success(String message) throws JSONException {
        JSONObject answer = new JSONObject().put("status", "success");
        return message == null ? answer : answer.put("message", message);
    }
}
