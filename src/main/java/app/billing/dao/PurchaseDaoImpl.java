package app.billing.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;

import app.billing.model.PurchaseDetails;
import app.billing.model.PurchaseDetails2;

import java.util.concurrent.Callable;

public final class PurchaseDaoImpl implements PurchaseDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PurchaseDetails> __insertionAdapterOfPurchaseDetails;

  public final EntityInsertionAdapter<PurchaseDetails2> __insertionAdapterOfPurchaseDetails2;

  public final SharedSQLiteStatement __preparedStmtOfDeletePurchases;

  public PurchaseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseDetails = new EntityInsertionAdapter<PurchaseDetails>(__db) {
      @Override
      public String c() {
        // INSERT OR REPLACE means a row that conflicts on a unique key is replaced, not rejected,
        // so saving a purchase again overwrites it.
        return "INSERT OR REPLACE INTO `my_purchase_details` (`purchase_token`,`order_id`,`sku_id`,`purchase_time`,`last_check_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void e(FrameworkSQLiteStatement stmt, PurchaseDetails value) {
        if (value.purchaseToken == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.purchaseToken);
        }
        if (value.orderId == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.orderId);
        }
        if (value.skuId == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.skuId);
        }
        stmt.b.bindLong(4, value.purchaseTime);
        stmt.b.bindLong(5, value.lastCheckTime);
      }
    };
    this.__insertionAdapterOfPurchaseDetails2 = new EntityInsertionAdapter<PurchaseDetails2>(__db) {
      @Override
      public String c() {
        // Also INSERT OR REPLACE: storing details for an SKU again replaces the earlier row.
        return "INSERT OR REPLACE INTO `my_sku_details` (`sku_id`,`sku_type`,`sku_title`,`sku_price`,`sku_currency`,`sku_amount`,`sku_subscr_period`,`sku_trial_period`,`original_json`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void e(FrameworkSQLiteStatement stmt, PurchaseDetails2 value) {
        if (value.skuId == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.skuId);
        }
        if (value.skuType == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.skuType);
        }
        if (value.skuTitle == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.skuTitle);
        }
        if (value.skuPrice == null) {
          stmt.b.bindNull(4);
        } else {
          stmt.b.bindString(4, value.skuPrice);
        }
        if (value.skuCurrency == null) {
          stmt.b.bindNull(5);
        } else {
          stmt.b.bindString(5, value.skuCurrency);
        }
        // skuAmount is boxed, so a null amount is stored as NULL rather than 0.
        if (value.skuAmount == null) {
          stmt.b.bindNull(6);
        } else {
          stmt.b.bindLong(6, value.skuAmount);
        }
        if (value.skuSubscrPeriod == null) {
          stmt.b.bindNull(7);
        } else {
          stmt.b.bindString(7, value.skuSubscrPeriod);
        }
        if (value.skuTrialPeriod == null) {
          stmt.b.bindNull(8);
        } else {
          stmt.b.bindString(8, value.skuTrialPeriod);
        }
        if (value.originalJson == null) {
          stmt.b.bindNull(9);
        } else {
          stmt.b.bindString(9, value.originalJson);
        }
      }
    };
    this.__preparedStmtOfDeletePurchases = new SharedSQLiteStatement(__db) {
      @Override
      public String c() {
        // Removes every row from my_purchase_details; my_sku_details is not touched.
        final String _query = "delete from my_purchase_details";
        return _query;
      }
    };
  }

  @SuppressWarnings("unchecked")
  public LiveData<PurchaseDetails2> getSkuDetails(final String skuKey) {
    final String _sql = "select * from my_sku_details where sku_id = ?";
    // The statement is created once and shared by every run of call() below, so every rerun uses
    // the same skuKey.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, skuKey);
    return __db.e.createLiveData(new String[]{"my_sku_details"}, true, new Callable<PurchaseDetails2>() {
      @Override
      public PurchaseDetails2 call() throws Exception {
        __db.c();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfSkuId = b.q.m.d(_cursor, "sku_id");
            final int _cursorIndexOfSkuType = b.q.m.d(_cursor, "sku_type");
            final int _cursorIndexOfSkuTitle = b.q.m.d(_cursor, "sku_title");
            final int _cursorIndexOfSkuPrice = b.q.m.d(_cursor, "sku_price");
            final int _cursorIndexOfSkuCurrency = b.q.m.d(_cursor, "sku_currency");
            final int _cursorIndexOfSkuAmount = b.q.m.d(_cursor, "sku_amount");
            final int _cursorIndexOfSkuSubscrPeriod = b.q.m.d(_cursor, "sku_subscr_period");
            final int _cursorIndexOfSkuTrialPeriod = b.q.m.d(_cursor, "sku_trial_period");
            final int _cursorIndexOfOriginalJson = b.q.m.d(_cursor, "original_json");
            final PurchaseDetails2 _result;
            if(_cursor.moveToFirst()) {
              _result = new PurchaseDetails2();
              _result.skuId = _cursor.getString(_cursorIndexOfSkuId);
              _result.skuType = _cursor.getString(_cursorIndexOfSkuType);
              _result.skuTitle = _cursor.getString(_cursorIndexOfSkuTitle);
              _result.skuPrice = _cursor.getString(_cursorIndexOfSkuPrice);
              _result.skuCurrency = _cursor.getString(_cursorIndexOfSkuCurrency);
              // A NULL amount is checked for first so that it stays null and is not turned into a
              // number.
              if (_cursor.isNull(_cursorIndexOfSkuAmount)) {
                _result.skuAmount = null;
              } else {
                _result.skuAmount = _cursor.getLong(_cursorIndexOfSkuAmount);
              }
              _result.skuSubscrPeriod = _cursor.getString(_cursorIndexOfSkuSubscrPeriod);
              _result.skuTrialPeriod = _cursor.getString(_cursorIndexOfSkuTrialPeriod);
              _result.originalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            } else {
              _result = null;
            }
            __db.j();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.f();
        }
      }

      @Override
      protected void finalize() {
        _statement.e();
      }
    });
  }
}
