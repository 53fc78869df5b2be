/*
 * Pulls YouTube video ids and web links out of strings, checks whether a whole string is a YouTube
 * URL, and fetches a video's snippet from the YouTube Data API v3 with a Volley request. The fetch
 * is asynchronous and its result reaches callers only through the single stored listener, so set
 * the listener before calling getTitleQuietly. Network errors and malformed or incomplete JSON are
 * logged in debug mode only and never reach the listener.
 */
package net.calroren.tennisbook.helpers.youtubeClasses;

import android.util.Log;
import android.util.Patterns;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.helpers.MyRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleYouTubeHelper {

  private static final String TAG = SimpleYouTubeHelper.class.getName();

  public interface onVideoFoundListener {
    void videoFound(String title, String description, String channelTitle);
  }

  /**
   * Holds one listener, replaced on each set; while it is null, fetched snippets are parsed and
   * then dropped.
   */
  public onVideoFoundListener mListener;

  public void setOnVideoFoundListener(onVideoFoundListener listener) {
    mListener = listener;
  }

  public String getVideoId(String videoUrl) {
    if (videoUrl == null || videoUrl.trim().length() <= 0) return null;

    // Accepts youtube.com or youtube-nocookie.com links (paths ending in a segment, /v/, /e/,
    // /embed/, or any query holding v=) and youtu.be links, each followed by exactly 11 id
    // characters.
    String pattern = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

    Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    Matcher matcher = compiledPattern.matcher(videoUrl);

    if (matcher.find()) {
      return matcher.group(1);
    }

    return null;
  }

  /**
   * Unlike getVideoId, matches() requires the whole string to be one http or https URL. The
   * lookahead requires the 11-character id to end at a non-word character or at the end of the
   * string. The negative lookahead rejects links that sit inside an HTML attribute or anchor text.
   */
  public boolean matchYoutubeUrl(String url) {
    String regExp = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
    Pattern pattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(url);
    return matcher.matches();
  }

  /**
   * Asks only for snippet fields and statistics through the fields filter. The request is queued
   * on the shared request queue, tagged with this class's name.
   */
  public void getTitleQuietly(String videoId, String YOUTUBE_API_KEY) {
    String url = "https://www.googleapis.com/youtube/v3/videos?" +
      "id=" + videoId + "&" +
      "key=" + YOUTUBE_API_KEY + "&" +
      "fields=items(id,snippet(channelId,title,categoryId,description,channelTitle),statistics)&part=snippet,statistics";

    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
      url, null, new com.android.volley.Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if(Constants.DEBUG_MODE) {
          Log.d("YOUTUBE_VIDEO_RESPONSE", response.toString());
        }

        // A response without "items", or with an empty array, produces no callback.
        if (response.has("items")) {
          JSONArray items = null;
          try {
            items = response.getJSONArray("items");
            if (items.length() > 0) {
              // Only the first item is used; if title, description or channelTitle is missing,
              // getString throws, so the listener is never given partial data.
              JSONObject videoData = items.getJSONObject(0).getJSONObject("snippet");
              String title = videoData.getString("title");
              String description = videoData.getString("description");
              String channelTitle = videoData.getString("channelTitle");
              if(mListener != null) {
                mListener.videoFound(title, description, channelTitle);
              }
            }
          } catch (JSONException e) {
            if(Constants.DEBUG_MODE) {
              Log.e(TAG, "onResponse: ", e);
            }
          }
        }
      }
    }, new com.android.volley.Response.ErrorListener() {
      // Failed requests give the caller no callback.
      @Override
      public void onErrorResponse(VolleyError error) {
        if(Constants.DEBUG_MODE) {
          Log.e(TAG, "onErrorResponse: ", error);
        }
      }
    });

    MyRequests.getInstance(App.getAppContext()).addToRequestQueue(jsonObjectRequest, SimpleYouTubeHelper.class.getName());
  }

  /**
   * Returns matched URL strings in text order, with duplicates kept. Android's WEB_URL pattern
   * also matches bare domains without a scheme, and empty text gives an empty list.
   */
  public ArrayList extractLinks(String text) {
    ArrayList links = new ArrayList();

    Matcher m = Patterns.WEB_URL.matcher(text);
    while (m.find()) {
      String url = m.group();

      if(Constants.DEBUG_MODE) {
        Log.d(TAG, "URL extracted: " + url);
      }

      links.add(url);
    }

    return links;
  }
}
