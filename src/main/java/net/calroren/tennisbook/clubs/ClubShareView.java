/*
 * Renders a club's share card off screen and saves it as an image in the device's media store,
 * returning its content Uri. The caller passes display strings plus a JSON score text. The public
 * getBitmapFromView inflates club_share_view and fills in the name, address, court and member
 * counts, star breakdown, voter count and average. It then hands the view to the private static
 * overload, which measures, lays out and draws it into a Bitmap, and getImageUri inserts that
 * bitmap into MediaStore. The Activity given to the constructor supplies the inflate parent,
 * Picasso's context and the ContentResolver.
 */
package net.calroren.tennisbook.clubs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;

import org.json.JSONException;
import org.json.JSONObject;

class ClubShareView{

    private final static String TAG = "clubShareView";
    private Activity activity;

    ClubShareView(Activity activity){
        this.activity = activity;
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural width and height. The layout call
     * must come after measure and before draw, because the view was never attached to a window and
     * would otherwise have zero size and unplaced children.
     */
    private static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight()
                ,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * An empty pImage skips the photo and an empty pScore skips the rating block. Any exception
     * before the bitmap is drawn is logged in debug mode and reported through
     * Analytics.sendCrashReport.
     */
    Uri getBitmapFromView(String pImage, String pName,String pAddress,String pCourts,String pMembers,
                          String pReview , String pScore) {
        Bitmap bitmap = null;
        try {
            LayoutInflater li = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root, LayoutInflater attaches the layout to that root and returns
            // the root itself, so the lookups below search the whole parent.
            View view = li.inflate(R.layout.club_share_view, (ViewGroup) activity.findViewById(R.id.club_share));


            ImageView img = (ImageView) view.findViewById(R.id.club_share_profile_pic);
            // An empty path is not handed to Picasso, which rejects empty path strings.
            if (!pImage.equals("")){
                Picasso.with(activity)
                        .load(pImage)
                        .transform(new CircleTransform())
                        .into(img);
            }else Log.d(TAG, "getBitmapFromView() returned: "+"Empty Image");


            TextView name = (TextView) view.findViewById(R.id.club_name);
            TextView address = (TextView) view.findViewById(R.id.txt_club_address);
            TextView txtcourts = (TextView) view.findViewById(R.id.txt_profile_courts_num);
            TextView txtMembers = (TextView) view.findViewById(R.id.txt_profile_members_num);
            TextView txt = (TextView) view.findViewById(R.id.txt_rate);
            TextView txtrate = (TextView) view.findViewById(R.id.txt_users_rate);
            TextView star1 = (TextView) view.findViewById(R.id.txtstars1);
            TextView star2 = (TextView) view.findViewById(R.id.txtstars2);
            TextView star3 = (TextView) view.findViewById(R.id.txtstars3);
            TextView star4 = (TextView) view.findViewById(R.id.txtstars4);
            TextView star5 = (TextView) view.findViewById(R.id.txtstars5);


            address.setText(pAddress);
            address.setTypeface(General.getLightTypeface());
            name.setText(pName);
            name.setTypeface(General.getLightTypeface());
            txtcourts.setText(pCourts);
            txtcourts.setTypeface(General.getLightTypeface());
            txtMembers.setText(pMembers);
            txtMembers.setTypeface(General.getLightTypeface());
            // pReview is only a fallback; it is overwritten below when the score JSON has
            // "user_voted".
            txtrate.setText(pReview);
            txtrate.setTypeface(General.getLightTypeface());

            // Expected shape is an object with "score_details" (holding "star1" to "star5"),
            // "user_voted" and "average". Each part is optional, but score_details must hold all
            // five keys, or getString throws and the rest of the score block is skipped.
            if (pScore.length() > 0) {
                try {
                    JSONObject star = new JSONObject(pScore);
                    if (star.length() > 0 && star.has("score_details")) {

                        JSONObject starsDeatails = star.getJSONObject("score_details");

                        // Each count is shortened by setStarsNumbers and wrapped in parentheses,
                        // so "12345678" shows as "(12k)".
                        star1.setText("("+setStarsNumbers(starsDeatails.getString("star1"))+")");
                        star2.setText("("+setStarsNumbers(starsDeatails.getString("star2"))+")");
                        star3.setText("("+setStarsNumbers(starsDeatails.getString("star3"))+")");
                        star4.setText("("+setStarsNumbers(starsDeatails.getString("star4"))+")");
                        star5.setText("("+setStarsNumbers(starsDeatails.getString("star5"))+")");

                    }
                    if (star.has("user_voted")) {

                        // The singular label is used only for exactly one voter: "1" gives "(1
                        // User)" and "12" gives "(12 Users)".
                        if (Integer.parseInt(star.getString("user_voted")) == 1)
                            txtrate.setText("(" + star.getString("user_voted") + " User)");
                        else
                            txtrate.setText("(" + star.getString("user_voted") + " Users)");
                        txtrate.setTypeface(General.getLightTypeface());
                    }
                    if (star.has("average")) {

                        String starRate = star.getString("average");
                        // Formats with one decimal in the default locale, so "3.46" shows as
                        // "3.5", with a comma as the decimal mark in some locales.
                        txt.setText(String.format("%.1f", Double.valueOf(starRate)));
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "setsScores: ",e );
                }


            }

            bitmap = getBitmapFromView(view);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "getBitmapFromView: ", e);
            Analytics.sendCrashReport(e);

        }

        return getImageUri(activity, bitmap);
    }

    /**
     * Inserts the bitmap into the shared image collection through the activity's ContentResolver,
     * with the title "TennisBook" and no description. The content URI string that comes back is
     * parsed into a Uri.
     */
    private Uri getImageUri(Activity inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "TennisBook", null);
        return Uri.parse(path);
    }

    /**
     * Shortens a count by its digit count alone. Eight digits keep the first two plus "k", nine
     * keep three plus "k", ten and eleven keep one or two plus "m", and twelve and thirteen keep
     * one or two plus "b". Any other length is returned unchanged, so "1234567890" gives "1m" and
     * "4500" stays "4500".
     */
    private String setStarsNumbers(String stars){
        String formattedStars = "";

        if (stars.length() == 8) {
            formattedStars = stars.substring(0,2)+"k";
        }else if (stars.length() == 9) {
            formattedStars = stars.substring(0,3)+"k";
        }else if (stars.length() == 10) {
            formattedStars = stars.substring(0,1)+"m";
        }else if (stars.length() == 11) {
            formattedStars = stars.substring(0,2)+"m";
        }else if (stars.length() == 12) {
            formattedStars = stars.substring(0,1)+"b";
        }else if (stars.length() == 13) {
            formattedStars = stars.substring(0,2)+"b";
        }else {
            formattedStars = stars;
        }
        return formattedStars;
    }


}
