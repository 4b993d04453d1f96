/*
 * Concrete binding for the invitation layout variant that has a prices container and a warning
 * container. It maps the view tree into InvitationBinding's fields and gives both invitation rows
 * click listeners that forward to InvitationVM.onPriceClick. mDirtyFlags, guarded by this object's
 * lock, carries the state. The constructor and invalidateAll set bit 0x2 and request a rebind.
 * executeBindings snapshots and clears the flags and attaches the listeners when 0x2 was present.
 * setViewModel adds bit 0x1. hasPendingBindings is true while any bit is set.
 */
package app.invitation.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.ui.click.IndexedClickListener;

import androidx.databinding.DataBindingComponent;

import com.brinetec.aspectpro.InvitationVM;
import com.brinetec.aspectpro.R;

public class InvitationPricesBindingImpl extends InvitationBinding implements IndexedClickListener.OnIndexClickListener {

    /**
     * Slots 0 to 2 are reserved for the root and the two row layouts. prices_container takes slot
     * 8, which shifts every later view up by one compared with the layout that has no prices
     * container. For example, tv_billing_price1 lands in slot 10 and is passed on as priceText1,
     * and warning lands in slot 18.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.toolbar_logo, 4);
        sViewsWithIds.put(R.id.main_container, 5);
        sViewsWithIds.put(R.id.text_container, 6);
        sViewsWithIds.put(R.id.tv_sku_desc, 7);
        sViewsWithIds.put(R.id.prices_container, 8);
        sViewsWithIds.put(R.id.invitation1, 9);
        sViewsWithIds.put(R.id.tv_billing_price1, 10);
        sViewsWithIds.put(R.id.tv_billing_period1, 11);
        sViewsWithIds.put(R.id.tv_trial_period1, 12);
        sViewsWithIds.put(R.id.invitation2, 13);
        sViewsWithIds.put(R.id.tv_billing_price2, 14);
        sViewsWithIds.put(R.id.tv_billing_period2, 15);
        sViewsWithIds.put(R.id.tv_trial_period2, 16);
        sViewsWithIds.put(R.id.warning_container, 17);
        sViewsWithIds.put(R.id.warning, 18);
    }
    public final android.view.View.OnClickListener clickListener2;
    public final android.view.View.OnClickListener clickListener1;

    public InvitationPricesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 19 entries cover the highest slot used, 18.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }
    private InvitationPricesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unlike the other invitation layouts, this one supplies both the prices container (slot
        // 8) and the warning container (slot 17) instead of null.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (com.brinetec.aspectpro.HelpView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            );
        // Clears the tags that mapBindings read to locate these views, since fields now hold them.
        this.rootLayout.setTag(null);

        this.invitation1Layout.setTag(null);

        this.invitation2Layout.setTag(null);

        // Stores this binding on the root under the library's key, so it can be looked up from the
        // view.
        root.setTag(R.id.dataBinding, this);

        // Each listener carries this binding and a row index. Indexes 1 and 2 are the cases
        // onItemClick handles.
        clickListener2 = new IndexedClickListener(this, 2);
        clickListener1 = new IndexedClickListener(this, 1);

        // Only the constructor and invalidateAll set 0x2, so executeBindings attaches the listeners then.
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public void executeBindings() {
        // Snapshot-and-clear under the lock keeps view work outside the lock. A flag raised during
        // the pass is not lost, because it is set after the clear.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x2L) != 0) {
            this.invitation1Layout.setOnClickListener(clickListener1);
            this.invitation2Layout.setOnClickListener(clickListener2);
        }
    }
    // Both price rows forward their clicks to the view model
    @Override
    public final void onItemClick(int position, View v) {
        boolean vmJavaLangObjectNull = false;
        // A single read of the field keeps the null check and the call consistent. With no view
        // model set, clicks on either row do nothing, and both rows call onPriceClick with their
        // own view.
        InvitationVM vm = viewModel;

        switch(position) {
            case 1:
                vmJavaLangObjectNull = vm != null;
                if (vmJavaLangObjectNull) {
                    vm.onPriceClick(v);
                }
                break;
            case 2:
                vmJavaLangObjectNull = vm != null;
                if (vmJavaLangObjectNull) {
                    vm.onPriceClick(v);
                }
                break;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(InvitationVM vm) {
        this.viewModel = vm;
        // Sets the bit under the same lock that executeBindings() uses, so a concurrent pass cannot lose it.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    // 0x1: view model changed, 0x2: click listeners not yet bound
    public long mDirtyFlags = 0xffffffffffffffffL;
}
