/*
 * Shared listener for purchase acknowledgements. It reads the response code and takes no further
 * action on it.
 */
package app.subscription.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public static final AcknowledgeListener INSTANCE = new AcknowledgeListener();

    @Override // com.android.billingclient.api.AcknowledgePurchaseResponseListener
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
    }
}
