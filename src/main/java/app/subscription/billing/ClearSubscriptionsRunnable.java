/*
 * Deletes every stored purchase row in one transaction, using the DAO's shared delete statement.
 * processPurchases starts it on a new thread when no purchase is kept.
 */
package app.subscription.billing;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.billing.dao.PurchaseDaoImpl;
import com.brinetec.aspectpro.room.database.AppDatabase;

public final class ClearSubscriptionsRunnable implements Runnable {
    public final BillingManager billing;

    public ClearSubscriptionsRunnable(BillingManager billing) {
        this.billing = billing;
    }

    @Override
    public final void run() {
        PurchaseDaoImpl purchaseDaoImpl = (PurchaseDaoImpl) AppDatabase.getInstance(this.billing.context).getBillingDao();
        // Throws if called from inside a suspending Room transaction.
        purchaseDaoImpl.database.assertNotSuspendingTransaction();
        // The acquired statement must be released on every path so the shared statement can be
        // reused.
        SupportSQLiteStatement statement = purchaseDaoImpl.deletePurchasesStatement.acquire();
        purchaseDaoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            purchaseDaoImpl.database.setTransactionSuccessful();
        } catch (Throwable e) {
            purchaseDaoImpl.database.endTransaction();
            purchaseDaoImpl.deletePurchasesStatement.release(statement);
            throw e;
        }
        // Commits, because setTransactionSuccessful has run.
        purchaseDaoImpl.database.endTransaction();
        SharedSQLiteStatement deleteStatement = purchaseDaoImpl.deletePurchasesStatement;
        deleteStatement.release(statement);
    }
}
