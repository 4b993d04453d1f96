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
        BillingClient client = billingManager.client;
        if (builder.a == null) {
            throw new IllegalArgumentException("SKU type must be set");
        } else if (builder.b != null) {
            SkuDetailsParams params = new SkuDetailsParams();
            params.a = builder.a;
            params.b = builder.b;
            client.g(params, new SkuDetailsCallback(billingManager, map, runnable));
        } else {
            throw new IllegalArgumentException("SKU list or SkuWithOffer list must be set");
        }
    }
}
