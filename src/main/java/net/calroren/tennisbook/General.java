/*
 * Gathers stateless helpers used by screens across the app, most of which reach the platform
 * through the application context from App.getAppContext rather than a caller's context. The only
 * shared state is three typefaces, loaded from assets when first asked for and reused after that.
 * The view helpers find their target views by id or by child position and skip the change when the
 * view is not there. encryptToken and decryptToken are inverses over Base64 of UTF-8 bytes, while
 * EncryptPass gives a one-way hex digest that cannot be turned back into the password.
 */
package net.calroren.tennisbook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.calroren.tennisbook.helpers.Analytics;

/**
 * Static helpers shared across the app: fonts, network and device info, keyboard, formatting,
 * the included header and no-data layouts, map marker icons and the token/password forms.
 */
public final class General {

    private static final String TAG = "general";

    /**
     * Each font is created lazily by its getter and then kept for the life of the process, so the
     * asset file is normally read once rather than on every view setup.
     */
    private static Typeface lightTypeface, mediumTypeface, boldTypeface;

    public static Typeface getLightTypeface() {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/CFAstyStd-Light.otf");
        }
        return lightTypeface;
    }

    public static Typeface getMediumTypeface() {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/CFAstyStd-Medium.otf");
        }
        return mediumTypeface;
    }

    public static Typeface getBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/CFAstyStd-Bold 2.otf");
        }
        return boldTypeface;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both end up as a null info, so either case reports
        // no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the no-connection screen. from is 0 when called from the splash screen (reload
     * restarts the splash) and 1 from anywhere else (reload just closes the error screen).
     */
    public static void openNetworkError(Activity activity, int from) {
        // A null activity is ignored, so callers can pass a possibly detached activity without a
        // check.
        if (activity == null) return;
        Intent i = new Intent(activity, NetworkErrorActivity.class);
        i.putExtra("from", from);
        activity.startActivity(i);
    }

    /**
     * Fills the included include_header layout found under view.
     *
     * @param titleLines maximum title lines, 0 for no limit
     * @param showIcon   whether header_icon is shown; it is also hidden when icon is 0
     * @param icon       drawable resource for header_icon
     */
    public static void setIncludeHeaderLayout(View view, String title, int titleLines, boolean showIcon, int icon) {
        TextView txtTitle = (TextView) view.findViewById(R.id.general_header_title);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.header_icon);
        if (txtTitle != null) {
            txtTitle.setTypeface(getMediumTypeface());
            txtTitle.setText(title);
            // With 0 the title keeps whatever line limit and ellipsizing the layout XML already
            // gives it.
            if (titleLines > 0) {
                txtTitle.setMaxLines(titleLines);
                txtTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        if (imgIcon != null) {
            // An icon id of 0 hides the icon even when showIcon is true, so callers without an
            // icon can pass 0.
            if (showIcon && icon != 0) {
                imgIcon.setImageResource(icon);
                imgIcon.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows (with the image) or hides the included include_no_data layout found under view.
     */
    public static void setIncludeNoDataLayout(View view, String text, boolean show) {
        setNoData(view, text, show, true);
    }

    /**
     * Same as setIncludeNoDataLayout, but the image is hidden.
     */
    public static void setIncludeNoDataLayoutNoImage(View view, String text, boolean show) {
        setNoData(view, text, show, false);
    }

    private static void setNoData(View view, String text, boolean show, boolean withImage) {
        TextView txtNoData = (TextView) view.findViewById(R.id.no_data_text);
        if (txtNoData == null) return;
        txtNoData.setTypeface(getLightTypeface());
        txtNoData.setText(text);
        // The include's root is the text's parent, recognised by also holding no_data_img. A
        // no_data_text placed outside that layout is shown or hidden on its own.
        View layout = (View) txtNoData.getParent();
        ImageView imgNoData = (ImageView) layout.findViewById(R.id.no_data_img);
        if (imgNoData != null) {
            imgNoData.setVisibility(withImage ? View.VISIBLE : View.GONE);
        } else {
            layout = txtNoData;
        }
        // Inside the include, show=false hides the text and image together through their shared
        // parent. Outside it, only the text is hidden.
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void closeKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a fresh view gives the hide call a view to take a window token
        // from.
        if (view == null) view = new View(activity);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Without a focused view there is nothing to pass to showSoftInput, so the keyboard is
            // forced open through a toggle instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * True when the text is null, empty or only whitespace.
     */
    public static boolean isEmptySpace(String text) {
        // For example "   " trims to "" and counts as empty, while " a " does not.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isTablet() {
        // The masked size bucket is compared with LARGE, so both large and xlarge screens count as
        // tablets.
        return (App.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Number of decimal digits in number; count is the digits counted so far (callers pass 0).
     */
    public static int digitCount(long number, int count) {
        // Integer division drops one digit per call until one digit is left. 12345 goes through
        // (1234,1), (123,2), (12,3) and (1,4), then returns 5. The sign is not counted, so -42
        // gives 2, and 0 gives 1.
        if (number > -10 && number < 10) return count + 1;
        return digitCount(number / 10, count + 1);
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer, the manufacturer is not repeated.
        // Manufacturer "acme" and model "acme X1" give "Acme X1", while model "X1" alone gives
        // "Acme X1" through the second branch.
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion() {
        try {
            Context context = App.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A lookup failure returns an empty string instead of throwing, so callers can show
            // the result as it is.
            if (Constants.DEBUG_MODE) Log.e(TAG, "getAppVersion: ", e);
            return "";
        }
    }

    /**
     * value as a percentage of total, 0 when total is 0.
     */
    public static float getPercentage(int value, int total) {
        if (total == 0) return 0f;
        // Multiplying by 100f first makes the division floating point. For example, 3 of 8 gives
        // 37.5 rather than the 0 that int division would give.
        return value * 100f / total;
    }

    /**
     * Upper-cases the first letter of every word and leaves the rest as it is.
     */
    public static String capitalize(String text) {
        // Only the first character after whitespace changes. "tennis club" becomes "Tennis Club",
        // and "eBook" becomes "EBook" with the rest left as it is.
        if (text == null || text.isEmpty()) return text;
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                sb.append(c);
            } else if (wordStart) {
                sb.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Boolean validateEmail(String email) {
        // A null address returns false instead of reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either provider being on counts as enabled, so network-only location passes this check
        // too.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Date of a Unix time in seconds, e.g. "14/07/2017".
     */
    public static String getDate(long timestamp) {
        // Seconds are multiplied by 1000 because Date expects milliseconds. The result uses the
        // device's default time zone and locale, and a new formatter per call means no formatter
        // is shared between callers.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    /**
     * Time of day of a Unix time in seconds, e.g. "02:40".
     */
    public static String getTime(long timestamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    public static void changeTabTextTypeFace(TabLayout tabLayout, int position, Typeface typeface) {
        TextView textView = getTabTextView(tabLayout, position);
        if (textView != null) textView.setTypeface(typeface);
    }

    public static void changeTabTextSize(TabLayout tabLayout, int position, float size) {
        TextView textView = getTabTextView(tabLayout, position);
        if (textView != null) textView.setTextSize(size);
    }

    private static TextView getTabTextView(TabLayout tabLayout, int position) {
        // The tab's text view is reached through the TabLayout's view tree: its first child holds
        // one view per tab, and each of those contains the TextView. Past the last tab, null is
        // returned and the callers change nothing.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        if (tabStrip == null || position >= tabStrip.getChildCount()) return null;
        ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(position);
        for (int i = 0; i < tabView.getChildCount(); i++) {
            if (tabView.getChildAt(i) instanceof TextView) {
                return (TextView) tabView.getChildAt(i);
            }
        }
        return null;
    }

    public static float convertDpToPixel(float dp) {
        // The result is in pixels and is not rounded. For example, 32 dp at density 2.0 gives 64.0
        // px.
        return dp * App.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the margins of view in pixels.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params have no margins are left unchanged without any error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * The address lines at the given point joined with ", ", or "" when none is found.
     */
    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        String address = "";
        try {
            // Only the single best match is asked for. Geocoder errors, such as the lack of a
            // backend or network, are caught below and the result stays empty.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returned = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // The index is inclusive, so an address with lines "a" and "b" gives "a, b". An
                // address with no lines has a max index of -1, the loop never runs, and the result
                // is empty.
                for (int i = 0; i <= returned.getMaxAddressLineIndex(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(returned.getAddressLine(i));
                }
                address = sb.toString();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getCompleteAddressString: ", e);
        }
        return address;
    }

    /**
     * The city at the given point, or "" when none is found.
     */
    public static String getCurrentCity(double latitude, double longitude) {
        String city = "";
        try {
            List<Address> addresses = new Geocoder(App.getAppContext(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // A match without a locality still gives an empty string, not null.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                city = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "getCurrentCity: ", e);
        }
        return city;
    }

    public static Bitmap resizeWhiteMarkerIcon() {
        return resizeMarkerIcon(R.drawable.marker_white);
    }

    public static Bitmap resizeOrangeMarkerIcon() {
        return resizeMarkerIcon(R.drawable.marker_orange);
    }

    private static Bitmap resizeMarkerIcon(int drawableRes) {
        Bitmap bitmap = drawableToBitmap(ContextCompat.getDrawable(App.getAppContext(), drawableRes));
        // Marker icons come out 32 by 48 dp whatever the drawable's own size. At density 3.0 that
        // is 96 by 144 px, and they are scaled without filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.round(convertDpToPixel(32)), Math.round(convertDpToPixel(48)), false);
    }

    /**
     * Reveals view with a circle growing from its centre.
     */
    public static void circularAnimationReveal(View view) {
        // The radius is the distance from the centre to a corner, so the circle covers the whole
        // view. A 200 by 100 view gives a centre of (100, 50) and a radius of about 111.8. A view
        // not yet laid out has size 0 and so a radius of 0.
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        // The view must be visible before the start, or the growing clip would be drawn on a
        // hidden view.
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Hides view with a circle shrinking to its centre; the view is GONE at the end.
     */
    public static void circularAnimationHide(final View view) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the clip animation is over the view would be drawn in full again, so it is
                // set to GONE at the end.
                view.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * True when the device has a front-facing camera.
     */
    public static boolean checkCameraFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is filled in again for each camera index, and the loop stops at the first
        // front-facing one.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true;
        }
        return false;
    }

    /**
     * text without its trailing whitespace.
     */
    public static String trimEnd(String text) {
        // Only the end is trimmed, so "  ace  " becomes "  ace". All-whitespace text becomes "".
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.substring(0, end);
    }

    public static boolean isNumeric(String text) {
        if (text == null) return false;
        try {
            // Anything Double.parseDouble accepts counts as numeric, including "1e3", "NaN" and
            // text with surrounding spaces.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned here, so no new bitmap is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours that report -1, are drawn
        // into a 1 by 1 bitmap instead of failing on a zero size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Pops every entry of the given fragment manager's back stack.
     */
    public static void clearChildBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            // Popping inclusively back to the first entry's id also removes every entry above it,
            // which empties the stack in one call.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void showMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is what the heap has taken minus what is free inside it. Both values are in
        // whole MB by integer division, and they are logged only in debug mode.
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        long maxMb = runtime.maxMemory() / (1024 * 1024);
        if (Constants.DEBUG_MODE) Log.d(TAG, "showMemory: used " + usedMb + " MB of " + maxMb + " MB");
    }

    /**
     * The form in which the login token is kept in prefs ("tennis_book.user_token").
     */
    public static String encryptToken(String token) {
        // NO_WRAP keeps the result on one line, so it fits in a single prefs string. "abc" becomes
        // "YWJj", and decryptToken turns it back.
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encryptToken; "" when the stored value cannot be decoded.
     */
    public static String decryptToken(String storedToken) {
        try {
            // Text that is not valid Base64 makes decode throw, which is caught below so callers
            // always get a String.
            return new String(Base64.decode(storedToken, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "decryptToken: ", e);
            return "";
        }
    }

    /**
     * The form in which a password is sent to the server: the lower-case hex SHA-256 digest of
     * its UTF-8 bytes.
     */
    public static String EncryptPass(String pass) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 always gives 32 bytes, and each one becomes two hex digits, so the result is
            // 64 characters.
            byte[] hash = digest.digest(pass.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a negative byte as its unsigned value, so the byte -1 becomes "ff",
                // and the zero padding keeps small values at two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "EncryptPass: ", e);
            // A missing digest algorithm is reported, and the empty result lets the caller go on.
            Analytics.sendCrashReport(e);
            return "";
        }
    }
}
