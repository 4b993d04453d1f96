package app.ui.click;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A click listener that forwards clicks together with a fixed index.
 */
public final class IndexedClickListener implements View.OnClickListener {

    /**
     * Called with the fixed index on every click; the index never changes, so if the item it
     * stands for moves, a new listener is needed.
     */
    @NonNull
    public final OnIndexClickListener callback;
    public final int index;

    /**
     * The index is kept as given, with no range check.
     */
    public IndexedClickListener(@NonNull OnIndexClickListener callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(index, view);
    }

    /**
     * Similar to {@link View.OnClickListener}, receives callbacks whenever a user clicks on an index in a view.
     */
    public interface OnIndexClickListener {
        /**
         * Called when the user clicks on an index in a view.
         *
         * @param position Which item is clicked.
         * @param view The view that was clicked.
         */
        void onItemClick(int position, View view);
    }
}
