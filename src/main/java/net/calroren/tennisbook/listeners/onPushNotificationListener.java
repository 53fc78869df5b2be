/*
 * Three callbacks: a titled message with an int type, an email, and a paid flag.
 */
package net.calroren.tennisbook.listeners;

public interface onPushNotificationListener {

    void onMessageReceived(String title, String message, int type);

    void onClubMemberRespond(String email);

    void onBookingAnswer(boolean isPaid);
}
