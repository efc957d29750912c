// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
