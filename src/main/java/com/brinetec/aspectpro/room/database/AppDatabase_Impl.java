package com.brinetec.aspectpro.room.database;

import android.content.Context;

import app.billing.dao.PurchaseDao;
import app.billing.dao.PurchaseDaoImpl;

import b.s.f;
import b.s.i;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  public AppDatabase_Impl() {
  }

  public volatile PurchaseDao billingDao;

  @Override
  public f d() {
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // These table names must match the tables created in the open callback below.
    return new f(this, _shadowTablesMap, _viewTables, "my_sku_details","my_purchase_details");
  }

  @Override
  public b.u.a.c_2 e(b.s.a_2 configuration) {
    final i _openCallback = new i(configuration, new i.a_2(2) {
      // IF NOT EXISTS lets this run against an existing file without error. The hash inserted into
      // room_master_table must equal the first hash passed to the callback.
      @Override
      public void a(b.u.a.b_2 _db) {
        ((b.u.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `my_sku_details` (`sku_id` TEXT NOT NULL, `sku_type` TEXT NOT NULL, `sku_title` TEXT NOT NULL, `sku_price` TEXT NOT NULL, `sku_currency` TEXT NOT NULL, `sku_amount` INTEGER, `sku_subscr_period` TEXT NOT NULL, `sku_trial_period` TEXT NOT NULL, `original_json` TEXT NOT NULL, PRIMARY KEY(`sku_id`))");
        ((b.u.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_my_sku_details_sku_id` ON `my_sku_details` (`sku_id`)");
        ((b.u.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `my_purchase_details` (`purchase_token` TEXT NOT NULL, `order_id` TEXT NOT NULL, `sku_id` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `last_check_time` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        ((b.u.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_my_purchase_details_sku_id` ON `my_purchase_details` (`sku_id`)");
        ((b.u.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((b.u.a.f.a_2) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b73891c13d0284e5bd148f0395589db4')");
      }

      // Compares every expected column, index and foreign key with what the file holds. The first
      // table that differs returns false with both descriptions, so later tables are not checked.
      @Override
      public i.b_2 b(b.u.a.b_2 _db) {
        final HashMap<String, b.s.p.c_2.a_2> _columnsMySkuDetails = new HashMap<String, b.s.p.c_2.a_2>(9);
        // A primary key position of 1 marks sku_id as the only key column; every other column uses
        // 0.
        _columnsMySkuDetails.put("sku_id", new b.s.p.c_2.a_2("sku_id", "TEXT", true, 1, null, 1));
        _columnsMySkuDetails.put("sku_type", new b.s.p.c_2.a_2("sku_type", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_title", new b.s.p.c_2.a_2("sku_title", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_price", new b.s.p.c_2.a_2("sku_price", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_currency", new b.s.p.c_2.a_2("sku_currency", "TEXT", true, 0, null, 1));
        // sku_amount is the only nullable column here, matching its CREATE statement, which omits
        // NOT NULL.
        _columnsMySkuDetails.put("sku_amount", new b.s.p.c_2.a_2("sku_amount", "INTEGER", false, 0, null, 1));
        _columnsMySkuDetails.put("sku_subscr_period", new b.s.p.c_2.a_2("sku_subscr_period", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("sku_trial_period", new b.s.p.c_2.a_2("sku_trial_period", "TEXT", true, 0, null, 1));
        _columnsMySkuDetails.put("original_json", new b.s.p.c_2.a_2("original_json", "TEXT", true, 0, null, 1));
        final HashSet<b.s.p.c_2.b_2> _foreignKeysMySkuDetails = new HashSet<b.s.p.c_2.b_2>(0);
        final HashSet<b.s.p.c_2.d> _indicesMySkuDetails = new HashSet<b.s.p.c_2.d>(1);
        _indicesMySkuDetails.add(new b.s.p.c_2.d("index_my_sku_details_sku_id", false, Arrays.asList("sku_id")));
        final b.s.p.c_2 _infoMySkuDetails = new b.s.p.c_2("my_sku_details", _columnsMySkuDetails, _foreignKeysMySkuDetails, _indicesMySkuDetails);
        final b.s.p.c_2 _existingMySkuDetails = b.s.p.c_2.a(_db, "my_sku_details");
        // Any difference in column name, type, nullability, key position or index makes validation
        // fail.
        if (!_infoMySkuDetails.equals(_existingMySkuDetails)) {
          return new i.b_2(false, "my_sku_details(com.brinetec.aspectpro.room.entity.MySkuDetails).\n"
              + " Expected:\n" + _infoMySkuDetails + "\n"
              + " Found:\n" + _existingMySkuDetails);
        }
        final HashMap<String, b.s.p.c_2.a_2> _columnsMyPurchaseDetails = new HashMap<String, b.s.p.c_2.a_2>(5);
        _columnsMyPurchaseDetails.put("purchase_token", new b.s.p.c_2.a_2("purchase_token", "TEXT", true, 1, null, 1));
        _columnsMyPurchaseDetails.put("order_id", new b.s.p.c_2.a_2("order_id", "TEXT", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("sku_id", new b.s.p.c_2.a_2("sku_id", "TEXT", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("purchase_time", new b.s.p.c_2.a_2("purchase_time", "INTEGER", true, 0, null, 1));
        _columnsMyPurchaseDetails.put("last_check_time", new b.s.p.c_2.a_2("last_check_time", "INTEGER", true, 0, null, 1));
        final HashSet<b.s.p.c_2.b_2> _foreignKeysMyPurchaseDetails = new HashSet<b.s.p.c_2.b_2>(0);
        final HashSet<b.s.p.c_2.d> _indicesMyPurchaseDetails = new HashSet<b.s.p.c_2.d>(1);
        _indicesMyPurchaseDetails.add(new b.s.p.c_2.d("index_my_purchase_details_sku_id", false, Arrays.asList("sku_id")));
        final b.s.p.c_2 _infoMyPurchaseDetails = new b.s.p.c_2("my_purchase_details", _columnsMyPurchaseDetails, _foreignKeysMyPurchaseDetails, _indicesMyPurchaseDetails);
        final b.s.p.c_2 _existingMyPurchaseDetails = b.s.p.c_2.a(_db, "my_purchase_details");
        if (!_infoMyPurchaseDetails.equals(_existingMyPurchaseDetails)) {
          return new i.b_2(false, "my_purchase_details(com.brinetec.aspectpro.room.entity.MyPurchaseDetails).\n"
              + " Expected:\n" + _infoMyPurchaseDetails + "\n"
              + " Found:\n" + _existingMyPurchaseDetails);
        }
        return new i.b_2(true, null);
      }
    }, "b73891c13d0284e5bd148f0395589db4", "14d32eb6797a179d9493f3bff4af3220");
    Context context = configuration.b;
    String name = configuration.c;
    // Checked here as well because a configuration reaching this method is not guaranteed to come
    // from getInstance.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b.u.a.c_2.b_2 _sqliteConfig = new b.u.a.c_2.b_2(context, name, _openCallback);
    final b.u.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public PurchaseDao getBillingDao() {
    // Double-checked locking. volatile makes the unlocked read see a fully built DAO, and the
    // recheck inside the lock keeps it to one instance.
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
