// Stand-in for YouTube's Data API (search and video details, J7, J10), from the videos of data/youtube.json.
// The app asks https://www.googleapis.com/youtube/v3/...: the tests' JVM resolves that host to this
// machine (jdk.net.hosts.file) and trusts the certificate that the build makes for it.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class YouTubeApi {

    static void register(ApiServer server) {
        server.on("youtube", YouTubeApi::answer);
    }

    private static Object answer(Call call) throws Exception {
        switch (call.rest) {
            case "v3/search":
                return search(call);
            case "v3/videos":
                return videos(call);
            default:
                throw new Call.ApiError("unknown YouTube resource " + call.rest);
        }
    }

    /** The videos whose title or description hold every word of q, at most maxResults of them. */
    private static JSONObject search(Call call) throws IOException, JSONException {
        String[] words = call.p("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int max = call.intParam("maxResults", 5);
        JSONArray items = new JSONArray();
        JSONArray videos = (JSONArray) call.server.data("youtube.json");
        for (int i = 0; i < videos.length() && items.length() < max; i++) {
            JSONObject video = videos.getJSONObject(i);
            String text = (video.getString("title") + " " + video.getString("description")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (!all) continue;
            items.put(new JSONObject()
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                    .put("snippet", snippet(video).put("thumbnails", new JSONObject()
                            .put("medium", new JSONObject().put("url", "https://i.ytimg.com/vi/" + video.getString("id") + "/mqdefault.jpg")))));
        }
        return new JSONObject().put("kind", "youtube#searchListResponse").put("items", items);
    }

    /** The details of the videos named by id (comma-separated); unknown ids are left out. */
    private static JSONObject videos(Call call) throws IOException, JSONException {
        List<String> ids = Arrays.asList(call.p("id").split(","));
        JSONArray items = new JSONArray();
        JSONArray videos = (JSONArray) call.server.data("youtube.json");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (ids.contains(video.getString("id"))) {
                items.put(new JSONObject().put("id", video.getString("id")).put("snippet", snippet(video)));
            }
        }
        return new JSONObject().put("kind", "youtube#videoListResponse").put("items", items);
    }

    private static JSONObject snippet(JSONObject video) throws JSONException {
        return new JSONObject().put("title", video.getString("title")).put("description", video.getString("description"))
                .put("channelTitle", video.getString("channelTitle"));
    }
}
