/*
 * Robolectric tests of the subscription screen, in an 800 by 480 dp landscape configuration.
 * openWithPrices feeds two SKU details through SkuDetailsCallback, as the billing client's answer
 * would, opens the screen with the name button and waits until both prices show. The tests check
 * the trial texts and the hidden main screen, and that a price tap does nothing until the billing
 * manager is connected. They also check that closing the screen by the toolbar arrow or by back
 * restores the main screen and decodes the open file again.
 */
package com.brinetec.aspectpro;

import static com.brinetec.aspectpro.BillingTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;

import javax.sound.sampled.*;

import app.audio.SubscriptionFragment;
import app.subscription.billing.*;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

/** Job 13: the subscription screen, opened with the name button, its prices, a price tap, closing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SubscriptionTest {
    @Before
    @After
    public void freshDatabase() throws Exception {
        BillingTest.freshDatabase();
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Only the price text, period and trial vary; price_amount_micros and currency are fixed, so
     * both SKUs carry 1.99 USD in micros whatever price they show. Period and trial are ISO 8601
     * durations, so P3D is three days and P1W is one week.
     */
    static SkuDetails sku(String id, String price, String period, String trial) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"Spectrogram Pro\",\"price\":\""
                + price + "\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\""
                + period + "\",\"freeTrialPeriod\":\"" + trial + "\"}");
    }

    /** Stores SKU details as the billing client's answer does, then opens the screen with the name button. */
    static SubscriptionFragment openWithPrices(MainActivity activity) throws Exception {
        // Response code 0 is the OK code; ids[0] gets the monthly $1.99 and ids[1] the yearly
        // $19.99, which priceText1 and priceText2 show.
        new SkuDetailsCallback(activity.billingVm.billingManager, new HashMap<>(), null).onSkuDetailsResponse(
                BillingResult.newBuilder().setResponseCode(0).build(),
                Arrays.asList(sku(SubscriptionSkus.ids[0], "$1.99", "P1M", "P3D"),
                        sku(SubscriptionSkus.ids[1], "$19.99", "P1Y", "P1W")));
        activity.findViewById(R.id.btn_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionFragment page = (SubscriptionFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SubscriptionFragment.TAG);
        // The page fills its texts asynchronously, so the test polls with await until both prices
        // appear.
        await(() -> "$19.99".equals(page.binding.priceText2.getText().toString())
                && "$1.99".equals(page.binding.priceText1.getText().toString()));
        return page;
    }

    @Test
    public void storedSkuDetailsShowAsPricesAndTrialDays() throws Exception {
        MainActivity activity = start(null);
        SubscriptionFragment page = openWithPrices(activity);
        assertEquals("Free trial: 3 days", page.binding.trialText1.getText().toString());
        // P1W shows as 7 days, so week periods are given in days.
        assertEquals("Free trial: 7 days", page.binding.trialText2.getText().toString());
        // While the page is open, the viewer and menu are hidden and settings cannot be opened.
        assertEquals(View.GONE, activity.viewer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_container).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_settings).isEnabled());
    }

    @Test
    public void priceTapStartsPurchaseFlowOnceConnected() throws Exception {
        MainActivity activity = start(null);
        SubscriptionFragment page = openWithPrices(activity);
        TextView status = activity.findViewById(R.id.welcome);
        BillingManager billing = activity.billingVm.billingManager;

        // No store under Robolectric: the client never connected, so a tap does nothing.
        assertFalse(billing.connected);
        page.binding.invitation1Layout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, status.getVisibility());

        // Once connected (what a store's OK setup answer sets), the tap runs the purchase flow on the
        // real client, which has lost its service: it answers "disconnected" and the app says so.
        billing.connected = true;
        page.binding.invitation2Layout.performClick();
        // The disconnected answer arrives asynchronously, so the test waits for it with await.
        await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.billing_disconnected), status.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the main screen draws its frames as a device does
    public void toolbarArrowAndBackCloseTheScreenAndReopenTheFile() throws Exception {
        File wav = File.createTempFile("tone", ".wav");
        wav.deleteOnExit();
        // 8000 bytes hold 4000 little-endian 16-bit samples, half a second at 8000 Hz; position()
        // counts bytes, so the phase steps 0.3 rad per sample (about 382 Hz), at an amplitude of
        // 8000 out of 32767.
        ByteBuffer pcm = ByteBuffer.allocate(8000).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort((short) (8000 * Math.sin(pcm.position() * 0.15)));
        // The stream length is counted in frames: 4000 one-channel 16-bit frames fill the 8000
        // bytes, and the signed little-endian format matches the buffer's byte order.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()),
                new AudioFormat(8000, 16, 1, true, false), 4000), AudioFileFormat.Type.WAVE, wav);
        Uri uri = Uri.fromFile(wav);
        Launch.registerMedia(RuntimeEnvironment.getApplication(), wav, uri);
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(),
                MainActivity.class));
        Launch.settle(activity);

        // Round 0 closes the page by the toolbar's up arrow and round 1 by the back dispatcher;
        // each round reopens the page, which feeds the SKU details again.
        for (int exit = 0; exit < 2; exit++) {
            // Kept so the test can check that closing the page replaces the viewer's decoder.
            Object shown = activity.viewer.decoder;
            SubscriptionFragment page = openWithPrices(activity);
            if (exit == 0) {
                Toolbar toolbar = page.requireView().findViewById(R.id.toolbar);
                ArrayList<View> arrow = new ArrayList<>();
                // The up arrow is found by its content description, the btn_up string; get(0)
                // throws if the toolbar has no such view.
                toolbar.findViewsWithText(arrow, activity.getString(R.string.btn_up), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                arrow.get(0).performClick();
            } else {
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.TAG));
            assertEquals(View.VISIBLE, activity.viewer.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_container).getVisibility());
            assertTrue(activity.findViewById(R.id.btn_settings).isEnabled());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
            assertNotSame(shown, activity.viewer.decoder); // the shown view is decoded again
            assertEquals(uri, activity.viewer.uri);
            // Both rounds must reach FINISHED after settling, so the reloaded file runs to its end
            // each time.
            Launch.settle(activity);
            assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
        }
    }
}
