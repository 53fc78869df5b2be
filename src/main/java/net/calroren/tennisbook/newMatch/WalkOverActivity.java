/*
 * Lets the user pick which of two players gets a walkover and returns that choice to the calling
 * activity. onCreate fills the header, finds the views and wires the listeners, then reads the
 * players' names, ids and images from the launching intent. The two checkboxes share walkOverId:
 * ticking one stores its player's id and unticks the other, and unticking clears it. Confirm
 * returns the chosen id with RESULT_OK, and the close button finishes without setting a result.
 */
package net.calroren.tennisbook.newMatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.CircleTransform;

public class WalkOverActivity extends AppCompatActivity {

    private static final String TAG = "WalkOverActivity";

    private CheckBox checkBoxPlayer1;
    private CheckBox checkBoxPlayer2;
    private TextView txtPlayer1;
    private TextView txtPlayer2;
    private ImageView imgPl1;
    private ImageView imgPl2;
    private LinearLayout txtConfirm;
    private LinearLayout btn_close;

    private String player1Id;
    private String player2Id;
    /**
     * Holds the selected player's id. The empty string means no player is selected, and
     * confirmWalkOver rejects it.
     */
    private String walkOverId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_over);

        // setViews must run before setListeners and getData, because both use the view fields it
        // assigns. Any exception in this chain is logged in debug builds and reported, which
        // leaves the screen partly set up.
        try {
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(), "WALKOVER", 0, true, R.drawable.walkover);
            Analytics.sendScreen("WALKOVER");
            setViews();
            setListeners();
            getData();
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void getData(){
        try {
            // Each extra is optional. A missing one leaves the matching text, image or id field as
            // it was, so an absent player id stays null.
            if (getIntent() != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    if (intent.hasExtra("player1Name"))
                        txtPlayer1.setText(intent.getStringExtra("player1Name"));
                    if (intent.hasExtra("player2Name"))
                        txtPlayer2.setText(intent.getStringExtra("player2Name"));
                    if (intent.hasExtra("player1ID"))
                        player1Id = intent.getStringExtra("player1ID");
                    if (intent.hasExtra("player2ID"))
                        player2Id = intent.getStringExtra("player2ID");
                    if (intent.hasExtra("player1Img") )
                        loadPlayerImage(intent.getStringExtra("player1Img"), imgPl1);
                    if (intent.hasExtra("player2Img") )
                        loadPlayerImage(intent.getStringExtra("player2Img"), imgPl2);
                }
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "getData: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Loads a player picture into the given view, cropped by CircleTransform.
     */
    private void loadPlayerImage(String img, ImageView imgPlayer) {
        RequestCreator request;
        // The markers "defaultMan" and "defaultWoman" select bundled icons. Any other value is
        // passed to Picasso as an image location.
        if(img.equals("defaultMan")){
            request = Picasso.with(this).load(R.drawable.icon_man);
        }else if(img.equals("defaultWoman")){
            request = Picasso.with(this).load(R.drawable.icon_woman);
        }else {
            request = Picasso.with(this).load(img);
        }
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of that cache,
        // so each load goes back to the source.
        request.transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imgPlayer);
    }

    private void setListeners(){
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmWalkOver();
            }
        });

        // The click listener fires after the box has toggled, so isChecked gives the new state.
        // Calling setChecked on the other box does not fire that box's click listener, so
        // walkOverId is not overwritten. Example: ticking player 1 stores player1Id; ticking
        // player 2 then stores player2Id and unticks box 1; unticking box 2 sets "".
        checkBoxPlayer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (checkBoxPlayer1.isChecked()) {
                        walkOverId = player1Id;
                        checkBoxPlayer2.setChecked(false);
                    } else
                    walkOverId = "";
                }catch (Exception e){
                    if(Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        // Mirror of the player 1 handler: selects player2Id and unticks box 1, or clears the
        // selection.
        checkBoxPlayer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (checkBoxPlayer2.isChecked()) {
                        walkOverId = player2Id;
                        checkBoxPlayer1.setChecked(false);
                    } else
                    walkOverId = "";
                }catch (Exception e){
                    if(Constants.DEBUG_MODE) Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        // Finishing without setResult returns RESULT_CANCELED to the caller.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void confirmWalkOver(){
        try {
            // With nothing selected, a status message is shown and the screen stays open.
            if(walkOverId.equals("")){
                MyMessage.showStatusMessages("Please select the Walkover player", MyMessage.MSG_LENGTH, 0);
            }else {
                // Both extras carry the selected id. setResult is called before finish so the
                // caller receives the intent with RESULT_OK.
                Intent i = new Intent();
                i.putExtra("walkOverId", walkOverId);
                i.putExtra("walkOverName", walkOverId);
                setResult(RESULT_OK, i);
                finish();
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "confirmWalkOver: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Looks up every view used elsewhere in the class, then applies the light typeface and the
     * fixed description text.
     */
    private void setViews(){
        try {
            checkBoxPlayer1 = (CheckBox) findViewById(R.id.chk_walk_over_player_1);
            checkBoxPlayer2 = (CheckBox) findViewById(R.id.chk_walk_over_player_2);
            txtPlayer1 = (TextView) findViewById(R.id.txt_walkover_player_1);
            txtPlayer2 = (TextView) findViewById(R.id.txt_walkover_player_2);
            txtPlayer1.setTypeface(General.getLightTypeface());
            txtPlayer2.setTypeface(General.getLightTypeface());
            txtConfirm = (LinearLayout) findViewById(R.id.btn_walkover_confirmation);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            imgPl1 = (ImageView) findViewById(R.id.pl_img);
            imgPl2 = (ImageView) findViewById(R.id.p2_img);
            TextView descrTextView = (TextView) findViewById(R.id.walkover_descr_text);
            descrTextView.setTypeface(General.getLightTypeface());
            descrTextView.setText("Select walkover(winner) for: ");
        }catch (Exception e){
            if(Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

}
