/*
 * Single callback that reports a booking response; its boxed Boolean can also be null.
 */
package net.calroren.tennisbook.listeners;

public interface onBookingResponseActivity {
    void closeResponseActivity(Boolean accepted);
}
