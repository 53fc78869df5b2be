/*
 * Holds two static values shared across the whole process, defaulting to false and 0.
 */
package net.calroren.tennisbook.wallPost;

public class WallPostsRepo {
    public static boolean toForceReload ;
    public static int myPosts ;
}
