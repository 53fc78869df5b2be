/*
 * Sends the app's wall-post actions to a web backend and keeps poll data in Firebase Realtime
 * Database. Each backend call builds a Volley POST form request whose parameters are assembled in
 * getParams, queues it through MyRequests, parses the JSON reply and reports the outcome to
 * whichever listener field is set. The listener fields are the only shared state: callbacks read
 * them when the reply arrives rather than when the request is made, and a null field means that
 * kind of result is dropped. Polls live under two Firebase nodes keyed by post id. postWallPoll
 * and postWallPollAnswer write them, postWallPollVote checks expiry and then rewrites vote maps
 * through transactions, and deletePollFromFirebase removes both nodes.
 */
package net.calroren.tennisbook.wallPost;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.MyRequests;
import net.calroren.tennisbook.helpers.youtubeClasses.SimpleYouTubeHelper;
import net.calroren.tennisbook.polls.PollAnswer;
import net.calroren.tennisbook.polls.PostPoll;
import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.wallPost.wallComments.WallComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one listener slot per result kind: post, data, comments, poll, like and repost. A method
 * whose matching slot is empty still sends its request, but the parsed result goes nowhere.
 */
public class WallServices {
    private static final String TAG = WallServices.class.getName();
    /**
     * Read inside the anonymous Volley callbacks at delivery time, so replacing the listener
     * between sending a request and getting its reply sends the reply to the new listener.
     */
    private WallListeners.WallPostListeners wallPostListeners;
    /**
     * Serves getMyPostDetails, postWallDelete and getWallTagsList, so one listener receives
     * details, delete results and tag lists.
     */
    private WallListeners.WallDataListeners wallDataListeners;
    /**
     * Shared by getCommentsList, addComment, deleteComment and editComment.
     */
    private WallListeners.WallCommentsListeners wallCommentsListeners;
    /**
     * Used only by the Firebase poll methods, never by a Volley request.
     */
    private WallListeners.PostPollListener postPollListeners;
    /**
     * Receives both like and unlike results, each carrying the list position passed in by the
     * caller.
     */
    private WallListeners.WallLikeListeners wallLikeListeners;
    /**
     * Receives both repost and un-repost results, again with the caller's list position echoed
     * back.
     */
    private WallListeners.WallRepostListeners wallRepostListeners;


    /**
     * Each setter overwrites its slot; passing null silences that result kind for replies that
     * have not yet arrived.
     */
    public void setWallPostListeners(WallListeners.WallPostListeners wallPostListeners) {
        this.wallPostListeners = wallPostListeners;
    }

    public void setWallDataListeners(WallListeners.WallDataListeners wallDataListeners) {
        this.wallDataListeners = wallDataListeners;
    }

    public void setWallCommentsListeners(WallListeners.WallCommentsListeners wallCommentsListeners) {
        this.wallCommentsListeners = wallCommentsListeners;
    }

    public void setWallLikeListeners(WallListeners.WallLikeListeners wallLikeListeners) {
        this.wallLikeListeners = wallLikeListeners;
    }

    public void setWallRepostListeners(WallListeners.WallRepostListeners wallRepostListeners) {
        this.wallRepostListeners = wallRepostListeners;
    }

    public void setPostPollListeners(WallListeners.PostPollListener postPollListeners) {
        this.postPollListeners = postPollListeners;
    }

