/*
 * Supplies the concrete Room database that AppDatabase.getInstance builds by reflection. It
 * defines an invalidation tracker over the two billing tables and an open helper whose delegate
 * creates, drops and validates those tables. It also provides a bulk clear and a lazily created
 * PurchaseDao. The parent's init asks for the open helper and tracker. The delegate's onOpen then
 * stores the opened database and starts tracking, so DAO queries rely on that open having
 * happened.
 */
package com.brinetec.aspectpro.room.database;

import android.content.Context;

import app.billing.dao.PurchaseDao;
import app.billing.dao.PurchaseDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  public AppDatabase_Impl() {
  }

  /**
   * This is the cached DAO. It is volatile so that the unlocked first read in getBillingDao sees
   * an instance fully published under the lock.
   */
  public volatile PurchaseDao billingDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Both table names are registered so that writes to my_sku_details or my_purchase_details
    // notify observers; there are no shadow tables or views, hence the empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "my_sku_details","my_purchase_details");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is passed to the delegate. The first string after it equals the identity hash
    // stored in room_master_table by createAllTables, and RoomOpenHelper checks it when the
    // database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku_amount is the only nullable column in this table, and onValidateSchema must mirror
        // every NOT NULL flag exactly or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_sku_details` (`sku_id` TEXT NOT NULL, `sku_type` TEXT NOT NULL, `sku_title` TEXT NOT NULL, `sku_price` TEXT NOT NULL, `sku_currency` TEXT NOT NULL, `sku_amount` INTEGER, `sku_subscr_period` TEXT NOT NULL, `sku_trial_period` TEXT NOT NULL, `original_json` TEXT NOT NULL, PRIMARY KEY(`sku_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_my_sku_details_sku_id` ON `my_sku_details` (`sku_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_purchase_details` (`purchase_token` TEXT NOT NULL, `order_id` TEXT NOT NULL, `sku_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `last_check_time` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_my_purchase_details_sku_id` ON `my_purchase_details` (`sku_id`)");
        // room_master_table keeps one row with the fixed id 42; INSERT OR REPLACE keeps it to a
        // single row if creation runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b73891c13d0284e5bd148f0395589db4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `my_sku_details`");
        _db.execSQL("DROP TABLE IF EXISTS `my_purchase_details`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) for (RoomDatabase.Callback _callback : mCallbacks) _callback.onCreate(_db);
      }

      // Keeps the open database and lets the invalidation tracker watch its tables.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) for (RoomDatabase.Callback _callback : mCallbacks) _callback.onOpen(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected shape of each table is rebuilt here and compared with what TableInfo.read
        // finds on disk. The first mismatch returns a failed result carrying both descriptions, so
        // my_purchase_details is checked only once my_sku_details matches.
        final HashMap<String, TableInfo.Column> _columnsMySkuDetails = new HashMap<String, TableInfo.Column>(9);
        // After the type come not-null, primary-key position, default value and origin. Position 1
        // makes sku_id the sole key, and 0 means the column is not part of the key.
        _columnsMySkuDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 1, null, 1));
        _columnsMySkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_title", new TableInfo.Column("sku_title", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_price", new TableInfo.Column("sku_price", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_currency", new TableInfo.Column("sku_currency", "TEXT", true, 0, null, 1));
        // false matches sku_amount being the one column created without NOT NULL.
        _columnsMySkuDetails.put("sku_amount", new TableInfo.Column("sku_amount", "INTEGER", false, 0, null, 1));
        _columnsMySkuDetails.put("sku_subscr_period", new TableInfo.Column("sku_subscr_period", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_trial_period", new TableInfo.Column("sku_trial_period", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMySkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMySkuDetails = new HashSet<TableInfo.Index>(1);
        // The index on sku_id is non-unique, although sku_id is also this table's primary key.
        _indicesMySkuDetails.add(new TableInfo.Index("index_my_sku_details_sku_id", false, Arrays.asList("sku_id")));
        final TableInfo _infoMySkuDetails = new TableInfo("my_sku_details", _columnsMySkuDetails, _foreignKeysMySkuDetails, _indicesMySkuDetails);
        final TableInfo _existingMySkuDetails = TableInfo.read(_db, "my_sku_details");
        if (!_infoMySkuDetails.equals(_existingMySkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "my_sku_details(com.brinetec.aspectpro.room.entity.MySkuDetails).\n"
              + " Expected:\n" + _infoMySkuDetails + "\n"
              + " Found:\n" + _existingMySkuDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsMyPurchaseDetails = new HashMap<String, TableInfo.Column>(5);
        _columnsMyPurchaseDetails.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1, null, 1));
        _columnsMyPurchaseDetails.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("sku_id", new TableInfo.Column("sku_id", "TEXT", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("last_check_time", new TableInfo.Column("last_check_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPurchaseDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPurchaseDetails = new HashSet<TableInfo.Index>(1);
        _indicesMyPurchaseDetails.add(new TableInfo.Index("index_my_purchase_details_sku_id", false, Arrays.asList("sku_id")));
        final TableInfo _infoMyPurchaseDetails = new TableInfo("my_purchase_details", _columnsMyPurchaseDetails, _foreignKeysMyPurchaseDetails, _indicesMyPurchaseDetails);
        final TableInfo _existingMyPurchaseDetails = TableInfo.read(_db, "my_purchase_details");
        if (!_infoMyPurchaseDetails.equals(_existingMyPurchaseDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "my_purchase_details(com.brinetec.aspectpro.room.entity.MyPurchaseDetails).\n"
              + " Expected:\n" + _infoMyPurchaseDetails + "\n"
              + " Found:\n" + _existingMyPurchaseDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b73891c13d0284e5bd148f0395589db4", "14d32eb6797a179d9493f3bff4af3220");
    Context context = configuration.context;
    String name = configuration.name;
    // The context is checked before the SupportSQLiteOpenHelper configuration is built, so a null
    // context fails here with this message.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
    // The helper comes from the configuration's factory and hands its create, open and validate
    // events to _openCallback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread, because the deletes below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so the tables empty together. If either throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `my_sku_details`");
      _db.execSQL("DELETE FROM `my_purchase_details`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public PurchaseDao getBillingDao() {
    // This is double-checked locking. The first read skips the lock once the DAO exists, and the
    // second read, inside synchronized, ensures that racing threads create only one
    // PurchaseDaoImpl.
    if (billingDao != null) {
      return billingDao;
    } else {
      synchronized(this) {
        if(billingDao == null) {
          billingDao = new PurchaseDaoImpl(this);
        }
        return billingDao;
      }
    }
  }
}
