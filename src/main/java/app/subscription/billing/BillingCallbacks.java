/*
 * Empty marker type; BillingManager casts it to BillingVM to reach the status view.
 */
package app.subscription.billing;

public interface BillingCallbacks {
}
