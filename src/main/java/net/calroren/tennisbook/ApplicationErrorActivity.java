/*
 * Activity that shows the activity_application_error layout and has no logic of its own.
 */
package net.calroren.tennisbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ApplicationErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_error);
    }
}
