/*
 * Builds a shareable image of a player's profile: it inflates a profile layout, fills it from the
 * passed values, from a stats JSON string and from entries in the activity's "my_preferences"
 * preferences, renders it off-screen into a bitmap and stores that bitmap in the device's media
 * store, returning its content URI. The public entry point calls setStats for the match counters,
 * then the private view-to-bitmap helper, then getImageUri. The single and double stats blocks are
 * cached in instance fields on first use, so later calls on the same instance keep showing the
 * first stats they saw.
 */
package net.calroren.tennisbook.profile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

class ProfileShareView {

    private static final String TAG = "profileShareView";

    /**
     * Serves as the preferences source, the Picasso context, the place where the inflate parent is
     * looked up and the content resolver for the media store insert.
     */
    private Activity activity;
    /**
     * Caches of the "single" and "double" blocks of the stats JSON; they start empty and setStats
     * replaces each one only while it is still empty, so a second call with different stats reuses
     * the first values.
     */
    private JSONObject singleObj = new JSONObject(), doubleObj = new JSONObject();

    ProfileShareView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Convert the view into a bitmap
     */
    private static Bitmap getBitmapFromView(View view) {

        // Measuring with UNSPECIFIED in both directions lets the view report its natural content
        // size rather than one bounded by a parent; that measured size then fixes the bitmap
        // dimensions.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        // Layout has to run after measure and before draw so the view and its children get bounds;
        // without it the children would have nothing to draw into.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Returns a file uri from the view
     *
     * @param picUrl        the url of the profile picture
     * @param nicknameValue the nickname
     * @param lvlValue      the level
     * @param handValue     the hand
     * @param ageValue      the age
     * @param statsValue    the stats json
     * @param typeMatch     the type of match (single or double)
     * @param gender        the gender (male or female)
     * @param tournamentsWonValue number of tournaments won
     * @param leaguesWonValue number of leagues won
     * @return an uri of the file created from the view
     */
    Uri getBitmapFromView(String picUrl, String nicknameValue, String lvlValue, String handValue,
                                 String ageValue, String statsValue, String typeMatch,
                                 String gender, Integer tournamentsWonValue, Integer leaguesWonValue) {

        LayoutInflater inflater = (LayoutInflater)
                App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null parent, inflate attaches the layout to it and returns that parent, so
        // everything below works on the parent; if the activity has no view with that id, the
        // inflated layout itself is returned.
        View view = inflater.inflate(R.layout.profile_share_layout, (ViewGroup) activity.findViewById(R.id.profile_share));

        // Any exception in this block, such as a NumberFormatException from number parsing or a
        // NullPointerException from a null argument, is logged and reported and skips the
        // remaining steps; the view is still rendered and stored afterwards with whatever was set
        // so far.
        try {

            SharedPreferences sharedPreferences = activity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);

            TextView nickname = view.findViewById(R.id.txt_profile_nickname);
            ImageView profilePic = view.findViewById(R.id.img_profile_pic);
            TextView lvl = view.findViewById(R.id.txt_profile_level);
            TextView hand = view.findViewById(R.id.txt_profile_hand);
            TextView age = view.findViewById(R.id.txt_profile_age);
            ImageView terrain = view.findViewById(R.id.img_profile_terrain);
            TextView statsMatch = view.findViewById(R.id.txt_stats);
            ImageView flag = view.findViewById(R.id.img_profile_nationality);
            LinearLayout tournamentsWonLayout = view.findViewById(R.id.tournaments_won_layout);
            LinearLayout leaguesWonLayout = view.findViewById(R.id.leagues_won_layout);
            ImageView statsIcon = view.findViewById(R.id.img_profile_stats);
            TextView tournamentsWon = view.findViewById(R.id.txt_tournaments_won);
            TextView leaguesWon = view.findViewById(R.id.txt_leagues_won);

            tournamentsWon.setTypeface(General.getMediumTypeface());
            leaguesWon.setTypeface(General.getMediumTypeface());

            // Value "2" selects the single-match label and icon and any other value the double
            // ones; setStats uses "2" and "4" to pick the matching stats block.
            if (typeMatch.equals("2")) {
                statsMatch.setText("SINGLE STATS");
                statsIcon.setImageResource(R.drawable.onevs_small);
            } else {
                statsMatch.setText("DOUBLE STATS");
                statsIcon.setImageResource(R.drawable.twovs_small);
            }
            nickname.setText(nicknameValue);
            hand.setText(handValue);
            lvl.setText(lvlValue);
            age.setText(ageValue);

            // Only JSON errors are caught here; a non-numeric count inside setStats throws
            // NumberFormatException, which reaches the outer catch and skips the flag, court,
            // picture and trophy steps.
            try {
                JSONObject stats = new JSONObject(statsValue);
                setStats(view, stats, typeMatch);
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "getBitmapFromView: ", e);
                }
            }
            try {
                // If the countries entry is missing, the empty default does not parse as an array,
                // the catch below runs and the flag keeps its layout image.
                JSONArray jsonArray = new JSONArray(sharedPreferences.getString("tennis_book.countries_response", ""));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    // Every entry whose id equals the stored nation id starts a flag load; the
                    // loop does not stop at the first match.
                    if (sharedPreferences.getString("tennis_book.user_nation_id", "").equals(obj.getString("id"))) {
                        Picasso.with(activity)
                                .load(obj.getString("icon"))
                                .into(flag);
                    }
                }
            } catch (JSONException e) {
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "getBitmapFromView: ", e);
                }
            }
            // Court ids 1 to 4 pick clay, grass, hard or carpet; an empty value, 0 or any other
            // number leaves the layout's image, while a non-numeric value throws and ends the
            // outer try.
            if (!sharedPreferences.getString("tennis_book.user_court_id", "").equals("")) {
                int courtId = Integer.parseInt(sharedPreferences.getString("tennis_book.user_court_id", ""));
                if (courtId != 0) {
                    switch (courtId) {
                        case 1:
                            terrain.setImageResource(R.drawable.clay);
                            break;
                        case 2:
                            terrain.setImageResource(R.drawable.grass);
                            break;
                        case 3:
                            terrain.setImageResource(R.drawable.hard);
                            break;
                        case 4:
                            terrain.setImageResource(R.drawable.carpet);
                            break;
                    }
                }
            }
            // A non-empty picture URL wins; otherwise gender "1" gives the man icon, any other
            // non-empty gender the woman icon, and an empty gender leaves the image unset. Each
            // source is cropped by CircleTransform.
            if (!picUrl.isEmpty()) {
                Picasso.with(activity)
                        .load(picUrl)
                        .transform(new CircleTransform())
                        .into(profilePic);
            } else {
                if (!gender.isEmpty()) {
                    if (gender.equals("1")) {
                        Picasso.with(activity)
                                .load(R.drawable.icon_man)
                                .transform(new CircleTransform())
                                .into(profilePic);
                    } else {
                        Picasso.with(activity)
                                .load(R.drawable.icon_woman)
                                .transform(new CircleTransform())
                                .into(profilePic);
                    }
                }
            }

            // Counts of zero or less leave the trophy rows at their layout visibility; a null
            // count throws on unboxing and goes to the outer catch.
            if (tournamentsWonValue>0) {
                tournamentsWon.setText(String.valueOf(tournamentsWonValue));
                tournamentsWonLayout.setVisibility(View.VISIBLE);
            }

            if (leaguesWonValue>0) {
                leaguesWon.setText(String.valueOf(leaguesWonValue));
                leaguesWonLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getBitmapFromView: ", e);
            }
            Analytics.sendCrashReport(e);
        }

        // Rendering happens even when filling failed, so a partly filled card can still be
        // returned.
        Bitmap bitmapFromView = getBitmapFromView(view);

        return getImageUri(activity, bitmapFromView);
    }

    /**
     * Returns a file uri from bitmap
     *
     * @param inContext the context of the activity
     * @param inImage   the file as bitmap
     * @return the image converted into Uri
     */
    private Uri getImageUri(Activity inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // The bitmap is inserted into the shared image collection under the title "TennisBook"
        // with no description, and the returned content URI string becomes the result.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "TennisBook", null);
        return Uri.parse(path);

    }

    /**
     * Sets stats from his matches
     *
     * @param view      the view of the profile
     * @param statsJson the stats json
     * @param typeMatch the type of match (single or double)
     */
    private void setStats(View view, JSONObject statsJson, String typeMatch) {

        TextView totalMatches = view.findViewById(R.id.txt_profile_total_matches);
        TextView matchesWon = view.findViewById(R.id.txt_profile_matches_won);
        TextView matchesLost = view.findViewById(R.id.txt_profile_matches_lost);
        TextView setsWon = view.findViewById(R.id.txt_profile_sets_won);
        TextView setsLost = view.findViewById(R.id.txt_profile_sets_lost);
        TextView gamesWon = view.findViewById(R.id.txt_profile_games_won);
        TextView gamesLost = view.findViewById(R.id.txt_profile_games_lost);

        // An empty stats object skips everything, leaving the layout's default counter texts.
        if (statsJson.length() > 0) {
            try {
                JSONObject statsMatch = new JSONObject();
                // Type "2" reads the "single" block and "4" the "double" block, each fetched once
                // and then kept in its field; any other type leaves statsMatch empty, so the first
                // getString below throws JSONException and the catch ends the method.
                if (typeMatch.equals("2")) {
                    if (singleObj.length() == 0) {
                        singleObj = statsJson.getJSONObject("single");
                        statsMatch = singleObj;
                    } else {
                        statsMatch = singleObj;
                    }

                } else if (typeMatch.equals("4")) {
                    if (doubleObj.length() == 0) {
                        doubleObj = statsJson.getJSONObject("double");
                        statsMatch = doubleObj;
                    } else {
                        statsMatch = doubleObj;
                    }
                }
                // Values of one or two characters are parsed and reprinted, so "07" shows as 7;
                // longer values are shown as received and shrink the font as they grow, e.g.
                // "1234" has length 4 and sets size 30. Parsing still runs for long values, so a
                // non-numeric or out-of-int string like "12345678901" throws
                // NumberFormatException, which this method's catch does not handle.
                int total = Integer.parseInt(statsMatch.getString("total"));
                if (statsMatch.getString("total").length() < 3) {
                    totalMatches.setText(String.valueOf(total));
                } else {
                    totalMatches.setText(statsMatch.getString("total"));
                    if (totalMatches.getText().length() == 3) {
                        totalMatches.setTextSize(40);
                    } else if (totalMatches.getText().length() == 4) {
                        totalMatches.setTextSize(30);
                    } else if (totalMatches.getText().length() == 5) {
                        totalMatches.setTextSize(20);
                    } else if (totalMatches.getText().length() == 6) {
                        totalMatches.setTextSize(12);
                    } else if (totalMatches.getText().length() >= 7) {
                        totalMatches.setTextSize(10);
                    }
                }
                // A three-character won count sets both the won and lost sizes to 25; longer won
                // counts resize only the won counter, e.g. "12345" sets it to 20.
                int matchWon = Integer.parseInt(statsMatch.getString("match_won"));
                if (statsMatch.getString("match_won").length() < 3) {
                    matchesWon.setText(String.valueOf(matchWon));
                } else {
                    matchesWon.setText(statsMatch.getString("match_won"));
                    if (matchesWon.getText().length() == 3) {
                        matchesLost.setTextSize(25);
                        matchesWon.setTextSize(25);
                    } else if (matchesWon.getText().length() == 4) {
                        matchesWon.setTextSize(20);
                    } else if (matchesWon.getText().length() == 5) {
                        matchesWon.setTextSize(20);
                    } else if (matchesWon.getText().length() >= 6) {
                        matchesWon.setTextSize(10);
                    }
                }
                // The same rule mirrored for lost matches; it runs after the won block, so where
                // both touch the same view its size choice is the one that stays.
                int matchLost = Integer.parseInt(statsMatch.getString("match_lost"));
                if (statsMatch.getString("match_lost").length() < 3) {
                    matchesLost.setText(String.valueOf(matchLost));
                } else {
                    matchesLost.setText(statsMatch.getString("match_lost"));
                    if (matchesLost.getText().length() == 3) {
                        matchesLost.setTextSize(25);
                        matchesWon.setTextSize(25);
                    } else if (matchesLost.getText().length() == 4) {
                        matchesLost.setTextSize(20);
                    } else if (matchesLost.getText().length() == 5) {
                        matchesLost.setTextSize(20);
                    } else if (matchesLost.getText().length() >= 6) {
                        matchesLost.setTextSize(10);
                    }
                }
                // Set counters are sized as a pair: the won count sets both the won and lost sizes
                // to 20, 15, 12 or 10 for lengths 3, 4, 5 and 6 or more.
                int setWon = Integer.parseInt(statsMatch.getString("sets_won"));
                if (statsMatch.getString("sets_won").length() < 3) {
                    setsWon.setText(String.valueOf(setWon));
                } else {
                    setsWon.setText(statsMatch.getString("sets_won"));
                    if (setsWon.getText().length() == 3) {
                        setsWon.setTextSize(20);
                        setsLost.setTextSize(20);
                    } else if (setsWon.getText().length() == 4) {
                        setsWon.setTextSize(15);
                        setsLost.setTextSize(15);
                    } else if (setsWon.getText().length() == 5) {
                        setsWon.setTextSize(12);
                        setsLost.setTextSize(12);
                    } else if (setsWon.getText().length() >= 6) {
                        setsWon.setTextSize(10);
                        setsLost.setTextSize(10);
                    }
                }
                // The lost count runs later with the same table, so when both are three or more
                // characters the lost length decides the final shared size; won "999" then lost
                // "1000" leaves both at 15.
                int setLost = Integer.parseInt(statsMatch.getString("sets_lost"));
                if (statsMatch.getString("sets_lost").length() < 3) {
                    setsLost.setText(String.valueOf(setLost));
                } else {
                    setsLost.setText(statsMatch.getString("sets_lost"));
                    if (setsLost.getText().length() == 3) {
                        setsWon.setTextSize(20);
                        setsLost.setTextSize(20);
                    } else if (setsLost.getText().length() == 4) {
                        setsLost.setTextSize(15);
                        setsWon.setTextSize(15);
                    } else if (setsLost.getText().length() == 5) {
                        setsLost.setTextSize(12);
                        setsWon.setTextSize(12);
                    } else if (setsLost.getText().length() >= 6) {
                        setsLost.setTextSize(10);
                        setsWon.setTextSize(10);
                    }
                }
                // Game counters use 20 for three and four characters, 12 for five and 10 for six
                // or more, applied to both views.
                int gameWon = Integer.parseInt(statsMatch.getString("games_won"));
                if (statsMatch.getString("games_won").length() < 3) {
                    gamesWon.setText(String.valueOf(gameWon));
                } else {
                    gamesWon.setText(statsMatch.getString("games_won"));
                    if (gamesWon.getText().length() == 3) {
                        gamesWon.setTextSize(20);
                        gamesLost.setTextSize(20);
                    } else if (gamesWon.getText().length() == 4) {
                        gamesWon.setTextSize(20);
                        gamesLost.setTextSize(20);
                    } else if (gamesWon.getText().length() == 5) {
                        gamesWon.setTextSize(12);
                        gamesLost.setTextSize(12);
                    } else if (gamesWon.getText().length() >= 6) {
                        gamesWon.setTextSize(10);
                        gamesLost.setTextSize(10);
                    }
                }
                // As with sets, the lost count is applied last and decides the shared game font
                // size whenever it has three or more characters.
                int gameLost = Integer.parseInt(statsMatch.getString("games_lost"));
                if (statsMatch.getString("games_lost").length() < 3) {
                    gamesLost.setText(String.valueOf(gameLost));
                } else {
                    gamesLost.setText(statsMatch.getString("games_lost"));
                    if (gamesLost.getText().length() == 3) {
                        gamesLost.setTextSize(20);
                        gamesWon.setTextSize(20);
                    } else if (gamesLost.getText().length() == 4) {
                        gamesLost.setTextSize(20);
                        gamesWon.setTextSize(20);
                    } else if (gamesLost.getText().length() == 5) {
                        gamesLost.setTextSize(12);
                        gamesWon.setTextSize(12);
                    } else if (gamesLost.getText().length() >= 6) {
                        gamesLost.setTextSize(10);
                        gamesWon.setTextSize(10);
                    }
                }
            } catch (JSONException e) {
                // A missing key or block stops filling at that point; counters already set keep
                // their values.
                if (Constants.DEBUG_MODE) {
                    Log.e(TAG, "setStats: ", e);
                }
                Analytics.sendCrashReport(e);
            }
        }
    }
}
