/*
 * Client side of the billing interface. Each method starts a request with the interface
 * descriptor, writes its fields in a fixed order and sends them under a fixed transaction code
 * through transactAndReadException, then decodes the reply and recycles it. The remote side reads
 * fields by position, so the order and types written must match what it expects; reordering or
 * dropping one write shifts every later field. Bundle results come from
 * BundleParcels.readTypedObject, and int results from a plain readInt after the exception header.
 */
package app.billing.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class BillingServiceProxy extends BillingBinderProxy implements BillingService {
    /**
     * Binds the proxy to the given binder with the fixed billing descriptor, which obtainRequest
     * writes as the interface token of every request.
     */
    public BillingServiceProxy(IBinder iBinder) {
        super(iBinder, "com.android.vending.billing.IInAppBillingService");
    }

    /**
     * Request layout is an int, package name, SKU, type, then one more string, sent as code 3 and
     * answered with a Bundle.
     */
    @Override
    public final Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(3);
        parcel.writeString(packageName);
        parcel.writeString(sku);
        parcel.writeString(type);
        parcel.writeString(null);
        Parcel transactAndReadException = transactAndReadException(3, parcel);
        Bundle bundle = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        // The reply is recycled only after the Bundle has been read out of it, since recycling
        // returns the parcel to the pool.
        transactAndReadException.recycle();
        return bundle;
    }

    /**
     * Writes apiVersion, package name, SKU, type and a further string, then the params Bundle, all
     * under code 8.
     */
    @Override
    public final Bundle getBuyIntentToReplace(int apiVersion, String packageName, String sku, String type, String payload, Bundle params) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(apiVersion);
        parcel.writeString(packageName);
        parcel.writeString(sku);
        parcel.writeString(type);
        parcel.writeString(null);
        BundleParcels.writeTypedObject(parcel, params);
        Parcel transactAndReadException = transactAndReadException(8, parcel);
        Bundle bundle2 = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle2;
    }

    /**
     * Two Bundles follow the strings, skuBundle first and params second; the remote side reads
     * them in that order, so swapping the writes would swap their meaning.
     */
    @Override
    public final Bundle getBuyIntentWithBundles(int apiVersion, String packageName, String type, Bundle skuBundle, Bundle params) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(10);
        parcel.writeString(packageName);
        parcel.writeString(type);
        BundleParcels.writeTypedObject(parcel, skuBundle);
        BundleParcels.writeTypedObject(parcel, params);
        Parcel transactAndReadException = transactAndReadException(901, parcel);
        Bundle bundle3 = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle3;
    }

    /**
     * Carries no SKU or token, only package name, type and the params Bundle after the leading
     * int, under code 902.
     */
    @Override
    public final Bundle getPurchaseIntent(int apiVersion, String packageName, String type, Bundle params) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(9);
        parcel.writeString(packageName);
        parcel.writeString(type);
        BundleParcels.writeTypedObject(parcel, params);
        Parcel transactAndReadException = transactAndReadException(902, parcel);
        Bundle bundle2 = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle2;
    }

    /**
     * The token sits between type and params and is written as given, null included, under code
     * 11.
     */
    @Override
    public final Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle params) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(9);
        parcel.writeString(packageName);
        parcel.writeString(type);
        parcel.writeString(token);
        BundleParcels.writeTypedObject(parcel, params);
        Parcel transactAndReadException = transactAndReadException(11, parcel);
        Bundle bundle2 = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle2;
    }

    /**
     * The SKUs travel inside skuBundle rather than as a string list; package name, type and that
     * Bundle are sent under code 2.
     */
    @Override
    public final Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skuBundle) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(3);
        parcel.writeString(packageName);
        parcel.writeString(type);
        BundleParcels.writeTypedObject(parcel, skuBundle);
        Parcel transactAndReadException = transactAndReadException(2, parcel);
        Bundle bundle2 = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle2;
    }

    /**
     * Returns the int the remote side writes after its exception header. readException has already
     * rethrown any remote failure, so reaching readInt means the call completed.
     */
    @Override
    public final int consumePurchase(int apiVersion, String packageName, String token, Bundle params) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(7);
        parcel.writeString(packageName);
        parcel.writeString(token);
        BundleParcels.writeTypedObject(parcel, params);
        Parcel transactAndReadException = transactAndReadException(10, parcel);
        int readInt = transactAndReadException.readInt();
        transactAndReadException.recycle();
        return readInt;
    }

    /**
     * Smallest request: version, package name and type under code 1, answered with a single int.
     */
    @Override
    public final int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(apiVersion);
        parcel.writeString(packageName);
        parcel.writeString(type);
        Parcel transactAndReadException = transactAndReadException(1, parcel);
        int readInt = transactAndReadException.readInt();
        transactAndReadException.recycle();
        return readInt;
    }

    /**
     * The token string is written last, after type, and sent under code 4.
     */
    @Override
    public final Bundle queryPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(3);
        parcel.writeString(packageName);
        parcel.writeString(type);
        parcel.writeString(token);
        Parcel transactAndReadException = transactAndReadException(4, parcel);
        Bundle bundle = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle;
    }

    /**
     * writeStringList writes the element count before the strings, so the list length travels in
     * the parcel. The single SKU, type and a further string follow, under code 7.
     */
    @Override
    public final Bundle querySkuDetailsList(int apiVersion, String packageName, List<String> skus, String sku, String type, String payload) throws RemoteException {
        Parcel parcel = obtainRequest();
        parcel.writeInt(5);
        parcel.writeString(packageName);
        parcel.writeStringList(skus);
        parcel.writeString(sku);
        parcel.writeString(type);
        parcel.writeString(null);
        Parcel transactAndReadException = transactAndReadException(7, parcel);
        Bundle bundle = BundleParcels.readTypedObject(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle;
    }
}
