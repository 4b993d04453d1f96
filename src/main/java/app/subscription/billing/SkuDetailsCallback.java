/*
 * Receives SKU detail results and merges them into the shared map keyed by SKU id. It then either
 * runs onDone or, when there is none, converts every map entry into a SkuDetailsEntity and hands
 * the list to SaveSkuDetailsRunnable on a new thread. Because the map is shared, entries from
 * earlier queries stay in it.
 */
package app.subscription.billing;

import app.billing.model.SkuDetailsEntity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final BillingManager billing;
    public final Map detailsBySku;
    public final Runnable onDone;


    public SkuDetailsCallback(BillingManager billing, Map detailsBySku, Runnable onDone) {
        this.billing = billing;
        this.detailsBySku = detailsBySku;
        this.onDone = onDone;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        BillingManager billing = this.billing;
        Map detailsBySku = this.detailsBySku;
        Runnable onDone = this.onDone;
        Objects.requireNonNull(billing);
        int responseCode = billingResult.getResponseCode();
        // A failed query or an empty list leaves the map unchanged, but the steps below still run.
        if (responseCode == 0 && list != null && list.size() > 0) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                SkuDetails skuDetails = (SkuDetails) it.next();
                detailsBySku.put(skuDetails.getSku(), skuDetails);
            }
        }
        // When onDone is given, it takes precedence and nothing is converted or saved here.
        if (onDone != null) {
            onDone.run();
        } else if (detailsBySku.size() != 0) {
            List arrayList = new ArrayList();
            Iterator it3 = detailsBySku.keySet().iterator();
            while (it3.hasNext()) {
                SkuDetails skuDetails2 = (SkuDetails) detailsBySku.get((String) it3.next());
                // Keys whose value is null are skipped.
                if (skuDetails2 != null) {
                    SkuDetailsEntity purchaseDetails = new SkuDetailsEntity();
                    purchaseDetails.sku = skuDetails2.getSku();
                    // Any type other than SkuType.SUBS is recorded as SkuType.INAPP.
                    purchaseDetails.type = skuDetails2.getType().equals(BillingClient.SkuType.SUBS) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                    purchaseDetails.priceAmountMicros = skuDetails2.getPriceAmountMicros();
                    purchaseDetails.price = skuDetails2.getPrice();
                    purchaseDetails.priceCurrencyCode = skuDetails2.getPriceCurrencyCode();
                    purchaseDetails.subscriptionPeriod = skuDetails2.getSubscriptionPeriod();
                    purchaseDetails.freeTrialPeriod = skuDetails2.getFreeTrialPeriod();
                    purchaseDetails.title = skuDetails2.getTitle();
                    purchaseDetails.originalJson = skuDetails2.getOriginalJson();
                    arrayList.add(purchaseDetails);
                }
            }
            // A new thread is started for each response that reaches this branch.
            new Thread(new SaveSkuDetailsRunnable(billing, arrayList)).start();
        }
    }
}
