/*
 * Runs RestorePurchasesRunnable through runWhenConnected, so purchases reload at once or after
 * reconnecting.
 */
package app.subscription.billing;

public final class ReconnectRunnable implements Runnable {
    public final BillingManager billing;


    public ReconnectRunnable(BillingManager billing) {
        this.billing = billing;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        billingManager.runWhenConnected(new RestorePurchasesRunnable(billingManager));
    }
}
