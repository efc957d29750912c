// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

/** The legacy form of a catalogue product, made from its ProductDetails. */
public class SkuDetails
{
    private final ProductDetails product;

    SkuDetails(ProductDetails product)
    {
        this.product = product;
    }

    public String getSku()
    {
        return product.getProductId();
    }

    public String getPrice()
    {
        return product.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public long getPriceAmountMicros()
    {
        return product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    public String getPriceCurrencyCode()
    {
        return product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
