/*
 * Binds the 19-view invitation layout with prices and warning containers, using the same slot
 * numbers and casts as the other prices bindings. The constructor builds callback1 with index 2
 * and callback2 with index 1, then sets dirtyFlags to 0x2 and requests a rebind. executeBindings
 * consumes that bit by attaching callback2 to invitation1Layout and callback1 to
 * invitation2Layout. Taps go through IndexedClickListener to onItemClick, which hands the tapped
 * view to the view model's onPriceClick. setViewModel only sets bit 0x1, which changes no view.
 */
package app.invitation.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import app.ui.click.IndexedClickListener;

import com.brinetec.aspectpro.HelpView;
import com.brinetec.aspectpro.InvitationVM;
import com.brinetec.aspectpro.R;

public class InvitationPricesSwappedBindingImpl2 extends InvitationBinding implements IndexedClickListener.OnIndexClickListener {

    /**
     * Slot numbers for views located by id; prices_container at 8 and warning_container at 17 push
     * invitation2 to 13 and warning to 18.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    // Index of each view with an id in the bound views array
    static {
        VIEW_IDS.put(R.id.toolbar, 3);
        VIEW_IDS.put(R.id.toolbar_logo, 4);
        VIEW_IDS.put(R.id.main_container, 5);
        VIEW_IDS.put(R.id.text_container, 6);
        VIEW_IDS.put(R.id.tv_sku_desc, 7);
        VIEW_IDS.put(R.id.prices_container, 8);
        VIEW_IDS.put(R.id.invitation1, 9);
        VIEW_IDS.put(R.id.tv_billing_price1, 10);
        VIEW_IDS.put(R.id.tv_billing_period1, 11);
        VIEW_IDS.put(R.id.tv_trial_period1, 12);
        VIEW_IDS.put(R.id.invitation2, 13);
        VIEW_IDS.put(R.id.tv_billing_price2, 14);
        VIEW_IDS.put(R.id.tv_billing_period2, 15);
        VIEW_IDS.put(R.id.tv_trial_period2, 16);
        VIEW_IDS.put(R.id.warning_container, 17);
        VIEW_IDS.put(R.id.warning, 18);
    }

    /**
     * Bit 0x1 is set by a new view model and bit 0x2 by construction or invalidateAll; the -1
     * start value is replaced before the first rebind.
     */
    public long dirtyFlags = -1L;


    public InvitationPricesSwappedBindingImpl2(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // An array of 19 gives slots 0 to 18, enough for the highest index 18.
        this(bindingComponent, root,  mapBindings(bindingComponent, root, 19, null, VIEW_IDS));
    }

    private InvitationPricesSwappedBindingImpl2(
            DataBindingComponent bindingComponent,
            View root,
            Object[] views
    ) {
        // Passes slot 8 as the prices container and slot 17 as the warning container; a wrong slot
        // number here would fail on the cast or bind the wrong view.
        super(bindingComponent, root, 0,
            (TextView) views[9],
            (TextView) views[13],
            (FrameLayout) views[0],
            (LinearLayout) views[5],
            (LinearLayout) views[1],
            (LinearLayout) views[2],
            (LinearLayout) views[8],
            (LinearLayout) views[6],
            (Toolbar) views[3],
            (ImageView) views[4],
            (TextView) views[11],
            (TextView) views[15],
            (TextView) views[10],
            (TextView) views[14],
            (HelpView) views[7],
            (TextView) views[12],
            (TextView) views[16],
            (TextView) views[18],
            (LinearLayout) views[17]
        );

        // The three views missing from VIEW_IDS lose their tags, and the root stores this binding
        // under R.id.dataBinding.
        this.rootLayout.setTag(null);
        this.invitation1Layout.setTag(null);
        this.invitation2Layout.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // callback1 reports index 2 and callback2 reports index 1. Because executeBindings
        // attaches them crosswise, a tap on invitation1Layout still arrives with sourceId 1, and a
        // tap on invitation2Layout with sourceId 2.
        callback1 = new IndexedClickListener(this, 2);
        callback2 = new IndexedClickListener(this, 1);
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Sets bit 0x1 and notifies listeners of property 1; the rebind has no view work for this bit,
     * so the new model is seen only on the next tap.
     */
    @Override
    public void setViewModel(InvitationVM viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    public final View.OnClickListener callback1;
    /**
     * Both indexes forward the tapped view to onPriceClick, so the view, not the index,
     * distinguishes the options. The model is copied into a local so one reference is checked and
     * used; with none set, the tap does nothing.
     */
    @Override
    public final void onItemClick(int sourceId, View view) {
        switch (sourceId)
        {
            case 1:
            {
                InvitationVM viewModel = this.viewModel;
                boolean variableNotNull = (viewModel) != null;
                if (variableNotNull) {
                    viewModel.onPriceClick(view);
                }
                break;
            }
            case 2:
            {
                InvitationVM viewModel = this.viewModel;
                boolean variableNotNull = (viewModel) != null;
                if (variableNotNull) {
                    viewModel.onPriceClick(view);
                }
                break;
            }
        }
    }
    public final View.OnClickListener callback2;

    /**
     * Reads and zeroes the flags inside the lock so a bit set during binding survives to the next
     * pass. With 0x2 set, the first layout gets callback2 and the second gets callback1; with only
     * 0x1, nothing is attached.
     */
    @Override
    public void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        if ((dirtyFlags & 0x2L) != 0) {
            this.invitation1Layout.setOnClickListener(callback2);
            this.invitation2Layout.setOnClickListener(callback1);
        }
    }

    /**
     * Overwrites the flags with 0x2, dropping any pending 0x1, so the next pass reattaches both
     * listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    /**
     * Returns true whenever any bit remains, for example from construction until executeBindings
     * first runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
