// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String productId)
    {
        this.productId = productId;
    }

    public List<String> getProducts()
    {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public long getPurchaseTime()
    {
        return purchaseTime;
    }

    public int getPurchaseState()
    {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    /** The stand-in store signs nothing. */
    public String getSignature()
    {
        return "";
    }

    public String getOriginalJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("productId", productId);
        json.addProperty("purchaseTime", purchaseTime);
        json.addProperty("purchaseToken", purchaseToken);
        json.addProperty("acknowledged", acknowledged);
        return json.toString();
    }
}
