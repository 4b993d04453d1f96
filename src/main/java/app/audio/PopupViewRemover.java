/*
 * Popup-menu dismiss listener that removes the stored view from the stored parent as soon as the
 * menu closes.
 */
package app.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.brinetec.aspectpro.Viewer;

public class PopupViewRemover implements PopupMenu.OnDismissListener {


    public final ViewGroup parent;
    public final View view;

    public PopupViewRemover(Viewer viewer, ViewGroup parent, View layout) {
        this.parent = parent;
        this.view = layout;
    }


    @Override
    public void onDismiss(PopupMenu menu) {

        parent.removeView(view);
    }
}
