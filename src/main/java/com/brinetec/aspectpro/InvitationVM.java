/*
 * Backs the subscription offer screen. It reads the stored SKU details of the two subscription ids
 * from the Room database as LiveData. A click on a price container starts the billing purchase
 * flow for that product. querySkus must run before a click can buy anything, because it sets
 * billingManager and queues the SKU details query. A click made before that fails and is swallowed
 * in purchase.
 */
package com.brinetec.aspectpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.dao.PurchaseDaoImpl;
import app.billing.model.SkuDetailsEntity;
import app.subscription.billing.BillingManager;
import app.subscription.billing.PurchaseFlowRunnable;
import app.subscription.billing.SkuQueryRunnable;
import app.subscription.billing.SubscriptionSkus;

import com.brinetec.aspectpro.room.database.AppDatabase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InvitationVM extends AndroidViewModel implements LifecycleObserver {

    /**
     * The empty holders are replaced in the constructor by the DAO's LiveData: ids[0] feeds
     * monthlyDetails and ids[1] feeds annualDetails.
     */
    public LiveData<SkuDetailsEntity> annualDetails   = new MutableLiveData<>(),
                                     monthlyDetails  = new MutableLiveData<>();
    public BillingManager billingManager;

    public InvitationVM(Application application) {
        super(application);
        monthlyDetails  = ((PurchaseDaoImpl) AppDatabase.getInstance(getApplication()).getBillingDao()).getSkuDetails(SubscriptionSkus.ids[0]);
        annualDetails   = ((PurchaseDaoImpl) AppDatabase.getInstance(getApplication()).getBillingDao()).getSkuDetails(SubscriptionSkus.ids[1]);
    }

    /**
     * Clicks on any other view are ignored.
     */
    public void onPriceClick(View v) {
        int viewId = v.getId();
        LiveData<SkuDetailsEntity> details;
        if (viewId == R.id.price1_container)        details = monthlyDetails;
        else if (viewId == R.id.price2_container)   details = annualDetails;
        else return;

        purchase(details, v);
    }

    public final void purchase(LiveData<SkuDetailsEntity> details, View v) {
        // Returns without buying while no details row has been delivered yet.
        SkuDetailsEntity d = details.getValue();
        if (d != null) {
            try {
                // Any failure here is printed and swallowed. That includes a null billingManager
                // before querySkus, bad JSON, or a context that isn't an Activity.
                SkuDetails sku = new SkuDetails(d.originalJson);
                Context context = v.getContext();
                Activity activity = (Activity) context;
                // When the manager is not connected, the click does nothing.
                if (billingManager.connected) {
                    billingManager.runWhenConnected(new PurchaseFlowRunnable(billingManager, sku, activity));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void querySkus(BillingManager billingManager) {
        this.billingManager = billingManager;
        // Asks for all subscription ids at once, as type "subs".
        List<String> skus = Arrays.asList(SubscriptionSkus.ids);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skus);
        builder.setType("subs");
        billingManager.runWhenConnected(new SkuQueryRunnable(billingManager, builder, new HashMap<>(), null));
    }
}
