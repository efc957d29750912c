// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
