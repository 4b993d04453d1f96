package app.subscription.billing;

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
        purchaseDaoImpl.database.b();
        b.u.a.f.f statement = purchaseDaoImpl.deletePurchasesStatement.a();
        purchaseDaoImpl.database.c();
        try {
            statement.c.executeUpdateDelete();
            purchaseDaoImpl.database.j();
        } catch (Throwable e) {
            purchaseDaoImpl.database.f();
            purchaseDaoImpl.deletePurchasesStatement.d(statement);
            throw e;
        }
        purchaseDaoImpl.database.f();
        b.s.m deleteStatement = purchaseDaoImpl.deletePurchasesStatement;
        if (statement == deleteStatement.c) {
            deleteStatement.a.set(false);
        }
    }
}
