package com.brinetec.aspectpro.room.database;

import android.app.ActivityManager;
import android.content.Context;

import app.billing.dao.PurchaseDao;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.concurrent.Executor;

public abstract class AppDatabase extends RoomDatabase {

  public abstract PurchaseDao getBillingDao();

  public static AppDatabase instance;

  /**
   * Builds the shared instance on the first call and returns the same one afterwards; callers
   * take the class lock, so only one instance is built.
   */
  public static synchronized AppDatabase getInstance(Context context) {
    if (instance == null) {
      RoomDatabase.MigrationContainer migrations = new RoomDatabase.MigrationContainer();
      RoomDatabase.JournalMode writeAheadLogging = RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING;
      // A null context fails here, before any configuration or implementation is created.
      if (context == null) {
        throw new IllegalArgumentException("Cannot provide null context for the database.");
      }
      Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();
      FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
      // Use WAL on devices that are not low on RAM, otherwise TRUNCATE.
      ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
      RoomDatabase.JournalMode journalMode = activityManager != null && !activityManager.isLowRamDevice()
          ? writeAheadLogging : RoomDatabase.JournalMode.TRUNCATE;
      DatabaseConfiguration configuration = new DatabaseConfiguration(context, "Aspect", factory, migrations, null, false,
          journalMode, ioExecutor, ioExecutor, false, false, true, null, null, null);
      String packageName = AppDatabase.class.getPackage().getName();
      String canonicalName = AppDatabase.class.getCanonicalName();
      boolean empty = packageName.isEmpty();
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
      RoomDatabase database = (RoomDatabase) implementation;
      // init creates the open helper and turns write-ahead logging on only when the journal mode
      // resolved to it, which means the ActivityManager was present and the device is not low on RAM.
      database.init(configuration);
      instance = (AppDatabase) database;
    }
    return instance;
  }
}