    /**
     * Fetches one post and hands it to wallDataListeners. When General.isNetworkAvailable()
     * returns false, nothing is queued and no listener method is called, so the caller gets
     * neither a result nor an error.
     */
    public void getMyPostDetails(final String user_id, final String post_id, final String user_token) {
        if (General.isNetworkAvailable()) {
            String url = App.getAppContext().getString(R.string.wall_posts_details);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Maps the whole reply body onto WallPost with Gson. A body Gson cannot
                        // parse throws JsonSyntaxException, which the catch turns into
                        // wallPostDetailsError.
                        WallPost wallPost = App.getGson().fromJson(response, WallPost.class);
                        if (wallDataListeners != null) {
                            wallDataListeners.wallPostDetailsLoaded(wallPost);
                        }
                    } catch (JsonSyntaxException iee) {
                        if (wallDataListeners != null) {
                            wallDataListeners.wallPostDetailsError();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport or HTTP failure is reported through the same
                    // wallPostDetailsError as a malformed body, so the listener cannot tell the
                    // two apart.
                    try {
                        if (wallDataListeners != null) {
                            wallDataListeners.wallPostDetailsError();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> mainParams = new HashMap<>();
                    mainParams.put("user_token", General.decryptToken(user_token));
                    mainParams.put("user_id", user_id);
                    // post_id is already a String here; String.valueOf only matters for null,
                    // which it sends as the text "null".
                    mainParams.put("post_id", String.valueOf(post_id));
                    if (Constants.DEBUG_MODE) {
                        // Logs a copy without user_token, and only in debug builds.
                        Log.d(TAG, "getParams() returned: " + withoutToken(mainParams));
                    }
                    return mainParams;
                }
            };
            // The queue tag is another class's name; it is passed through to MyRequests unchanged.
            MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
        }
    }

    /**
     * Creates a post or, when isEditPost is true, edits the post wallPostId, posting either as the
     * user or as the club clubId. The reply's status decides between wallPostPosted and
     * wallPostError, and a success also triggers a follow-up push-notification request. Most
     * arguments go straight into form fields in getParams.
     */
    public void postWallPost(final boolean isEditPost, final boolean fromClub, final String clubId,
                             final String userId, final String userToken,
                             final String textDescription, final int POST_TYPE,
                             final String imgToUploadUrl, final String imgToUploadUrlThumb,
                             final String youtubeVideoTitle, final String youtubeVideoId,
                             final String wallPostId, String web_url, String web_title,
                             String web_img, String web_desr, final float thumb_ratio,
                             int is_double, String match_id, String locationName, Double locLat,
                             Double locLng, final ArrayList<String> tagsIds,
                             final ArrayList<String> newTagsIds) {

        // The endpoint is fixed once here; isEditPost later also decides whether post_id is sent
        // and which notification follows.
        String url = App.getAppContext().getString(R.string.wall_post);
        if (isEditPost) {
            url = App.getAppContext().getString(R.string.wall_posts_edit);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON object, or lacks "status" or "reason", throws
                    // JSONException and ends in wallPostError with no status message shown.
                    JSONObject jsonObject = new JSONObject(response);
                    if (Constants.DEBUG_MODE) {
                        Log.d(TAG, "onResponse() returned: " + jsonObject);
                    }
                    // The comparison is exact and case-sensitive, so only the literal "success"
                    // counts; anything else takes the failure branch.
                    if (jsonObject.getString("status").equals("success")) {
                        // The server's own reason text is shown to the user. The trailing argument
                        // is 1 here and 0 in the failure branches.
                        MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 1);

                        // Both notification requests sit inside this null check, so with no
                        // wallPostListeners set a successful post sends no push-notification
                        // request.
                        if (wallPostListeners != null) {
                            if (!isEditPost) {
                                // Notifications go out under the id the post was made as. For
                                // example, with fromClub true and clubId "7",
                                // postWallPushNotifications is called with "7" instead of userId.
                                String notificationUserId = userId;
                                if (fromClub) {
                                    notificationUserId = clubId;
                                }
                                // The new post's id comes from the reply. optString yields "" if
                                // the server omits it, and that "" is then sent as post_id.
                                postWallPushNotifications(jsonObject.optString("post_id"), notificationUserId, userToken);
                            } else {
                                // Send notification, only in case it is new tag
                                if (!fromClub && newTagsIds.size() != 0) {
                                    // Edits reuse the caller's wallPostId rather than reading an
                                    // id from the reply.
                                    String postIdNew = String.valueOf(wallPostId);
                                    postWallEditPushNotifications(postIdNew, userId, userToken, newTagsIds);
                                }
                            }
                            // Reached for both create and edit. An edit reply without "post_id"
                            // hands the listener "".
                            wallPostListeners.wallPostPosted(jsonObject.optString("post_id"));
                        }
                    } else {
                        MyMessage.showStatusMessages(jsonObject.getString("reason"), MyMessage.MSG_LENGTH, 0);
                        if (wallPostListeners != null) {
                            wallPostListeners.wallPostError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (wallPostListeners != null) {
                        wallPostListeners.wallPostError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows the same fixed message regardless of the cause.
                MyMessage.showStatusMessages("Try again later.", MyMessage.MSG_LENGTH, 0);
                if (wallPostListeners != null) {
                    wallPostListeners.wallPostError();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParams = new HashMap<>();
                // For club posts the club id takes the user_id field; the caller's userId is not
                // sent at all.
                if (fromClub) {
                    mainParams.put("user_id", clubId);
                } else {
                    mainParams.put("user_id", userId);
                }
                mainParams.put("user_token", General.decryptToken(userToken));
                // Both branches send textDescription unchanged, since an empty string is put as
                // "". A null textDescription throws here, when Volley asks for the parameters.
                if (textDescription.isEmpty()) {
                    mainParams.put("text", "");
                } else {
                    mainParams.put("text", textDescription);
                }
                mainParams.put("post_type_id", String.valueOf(POST_TYPE));
                mainParams.put("image", imgToUploadUrl);
                mainParams.put("thumb", imgToUploadUrlThumb);
                // Video fields are filled only for the YouTube post type; every other type sends
                // both as empty strings, whatever values were passed.
                if (POST_TYPE == Constants.ARG_POST_TYPE_YOUTUBE_VIDEO) {
                    mainParams.put("video_title", youtubeVideoTitle);
                    mainParams.put("video", youtubeVideoId);
                } else {
                    mainParams.put("video_title", "");
                    mainParams.put("video", "");
                }
                // Sent as the strings "1" and "0", matching the isClub ints the other requests
                // send through String.valueOf.
                if (fromClub) {
                    mainParams.put("is_club", "1");
                } else {
                    mainParams.put("is_club", "0");
                }
                // Only edits carry post_id; a create request never includes it.
                if (isEditPost) {
                    mainParams.put("post_id", String.valueOf(wallPostId));
                }
                mainParams.put("url", web_url);
                mainParams.put("web_title", web_title);
                mainParams.put("web_img", web_img);
                mainParams.put("web_descr", web_desr);
                // A float turns into its decimal text, so thumb_ratio 1.5f is sent as "1.5".
                mainParams.put("thumb_ratio", String.valueOf(thumb_ratio));
                mainParams.put("is_double", String.valueOf(is_double));
                mainParams.put("match_id", match_id);
                mainParams.put("loc_name", locationName);
                // locLat and locLng are boxed Doubles, so a missing location is sent as the text
                // "null" and not as an empty field.
                mainParams.put("latitude", String.valueOf(locLat));
                mainParams.put("longitude", String.valueOf(locLng));
                // Tag ids are comma-joined with no spaces, so ["3","9"] becomes "3,9"; an empty
                // list sends "". tagsIds itself must not be null.
                if (tagsIds.size() > 0) {
                    mainParams.put("tags", TextUtils.join(",", tagsIds));
                } else {
                    mainParams.put("tags", "");
                }
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "getParams() returned: " + withoutToken(mainParams));
                }
                return mainParams;
            }
        };
        // Uses the no-cache entry point of MyRequests, as addComment does, tagged with this
        // class's own name.
        MyRequests.getInstance(App.getAppContext()).addToRequestQueueNoCache(stringRequest, getClass().getName());
    }

    /**
     * Asks the server to delete a post and reports 1 or 0 with the server's reason to
     * wallPostDeleted. A malformed reply or a network error only produces a log line; the listener
     * hears nothing in those cases.
     */
    public void postWallDelete(final long userID, final long post_id, final String token) {
        String url = App.getAppContext().getString(R.string.wall_posts_delete);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LIKE_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallDataListeners != null) {
                        // A failure status still reaches the listener, with 0 and the reason text,
                        // so the caller can show why the delete was refused.
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            wallDataListeners.wallPostDeleted(1, jsonObject.getString("reason"));
                        } else {
                            wallDataListeners.wallPostDeleted(0, jsonObject.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Any exception thrown while logging the error message is caught and printed
                    // rather than propagated.
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(token));
                mainParam.put("user_id", String.valueOf(userID));
                mainParam.put("post_id", String.valueOf(post_id));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Likes the given post as the user or club and reports the outcome to wallLikeListeners. pos
     * is carried through untouched so the caller can update the matching row.
     */
    public void postWallLike(final String token, final long userID, final WallPost wallPost, final int isClub, final int pos) {
        String url = App.getAppContext().getString(R.string.wall_posts_like);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LIKE_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallLikeListeners != null) {
                        // The reply must contain a numeric "likes" on both branches. getLong
                        // throws when it is missing, and then no listener call is made.
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            // The listener gets the server's like count, not a locally incremented
                            // one.
                            wallLikeListeners.wallPostLiked(1, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("likes"));
                        } else {
                            wallLikeListeners.wallPostLiked(0, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("likes"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into "null", so this logging call needs no
                // try block.
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(token));
                mainParam.put("user_id", String.valueOf(userID));
                mainParam.put("post_id", String.valueOf(wallPost.getId()));
                mainParam.put("is_club", String.valueOf(isClub));
                // Unlike most requests here, these parameters are logged even outside debug mode,
                // with the token already removed.
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Mirror of postWallLike against the unlike endpoint, reported through wallPostUnLiked with
     * the same result codes and the server's new like count.
     */
    public void postWallUnLike(final String token, final long userID, final WallPost wallPost,
                               final int isClub, final int pos) {
        String url = App.getAppContext().getString(R.string.wall_posts_unlike);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LIKE_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallLikeListeners != null) {
                        // Here too "likes" is read with getLong on both branches, so a reply
                        // without it produces no callback.
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            wallLikeListeners.wallPostUnLiked(1, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("likes"));
                        } else {
                            wallLikeListeners.wallPostUnLiked(0, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("likes"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(token));
                mainParam.put("user_id", String.valueOf(userID));
                mainParam.put("post_id", String.valueOf(wallPost.getId()));
                mainParam.put("is_club", String.valueOf(isClub));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Loads one page of comments for a post or, when areReplies is true, one page of replies to
     * commentId. The parsed list, the server total and fromPaginate go to wallCommentsListeners.
     */
    public void getCommentsList(final int page, final long postId, final long userId, final String userToken,
                                final boolean fromPaginate, final boolean areReplies, final long commentId) {
        String url = App.getAppContext().getString(R.string.wall_posts_comments);
        // The replies endpoint also gets comment_id in getParams; for top-level comments commentId
        // is ignored.
        if (areReplies) {
            url = App.getAppContext().getString(R.string.wall_posts_comments_replies);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("COMMENTS_POST_RESPONSE", response);
                try {
                    // Stays 0 when the reply has no "total" field, and in that case parsing
                    // carries on rather than stopping.
                    long totalEntries = 0;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("total")) {
                        totalEntries = jsonObject.getLong("total");
                        // An explicit total of 0 ends the call with noCommentsAvailable before
                        // "data" is read.
                        if (totalEntries == 0) {
                            wallCommentsListeners.noCommentsAvailable();
                            return;
                        }
                    }
                    // "data" is required; a reply without it throws JSONException and nothing
                    // reaches the listener.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<WallComment> wallComments = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        // Every listed field is read with a strict getter, so one comment missing
                        // any of the nine fields aborts the whole page and no partial list is
                        // delivered.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            WallComment wallComment;
                            wallComment = new WallComment(
                                    object.getLong("comment_id"),
                                    object.getInt("is_club"),
                                    object.getLong("user_id"),
                                    object.getString("search_key"),
                                    object.getString("image"),
                                    object.getInt("nationality_id"),
                                    object.getInt("ifollow"),
                                    object.getLong("date"),
                                    object.getString("text"));
                            wallComments.add(wallComment);
                        }
                        // Example: a reply with total 25 and ten entries delivers a list of ten,
                        // with 25 and the caller's fromPaginate flag.
                        if (wallCommentsListeners != null)
                            wallCommentsListeners.wallCommentsLoaded(wallComments, totalEntries, fromPaginate);
                    } else {
                        // A present but empty "data" array is reported the same way as a total of
                        // 0.
                        wallCommentsListeners.noCommentsAvailable();
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(userId));
                mainParam.put("post_id", String.valueOf(postId));
                // The page number is sent as given; its base and page size are set by the server.
                mainParam.put("page", String.valueOf(page));
                if (areReplies) {
                    mainParam.put("comment_id", String.valueOf(commentId));
                }
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                }
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Adds a comment, or a reply when isReply is true, and reports 1 or 0 with the server's reason
     * to commentPosted. Nothing new is fetched, so the caller must reload comments to see the new
     * one.
     */
    public void addComment(final long wallPostId, final int isClub, final long commentId,
                           final String wallComment, final String user_id, final String userToken,
                           final boolean isReply) {

        String url = App.getAppContext().getString(R.string.wall_posts_comment_add);
        // Only the endpoint changes with isReply; comment_id is sent either way.
        if (isReply) {
            url = App.getAppContext().getString(R.string.wall_posts_comment_add_reply);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("ADD_COMMENT_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallCommentsListeners != null) {
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            wallCommentsListeners.commentPosted(1, jsonObject.getString("reason"));
                        } else {
                            wallCommentsListeners.commentPosted(0, jsonObject.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                // user_id is already a String, so String.valueOf only turns a null into "null";
                // the same holds for the comment text below.
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(wallPostId));
                mainParam.put("is_club", String.valueOf(isClub));
                mainParam.put("comment_id", String.valueOf(commentId));
                mainParam.put("text", String.valueOf(wallComment));
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                }
                return mainParam;
            }
        };
        // Uses the no-cache entry point of MyRequests, tagged with this class's name rather than
        // the tag most requests here use.
        MyRequests.getInstance(App.getAppContext()).addToRequestQueueNoCache(stringRequest, WallServices.class.getName());
    }

    /**
     * Deletes one comment and returns 1 or 0, the server reason and the caller's commentId to
     * commentDeleted, so the caller knows which row to remove.
     */
    public void deleteComment(final long wallPostId, final int isClub, final long commentId,
                              final String commentText, final String user_id, final String userToken) {

        String url = App.getAppContext().getString(R.string.wall_posts_comment_delete);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("DELETE_COMMENT_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallCommentsListeners != null) {
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            // commentId comes from the method argument, not from the reply.
                            wallCommentsListeners.commentDeleted(1, jsonObject.getString("reason"), commentId);
                        } else {
                            wallCommentsListeners.commentDeleted(0, jsonObject.getString("reason"), commentId);
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Logs with the VolleyError as throwable, which prints its stack trace rather
                    // than just its message.
                    Log.e(TAG, "onErrorResponse: ", error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(wallPostId));
                mainParam.put("is_club", String.valueOf(isClub));
                mainParam.put("comment_id", String.valueOf(commentId));
                if (Constants.DEBUG_MODE) {
                    Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                }
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Replaces a comment's text with wallComment and reports 1 or 0, the reason and commentId to
     * commentEdited. The request parameters are not logged, even in debug mode.
     */
    public void editComment(final long wallPostId, final int isClub, final long commentId,
                            final String wallComment, final String user_id, final String userToken) {

        String url = App.getAppContext().getString(R.string.wall_posts_comment_edit);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("EDIT_COMMENT_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallCommentsListeners != null) {
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            wallCommentsListeners.commentEdited(1, jsonObject.getString("reason"), commentId);
                        } else {
                            wallCommentsListeners.commentEdited(0, jsonObject.getString("reason"), commentId);
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(wallPostId));
                mainParam.put("is_club", String.valueOf(isClub));
                mainParam.put("comment_id", String.valueOf(commentId));
                mainParam.put("text", String.valueOf(wallComment));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Reposts the given post as the user or club and reports the result with the server's repost
     * count to wallRepostListeners, echoing pos for the caller's list.
     */
    public void postWallRepost(final String token, final long userID, final WallPost wallPost, final int isClub, final int pos) {
        String url = App.getAppContext().getString(R.string.wall_posts_smash);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REPOST_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallRepostListeners != null) {
                        // Success requires a numeric "reposts" field, since getLong throws without
                        // it.
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            wallRepostListeners.wallPostReposted(1, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("reposts"));
                        } else {
                            // The failure branch uses optLong, so a refusal without "reposts"
                            // still reaches the listener, with count 0.
                            wallRepostListeners.wallPostReposted(0, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.optLong("reposts"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged in debug builds only and never reach the listener.
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "onErrorResponse: ", error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(token));
                mainParam.put("user_id", String.valueOf(userID));
                mainParam.put("post_id", String.valueOf(wallPost.getId()));
                mainParam.put("is_club", String.valueOf(isClub));
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Undoes a repost; the shape matches postWallRepost except that "reposts" is required on both
     * branches.
     */
    public void postWallUnRepost(final String token, final long userID, final WallPost wallPost, final int isClub, final int pos) {
        String url = App.getAppContext().getString(R.string.wall_posts_un_smash);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("UNREPOST_RESPONSE", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (wallRepostListeners != null) {
                        if (statusIsSuccess(jsonObject.getString("status"))) {
                            // Unlike postWallRepost, a failure reply must also carry "reposts", or
                            // the JSONException skips the listener.
                            wallRepostListeners.wallPostUnReposted(1, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("reposts"));
                        } else {
                            wallRepostListeners.wallPostUnReposted(0, jsonObject.getString("reason"), wallPost.getId(), pos, jsonObject.getLong("reposts"));
                        }
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(token));
                mainParam.put("user_id", String.valueOf(userID));
                mainParam.put("post_id", String.valueOf(wallPost.getId()));
                mainParam.put("is_club", String.valueOf(isClub));
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    // Post poll
    public void postWallPoll(final String postId, final PostPoll postPoll) {
        // setValue replaces everything at tennis_book:polls/<postId> with the serialized PostPoll,
        // so writing twice for one post overwrites the first poll.
        App.getFirebaseDatabaseInstance()
                .child("tennis_book:polls")
                .child(postId)
                .setValue(postPoll, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        // A null error means the server accepted the write; only then is
                        // postPollPosted called with the same post id.
                        if (error == null) {
                            if (postPollListeners != null) {
                                postPollListeners.postPollPosted(postId);
                            }
                        } else {
                            if (postPollListeners != null) {
                                postPollListeners.postPollError();
                            }
                        }
                    }
                });
    }

    // Post Poll's Answer
    public void postWallPollAnswer(final long answerPrimaryId,
                                   final String postId,
                                   final String answerText,
                                   final String answerImage,
                                   final HashMap<String, Long> votesList,
                                   final int votesCount) {

        // Stores one answer under tennis_book:polls_answers/<postId>/<answerPrimaryId>. No
        // completion listener is attached, so neither success nor failure of this write is
        // reported.
        PollAnswer pollAnswer = new PollAnswer(answerPrimaryId, postId, answerText, answerImage, votesList, votesCount);
        // Writing the same answer id again replaces its text, image, vote map and count as a
        // whole.
        App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postId).child(String.valueOf(answerPrimaryId)).setValue(pollAnswer);
    }

    /**
     * ************* Users' Vote section *******************
     */
    public void postWallPollVote(final String postID, final long answerID, final String userID) {

        // Check for voting's expire date
        App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(postID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue returns null when the node does not exist, which sends the vote to the
                // expired branch.
                PostPoll poll = dataSnapshot.getValue(PostPoll.class);

                // Voting is allowed only while the expire timestamp is nonzero and later than the
                // device clock in milliseconds. A poll with expire 0, one whose time has passed, or
                // a poll node that no longer exists shows "Voting has expired" and changes nothing.
                // The check uses the local clock, so a device set ahead or behind moves the cut-off.
                if (poll != null && poll.getExpireTimestamp() > System.currentTimeMillis() && poll.getExpireTimestamp() != 0) {

                    // Poll is not expired, remove the user's vote from the other answers
                    App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Loop through possible Answers
                            for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                                PollAnswer thisAnswer = childDataSnapshot.getValue(PollAnswer.class);
                                // The chosen answer is skipped here because the transaction below
                                // both adds and removes votes on it.
                                if (thisAnswer.getId() != answerID) {
                                    // Each other answer gets its own transaction, so clearing the
                                    // user's old vote is atomic per answer but not across answers.
                                    App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postID).child(String.valueOf(thisAnswer.getId())).runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            PollAnswer pollAnswer = mutableData.getValue(PollAnswer.class);
                                            // Firebase may run doTransaction first with no cached
                                            // data; returning success unchanged lets it retry with
                                            // the server's value.
                                            if (pollAnswer == null) {
                                                return Transaction.success(mutableData);
                                            }
                                            // Check if user has voted before, remove the vote
                                            if (pollAnswer.getVotes() != null && pollAnswer.getVotes().containsKey("user_id_" + userID)) {
                                                // Decrementing together with removing the key keeps
                                                // votesCount equal to the number of user_id_
                                                // entries, provided the two started out equal.
                                                pollAnswer.setVotesCount(pollAnswer.getVotesCount() - 1);
                                                pollAnswer.getVotes().remove("user_id_" + userID);
                                            }
                                            // Set value and report transaction success
                                            mutableData.setValue(pollAnswer);
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b,
                                                               DataSnapshot dataSnapshot) {
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                    // Toggles the user's vote on the chosen answer. Example: answer with
                    // votesCount 3 already holding "user_id_5"; user 5 voting again gives count 2
                    // with the key removed, while voting fresh from count 3 gives 4.
                    App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postID).child(String.valueOf(answerID)).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            PollAnswer pollAnswer = mutableData.getValue(PollAnswer.class);
                            if (pollAnswer == null) {
                                return Transaction.success(mutableData);
                            }
                            // Add the vote if the user has not voted for this answer yet, otherwise remove it
                            if (pollAnswer.getVotes() == null || !pollAnswer.getVotes().containsKey("user_id_" + userID)) {
                                pollAnswer.setVotesCount(pollAnswer.getVotesCount() + 1);
                                if (pollAnswer.getVotes() == null) {
                                    HashMap<String, Long> usersVotes = new HashMap<>();
                                    // Creates the vote map on the first vote, since an answer
                                    // stored with no votes reads back with a null map.
                                    usersVotes.put("user_id_" + userID, System.currentTimeMillis());
                                    pollAnswer.setVotes(usersVotes);
                                } else {
                                    // The stored value is the device's clock in milliseconds at
                                    // the time of voting.
                                    pollAnswer.getVotes().put("user_id_" + userID, System.currentTimeMillis());
                                }
                            } else {
                                pollAnswer.setVotesCount(pollAnswer.getVotesCount() - 1);
                                pollAnswer.getVotes().remove("user_id_" + userID);
                            }
                            // Set value and report transaction success
                            mutableData.setValue(pollAnswer);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            // The database error is only logged; a null error here means the
                            // transaction finished without one.
                            Log.d(TAG, "postTransaction:onComplete:" + databaseError);
                            // Called whether or not the transaction committed, so the listener
                            // hears about every vote attempt that ran.
                            postPollListeners.postPollVoted(postID, userID);

                        }
                    });
                } else {
                    // Shown when the poll is missing, has expire 0 or is past its expire time; no
                    // listener method is called in that case.
                    MyMessage.showStatusMessages("Voting has expired", MyMessage.MSG_LENGTH, 0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Loads one page of users tagged on a post and passes them to
     * wallDataListeners.wallPostTagsLoaded. An empty page produces no callback at all.
     */
    public void getWallTagsList(final String postId, final String user_id,
                                final String userToken, final int page) {

        String url = App.getAppContext().getString(R.string.wall_tag_list);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        ArrayList<UserTags> userTags = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // user_id is read as an int and turned into text, search_key fills two
                            // constructor arguments, and the optInt fields fall back to 0 when
                            // absent. Any missing user_id, search_key or image aborts the whole
                            // page.
                            UserTags userTags1 = new UserTags(String.valueOf(obj.getInt("user_id")), obj.getString("search_key"),
                                    obj.getString("search_key"), obj.getString("image"),
                                    obj.optInt("ifollow"), obj.optInt("follows_me"), obj.optInt("status"),
                                    obj.optInt("allow_tag"), false);
                            userTags.add(userTags1);
                        }
                        if (wallDataListeners != null)
                            wallDataListeners.wallPostTagsLoaded(userTags);
                    }
                } catch (JSONException e) {
                    if (Constants.DEBUG_MODE) {
                        Log.e(TAG, "onResponse: ", e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(postId));
                mainParam.put("page", String.valueOf(page));
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Asks the server to send notifications for a post made as user_id. The reply is only logged,
     * and errors never reach a listener.
     */
    public void postWallPushNotifications(final String postId, final String user_id, final String userToken) {
        String url = App.getAppContext().getString(R.string.wall_post_send);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse() returned: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(postId));
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Sends a notification request for tags added during an edit. new_tags is the comma-joined id
     * list, so ["4","12"] becomes "4,12".
     */
    public void postWallEditPushNotifications(final String postId, final String user_id,
                                              final String userToken, final ArrayList<String> tagsIds) {
        String url = App.getAppContext().getString(R.string.wall_post_push_edit_tags_send);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse() returned: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("Error.Response", error.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mainParam = new HashMap<>();
                mainParam.put("user_token", General.decryptToken(userToken));
                mainParam.put("user_id", String.valueOf(user_id));
                mainParam.put("post_id", String.valueOf(postId));
                mainParam.put("new_tags", TextUtils.join(",", tagsIds));
                Log.d(TAG, "getParams() returned: " + withoutToken(mainParam));
                return mainParam;
            }
        };
        MyRequests.getInstance(App.getAppContext()).addToRequestQueue(stringRequest, SimpleYouTubeHelper.class.getName());
    }

    /**
     * Exact, case-sensitive match, so "Success" or " success" count as failure.
     */
    private boolean statusIsSuccess(String status) {
        return status.equals("success");
    }

    // Copy of the request parameters without the user token, for logging
    private static Map<String, String> withoutToken(Map<String, String> params) {
        // The copy is needed because the original map is the one Volley sends; removing the token
        // from it would drop user_token from the request.
        Map<String, String> copy = new HashMap<>(params);
        copy.remove("user_token");
        return copy;
    }

    /*************** Utilities *******************/
    public static <T> T getLastElement(final Iterable<T> elements) {
        // Walks the whole iterable, so the cost grows with its length. An empty iterable makes the
        // first next() throw NoSuchElementException.
        final Iterator<T> itr = elements.iterator();
        T lastElement = itr.next();
        while (itr.hasNext()) {
            // Example: for [a, b, c] the loop assigns b, then c, and returns c.
            lastElement = itr.next();
        }
        return lastElement;
    }


    public void deletePollFromFirebase(String postId) {
        // Removes the poll and all its answers in two separate writes with no completion listener,
        // so the outcome of neither removal is reported.
        App.getFirebaseDatabaseInstance().child("tennis_book:polls").child(postId).removeValue();
        App.getFirebaseDatabaseInstance().child("tennis_book:polls_answers").child(postId).removeValue();
    }
}
