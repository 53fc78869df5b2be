/*
 * Holds a single numeric user id as a package-visible field.
 */
package net.calroren.tennisbook.firebaseDB;

public class FirebaseDbFriend {
    long userId;
}
