// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
