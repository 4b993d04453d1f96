/*
 * Reloads subscription purchases from the client and passes them to processPurchases, after
 * clearing the in-memory list.
 */
package app.subscription.billing;

import com.android.billingclient.api.Purchase;

public final class RestorePurchasesRunnable implements Runnable {
    public final BillingManager billing;

    public RestorePurchasesRunnable(BillingManager billing) {
        this.billing = billing;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        // Cleared first so processPurchases sees only the freshly queried purchases.
        billingManager.purchases.clear();
        if (billingManager.areSubscriptionsSupported()) {
            Purchase.PurchasesResult result = billingManager.client.queryPurchases("subs");
            // A failed query leaves purchases empty and skips processing, so stored rows are not
            // touched.
            if (result.getBillingResult().getResponseCode() == 0) {
                billingManager.processPurchases(result.getPurchasesList());
            }
        }
    }
}
