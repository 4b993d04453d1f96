/*
 * Declares the remote in-app billing operations a client calls over Binder. Every method takes an
 * API version and the calling package name first. consumePurchase and isBillingSupported return an
 * int code, and the rest return a Bundle. Any call can fail with RemoteException when the
 * transaction itself fails. BillingServiceProxy implements it by writing these arguments into
 * parcels.
 */
package app.billing.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface BillingService extends IInterface {
    int consumePurchase(int apiVersion, String packageName, String token, Bundle params) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

    Bundle getBuyIntentToReplace(int apiVersion, String packageName, String sku, String type, String payload, Bundle params) throws RemoteException;

    Bundle getBuyIntentWithBundles(int apiVersion, String packageName, String type, Bundle skuBundle, Bundle params) throws RemoteException;

    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle params) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String type, Bundle params) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skuBundle) throws RemoteException;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle queryPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException;

    /**
     * Takes both a list of SKUs and a single SKU string, and the proxy writes them in that order.
     */
    Bundle querySkuDetailsList(int apiVersion, String packageName, List<String> skus, String sku, String type, String payload) throws RemoteException;
}
