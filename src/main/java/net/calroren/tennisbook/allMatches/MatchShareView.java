/*
 * Builds an offscreen picture of a finished tennis match from a JSON string and hands the
 * picture's saved image URI back to the owning activity. getImageFromView inflates the share
 * layout, fills in names, date, totals and set scores, and starts asynchronous Picasso loads whose
 * callbacks set shared boolean fields. A Handler check posted 3000 ms later reads those flags and
 * the players field. When the required flags are set, it renders the view with getBitmapFromView,
 * stores it through getImageUri and calls the activity's OnUriImageCreated callback; otherwise it
 * runs getImageFromView again. getNationImg maps a nation id to an icon URL taken from a countries
 * list cached in shared preferences.
 */
package net.calroren.tennisbook.allMatches;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that shares Match Details View as Image.
 */

public class MatchShareView {

    private static final String TAG = "matchShareView";
    /**
     * The activity supplies the parent container for inflation, the content resolver for saving
     * the picture, and the callback target; the posted check keeps a reference to it until the
     * check runs.
     */
    private Activity activity;
    /**
     * Read only by getNationImg, which looks up the cached countries list in it.
     */
    private SharedPreferences prefs;
    private View view;
    /**
     * Readiness flags, one for each picture the share view waits for. Picasso callbacks set them
     * to true, and nothing sets them back to false. A flag that turned true during an earlier
     * build therefore still counts after a rebuild, and only pictures that are still outstanding
     * hold up the next check.
     */
    private boolean pl1ImgLoaded = false;
    private boolean pl2ImgLoaded = false;
    private boolean pl3ImgLoaded = false;
    private boolean pl4ImgLoaded = false;
    /**
     * Unlike the player and nation flags, this one is set only when a court picture loads
     * successfully or when no court picture applies. While it is false, the delayed check does
     * nothing at all: it neither shares nor rebuilds.
     */
    private boolean courtImgLoaded = false;
    private boolean pl1NationImgLoaded = false;
    private boolean pl2NationImageLoaded = false;
    private boolean pl3NationImgLoaded = false;
    private boolean pl4NationImgLoaded = false;
    /**
     * Receives the saved image URI. The URI is null when the media store insert returns no path.
     */
    private OnUriImageCreated uriImageCreated;
    /**
     * Copy of the match's "players" value from the latest build. The delayed check applies the
     * two-player rule only to the exact string "2", and applies the four-player rule to every
     * other value, including this empty default.
     */
    private String players = "";

    /**
     * Binds the instance to one activity. After getImageFromView is called, the result arrives
     * later, asynchronously, through that activity's onUriCreated.
     */
    public MatchShareView(Activity activity) {
        this.activity = activity;
        // Opens the "my_preferences" file through the application context; getNationImg reads the
        // cached countries list from this file.
        prefs = App.getAppContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // The activity must implement OnUriImageCreated, or this cast throws ClassCastException.
        // Each instance delivers its result to the activity given to its own constructor.
        uriImageCreated = (OnUriImageCreated) activity;
    }

