/*
 * Concrete binding for the main layout, mapping the same sixteen views as the other main bindings.
 * After the constructor hands the mapped views to MainBinding, it sets bit 0x2 and requests a
 * rebind. executeBindings only zeroes mDirtyFlags, and setVm ignores its argument, so binding
 * passes leave every view unchanged. The flags therefore track only whether a pass is still owed
 * after construction or invalidateAll. All flag access is synchronized on this object.
 */
package app.invitation.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import com.brinetec.aspectpro.MainVM;
import com.brinetec.aspectpro.R;

public class MainBindingImplC extends MainBinding  {

    /**
     * This table supplies slots 1 to 15 of the mapped array, and slot 0 is the root. For example,
     * btn_settings lands in slot 10 and is passed on as btnSettings.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menu_container, 1);
        sViewsWithIds.put(R.id.btn_menu, 2);
        sViewsWithIds.put(R.id.btn_folder, 3);
        sViewsWithIds.put(R.id.btn_man, 4);
        sViewsWithIds.put(R.id.btn_stop, 5);
        sViewsWithIds.put(R.id.btn_skip_backward, 6);
        sViewsWithIds.put(R.id.btn_play_pause, 7);
        sViewsWithIds.put(R.id.btn_skip_forward, 8);
        sViewsWithIds.put(R.id.btn_name, 9);
        sViewsWithIds.put(R.id.btn_settings, 10);
        sViewsWithIds.put(R.id.mainViewer, 11);
        sViewsWithIds.put(R.id.mainDrawer_layout, 12);
        sViewsWithIds.put(R.id.mainDrawer, 13);
        sViewsWithIds.put(R.id.badFFmpeg, 14);
        sViewsWithIds.put(R.id.welcome, 15);
    }

    public MainBindingImplC(DataBindingComponent bindingComponent, View root) {
        // 16 slots, indexes 0 to 15, match the highest slot in the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }
    private MainBindingImplC(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.brinetec.aspectpro.Drawer) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (com.brinetec.aspectpro.Viewer) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[15]
            );
        // The root gets the string tag container, which findViewWithTag can search for, and is
        // then keyed to this binding so the library can retrieve it from the view.
        this.container.setTag("container");
        root.setTag(R.id.dataBinding, this);
        // Replaces the all-ones field value with only the pending-initial-binding bit before
        // requestRebind() runs.
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public void executeBindings() {
        // Zeroing the flags is all the pass does. hasPendingBindings then reads false until
        // invalidateAll raises 0x2 again.
        synchronized(this) {
            mDirtyFlags = 0;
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
    public void setVm(MainVM vm) {
    }

    // 0x2: initial binding pending
    public long mDirtyFlags = 0xffffffffffffffffL;
}
