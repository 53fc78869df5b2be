package net.calroren.tennisbook.tags;

import com.google.gson.annotations.SerializedName;

/**
 * One user tagged in a wall post. WallPost is filled by Gson from the server's post JSON, where a
 * tag carries "user_id" and "search_key"; search_key is the tagged user's full name.
 */
public class WallTagUsers {

    private String user_id;
    @SerializedName("search_key")
    private String fullName;

    public WallTagUsers(String user_id, String fullName) {
        this.user_id = user_id;
        this.fullName = fullName;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFullName() {
        return fullName;
    }
}