    /**
     * method to create bitmap from given received  from view
     *
     * @param view Share View
     * @return share view as bitmap
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED lets the view take the size its content asks for, with no
        // screen bound, so a tall share layout is captured whole. ARGB_8888 uses four bytes a
        // pixel, so a 1080 by 2400 view needs 1080 × 2400 × 4 = 10,368,000 bytes. A measured width
        // or height of zero makes createBitmap throw IllegalArgumentException, and this method
        // does not catch it.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Lay out the view at its measured size
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * method to build the share view from given match data and pass its image URI to the listener once all images are loaded.
     *
     * @param matchdata data recieved from service call
     */
    public void getImageFromView(String title, String matchdata, String walkOver, String walkOverID, boolean fromWall) {
        //inflate view
        try {
            // Everything from here to the set scores sits in one try block. Any exception ends the
            // filling early, is logged in debug mode and is sent to Analytics. The delayed check
            // below is still posted, with whatever flags are set at that point.
            LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate(resource, root) with a non-null root attaches the new layout to that
            // container and returns the container, so view then refers to the activity's
            // match_share group. With a null root, the inflated layout itself is returned. Every
            // rebuild inflates the layout once more.
            view = inflater.inflate(R.layout.match_share, (ViewGroup) activity.findViewById(R.id.match_share));
            General.setIncludeHeaderLayout(view, title, 0, true, R.drawable.set_new_match);
            TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
            txtDate.setTypeface(General.getLightTypeface());
            TextView txtFinal = (TextView) view.findViewById(R.id.txt_match_final);
            txtFinal.setTypeface(General.getLightTypeface());
            TextView txteditMatchTime = (TextView) view.findViewById(R.id.edit_match_descr_text);
            RelativeLayout mainTool = (RelativeLayout) view.findViewById(R.id.main_toolbar);
            txteditMatchTime.setTypeface(General.getLightTypeface());
            TextView name1 = (TextView) view.findViewById(R.id.txt_pl1_match);
            TextView name2 = (TextView) view.findViewById(R.id.txt_pl2_match);
            TextView name3 = (TextView) view.findViewById(R.id.txt_pl3_match);
            TextView name4 = (TextView) view.findViewById(R.id.txt_pl4_match);
            TextView score1 = (TextView) view.findViewById(R.id.txt_score_1);
            TextView score2 = (TextView) view.findViewById(R.id.txt_score_2);
            ImageView player1 = (ImageView) view.findViewById(R.id.player1_img);
            ImageView player2 = (ImageView) view.findViewById(R.id.player2_img);
            ImageView player3 = (ImageView) view.findViewById(R.id.player3_img);
            ImageView player4 = (ImageView) view.findViewById(R.id.player4_img);
            ImageView courtImg = (ImageView) view.findViewById(R.id.court_img);
            ImageView imgNation1 = (ImageView) view.findViewById(R.id.img_nation_pl1);
            ImageView imgNation2 = (ImageView) view.findViewById(R.id.img_nation_pl2);
            ImageView imgNation3 = (ImageView) view.findViewById(R.id.img_nation_pl3);
            ImageView imgNation4 = (ImageView) view.findViewById(R.id.img_nation_pl4);
            LinearLayout layoutMatch3 = (LinearLayout) view.findViewById(R.id.layout_match_pl3);
            LinearLayout layoutMatch4 = (LinearLayout) view.findViewById(R.id.layout_match_pl4);
            TextView scoreSetOne1 = (TextView) view.findViewById(R.id.score_set_one_1);
            TextView scoreSetOne2 = (TextView) view.findViewById(R.id.score_set_one_2);
            TextView scoreSetOne3 = (TextView) view.findViewById(R.id.score_set_one_3);
            TextView scoreSetOne4 = (TextView) view.findViewById(R.id.score_set_one_4);
            TextView scoreSetOne5 = (TextView) view.findViewById(R.id.score_set_one_5);
            TextView scoreSetTwo1 = (TextView) view.findViewById(R.id.score_set_two_1);
            TextView scoreSetTwo2 = (TextView) view.findViewById(R.id.score_set_two_2);
            TextView scoreSetTwo3 = (TextView) view.findViewById(R.id.score_set_two_3);
            TextView scoreSetTwo4 = (TextView) view.findViewById(R.id.score_set_two_4);
            TextView scoreSetTwo5 = (TextView) view.findViewById(R.id.score_set_two_5);
            TextView scoreListScore1 = (TextView) view.findViewById(R.id.score_list_score_one_1);
            TextView scoreListScore2 = (TextView) view.findViewById(R.id.score_list_score_two_1);
            TextView scoreListName1 = (TextView) view.findViewById(R.id.score_list_name1);
            TextView scoreListName2 = (TextView) view.findViewById(R.id.score_list_name2);
            TextView txtSum = (TextView) view.findViewById(R.id.txt_sum);
            TextView txtS1 = (TextView) view.findViewById(R.id.txt_s_1);
            TextView txtS2 = (TextView) view.findViewById(R.id.txt_s_2);
            TextView txtS3 = (TextView) view.findViewById(R.id.txt_s_3);
            TextView txtS4 = (TextView) view.findViewById(R.id.txt_s_4);
            TextView txtS5 = (TextView) view.findViewById(R.id.txt_s_5);
            // Typefaces are set on every build because each build works on a freshly inflated copy
            // of the layout, which starts without them.
            txtSum.setTypeface(General.getLightTypeface());
            txtS2.setTypeface(General.getLightTypeface());
            txtS3.setTypeface(General.getLightTypeface());
            txtS4.setTypeface(General.getLightTypeface());
            txtS5.setTypeface(General.getLightTypeface());
            txtS1.setTypeface(General.getLightTypeface());
            scoreSetOne1.setTypeface(General.getMediumTypeface());
            scoreSetOne2.setTypeface(General.getMediumTypeface());
            scoreSetOne3.setTypeface(General.getMediumTypeface());
            scoreSetOne4.setTypeface(General.getMediumTypeface());
            scoreSetOne5.setTypeface(General.getMediumTypeface());
            scoreSetTwo1.setTypeface(General.getMediumTypeface());
            scoreSetTwo2.setTypeface(General.getMediumTypeface());
            scoreSetTwo3.setTypeface(General.getMediumTypeface());
            scoreSetTwo4.setTypeface(General.getMediumTypeface());
            scoreSetTwo5.setTypeface(General.getMediumTypeface());
            //set match info  from  given data
            int score1PL = 0;
            // Overall totals parsed from "score1" and "score2". They stay 0 when those keys are
            // missing, and they decide which side's names change typeface further down.
            int score2PL = 0;
            // Catches only the NumberFormatException from the Integer.parseInt calls below. That
            // exception passes the inner JSONException handler, so the walkover marking, the
            // winner styling and the set details are skipped, while text and image loads started
            // earlier stand.
            try {
                // An empty matchdata skips all filling and leaves courtImgLoaded as it was; if it
                // is still false, the delayed check neither shares nor rebuilds. A null matchdata
                // throws here and is handled by the outermost catch.
                if (matchdata.length() > 0) {

                    try {
                        // A string that is not a JSON object throws JSONException. The handler at
                        // the end of this block logs it without checking debug mode.
                        JSONObject obj = new JSONObject(matchdata);
                        if (obj.length() > 0) {
                            if (obj.has("players")) {
                                // The value is stored before branching because the delayed check
                                // reads this field, not the JSON, to choose which flags it
                                // requires.
                                players = obj.getString("players");
                                // Two-player layout: only the first two avatar and nation pictures
                                // are loaded, and the delayed check for "2" ignores the third and
                                // fourth flags.
                                if (obj.getString("players").equals("2")) {
                                    // A missing "player1_img" key starts no load and leaves
                                    // pl1ImgLoaded false unless an earlier build set it, so the
                                    // two-player check rebuilds instead of sharing.
                                    if (obj.has("player1_img")) {
                                        // The downloaded picture passes through CircleTransform
                                        // before it is set. NO_CACHE skips the memory cache lookup
                                        // and NO_STORE keeps the result out of that cache, so
                                        // every build fetches the picture again.
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player1_img"))
                                                .transform(new CircleTransform())
                                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                .into(player1, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl1ImgLoaded = true;
                                                    }

                                                    // A failure sets the flag too, so the delayed
                                                    // check shares the view without this picture
                                                    // instead of rebuilding it forever.
                                                    @Override
                                                    public void onError() {
                                                        pl1ImgLoaded = true;
                                                    }
                                                });

                                    }
                                    // Player two's avatar follows the same rule; the two-player
                                    // check needs both avatar flags to be true.
                                    if (obj.has("player2_img")) {
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player2_img"))
                                                .transform(new CircleTransform())
                                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                .into(player2, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl2ImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl2ImgLoaded = true;
                                                    }
                                                });
                                    }
                                    // In singles, each name goes both to the header label and,
                                    // unchanged and with no length cap, to the score list row.
                                    if (obj.has("player1")) {
                                        name1.setText(obj.getString("player1"));
                                        scoreListName1.setText(obj.getString("player1"));
                                    }
                                    if (obj.has("player2")) {
                                        name2.setText(obj.getString("player2"));
                                        scoreListName2.setText(obj.getString("player2"));
                                    }
                                    // A nation id with no icon in the cached list counts as loaded
                                    // at once, since there is nothing to wait for. getNationImg is
                                    // called again in the else branch, so the countries list is
                                    // parsed twice for each nation that has an icon. A missing
                                    // "player1_nation" key sets nothing.
                                    if (obj.has("player1_nation") && getNationImg(obj.getString("player1_nation")).length() == 0) {
                                        pl1NationImgLoaded = true;
                                    } else if (obj.has("player1_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player1_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                .into(imgNation1, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl1NationImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl1NationImgLoaded = true;
                                                    }
                                                });
                                    }
                                    // Player two's check also treats an empty nation string as
                                    // having no icon and marks it loaded before getNationImg is
                                    // consulted. Player one's check relies on the lookup alone.
                                    if (obj.has("player2_nation") && (obj.getString("player2_nation").length() == 0 || getNationImg(obj.getString("player2_nation")).length() == 0)) {
                                        pl2NationImageLoaded = true;
                                    } else if (obj.has("player2_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player2_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                .into(imgNation2, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl2NationImageLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl2NationImageLoaded = true;
                                                    }
                                                });
                                    }
                                } else if (obj.getString("players").equals("4")) {
                                    // Makes the rows for players three and four visible; the
                                    // two-player branch leaves these rows as the layout defines
                                    // them.
                                    layoutMatch3.setVisibility(View.VISIBLE);
                                    layoutMatch4.setVisibility(View.VISIBLE);
                                    // Same load-and-flag pattern as the two-player branch, now for
                                    // all four avatars. The order of NO_CACHE and NO_STORE in
                                    // memoryPolicy makes no difference.
                                    if (obj.has("player1_img")) {
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player1_img"))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .transform(new CircleTransform())
                                                .into(player1, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl1ImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl1ImgLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player2_img")) {
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player2_img"))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .transform(new CircleTransform())
                                                .into(player2, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl2ImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl2ImgLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player3_img")) {
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player3_img"))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .transform(new CircleTransform())
                                                .into(player3, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl3ImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl3ImgLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player4_img")) {
                                        Picasso.with(App.getAppContext())
                                                .load(obj.getString("player4_img"))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .transform(new CircleTransform())
                                                .into(player4, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl4ImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl4ImgLoaded = true;
                                                    }
                                                });
                                    }
                                    // As in the two-player branch, a nation id with no icon in the
                                    // cached list is marked loaded without a load. All four
                                    // nations follow this rule, and a missing key leaves its flag
                                    // unset.
                                    if (obj.has("player1_nation") && getNationImg(obj.getString("player1_nation")).length() == 0) {
                                        pl1NationImgLoaded = true;
                                    } else if (obj.has("player1_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player1_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgNation1, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl1NationImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl1NationImgLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player2_nation") && getNationImg(obj.getString("player2_nation")).length() == 0) {
                                        pl2NationImageLoaded = true;
                                    } else if (obj.has("player2_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player2_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgNation2, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl2NationImageLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl2NationImageLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player3_nation") && getNationImg(obj.getString("player3_nation")).length() == 0) {
                                        pl3NationImgLoaded = true;
                                    } else if (obj.has("player3_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player3_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgNation3, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl3NationImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl3NationImgLoaded = true;
                                                    }
                                                });
                                    }
                                    if (obj.has("player4_nation") && getNationImg(obj.getString("player4_nation")).length() == 0) {
                                        pl4NationImgLoaded = true;
                                    } else if (obj.has("player4_nation")) {
                                        Picasso.with(App.getAppContext())
                                                .load(getNationImg(obj.getString("player4_nation")))
                                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                                .into(imgNation4, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pl4NationImgLoaded = true;
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        pl4NationImgLoaded = true;
                                                    }
                                                });
                                    }
                                    // In doubles, the header labels get the full names, and the
                                    // score list rows get team strings built below.
                                    if (obj.has("player1")) {
                                        name1.setText(obj.getString("player1"));
                                    }
                                    if (obj.has("player2")) {
                                        name2.setText(obj.getString("player2"));
                                    }
                                    if (obj.has("player3")) {
                                        name3.setText(obj.getString("player3"));
                                    }
                                    if (obj.has("player4")) {
                                        name4.setText(obj.getString("player4"));
                                    }

                                    // Team strings are built only when all four names exist;
                                    // otherwise the score list rows keep their layout text.
                                    if (obj.has("player1") &&
                                            obj.has("player2") &&
                                            obj.has("player3") &&
                                            obj.has("player4")) {
                                        // The raw names are read again so that the shortening
                                        // below changes only the team strings, not the header
                                        // labels already set.
                                        String p1Name = obj.getString("player1");
                                        String p2Name = obj.getString("player2");
                                        String p3Name = obj.getString("player3");
                                        String p4Name = obj.getString("player4");

                                        // When General.isTablet() is false, each name longer than
                                        // 11 characters is cut to its first 11 characters plus a
                                        // dot. For example, "abcdefghijklmn" (14 characters)
                                        // becomes "abcdefghijk.", while an 11-character name is
                                        // kept as it is.
                                        if (!General.isTablet()) {
                                            if (p1Name.length() > 11) {
                                                p1Name = p1Name.substring(0, 11) + ".";
                                            }
                                            if (p2Name.length() > 11) {
                                                p2Name = p2Name.substring(0, 11) + ".";
                                            }
                                            if (p3Name.length() > 11) {
                                                p3Name = p3Name.substring(0, 11) + ".";
                                            }
                                            if (p4Name.length() > 11) {
                                                p4Name = p4Name.substring(0, 11) + ".";
                                            }
                                        }
                                        // Players one and three form the first team and players
                                        // two and four the second, matching score1 and score2. For
                                        // example, names "Ann", "Bea", "Cal" and "Dan" give
                                        // "Ann/Cal" and "Bea/Dan".
                                        scoreListName1.setText(p1Name + "/" + p3Name);
                                        scoreListName2.setText(p2Name + "/" + p4Name);

                                    }
                                }
                            }
                            // The date is shown exactly as received, with no parsing or
                            // formatting.
                            if (obj.has("match_date")) {
                                txtDate.setText(obj.getString("match_date"));
                            }
                            // Both keys are needed to pick a court picture; when either is
                            // missing, the court counts as loaded with no picture.
                            if (obj.has("court_id") && obj.has("time_of_day")) {
                                try {
                                    String court_id = obj.getString("court_id");
                                    String timeOfDay = obj.getString("time_of_day");
                                    // Court id "1" is the only one that checks for "Night"
                                    // explicitly; any other time of day leaves the layout's image
                                    // and marks the court loaded. Ids "2" to "4" load the night
                                    // picture for every value other than "Day".
                                    if (court_id.equals("1")) {
                                        if (timeOfDay.equals("Day")) {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.clay_day)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        // The empty error handler leaves courtImgLoaded
                                                        // false, and the delayed check then neither shares
                                                        // nor rebuilds. The same holds for every court load
                                                        // below.
                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        } else if (timeOfDay.equals("Night")) {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.clay_night)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        } else {
                                            courtImgLoaded = true;
                                        }
                                    } else if (court_id.equals("2")) {
                                        if (timeOfDay.equals("Day")) {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.grass_day)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        } else {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.grass_night)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        }
                                    } else if (court_id.equals("3")) {
                                        if (timeOfDay.equals("Day")) {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.hard_day)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        } else {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.hard_night)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        }
                                    } else if (court_id.equals("4")) {
                                        if (timeOfDay.equals("Day")) {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.carpet_day)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        } else {
                                            Picasso.with(App.getAppContext())
                                                    .load(R.drawable.carpet_night)
                                                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                                    .into(courtImg, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            courtImgLoaded = true;
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                        }
                                    } else {
                                        // An unknown court id such as "5" shows no court picture
                                        // and does not hold up sharing.
                                        courtImgLoaded = true;
                                    }
                                } catch (Exception e) {
                                    // A failure while choosing the court leaves courtImgLoaded
                                    // false unless an earlier build set it, in which case the
                                    // delayed check does nothing.
                                    if (Constants.DEBUG_MODE) {
                                        Log.e(TAG, "setCourtImage: ", e);
                                    }
                                }

                            } else {
                                courtImgLoaded = true;
                            }
                            // Player ids default to empty strings, so the walkover comparison
                            // below runs without null checks when an id key is missing.
                            String p1Id = "";
                            String p2Id = "";
                            if (obj.has("player1_id")) {
                                p1Id = obj.getString("player1_id");
                            }
                            if (obj.has("player2_id")) {
                                p2Id = obj.getString("player2_id");
                            }
                            // Both totals are needed. When either is missing, the totals, walkover
                            // marking and winner styling are all skipped, but the set details
                            // still fill.
                            if (obj.has("score1") && obj.has("score2")) {
                                score1.setText(obj.getString("score1"));
                                score2.setText(obj.getString("score2"));
                                scoreListScore1.setText(obj.getString("score1"));
                                scoreListScore2.setText(obj.getString("score2"));
                                // Parsing comes after the text is set, so a non-numeric total such
                                // as "3-1" still appears on screen before the
                                // NumberFormatException jumps to the outer handler and skips
                                // everything after it.
                                score1PL = Integer.parseInt(obj.getString("score1"));
                                score2PL = Integer.parseInt(obj.getString("score2"));

                                // walkOver must not be null, or this line throws
                                // NullPointerException, which the outermost handler catches. Only
                                // the exact string "1" selects walkover marking, and the totals
                                // comparison is then skipped.
                                if (walkOver.equals("1")) {
                                    if (Constants.DEBUG_MODE) {
                                        Log.i(TAG, "setDetails: WalkoverId is " + walkOverID + " and Player1 Id is " + " is " + p1Id + " and player2 id is " + p2Id);
                                    }
                                    // The side whose id equals walkOverID gets " (Walkover)"
                                    // appended to its score list name, and the other side's
                                    // typefaces change. When neither id matches, nothing is
                                    // restyled. In doubles, the suffix follows the team string.
                                    if (p1Id.equals(walkOverID)) {
                                        scoreListName1.setText(scoreListName1.getText() + " (Walkover)");
                                        scoreListName2.setTypeface(General.getLightTypeface());
                                        name2.setTypeface(General.getMediumTypeface());
                                    } else if (p2Id.equals(walkOverID)) {
                                        scoreListName2.setText(scoreListName2.getText() + " (Walkover)");
                                        scoreListName1.setTypeface(General.getLightTypeface());
                                        name1.setTypeface(General.getMediumTypeface());
                                    }
                                } else {
                                    // A strictly higher score1 restyles side two (names two and
                                    // four); a tie goes to the else branch and restyles side one.
                                    // For example, totals 2 and 1 pick side two, while 1 and 1
                                    // pick side one.
                                    if (score1PL > score2PL) {
                                        name2.setTypeface(General.getMediumTypeface());
                                        name4.setTypeface(General.getMediumTypeface());
                                        scoreListName2.setTypeface(General.getLightTypeface());
                                    } else {
                                        name1.setTypeface(General.getMediumTypeface());
                                        name3.setTypeface(General.getMediumTypeface());
                                        scoreListName1.setTypeface(General.getLightTypeface());

                                    }
                                }
                            }
                            // Per-set scores come from "details", a JSON array stored as a string,
                            // with one object per set holding "score1" and "score2".
                            if (obj.has("details")) {
                                if (obj.getString("details").length() >= 1) {
                                    String detailsArray = obj.getString("details");
                                    if (detailsArray.length() >= 1) {
                                        try {
                                            // A "details" value that is not a valid array throws
                                            // JSONException, which is caught just below, so no set
                                            // cell is filled.
                                            JSONArray arr = new JSONArray(detailsArray);
                                            if (arr.length() > 0) {
                                                // Arrays of one to five sets fill that many columns
                                                // from the left. For example, three entries such as
                                                // 6-4, 3-6 and 7-5 fill columns one to three and
                                                // leave columns four and five as laid out. An array
                                                // longer than five fills no column. An element
                                                // without "score1" or "score2" throws, and only the
                                                // cells set before it keep their text.
                                                if (arr.length() == 1) {
                                                    scoreSetOne1.setText(arr.getJSONObject(0).getString("score1"));
                                                    scoreSetTwo1.setText(arr.getJSONObject(0).getString("score2"));
                                                } else if (arr.length() == 2) {
                                                    scoreSetOne1.setText(arr.getJSONObject(0).getString("score1"));
                                                    scoreSetTwo1.setText(arr.getJSONObject(0).getString("score2"));
                                                    scoreSetOne2.setText(arr.getJSONObject(1).getString("score1"));
                                                    scoreSetTwo2.setText(arr.getJSONObject(1).getString("score2"));
                                                } else if (arr.length() == 3) {
                                                    scoreSetOne1.setText(arr.getJSONObject(0).getString("score1"));
                                                    scoreSetTwo1.setText(arr.getJSONObject(0).getString("score2"));
                                                    scoreSetOne2.setText(arr.getJSONObject(1).getString("score1"));
                                                    scoreSetTwo2.setText(arr.getJSONObject(1).getString("score2"));
                                                    scoreSetOne3.setText(arr.getJSONObject(2).getString("score1"));
                                                    scoreSetTwo3.setText(arr.getJSONObject(2).getString("score2"));
                                                } else if (arr.length() == 4) {
                                                    scoreSetOne1.setText(arr.getJSONObject(0).getString("score1"));
                                                    scoreSetTwo1.setText(arr.getJSONObject(0).getString("score2"));
                                                    scoreSetOne2.setText(arr.getJSONObject(1).getString("score1"));
                                                    scoreSetTwo2.setText(arr.getJSONObject(1).getString("score2"));
                                                    scoreSetOne3.setText(arr.getJSONObject(2).getString("score1"));
                                                    scoreSetTwo3.setText(arr.getJSONObject(2).getString("score2"));
                                                    scoreSetOne4.setText(arr.getJSONObject(3).getString("score1"));
                                                    scoreSetTwo4.setText(arr.getJSONObject(3).getString("score2"));
                                                } else if (arr.length() == 5) {
                                                    scoreSetOne1.setText(arr.getJSONObject(0).getString("score1"));
                                                    scoreSetTwo1.setText(arr.getJSONObject(0).getString("score2"));
                                                    scoreSetOne2.setText(arr.getJSONObject(1).getString("score1"));
                                                    scoreSetTwo2.setText(arr.getJSONObject(1).getString("score2"));
                                                    scoreSetOne3.setText(arr.getJSONObject(2).getString("score1"));
                                                    scoreSetTwo3.setText(arr.getJSONObject(2).getString("score2"));
                                                    scoreSetOne4.setText(arr.getJSONObject(3).getString("score1"));
                                                    scoreSetTwo4.setText(arr.getJSONObject(3).getString("score2"));
                                                    scoreSetOne5.setText(arr.getJSONObject(4).getString("score1"));
                                                    scoreSetTwo5.setText(arr.getJSONObject(4).getString("score2"));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if (Constants.DEBUG_MODE) {
                                                Log.e(TAG, "setScores: ", e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Unlike the other handlers, this one logs the JSON failure even outside
                        // debug mode and does not report it to Analytics.
                        Log.e(TAG, "setDetails: ", e);
                    }
                }
            } catch (NumberFormatException n) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setDetails: ", n);
                }
            }

        } catch (Exception e) {
            // Any other exception from inflation or filling is reported to Analytics. The method
            // still posts the delayed check, so a partly filled view is shared when its flags
            // pass.
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getImageFromView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
        // load images before share
        try {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread. On any other thread the constructor
            // throws, the catch below reports it, and nothing is shared.
            final Handler handler = new Handler();
            // The 3000 ms delay is the only wait, with no earlier check, so even when every image
            // arrives at once the share happens 3 seconds after the call. Each failed check calls
            // getImageFromView again, which posts its own check: builds run at 0, 3000, 6000 ms
            // and so on until the flags pass.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // after 3000ms share the view if all images are loaded, otherwise build it again
                    if (courtImgLoaded) {
                        // players holds the value from the build just finished. The Runnable
                        // captures the arguments of the call that posted it, so every rebuild
                        // parses the same match data.
                        if (players.equals("2")) {
                            // Two-player rule: the court flag, both avatar flags and both nation
                            // flags.
                            if (pl2NationImageLoaded && pl1NationImgLoaded && pl1ImgLoaded && pl2ImgLoaded) {

                                // Rendering happens only here, after the flags pass. getImageUri
                                // may return null, and that null is passed on to the callback
                                // unchanged.
                                Uri uri = getImageUri(activity, getBitmapFromView(view));
                                uriImageCreated.onUriCreated(uri);

                            } else {
                                // A rebuild inflates and fills the layout again and restarts every
                                // image load. Flags that are already true stay true, so only
                                // pictures that are still outstanding can fail the next check.
                                getImageFromView(title, matchdata, walkOver, walkOverID, fromWall);
                            }
                        } else {
                            // Rule for every value other than "2": first all four nation flags,
                            // then all four avatar flags; failing either group triggers a rebuild.
                            // A match with no players value starts no avatar loads, so its player
                            // flags stay false unless an earlier build set them.
                            if (pl4NationImgLoaded && pl3NationImgLoaded && pl2NationImageLoaded && pl1NationImgLoaded) {
                                if (pl1ImgLoaded && pl2ImgLoaded && pl3ImgLoaded && pl4ImgLoaded) {
                                    Uri uri = getImageUri(activity, getBitmapFromView(view));
                                    uriImageCreated.onUriCreated(uri);
                                } else {
                                    getImageFromView(title, matchdata, walkOver, walkOverID, fromWall);
                                }
                            } else {
                                getImageFromView(title, matchdata, walkOver, walkOverID, fromWall);
                            }
                        }
                    }

                }
            }, 3000);
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getImageFromView: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }


    /**
     * method to get image URI from given bitmap .
     *
     * @param inContext This Activity
     * @param inImage   TO share view as bitmap
     * @return share image uri
     */
    public Uri getImageUri(Activity inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage writes the bitmap into the shared media store under the title "TennisBook"
        // with no description. It returns the new entry's content URI as a string, or null when
        // the insert fails. Each successful share adds another entry.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "TennisBook", null);
        // A null path gives a null Uri instead of passing null to Uri.parse.
        return path == null ? null : Uri.parse(path);

    }

    /**
     * method to get nation image url from countries stored in pref
     *
     * @param id id of country
     * @return nation image URL
     */
    private String getNationImg(String id) {

        // The result stays at this default when the id is not found, the preference is missing or
        // parsing fails. Callers treat the empty result as "no icon, nothing to wait for".
        String nationIcon = "";
        try {
            // The cached countries list must be a JSON array of objects with "id" and "icon". When
            // the preference is absent, the default is not a JSON array, so parsing throws and the
            // default result is returned.
            JSONArray countriesList = new JSONArray(prefs.getString("tennis_book.countries_response", ""));
            // Linear scan in which the first matching id wins. Ids compare as exact strings, so
            // "7" does not match "07". The list is parsed again on every call.
            for (int i = 0; i < countriesList.length(); i++) {
                JSONObject obj = countriesList.getJSONObject(i);
                // An element missing "id", or a matching element missing "icon", throws
                // JSONException. That ends the scan and returns the default, even if a later
                // element would match.
                if (obj.getString("id").equals(id)) {
                    nationIcon = obj.getString("icon");
                    break;
                }
            }
        } catch (JSONException e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getNationImg: ", e);
            }
        }
        return nationIcon;
    }

    /**
     * Callback the owning activity must implement. It receives the stored image URI, or null when
     * the media store insert fails, on the thread that ran the delayed check.
     */
    public interface OnUriImageCreated {
        void onUriCreated(Uri uri);
    }

}
