/*
 * Owns the Play Billing client and the list of current purchases. It connects on construction and,
 * once connected, restores purchases through ReconnectRunnable. Purchase results pass through
 * processPurchases, which keeps PURCHASED entries, saves or clears the stored rows on a new thread
 * and queues acknowledgements. The connected flag is kept by BillingStateListener;
 * runWhenConnected uses it to run work at once or after a new connection.
 */
package app.subscription.billing;

import android.content.Context;

import app.audio.NetworkUtil;
import app.billing.model.PurchaseDetails;

import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.billing.BillingVM;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    public final Context context;
    /**
     * processPurchases only appends, so entries from earlier calls stay until
     * RestorePurchasesRunnable clears the list.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Cast to BillingVM wherever a status is shown, so it must be a BillingVM instance.
     */
    public final BillingCallbacks callbacks;
    public boolean connected;
    /**
     * onPurchasesUpdated handles only the first update after this is false; PurchaseFlowRunnable
     * resets it before each purchase flow.
     */
    public boolean purchasesHandled = false;
    public BillingClient client;

    public BillingManager(Context context, BillingCallbacks billingCallbacks) {
        this.context = context;
        this.callbacks = billingCallbacks;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // The billing library requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        builder.setListener(this);
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClient impl = builder.build();
        this.client = impl;
        // On success the listener runs ReconnectRunnable, which restores existing purchases.
        if (!impl.isReady()) {
            ReconnectRunnable task = new ReconnectRunnable(this);
            this.client.startConnection(new BillingStateListener(this, task));
        }
    }

    /**
     * Returns false with no client. Otherwise it returns true only for code 0 (OK); any other code
     * also shows status 4.
     */
    public final boolean areSubscriptionsSupported() {
        BillingClient billingClient = this.client;
        if (billingClient == null) {
            return false;
        }
        int responseCode = billingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != 0) {
            MainActivity.showBillingStatus(((BillingVM) callbacks).statusView, 4);
        }
        return responseCode == 0;
    }

    /**
     * If not connected, the runnable runs from onBillingSetupFinished only on a successful setup;
     * a failed setup drops it.
     */
    public final void runWhenConnected(Runnable runnable) {
        if (this.connected) {
            runnable.run();
        } else {
            this.client.startConnection(new BillingStateListener(this, runnable));
        }
    }

    /**
     * Handles raw codes -1, 0, 2 and 7 and ignores the rest. BillingStateListener calls this after
     * every setup, so each successful connection also sets isGooglePlayBuild.
     */
    public final void handleBillingResult(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == -1) {
            MainActivity.showBillingStatus(((BillingVM) callbacks).statusView, -1);
            // Reconnects only when the client is not ready. A later successful connection runs
            // ReconnectRunnable and so restores purchases.
            if (!this.client.isReady()) {
                ReconnectRunnable task = new ReconnectRunnable(this);
                this.client.startConnection(new BillingStateListener(this, task));
            }
        } else if (responseCode == 0) {
            MainActivity.isGooglePlayBuild = true;
        } else if (responseCode == 2) {
            MainActivity.showBillingStatus(((BillingVM) callbacks).statusView, 2);
        } else if (responseCode == 7) {
            // ITEM_ALREADY_OWNED (7) makes it reload the owned subscriptions so local state
            // matches.
            runWhenConnected(new RestorePurchasesRunnable(this));
        }
    }

    public final void processPurchases(List<Purchase> list) {
        list.size();
        Iterator<Purchase> it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = it.next();
            // Raw state 4 means pending; every other state is treated as purchased.
            int state = purchase.getPurchaseState();
            // Only state 1, PurchaseState.PURCHASED, is added to purchases.
            if (state == 1) {
                this.purchases.add(purchase);
            } else {
                purchase.getPurchaseState();
            }
        }
        // Each kept purchase becomes a PurchaseDetails using only its first SKU; a purchase with
        // an empty SKU list throws at get(0).
        List arrayList = new ArrayList();
        for (Purchase purchase2 : this.purchases) {
            PurchaseDetails purchaseDetails = new PurchaseDetails();
            purchaseDetails.purchaseToken = purchase2.getPurchaseToken();
            purchaseDetails.orderId = purchase2.getOrderId();
            purchaseDetails.skuId = purchase2.getSkus().get(0);
            purchaseDetails.purchaseTime = purchase2.getPurchaseTime();
            // lastCheckTime is set to now only while the network is connected, otherwise it is
            // left unset.
            if (NetworkUtil.isNetworkConnected(this.context)) {
                Calendar instance = Calendar.getInstance();
                instance.setTime(new Date());
                purchaseDetails.lastCheckTime = Long.valueOf(instance.getTimeInMillis());
            }
            arrayList.add(purchaseDetails);
            String pur = purchase2.getSkus().get(0);
            Date date = new Date(purchase2.getPurchaseTime());
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(date);
            Date time = new Date();
            // Steps the purchase time forward one Calendar.MONTH for SKUs containing "monthly",
            // otherwise one Calendar.YEAR, until it is no longer before now. Example: a monthly
            // purchase on the 10th, two months ago, when today is the 5th, steps to the 10th of
            // last month and then to the 10th of this month.
            while (instance2.getTime().before(time)) {
                if (pur.contains("monthly")) {
                    instance2.add(2, 1);
                } else {
                    instance2.add(1, 1);
                }
            }
            instance2.getTime();
            new Date().getTime();
        }
        // With no kept purchases the stored table is cleared; otherwise the new rows are saved.
        // Either way a new thread is started per call.
        if (arrayList.size() == 0) {
            new Thread(new ClearSubscriptionsRunnable(this)).start();
        } else {
            new Thread(new SaveSubscriptionsRunnable(this, arrayList)).start();
        }
        // Iterates the input list, not the filtered one, so unacknowledged purchases in any state
        // are queued.
        for (Purchase purchase3 : list) {
            if (!purchase3.isAcknowledged()) {
                runWhenConnected(new AcknowledgePurchaseRunnable(this, purchase3));
            }
        }
    }

    /**
     * Example: code 0 with a null list falls to the second branch and sets isGooglePlayBuild. Code
     * 2 is ignored and any other code goes to handleBillingResult.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (!purchasesHandled) {
            purchasesHandled = true;
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0 && list != null) {
                processPurchases(list);
            } else if (responseCode != 2) {
                handleBillingResult(billingResult);
            }
        }
    }
}
