/*
 * Plain record of one SKU's details, with public fields and no logic; priceAmountMicros is a boxed
 * Long, so it may be null.
 */
package app.billing.model;

/** One row of my_sku_details: the stored details of a subscription SKU. */
public class SkuDetailsEntity {

    public String sku;
    public String type;
    public String title;
    public String price;
    public String priceCurrencyCode;
    public Long priceAmountMicros;
    public String subscriptionPeriod;
    public String freeTrialPeriod;
    public String originalJson;

}
