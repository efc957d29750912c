// Stand-in for Google Play Billing's client (library and store are not served here): it answers
// from the in-memory PlayStore and calls each listener at once, on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
    public static final class ProductType
    {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode
    {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The feature name that GooglePlayBilling asks about for product details. */
    static final String PRODUCT_DETAILS = "fff";

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here; in the library, build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public BillingClient build()
        {
            // Builds even with no listener, whereas the library's build() throws when no
            // purchases-updated listener was set.
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return new BillingResult(responseCode, debugMessage);
    }

    public void startConnection(BillingClientStateListener stateListener)
    {
        int code = PlayStore.setupResponse;
        stateListener.onBillingSetupFinished(result(code, code == BillingResponseCode.OK ? "" : "Billing setup failed"));
    }

    /**
     * Does nothing, so later calls keep answering; in the library the connection closes, and later
     * calls answer SERVICE_DISCONNECTED.
     */
    public void endConnection()
    {
    }

    public BillingResult isFeatureSupported(String feature)
    {
        if (PRODUCT_DETAILS.equals(feature) && PlayStore.productDetailsSupported)
            return result(BillingResponseCode.OK, "");
        // Every feature other than product details answers FEATURE_NOT_SUPPORTED here, whereas the
        // library answers for each feature separately.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener)
    {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products)
        {
            ProductDetails details = PlayStore.catalogue.get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType))
                found.add(details);
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus)
        {
            ProductDetails details = PlayStore.catalogue.get(sku);
            if (details != null && ProductType.INAPP.equals(params.type))
                found.add(new SkuDetails(details));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Answers OK for a catalogue product, then reports the flow's outcome to this client's
     * PurchasesUpdatedListener: a new owned purchase when the store is set to paid, else
     * USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!PlayStore.catalogue.containsKey(params.productId))
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + params.productId);
        if (PlayStore.paid)
        {
            Purchase purchase = new Purchase(params.productId);
            PlayStore.owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        else
        {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener)
    {
        List<Purchase> found = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType))
            found.addAll(PlayStore.owned.values());
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener)
    {
        Purchase purchase = PlayStore.owned.get(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        boolean owned = PlayStore.owned.remove(params.purchaseToken) != null;
        responseListener.onConsumeResponse(owned ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }
}
