/*
 * Turns a post time in epoch seconds into text relative to now, such as "5 minutes ago".
 */
package net.calroren.tennisbook.helpers;

import android.text.format.DateUtils;

import java.util.Date;

public class TimeAgo {

    public static String getDuration(long postTime){
        try {
            // Seconds are multiplied by 1000 for milliseconds; any exception yields an empty
            // string.
            long postTimeInMillis = postTime * 1000;
            return DateUtils.getRelativeTimeSpanString(new Date(postTimeInMillis).getTime()).toString();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
