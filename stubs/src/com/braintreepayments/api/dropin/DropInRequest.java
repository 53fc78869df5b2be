// Stand-in for Braintree Drop-in's DropInRequest: its intent opens the stand-in's DropInActivity, which never pays.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    public DropInRequest clientToken(String clientToken) {
        return this;
    }

    public DropInRequest amount(String amount) {
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class);
    }
}
