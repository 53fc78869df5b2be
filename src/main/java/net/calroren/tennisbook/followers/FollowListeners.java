/*
 * Callbacks for follow and unfollow results: status, server reason, list position.
 */
package net.calroren.tennisbook.followers;

public interface  FollowListeners {
    void userFollowed(int status, String response, int pos);
    void userUnFollowed(int status, String response, int pos);
}
