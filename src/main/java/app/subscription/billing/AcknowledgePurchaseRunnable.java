/*
 * Acknowledges one purchase through the manager's billing client. processPurchases queues it
 * through runWhenConnected for each unacknowledged purchase, so it runs only once the client is
 * connected.
 */
package app.subscription.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;

import java.util.Objects;

public final class AcknowledgePurchaseRunnable implements Runnable {
    public final BillingManager billing;
    public final Purchase purchase;

    public AcknowledgePurchaseRunnable(BillingManager billing, Purchase purchase) {
        this.billing = billing;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        Purchase purchase = this.purchase;
        // A null manager throws here, before any request is built.
        Objects.requireNonNull(billingManager);
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        // build() throws "Purchase token must be set" when the purchase has no token.
        AcknowledgePurchaseParams params = builder.build();
        // The acknowledgement is asynchronous; its result goes to the shared AcknowledgeListener.
        billingManager.client.acknowledgePurchase(params, AcknowledgeListener.INSTANCE);
    }
}
