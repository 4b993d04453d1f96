/*
 * Inserts the given PurchaseDetails rows in one transaction; processPurchases starts it on a new
 * thread.
 */
package app.subscription.billing;

import app.billing.dao.PurchaseDaoImpl;
import com.brinetec.aspectpro.room.database.AppDatabase;

import java.util.List;

public final class SaveSubscriptionsRunnable implements Runnable {
    public final BillingManager billing;
    public final List purchases;

    public SaveSubscriptionsRunnable(BillingManager billing, List purchases) {
        this.billing = billing;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        BillingManager billingManager = this.billing;
        List list = this.purchases;
        PurchaseDaoImpl purchaseDaoImpl = (PurchaseDaoImpl) AppDatabase.getInstance(billingManager.context).getBillingDao();
        purchaseDaoImpl.database.assertNotSuspendingTransaction();
        purchaseDaoImpl.database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and the finally block
            // rolls the transaction back.
            purchaseDaoImpl.purchaseInsertionAdapter.insert(list);
            purchaseDaoImpl.database.setTransactionSuccessful();
        } finally {
            purchaseDaoImpl.database.endTransaction();
        }
    }
}
