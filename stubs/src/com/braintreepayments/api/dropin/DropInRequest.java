// Stand-in for Braintree Drop-in's DropInRequest: there is no payment screen, so the intent starts nothing and no payment is ever made.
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

    // An intent naming no screen: nothing handles it, so the caller never gets a nonce.
    public Intent getIntent(Context context) {
        return new Intent("com.braintreepayments.api.dropin.NO_PAYMENT_SCREEN");
    }
}
