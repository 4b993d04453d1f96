/*
 * When the popup menu is dismissed, this removes the view given at construction from the parent
 * given at construction.
 */
package app.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.brinetec.aspectpro.Viewer;

public class ViewRemover implements PopupMenu.OnDismissListener {

    public final ViewGroup parent;
    public final View view;

    public ViewRemover(Viewer viewer, ViewGroup parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onDismiss(PopupMenu menu) {

        parent.removeView(view);
    }
}
