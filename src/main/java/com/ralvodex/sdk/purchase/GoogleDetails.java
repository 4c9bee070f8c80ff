package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.ralvodex.sdk.purchase.log.Logger2;

import java.io.Serializable;
import java.util.List;

public class GoogleDetails implements Serializable {

    private String productId;
    private String type;
    private String title;
    private String description;
    private String formattedPrice;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    private ProductDetails productDetails;

    private void setProductDetails() {
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setProductDetails(ProductDetails productDetails) {
        productId = productDetails.getProductId();
        type = productDetails.getProductType();
        title = productDetails.getTitle();
        description = productDetails.getDescription();
        if (type.equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();//本地化后价格
            priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();//实际价格
            priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

            Logger2.info("GoogleDetails", "setProductDetails formattedPrice:" + formattedPrice
                    + " priceAmountMicros:" + priceAmountMicros + " priceCurrencyCode:" + priceCurrencyCode);
        } else if (type.equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            Logger2.info("GoogleDetails", "subscriptionOfferDetailsList size:" + subscriptionOfferDetailsList.size());
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    formattedPrice = pricingPhase.getFormattedPrice();//本地化后价格
                    priceAmountMicros = pricingPhase.getPriceAmountMicros();//实际价格
                    priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                    Logger2.info("GoogleDetails", "setProductDetails formattedPrice:" + formattedPrice
                            + " priceAmountMicros:" + priceAmountMicros + " priceCurrencyCode:" + priceCurrencyCode);
                }
            }
        }

        this.productDetails = productDetails;
    }

}
