package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play Billing's product details, made from a catalog line of stubs.properties:
 * a one-time offer for an in-app product, one offer with one pricing phase for a subscription.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final Price price;

    ProductDetails(String productId, String productType, String title, String description, String price, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = new Price(price, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(price) : null;
    }

    /** null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(new PricingPhase(price))) : null;
    }

    /** An amount in a currency, such as 0.99 USD. */
    static class Price {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        /**
         * The store formats prices for the user, but here US conventions are always used, so 0.99
         * USD gives $0.99 and 990000 micros; a bad amount, an unknown currency code or more than
         * six decimals throws.
         */
        Price(String amount, String currencyCode) {
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(currency);
            BigDecimal value = new BigDecimal(amount);
            formattedPrice = format.format(value);
            priceAmountMicros = value.movePointRight(6).longValueExact();
            priceCurrencyCode = currencyCode;
        }

        Price(Price other) {
            this.formattedPrice = other.formattedPrice;
            this.priceAmountMicros = other.priceAmountMicros;
            this.priceCurrencyCode = other.priceCurrencyCode;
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
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(Price price) {
            super(price);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(Price price) {
            super(price);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final PricingPhases pricingPhases;

        /**
         * Has no offer token or base plan id, which the library's offers carry.
         */
        SubscriptionOfferDetails(PricingPhase phase) {
            pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
