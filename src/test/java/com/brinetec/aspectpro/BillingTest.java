/*
 * Tests the purchase store, the premium flag and processPurchases under Robolectric. Each test
 * starts MainActivity and drives its BillingManager, or the manager's runnables on background
 * threads. It then polls with await until the static MainActivity.isPremium flag or the
 * my_purchase_details table shows the change. AppDatabase.instance is static and shared by every
 * test, so freshDatabase runs before and after each test to empty and close it. freshDatabase,
 * await and storePurchase are static so that GesturesTest can reuse them.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.*;
import java.util.concurrent.Callable;

import app.billing.model.PurchaseDetails;
import app.subscription.billing.*;

import com.android.billingclient.api.Purchase;
import com.brinetec.aspectpro.room.database.AppDatabase;

/** Job 14: the purchase database, the premium state, processPurchases (the screen: SubscriptionTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BillingTest {
    /**
     * Set by start; the first test destroys the activity through it.
     */
    ActivityController<MainActivity> controller;

    /**
     * With both annotations the same method runs around every test, so no test starts or ends with
     * an open database instance.
     */
    @Before
    @After
    public void before() throws Exception {
        freshDatabase();
    }

    static void freshDatabase() throws Exception {
        // The database singleton is static: each test gets its own, and leaves none open. Its file
        // stays that of the first test (the view models keep the first application), so it is emptied.
        if (AppDatabase.instance != null) {
            // Room does not allow clearAllTables on the main thread, so it runs on its own thread,
            // and join makes the tables empty before close runs.
            Thread clear = new Thread(AppDatabase.instance::clearAllTables);
            clear.start();
            clear.join();
            AppDatabase.instance.close();
        }
        // With the field null, the next AppDatabase.getInstance builds a new instance over the
        // same file.
        AppDatabase.instance = null;
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Polls at most 250 times, draining the main looper and sleeping 20 ms each time, which is
     * about 5 s. The final assertTrue calls the condition once more, so a condition that turns
     * true on the last sleep still passes.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Makes the user premium the only way the app knows: a purchase row, stored as processPurchases does. */
    static void storePurchase(MainActivity activity) throws Exception {
        PurchaseDetails row = new PurchaseDetails();
        row.purchaseToken = "token-1";
        // The save runs off the main thread, and isPremium turning true is its only observed
        // effect.
        new Thread(new SaveSubscriptionsRunnable(activity.billingVm.billingManager, Arrays.asList(row))).start();
        await(() -> MainActivity.isPremium);
    }

    /**
     * Raw SQL over the open helper rather than a DAO; the column order fixes the indices 0 to 3
     * read later, and the caller must close the cursor.
     */
    static Cursor rows(MainActivity activity) {
        return AppDatabase.getInstance(activity).getOpenHelper().getReadableDatabase()
                .query("select purchase_token, order_id, sku_id, purchase_time from my_purchase_details");
    }

    @Test
    public void premiumOnlyWhileAPurchaseRowIsStored() throws Exception {
        MainActivity activity = start();
        BillingManager billing = activity.billingVm.billingManager;
        // Waits until the view model has loaded a false status, so the isPremium check below does
        // not pass only because loading has not finished.
        await(() -> Boolean.FALSE.equals(activity.mainVm.purchaseStatus.getValue()));
        assertFalse(MainActivity.isPremium);

        storePurchase(activity);
        new Thread(new ClearSubscriptionsRunnable(billing)).start();
        await(() -> !MainActivity.isPremium);

        controller.destroy(); // MainVM.onDestroy closes the database
        // Holds only if destroying the activity leaves the static instance null.
        assertNull(AppDatabase.instance);
    }

    static Purchase purchase(String sku, int state, String extra) throws Exception {
        // The state number goes into both the order id and the token, so state 0 gives "GPA.0" and
        // "tok0". extra is appended raw before the closing brace, so it must be empty or start
        // with a comma.
        return new Purchase("{\"orderId\":\"GPA." + state + "\",\"packageName\":\"com.brinetec.aspectpro\",\"productId\":\""
                + sku + "\",\"purchaseTime\":1600000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"tok"
                + state + "\"" + extra + "}", "sig");
    }

    /**
     * Counts setup messages in the captured log; callers compare the count with a baseline taken
     * after start, so setups made by the activity itself cancel out.
     */
    static int setups() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient"))
            if (item.msg.startsWith("Starting in-app billing setup")) n++;
        return n;
    }

    @Test
    public void processPurchasesStoresPurchasedClearsAndAcknowledges() throws Exception {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        MainActivity activity = start();
        BillingManager billing = activity.billingVm.billingManager;
        int setups = setups();

        // One purchased, not yet acknowledged; one pending (state 4), acknowledged by default.
        billing.processPurchases(Arrays.asList(purchase(SubscriptionSkus.ids[0], 0, ",\"acknowledged\":false"),
                purchase(SubscriptionSkus.ids[1], 4, "")));
        // Only the purchased entry is expected to be stored. The wait is for any row, and the
        // count of exactly one is asserted afterwards.
        await(() -> { try (Cursor c = rows(activity)) { return c.getCount() > 0; } });
        try (Cursor c = rows(activity)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("tok0", c.getString(0));
            assertEquals("GPA.0", c.getString(1));
            assertEquals(SubscriptionSkus.ids[0], c.getString(2));
            // Matches the purchaseTime field written by purchase.
            assertEquals(1600000000000L, c.getLong(3));
        }
        // The unacknowledged purchase asks the client to connect so it can be acknowledged.
        assertEquals(setups + 1, setups());

        billing.purchases.clear(); // as RestorePurchasesRunnable does before a query
        // An empty list, after the purchases were cleared, must delete the stored row and drop
        // premium.
        billing.processPurchases(new ArrayList<>());
        await(() -> { try (Cursor c = rows(activity)) { return c.getCount() == 0; } });
        await(() -> !MainActivity.isPremium);
        // No further setup: nothing is left to acknowledge.
        assertEquals(setups + 1, setups());
    }

}
