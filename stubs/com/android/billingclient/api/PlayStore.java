// Stand-in for the Play Store behind Google Play Billing (not served here): an in-memory catalogue
// of in-app products, filled as the store's console would, and the purchases owned. It answers
// unpaid: a purchase flow ends USER_CANCELED unless a test's own call sets it to paid.
package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStore
{
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static boolean paid;
    static int setupResponse = BillingClient.BillingResponseCode.OK;
    static boolean productDetailsSupported = true;

    private PlayStore()
    {
    }

    public static void addProduct(String productId, String formattedPrice, long priceAmountMicros, String currencyCode)
    {
        catalogue.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode)));
    }

    public static void setPaid(boolean value)
    {
        paid = value;
    }

    public static void setSetupResponse(int responseCode)
    {
        setupResponse = responseCode;
    }

    public static void setProductDetailsSupported(boolean value)
    {
        productDetailsSupported = value;
    }

    /** Empties the catalogue and the purchases and sets the answers back to their defaults. */
    public static void reset()
    {
        catalogue.clear();
        owned.clear();
        paid = false;
        setupResponse = BillingClient.BillingResponseCode.OK;
        productDetailsSupported = true;
    }
}
