// Stand-in for Google Play Billing (library and store are not served here); see PlayStore.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    /** The product to buy: from the legacy SkuDetails, or the first ProductDetailsParams. */
    final String productId;

    private BillingFlowParams(String productId)
    {
        this.productId = productId;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String productId;

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            productId = skuDetails.getSku();
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list)
        {
            productId = list.get(0).productDetails.getProductId();
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(productId);
        }
    }

    public static class ProductDetailsParams
    {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails)
        {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static class Builder
        {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
