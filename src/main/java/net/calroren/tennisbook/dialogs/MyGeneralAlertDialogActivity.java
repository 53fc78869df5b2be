/*
 * Runs a dialog-styled activity with a header, a message, and close and OK buttons, driven by the
 * "title", "msg" and "icon" intent extras. onCreate runs a fixed sequence: find the views, read
 * the extras, set the message, attach the click handlers, then build the header and report the
 * screen. Each step uses fields set by an earlier one. OK finishes with RESULT_OK for a caller
 * using startActivityForResult. Close finishes without setting a result, which that caller
 * receives as RESULT_CANCELED. Each of the four setup steps catches its own exceptions, logs them
 * in debug mode and reports them to Analytics.
 */
package net.calroren.tennisbook.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class MyGeneralAlertDialogActivity extends AppCompatActivity {
    private static final String TAG = "generalActivityDialog";
    private TextView txtMessage;
    private LinearLayout btn_close,btnOk;
    private String title,msg;
    private int icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_general_alert_dialog);
        try {

            setViews();
            // Must run before setItems and the header call, which read msg, title and icon from
            // the fields this sets.
            getExtras();
            setItems();
            setListeners();
            // Placed after getExtras because it needs title and icon; when no "icon" extra was
            // sent, 0 is passed.
            General.setIncludeHeaderLayout(getWindow().getDecorView().getRootView(),
                    title,0,true,icon);
            // Receives null when the intent carries no "title" extra.
            Analytics.sendScreen(title);
        } catch (Exception e){
        if(Constants.DEBUG_MODE) {
            Log.e(TAG, "onCreate: ",e );
        }
        Analytics.sendCrashReport(e);
        }

    }

    private void setListeners() {

        try {

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent returnIntent = new Intent();
                        // The empty intent carries no data; the caller only learns the result
                        // code.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception e){
                        if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onClick: ",e );
                        }
                    }
                }
            });


        } catch (Exception e){
        if(Constants.DEBUG_MODE) {
            Log.e(TAG, "setListeners: ",e );
        }
        Analytics.sendCrashReport(e);
        }

    }

    private void setItems() {

        try {
            txtMessage.setText(msg);
        } catch (Exception e){
        if(Constants.DEBUG_MODE) {
            Log.e(TAG, "setItems: ",e );
        }
        Analytics.sendCrashReport(e);
        }

    }

    private void getExtras() {

        try {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            msg = intent.getStringExtra("msg");
            // 0 is returned when the intent has no "icon" extra.
            icon = intent.getIntExtra("icon",0);

    } catch (Exception e){
        if(Constants.DEBUG_MODE) {
        Log.e(TAG, "getExtras: ",e );
        }
        Analytics.sendCrashReport(e);
    }

    }

    private void setViews() {

        try {
            txtMessage = (TextView)findViewById(R.id.txt_dialog_msg);
            btn_close = (LinearLayout) findViewById(R.id.img_close);
            btnOk = (LinearLayout) findViewById(R.id.btn_ok);
        } catch (Exception e){
            if(Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            // Nulling the view fields drops this activity's references to its views once it is
            // destroyed.
            if(txtMessage != null){
                txtMessage = null;
            }
            if (btn_close != null){
                btn_close = null;
            }
            if (btnOk != null){
                btnOk = null;
            }

        } catch (Exception e){
        if(Constants.DEBUG_MODE) {
            Log.e(TAG, "onDestroy: ",e );
        }
        }


    }
}
