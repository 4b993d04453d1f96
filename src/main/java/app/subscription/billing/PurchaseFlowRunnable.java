/*
 * Starts the Play purchase screen for one SKU from the given activity. The outcome arrives later
 * through BillingManager.onPurchasesUpdated.
 */
package app.subscription.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

public final class PurchaseFlowRunnable implements Runnable {
    public final BillingManager billing;
    public final SkuDetails details;
    public final Activity activity;


    public PurchaseFlowRunnable(BillingManager billing, SkuDetails details, Activity activity) {
        this.billing = billing;
        this.details = details;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        SkuDetails skuDetails = this.details;
        Activity activity = this.activity;
        // Reset so onPurchasesUpdated handles the update this flow produces.
        billingManager.purchasesHandled = false;
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        // build() throws when the SKU details are missing or of mixed type or package.
        BillingFlowParams flowParams = builder.build();
        // Needs a connected client; the purchase result is delivered to the manager's listener,
        // not returned here.
        billingManager.client.launchBillingFlow(activity, flowParams);
    }
}
