package app.subscription.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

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
        billingManager.purchasesHandled = false;
        BillingFlowParams.Builder builder = new BillingFlowParams.Builder(null);
        ArrayList<SkuDetails> arrayList = new ArrayList<>();
        arrayList.add(skuDetails);
        builder.a = arrayList;
        if (arrayList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        } else if (builder.a.get(0) != null) {
            if (builder.a.size() > 1) {
                SkuDetails skuDetails2 = builder.a.get(0);
                String skuType = skuDetails2.b();
                ArrayList<SkuDetails> arrayList2 = builder.a;
                int size = arrayList2.size();
                int i = 0;
                while (i < size) {
                    SkuDetails skuDetails3 = arrayList2.get(i);
                    i++;
                    if (!skuType.equals(skuDetails3.b())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                }
                String packageName = skuDetails2.c();
                ArrayList<SkuDetails> arrayList3 = builder.a;
                int size2 = arrayList3.size();
                int i2 = 0;
                while (i2 < size2) {
                    SkuDetails skuDetails4 = arrayList3.get(i2);
                    i2++;
                    if (!packageName.equals(skuDetails4.c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
            BillingFlowParams flowParams = new BillingFlowParams(null);
            flowParams.a = !builder.a.get(0).c().isEmpty();
            flowParams.b = null;
            flowParams.e = null;
            flowParams.c = null;
            flowParams.d = null;
            flowParams.f = 0;
            flowParams.g = builder.a;
            flowParams.h = false;
            billingManager.client.e(activity, flowParams);
        } else {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
    }
}
