/*
 * Tests for small parts used by the app. They cover the billing proxy's marshalling through a
 * recording Binder, ParcelImpl's field records with nesting and skipping, the exposed dropdown
 * control, and the natural-order comparator. Each test builds its part directly. The proxy test
 * reads back the exact Parcel the proxy wrote, argument by argument, in the order the proxy writes
 * them.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.NaturalOrderComparator;
import app.billing.ipc.BillingServiceProxy;
import app.parcel.ParcelImpl;
import app.ui.dropdown.TextInputAutoCompleteTextView;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /** A caller's billing service: records each request and answers with a Bundle, an int or an error. */
    static class RecordingBinder extends Binder {
        /**
         * Transaction codes in call order, checked at the end of the proxy test.
         */
        final List<Integer> codes = new ArrayList<>();
        /**
         * A copy of the last request, kept after the transaction ends so the test can read its
         * arguments; each call overwrites it.
         */
        final Parcel request = Parcel.obtain();
        /**
         * The Bundle returned to calls that do not get a bare int; null makes the reply carry only
         * the 0 flag.
         */
        Bundle answer;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            codes.add(code);
            // The copy is cleared, filled from the whole incoming data and rewound, so reading
            // starts at the interface token.
            request.setDataSize(0);
            request.appendFrom(data, 0, data.dataSize());
            request.setDataPosition(0);
            // Reads past the interface token, so the test's own reads begin at the first argument;
            // a different token makes enforceInterface throw.
            request.enforceInterface("com.android.vending.billing.IInAppBillingService");
            // Code 4 always fails, and code 10 answers with the int 5. Every other code gets a
            // presence flag, then the Bundle when one is set, which is the shape the proxy reads
            // back as a Bundle result.
            if (code == 4) { reply.writeException(new IllegalStateException("no purchases")); return true; }
            reply.writeNoException();
            if (code == 10) reply.writeInt(5);
            else if (answer == null) reply.writeInt(0);
            else { reply.writeInt(1); answer.writeToParcel(reply, 0); }
            return true;
        }
    }

    @Test
    public void proxyWritesEachCallToItsBinder() throws Exception {
        RecordingBinder service = new RecordingBinder();
        BillingServiceProxy proxy = new BillingServiceProxy(service);
        service.answer = new Bundle();
        service.answer.putInt("RESPONSE_CODE", 0);
        Bundle params = new Bundle();
        params.putString("accountId", "a1");

        // apiVersion is forwarded, the payload goes as null, params as a typed Bundle.
        Bundle result = proxy.getBuyIntentToReplace(6, "pkg", "sku1", "subs", "ignored", params);
        // The reply's flag 1 followed by the Bundle comes back as this result.
        assertEquals(0, result.getInt("RESPONSE_CODE", -1));
        Parcel in = service.request;
        assertEquals(6, in.readInt());
        assertEquals(Arrays.asList("pkg", "sku1", "subs", null),
                Arrays.asList(in.readString(), in.readString(), in.readString(), in.readString()));
        // The 1 is the non-null flag written before the params Bundle.
        assertEquals(1, in.readInt());
        assertEquals("a1", Bundle.CREATOR.createFromParcel(in).getString("accountId"));

        // A fixed version replaces apiVersion; a string list; a null reply Bundle reads as null.
        service.answer = null;
        assertNull(proxy.querySkuDetailsList(3, "pkg", Arrays.asList("m", "y"), "m", "subs", "p"));
        in = service.request;
        assertEquals(5, in.readInt());
        assertEquals("pkg", in.readString());
        assertEquals(Arrays.asList("m", "y"), in.createStringArrayList());

        // A null params Bundle is written as the 0 flag; the reply is a bare int.
        assertEquals(5, proxy.consumePurchase(3, "pkg", "tok", null));
        in = service.request;
        // consumePurchase writes 7 here although 3 was passed.
        assertEquals(7, in.readInt());
        assertEquals("pkg", in.readString());
        assertEquals("tok", in.readString());
        assertEquals(0, in.readInt());

        // An exception written by the service is thrown to the caller.
        try {
            proxy.queryPurchases(3, "pkg", "inapp", null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("no purchases", e.getMessage());
        }
        // One transaction per call: getBuyIntentToReplace, querySkuDetailsList, consumePurchase
        // and queryPurchases go out as codes 8, 7, 10 and 4.
        assertEquals(Arrays.asList(8, 7, 10, 4), service.codes);
    }

    @Test
    public void parcelRecordsRoundTripAndSkip() {
        // Writer and reader share one Parcel, so it is rewound before the reader is built.
        Parcel parcel = Parcel.obtain();
        ParcelImpl out = new ParcelImpl(parcel);
        // Fields 1 to 3 are not closed one by one, yet the reader still finds each by its id; a
        // single closeField ends field 4.
        out.startField(1);
        out.writeInt(42);
        out.startField(2);
        // The nested writer writes its own record inside field 2 of the same Parcel.
        ParcelImpl inner = (ParcelImpl) out.createNested();
        inner.startField(1);
        inner.writeString("nested");
        inner.closeField();
        out.startField(3);
        out.writeString("skipped");
        out.startField(4);
        // Field 4 holds three values in a row, read back in the same order after one skipToField.
        out.writeByteArray(new byte[]{1, 2, 3});
        out.writeCharSequence("text");
        out.writeBoolean(true);
        out.closeField();

        parcel.setDataPosition(0);
        ParcelImpl in = new ParcelImpl(parcel);
        assertTrue(in.skipToField(1));
        assertEquals(42, in.readInt());
        assertTrue(in.skipToField(2));
        // The nested reader is bounded by field 2's record.
        ParcelImpl nested = (ParcelImpl) in.createNested();
        assertTrue(nested.skipToField(1));
        assertEquals("nested", nested.readString());
        // The nested reader ends with its record: the outer field 3 is not its field.
        assertFalse(nested.skipToField(3));
        // Field 3 is passed over unread.
        assertTrue(in.skipToField(4));
        assertArrayEquals(new byte[]{1, 2, 3}, in.readByteArray());
        assertEquals("text", in.readCharSequence().toString());
        assertTrue(in.readBoolean());
        // A missing id returns false instead of throwing.
        assertFalse(in.skipToField(9));
        parcel.recycle();
    }

    @Test
    public void dropdownShowsItsItemsAndTakesAChoice() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // TextInputLayout needs a MaterialComponents theme, so its context is wrapped with one.
        TextInputLayout layout = new TextInputLayout(
                new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light_NoActionBar));
        layout.setHint("Channel");
        TextInputAutoCompleteTextView view = new TextInputAutoCompleteTextView(layout.getContext(), null);
        layout.addView(view);
        layout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        // The outline box and the dropdown end-icon mode make the layout add the end-icon button
        // that is found below by text_input_end_icon.
        layout.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU);
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"Left", "Right", "A much longer channel name"}));
        // Setting the content and idling lays the views out, so the hint check runs on an attached
        // view.
        activity.setContentView(layout, new ViewGroup.LayoutParams(-2, -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Channel", view.getHint().toString());

        // An exposed dropdown (no typing) under touch exploration shows the control's own popup.
        view.setInputType(InputType.TYPE_NULL);
        ShadowAccessibilityManager accessibility =
                shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE));
        accessibility.setTouchExplorationEnabled(true);
        view.showDropDown();
        assertTrue(view.popup.isShowing());
        // Position 2 is the third and longest item, and clicking it closes the popup.
        view.popup.getListView().performItemClick(null, 2, 2);
        assertEquals("A much longer channel name", view.getText().toString());
        assertFalse(view.popup.isShowing());

        // Without touch exploration the end icon opens the list; a click on an item fills the field.
        accessibility.setTouchExplorationEnabled(false);
        layout.findViewById(R.id.text_input_end_icon).performClick();
        assertTrue(view.isPopupShowing());
        // The end-icon list is a ListPopupWindow separate from view.popup, taken as the latest one
        // the shadow recorded.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(null, 1, 1);
        assertEquals("Right", view.getText().toString());
        assertFalse(view.isPopupShowing());
    }

    @Test
    public void comparatorOrdersDigitRunsByValue() {
        List<String> names = new ArrayList<>(Arrays.asList(
                "t10.wav", "t2.wav", "t007.wav", "t7.wav", "t1.wav", "u.wav", "s9.wav", "d1t10.wav", "d1t9.wav"));
        // d1t9 comes before d1t10 because the equal runs d, 1 and t are passed before 9 and 10
        // compare; t007 comes before t7 because both are 7 and the wider run goes first.
        names.sort(new NaturalOrderComparator());
        // Text runs compare as text, digit runs by value (2 before 10), equal values wider first,
        // equal runs go on to the next run.
        assertEquals(Arrays.asList("d1t9.wav", "d1t10.wav", "s9.wav", "t1.wav", "t2.wav", "t007.wav", "t7.wav", "t10.wav", "u.wav"),
                names);
    }
}
