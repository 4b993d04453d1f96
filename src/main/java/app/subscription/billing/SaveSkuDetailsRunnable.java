/*
 * Saves a list of SKU details in one Room transaction, on whatever thread runs it. Room refuses
 * beginTransaction on the main thread unless the database allows it, so this is meant to be run
 * from a background executor. The DAO is looked up from the singleton AppDatabase each time it
 * runs.
 */
package app.subscription.billing;

import app.billing.dao.PurchaseDaoImpl;
import com.brinetec.aspectpro.room.database.AppDatabase;

import java.util.List;

public final class SaveSkuDetailsRunnable implements Runnable {
    public final BillingManager billing;
    /**
     * A raw list, handed unchanged to the insertion adapter.
     */
    public final List skuDetails;

    public SaveSkuDetailsRunnable(BillingManager billing, List skuDetails) {
        this.billing = billing;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        List list = this.skuDetails;
        // The cast ties this class to PurchaseDaoImpl, because it uses that class's database and
        // adapter fields directly.
        PurchaseDaoImpl purchaseDaoImpl = (PurchaseDaoImpl) AppDatabase.getInstance(billingManager.context).getBillingDao();
        // Throws if called inside a coroutine transaction, where a blocking transaction could
        // deadlock.
        purchaseDaoImpl.database.assertNotSuspendingTransaction();
        purchaseDaoImpl.database.beginTransaction();
        try {
            purchaseDaoImpl.skuInsertionAdapter.insert(list);
            // Without this mark, endTransaction rolls back, so an exception from insert leaves
            // none of the list stored.
            purchaseDaoImpl.database.setTransactionSuccessful();
        } finally {
            purchaseDaoImpl.database.endTransaction();
        }
    }
}
