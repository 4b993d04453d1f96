/*
 * Connection listener for the billing client. It keeps BillingManager.connected current and runs
 * the queued runnable after a successful setup.
 */
package app.subscription.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingStateListener implements BillingClientStateListener {
    public final BillingManager billing;
    public final Runnable onConnected;

    public BillingStateListener(BillingManager billing, Runnable onConnected) {
        this.billing = billing;
        this.onConnected = onConnected;
    }

    @Override // com.android.billingclient.api.BillingClientStateListener
    public void onBillingServiceDisconnected() {
        // Cleared so the next runWhenConnected starts a new connection instead of using the lost
        // one.
        this.billing.connected = false;
    }

    @Override // com.android.billingclient.api.BillingClientStateListener
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // Set before the runnable runs, so runWhenConnected calls made inside it execute
            // immediately.
            this.billing.connected = true;
            Runnable runnable = this.onConnected;
            if (runnable != null) {
                runnable.run();
            }
        }
        // Called for every setup result, success included.
        this.billing.handleBillingResult(billingResult);
    }
}
