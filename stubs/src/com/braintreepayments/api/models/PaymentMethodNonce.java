// Stand-in for Braintree's PaymentMethodNonce: only the type; the stand-in never produces one.
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {

    public abstract String getNonce();
}
