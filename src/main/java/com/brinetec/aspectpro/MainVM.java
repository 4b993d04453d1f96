/*
 * Exposes as LiveData whether the purchases table holds any row, and fills two static button
 * strings from resources. The constructor builds that LiveData at once. When registered as a
 * lifecycle observer, ON_DESTROY closes the shared database.
 */
package com.brinetec.aspectpro;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.billing.dao.PurchaseDaoImpl;
import app.billing.dao.PurchaseExistsCallable;

import com.brinetec.aspectpro.room.database.AppDatabase;

public class MainVM extends AndroidViewModel implements LifecycleObserver {

    /**
     * Replaced by the constructor's call to observePurchases.
     */
    public LiveData<Boolean> purchaseStatus = new MutableLiveData<>();

    public MainVM(Application application) {
        super(application);
        btnName     = application.getString(R.string.btn_name);
        btnLabel    = btnName.concat(application.getString(R.string.btn_suffix));
        observePurchases();
    }

    /**
     * Static, so every new MainVM overwrites both strings for all readers.
     */
    public static String btnName;
    public static String btnLabel;

    // Emits whether any purchase is stored, updated whenever the purchases table changes
    public final LiveData<Boolean> observePurchases() {
        PurchaseDaoImpl billingDao = (PurchaseDaoImpl) AppDatabase.getInstance(getApplication()).getBillingDao();
        // The query has no bind arguments and yields one row: 1 if any purchase exists, else 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select exists(select order_id from my_purchase_details)", 0);
        // Room re-runs the callable in a transaction each time my_purchase_details is invalidated
        // and emits the new result.
        purchaseStatus = billingDao.database.getInvalidationTracker().createLiveData(new String[]{"my_purchase_details"}, true, new PurchaseExistsCallable(billingDao, query));
        return purchaseStatus;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        RoomDatabase database = AppDatabase.instance;
        if (database != null && database.isOpen()) {
            // Closes only an open database, then drops the static instance whether or not it was
            // open.
            database.close();
        }
        AppDatabase.instance = null;
    }
}
