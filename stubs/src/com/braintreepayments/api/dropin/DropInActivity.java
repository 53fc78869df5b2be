// Stand-in for Braintree Drop-in's payment screen: it answers at once as a payment that failed, with no nonce, ever.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
