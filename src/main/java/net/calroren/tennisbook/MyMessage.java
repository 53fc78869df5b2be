/*
 * Builds custom toast banners from an inflated message layout: status (success or error), email,
 * general and bottom general messages, each with its own background color and icon, all created
 * against the application context. Status and email messages can stay on screen longer than one
 * long toast, because a CountDownTimer calls show again every second. The static onDismiss flag is
 * shared by those timers: showEmailMessage clears it, tapping the email banner sets it, and while
 * it is set neither email nor status repeats appear. A tap on any banner cancels its toast.
 */
package net.calroren.tennisbook;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MyMessage {
    private static final String TAG = "myMessage";

    /**
     * Threshold in milliseconds for status messages. Only a length above it starts the repeating
     * timer, so 3000 or less gives a single long toast.
     */
    public static int MSG_LENGTH = 3000;
    /**
     * Shared by every timer in this class. It is set when the email banner is tapped and cleared
     * only at the start of showEmailMessage, so after such a tap, status-message repeats also stay
     * stopped until the next email message.
     */
    private static boolean onDismiss;



    /**
     * This will show efficient status messages
     *
     * @param message the string message to show
     * @param length  the durations of the message (Example: 3000 "3 seconds")
     * @param type    the type of message (1 shows a success message, anything else an error message).
     */
    public static void showStatusMessages(final String message, final int length, int type) {
        try {
            // An empty message shows nothing. A null message throws here and falls to the catch
            // below, which only logs in debug mode.
            if (message.equals("")) {
                return;
            }
            View toastView = View.inflate(App.getAppContext(), R.layout.message_layout, null);
            TextView messageView = (TextView) toastView.findViewById(R.id.my_message_text);
            ImageView messageIcon = (ImageView) toastView.findViewById(R.id.my_message_icon);
            RelativeLayout messageLayout = (RelativeLayout) toastView.findViewById(R.id.my_message_layout);
            messageView.setTypeface(General.getBoldTypeface());
            messageView.setText(message);

            // Only type 1 selects the success colors and icon; every other value, including 0 or a
            // negative, gets the error styling.
            if (type == 1) {
                messageView.setTextColor(Color.WHITE);
                messageLayout.setBackgroundResource(R.color.success_color);
                messageIcon.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.success_icon));
            } else {
                messageView.setTextColor(Color.WHITE);
                messageLayout.setBackgroundResource(R.color.error_color);
                messageIcon.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.error_icon));
            }

            final Toast toast = new Toast(App.getAppContext());
            toast.setGravity(8388647, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
            // A one-element array lets the click listener below, an anonymous class, change a
            // value that the timer callbacks then read, since captured locals must be effectively
            // final.
            final boolean[] closed = {false};
            //  If the length is longer than the default length, show the message again every second until it runs out
            if (length > MSG_LENGTH) {
                // Example: a length of 6000 runs for six seconds, with a tick about every second
                // plus onFinish. Each of these calls show again unless the banner was tapped or
                // onDismiss is set. A length of 3000 skips the timer entirely.
                new CountDownTimer(length, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!onDismiss && !closed[0]) {
                            toast.show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!onDismiss && !closed[0]) {
                            toast.show();
                        }
                    }
                }.start();
            }
            //  Create listener to capture any press on the message alert and close
            toastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer callbacks from showing this toast again; the timer itself
                    // keeps running to its end.
                    closed[0] = true;
                    toast.cancel();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "showStatusMessages: ", e);
            }
        }
    }


    /**
     * Shows the email banner for duration milliseconds by showing it again each second, with no
     * minimum length, unlike the status variant. Tapping the icon or the banner opens an email app
     * and stops the repeats.
     */
    public static void showEmailMessage(String message, final int duration) {
        final View layout = View.inflate(App.getAppContext(), R.layout.message_layout, null);


        TextView messageView = (TextView) layout.findViewById(R.id.my_message_text);
        ImageView messageIcon = (ImageView) layout.findViewById(R.id.my_message_icon);
        RelativeLayout messageLayout = (RelativeLayout) layout.findViewById(R.id.my_message_layout);
        messageView.setTypeface(General.getBoldTypeface());
        messageView.setText(message);
        messageLayout.setBackgroundResource(R.color.LOGO_ORANGE);
        messageView.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.color_white));
        messageIcon.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.email_icon));

        // Clears the shared flag so that this banner's timer, and any status-message timers, may
        // show their toasts again.
        onDismiss = false;

        final Toast toast = new Toast(App.getAppContext());
        toast.setGravity(8388647, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        messageIcon.setClickable(true);
        messageIcon.setFocusable(false);

        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Toast", "onClick() returned: clicked");
                // Set before the email app is launched so the timer ticks that follow do not bring
                // the banner back.
                onDismiss = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                App.getAppContext().startActivity(intent);
                toast.cancel();
            }
        });

        final View.OnTouchListener mailTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("Toast", "onClick() returned: clicked");
                onDismiss = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                App.getAppContext().startActivity(intent);
                toast.cancel();
                // Returning false leaves the event unconsumed, and the wrapping listener below
                // goes on to pass it to layout's own touch handling.
                return false;
            }
        };
        layout.setOnTouchListener(mailTouch);

        // The toast's root view is layout itself, so this listener replaces mailTouch. Touches are
        // handed to mailTouch and then to layout's own touch handling, with the coordinates
        // replaced by raw screen positions.
        toast.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Toast", "onClick() returned: touched");
                if(layout != null) {
                    Log.d("Toast", "onClick() returned: retouched");
                    event.setLocation(event.getRawX(), event.getRawY());
                    mailTouch.onTouch(layout, event);
                    return layout.onTouchEvent(event);
                } else return false;
            }
        });

        toast.show();

        // Unlike showStatusMessages, there is no length check and no per-banner flag here; only
        // onDismiss stops the repeats.
        new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!onDismiss) {
                    toast.show();
                }
            }

            @Override
            public void onFinish() {
                if (!onDismiss) {
                    toast.show();
                }
            }
        }.start();
    }

    /**
     * This will show efficient status messages
     *
     * @param message the string message to show
     */
    public static void sendGeneralMessage(final String message) {
        // Shows one info banner in the general color, with the icon tinted white to match the
        // text. There is no timer, so it stays for a single long toast, and a tap cancels it.
        View toastView = View.inflate(App.getAppContext(), R.layout.message_layout, null);
        TextView messageView = (TextView) toastView.findViewById(R.id.my_message_text);
        ImageView messageIcon = (ImageView) toastView.findViewById(R.id.my_message_icon);
        RelativeLayout messageLayout = (RelativeLayout) toastView.findViewById(R.id.my_message_layout);
        messageView.setTypeface(General.getBoldTypeface());
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageLayout.setBackgroundResource(R.color.general_color);
        messageIcon.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.info_icon));
        messageIcon.setColorFilter(Color.WHITE);

        final Toast toast = new Toast(App.getAppContext());
        toast.setGravity(8388647, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
        toast.show();

        //  Create listener to capture any press on the message alert and close
        toastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });
    }

    /**
     * This will show efficient bottom status messages
     *
     * @param message the string message to show
     */
    public static void showBottomGeneralMessage(final String message) {
        // Works like the general message but is inflated from the bottom layout and placed at the
        // bottom edge, stretched across the full width.
        View toastView = View.inflate(App.getAppContext(), R.layout.bottom_message_layout, null);
        TextView messageView = (TextView) toastView.findViewById(R.id.my_message_text);
        ImageView messageIcon = (ImageView) toastView.findViewById(R.id.my_message_icon);
        RelativeLayout messageLayout = (RelativeLayout) toastView.findViewById(R.id.my_message_layout);
        messageView.setTypeface(General.getBoldTypeface());
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageLayout.setBackgroundResource(R.color.general_color);
        messageIcon.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.info_icon));
        messageIcon.setColorFilter(Color.WHITE);

        final Toast toast = new Toast(App.getAppContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();

        //  Create listener to capture any press on the message alert and close
        toastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });
    }

}
