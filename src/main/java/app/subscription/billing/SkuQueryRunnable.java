/*
 * Builds SKU query parameters and starts an asynchronous details query on the manager's client. It
 * passes the shared map and onDone on to a SkuDetailsCallback that handles the response.
 */
package app.subscription.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Map;

public final class SkuQueryRunnable implements Runnable {
    public final BillingManager billing;
    public final SkuDetailsParams.Builder paramsBuilder;
    public final Map detailsBySku;
    public final Runnable onDone;

    public SkuQueryRunnable(BillingManager billing, SkuDetailsParams.Builder paramsBuilder, Map detailsBySku, Runnable onDone) {
        this.billing = billing;
        this.paramsBuilder = paramsBuilder;
        this.detailsBySku = detailsBySku;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        SkuDetailsParams.Builder builder = this.paramsBuilder;
        Map map = this.detailsBySku;
        Runnable runnable = this.onDone;
        // The client is read when run() executes, so a replaced client is the one used.
        BillingClient client = billingManager.client;
        // build() throws when the SKU type or the SKU list is not set.
        SkuDetailsParams params = builder.build();
        // Returns immediately; SkuDetailsCallback runs when the response arrives.
        client.querySkuDetailsAsync(params, new SkuDetailsCallback(billingManager, map, runnable));
    }
}
