package net.calroren.tennisbook.inbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import net.calroren.tennisbook.clubs.MyBookingsSectionsAdapter;

/**
 * Wraps the message adapter and adds a date header row before the first message of each date,
 * the way the bookings list adds its group headers.
 */
class MessageDateSectionAdapter extends MyBookingsSectionsAdapter {

    MessageDateSectionAdapter(Context context, int sectionResourceId, int textResourceId,
                              RecyclerView.Adapter baseAdapter) {
        super(context, sectionResourceId, textResourceId, baseAdapter);
    }
}
