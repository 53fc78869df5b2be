/*
 * Shows a no-connection screen whose reload button and back key act according to the "from" int
 * extra chosen by the caller. A value of 0 means it was opened from the splash screen: reload
 * restarts SplashActivity and back goes to the device home screen. A value of 1 means reload
 * simply finishes this screen.
 */
package net.calroren.tennisbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.calroren.tennisbook.helpers.Analytics;

/**
 * Show no go online activity
 *
 */
public class NetworkErrorActivity extends AppCompatActivity {
    private TextView txtReload;
    /**
     * setCodes fixes SPLASH_CODE at 0 and GENERAL_CODE at 1; FROM_TYPE holds the caller's "from"
     * extra and starts at the int default 0.
     */
    private int SPLASH_CODE, GENERAL_CODE, FROM_TYPE;
    private static final String TAG = "networkErrorActivity";

    /**
     * Override main procedure
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error);
        try{
            // The order matters: setViews must run before setListeners or txtReload is null and no
            // listener is attached. setCodes must run before FROM_TYPE is compared in a click or a
            // back press.
            setCodes();
            setViews();
            setListeners();
            setFromIntent();
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG,"onCreate: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Set from intent
     */
    private void setFromIntent(){
        try{
            if(getIntent()!=null){
                if(getIntent().hasExtra("from")){
                    FROM_TYPE = getIntent().getExtras().getInt("from");
                }else {
                    // A missing "from" extra gives 0, which equals SPLASH_CODE, so an intent
                    // without the extra is treated as coming from the splash screen.
                    FROM_TYPE = 0;
                }
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG,"setFromIntent: ",e);
            Analytics.sendCrashReport(e);
        }
    }

    /**
     * Set click listeners
     */
    private void setListeners(){
        txtReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any "from" value other than 0 or 1 matches neither branch, so reload does
                    // nothing.
                    if (FROM_TYPE == SPLASH_CODE) {
                        Intent i = new Intent(NetworkErrorActivity.this, SplashActivity.class);
                        // CLEAR_TOP removes the activities above an existing SplashActivity in the
                        // task, this screen included, so the splash runs its startup again.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else if (FROM_TYPE == GENERAL_CODE) {
                        finish();
                    }
                }catch (Exception e){
                    if(Constants.DEBUG_MODE)
                        Log.e(TAG,"onClick: ",e);
                    Analytics.sendCrashReport(e);
                }

            }
        });
    }

    /**
     * Set views
     */
    private void setViews(){
        txtReload = (TextView) findViewById(R.id.no_internet_reload_btn);
    }

    /**
     * Set codes
     */
    private void setCodes(){
        SPLASH_CODE = 0;
        GENERAL_CODE = 1;
    }



    /**
     * Override back pressed method
     */
    @Override
    public void onBackPressed() {
        try{
            // For the splash caller, back opens the launcher home screen instead of returning to
            // the splash. This activity is not finished and stays in its task.
            if (FROM_TYPE == SPLASH_CODE) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            } else {
                super.onBackPressed();
            }
        }catch (Exception e){
            if(Constants.DEBUG_MODE)
                Log.e(TAG,"onBackPressed: ",e);
            Analytics.sendCrashReport(e);
        }
    }
}  //end class
