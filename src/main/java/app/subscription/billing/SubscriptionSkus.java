/*
 * Subscription product ids and an empty array. The first id contains "monthly", which
 * processPurchases checks to step by months instead of years.
 */
package app.subscription.billing;

public final class SubscriptionSkus {
    public static final String[] ids = {"developer.aspectpro.monthly", "developer.aspectpro.annually"};
    public static final String[] emptySkus = new String[0];
}
