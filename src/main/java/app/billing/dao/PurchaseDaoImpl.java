/*
 * Room data access code for two tables, my_purchase_details and my_sku_details. The constructor
 * builds insertion adapters that write each entity with INSERT OR REPLACE, binding each field to
 * its placeholder by position, plus a reusable statement that clears the purchase table.
 * getSkuDetails reads one SKU row into a SkuDetailsEntity and wraps that read in LiveData, which
 * Room's invalidation tracker recomputes whenever my_sku_details changes. PurchaseExistsCallable
 * reaches into the database field of this class to run its own query.
 */
package app.billing.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.billing.model.PurchaseDetails;
import app.billing.model.SkuDetailsEntity;

import java.util.concurrent.Callable;

public final class PurchaseDaoImpl implements PurchaseDao {
  /**
   * Database that every adapter, statement and query here runs against; PurchaseExistsCallable
   * also reads it directly.
   */
  public final RoomDatabase database;

  /**
   * Writes PurchaseDetails rows using the query and bind logic supplied in the constructor.
   */
  public final EntityInsertionAdapter<PurchaseDetails> purchaseInsertionAdapter;

  public final EntityInsertionAdapter<SkuDetailsEntity> skuInsertionAdapter;

  /**
   * Compiled once and reused; Room hands the same statement to each caller, who must release it
   * after executing.
   */
  public final SharedSQLiteStatement deletePurchasesStatement;

  public PurchaseDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.purchaseInsertionAdapter = new EntityInsertionAdapter<PurchaseDetails>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose key collides with an existing row overwrite that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `my_purchase_details` (`purchase_token`,`order_id`,`sku_id`,`purchase_time`,`last_check_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseDetails value) {
        // Placeholder numbers follow the column list in the query, so a column added there needs
        // its bind at the same position.
        if (value.purchaseToken == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.purchaseToken);
        }
        if (value.orderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.orderId);
        }
        if (value.skuId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.skuId);
        }
        // Primitive longs cannot be null and are always bound, so an unset time is stored as 0.
        stmt.bindLong(4, value.purchaseTime);
        stmt.bindLong(5, value.lastCheckTime);
      }
    };
    this.skuInsertionAdapter = new EntityInsertionAdapter<SkuDetailsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `my_sku_details` (`sku_id`,`sku_type`,`sku_title`,`sku_price`,`sku_currency`,`sku_amount`,`sku_subscr_period`,`sku_trial_period`,`original_json`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkuDetailsEntity value) {
        if (value.sku == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sku);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.price == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.price);
        }
        if (value.priceCurrencyCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.priceCurrencyCode);
        }
        // priceAmountMicros is boxed, so a null amount is stored as NULL rather than 0.
        if (value.priceAmountMicros == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.priceAmountMicros);
        }
        if (value.subscriptionPeriod == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.subscriptionPeriod);
        }
        if (value.freeTrialPeriod == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.freeTrialPeriod);
        }
        if (value.originalJson == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.originalJson);
        }
      }
    };
    this.deletePurchasesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no where clause, so executing it removes every purchase row.
        final String _query = "delete from my_purchase_details";
        return _query;
      }
    };
  }

  /**
   * Returns LiveData holding the row whose sku_id equals skuKey, or null when no such row exists;
   * the callable captures the bound query and reuses it on every recomputation.
   */
  @SuppressWarnings("unchecked")
  public LiveData<SkuDetailsEntity> getSkuDetails(final String skuKey) {
    final String _sql = "select * from my_sku_details where sku_id = ?";
    // Takes a pooled query object sized for one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, skuKey);
    // The true flag runs the callable inside a transaction, and the table array tells the tracker
    // which table's changes trigger a reload.
    return database.getInvalidationTracker().createLiveData(new String[]{"my_sku_details"}, true, new Callable<SkuDetailsEntity>() {
      @Override
      public SkuDetailsEntity call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Column positions are looked up by name, so column order in the table does not
            // matter; a missing column throws.
            final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_id");
            final int _cursorIndexOfSkuType = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_type");
            final int _cursorIndexOfSkuTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_title");
            final int _cursorIndexOfSkuPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_price");
            final int _cursorIndexOfSkuCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_currency");
            final int _cursorIndexOfSkuAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_amount");
            final int _cursorIndexOfSkuSubscrPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_subscr_period");
            final int _cursorIndexOfSkuTrialPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_trial_period");
            final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "original_json");
            final SkuDetailsEntity _result;
            // Only the first row is read and any further rows are ignored.
            if(_cursor.moveToFirst()) {
              _result = new SkuDetailsEntity();
              _result.sku = _cursor.getString(_cursorIndexOfSkuId);
              _result.type = _cursor.getString(_cursorIndexOfSkuType);
              _result.title = _cursor.getString(_cursorIndexOfSkuTitle);
              _result.price = _cursor.getString(_cursorIndexOfSkuPrice);
              _result.priceCurrencyCode = _cursor.getString(_cursorIndexOfSkuCurrency);
              // The isNull check keeps a NULL amount as null, where getLong alone would give 0.
              if (_cursor.isNull(_cursorIndexOfSkuAmount)) {
                _result.priceAmountMicros = null;
              } else {
                _result.priceAmountMicros = _cursor.getLong(_cursorIndexOfSkuAmount);
              }
              _result.subscriptionPeriod = _cursor.getString(_cursorIndexOfSkuSubscrPeriod);
              _result.freeTrialPeriod = _cursor.getString(_cursorIndexOfSkuTrialPeriod);
              _result.originalJson = _cursor.getString(_cursorIndexOfOriginalJson);
            } else {
              _result = null;
            }
            // Marks the transaction successful so that endTransaction commits rather than rolls
            // back.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to Room's pool only when the callable is garbage collected, because
        // every LiveData recomputation reuses it.
        _statement.release();
      }
    });
  }
}
