/*
 * Sends follow and unfollow POST requests through the shared request queue and reports the
 * server's replies to the one listener given at construction. Each method builds a StringRequest
 * to a URL read from string resources, supplies form fields (including the decrypted token) when
 * the request body is built, and enqueues it tagged with this class's name. The JSON reply's
 * "status" maps to 1 when it equals "success" and 0 otherwise, and is passed back with the
 * "reason" text and the caller's pos. Network errors and unparsable replies are only logged, so
 * the listener hears nothing in those cases.
 */
package net.calroren.tennisbook.followers;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowServices {

    /**
     * May be null; every callback site checks it before calling, so a null listener just drops
     * results.
     */
    FollowListeners followListeners;
    private final static String TAG = FollowServices.class.getName();

    public FollowServices(FollowListeners followListeners) {
        this.followListeners = followListeners;
    }
    /**
     * followingId is the user to stop following; pos is not sent to the server, only echoed back
     * to userUnFollowed so the caller can find the affected row.
     */
    public void unFollowUser(final String userId, final int followingId, final String userToken, final int pos){
        String URL = App.getAppContext().getString(R.string.user_follow_delete_following);
        StringRequest f_followers = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String _response) {
                        Log.d("DELETEFOLLOWERRESPONSE",_response);
                        JSONObject response = null;
                        try {

                            response = new JSONObject(_response);
                            // getString throws JSONException if "status" is missing, which skips
                            // both callbacks and lands in the catch below.
                            if(response.getString("status").equals("success")){
                                if(followListeners!=null){
                                    // Reading "reason" can also throw; a success reply without
                                    // "reason" therefore produces no callback at all.
                                    followListeners.userUnFollowed(1,response.getString("reason"),pos);
                                }
                            }
                            else {
                                if(followListeners!=null){
                                    followListeners.userUnFollowed(0,response.getString("reason"),pos);
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are swallowed: the listener is not notified, so a
                            // caller waiting on the callback gets no signal.
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ",e );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps a null message from throwing; the listener is not told
                // about the failure.
                Log.d("Error.Response",  String.valueOf(error.getLocalizedMessage()));

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",userId);
                params.put("following_id",String.valueOf(followingId));
                params.put("user_token",General.decryptToken(userToken));
                return params;
            }
        };
        // Tagging with the class name lets every request from this class be identified as a group
        // in the queue.
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(f_followers,getClass().getName());
    }
    /**
     * Same flow as unFollowUser, but sends follower_id to the add-follower URL and reports through
     * userFollowed; for example, a reply of {"status":"fail","reason":"x"} calls userFollowed(0,
     * "x", pos).
     */
    public void followUser(final String userId, final int followerId, final String userToken, final int pos){
        String URL = App.getAppContext().getString(R.string.user_follow_add_follower);
        StringRequest f_followers = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String _response) {
                        Log.d("FOLLOWUSERRESPONSE",_response);
                        JSONObject response = null;
                        try {
                            response = new JSONObject(_response);
                            if(response.getString("status").equals("success")){
                                if(followListeners!=null){
                                    followListeners.userFollowed(1,response.getString("reason"),pos);
                                }
                            }
                            else {
                                if(followListeners!=null){
                                    followListeners.userFollowed(0,response.getString("reason"),pos);
                                }
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "onResponse: ",e );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response",  String.valueOf(error.getLocalizedMessage()));

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",userId);
                params.put("follower_id",String.valueOf(followerId));
                params.put("user_token",General.decryptToken(userToken));
                return params;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(f_followers,getClass().getName());
    }
}
