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
        Objects.requireNonNull(billingManager);
        AcknowledgePurchaseParams.Builder builder = new AcknowledgePurchaseParams.Builder(null);
        builder.a = purchase.a();
        if (builder.a != null) {
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams(null);
            params.a = builder.a;
            billingManager.client.a(params, AcknowledgeListener.INSTANCE);
            return;
        }
        throw new IllegalArgumentException("Purchase token must be set");
    }
}
