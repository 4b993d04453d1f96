package com.brinetec.aspectpro.room.database;

import android.app.ActivityManager;
import android.content.Context;

import app.billing.dao.PurchaseDao;

import b.s.h;
import b.s.l;
import b.s.n;
import b.u.a.f.d;

import java.util.concurrent.Executor;

public abstract class AppDatabase extends h {

  public abstract PurchaseDao getBillingDao();

  public static AppDatabase instance;

  /**
   * Builds the shared instance on the first call and returns the same one afterwards; the null
   * check takes no lock.
   */
  public static AppDatabase getInstance(Context context) {
    if (instance == null) {
      h.c_2 migrations = new h.c_2();
      h.b_2 writeAheadLogging = h.b_2.WRITE_AHEAD_LOGGING;
      // A null context fails here, before any configuration or implementation is created.
      if (context == null) {
        throw new IllegalArgumentException("Cannot provide null context for the database.");
      }
      Executor ioExecutor = b.c.a.a.a_2.d;
      d factory = new d();
      // Use WAL on devices that are not low on RAM, otherwise TRUNCATE.
      ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
      h.b_2 journalMode = activityManager != null && !activityManager.isLowRamDevice()
          ? writeAheadLogging : h.b_2.TRUNCATE;
      b.s.a_2 configuration = new b.s.a_2(context, "Aspect", factory, migrations, null, false,
          journalMode, ioExecutor, ioExecutor, false, false, true, null, null, null);
      String packageName = AppDatabase.class.getPackage().getName();
      String canonicalName = AppDatabase.class.getCanonicalName();
      boolean empty = packageName.isEmpty();
      boolean walEnabled = true;
      // Derives the generated class name by stripping the package, turning the remaining dots into
      // underscores and adding "_Impl", e.g. com.brinetec.aspectpro.room.database.AppDatabase
      // becomes AppDatabase_Impl in the same package.
      String implName = (!empty ? canonicalName.substring(packageName.length() + 1) : canonicalName)
          .replace('.', '_') + "_Impl";
      Object implementation;
      try {
        // Loaded by reflection, so the implementation class needs a public no-argument
        // constructor; each failure is rethrown as a RuntimeException.
        implementation = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("cannot find implementation for "
            + AppDatabase.class.getCanonicalName() + ". " + implName + " does not exist");
      } catch (IllegalAccessException e) {
        throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
      } catch (InstantiationException e) {
        throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
      }
      h database = (h) implementation;
      b.u.a.c_2 helper = database.e(configuration);
      database.d = helper;
      if (helper instanceof l) {
        ((l) helper).f = configuration;
      }
      // walEnabled stays true only when the journal mode resolved to write-ahead logging, which
      // means the ActivityManager was present and the device is not low on RAM.
      if (configuration.e != writeAheadLogging) {
        walEnabled = false;
      }
      helper.a(walEnabled);
      database.h_2 = null;
      database.b_4 = configuration.f;
      database.c_4 = new n(configuration.g);
      database.f = false;
      database.g = walEnabled;
      instance = (AppDatabase) database;
    }
    return instance;
  }
}
