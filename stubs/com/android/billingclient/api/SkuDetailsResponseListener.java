// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener
{
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
}
