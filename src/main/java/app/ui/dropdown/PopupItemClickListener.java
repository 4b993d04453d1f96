/*
 * Click handler for the dropdown of a TextInputAutoCompleteTextView: the chosen item goes to
 * setTextFromItem, then the popup closes.
 */
package app.ui.dropdown;

import android.view.View;
import android.widget.AdapterView;

public class PopupItemClickListener implements AdapterView.OnItemClickListener {

    public final TextInputAutoCompleteTextView view;

    public PopupItemClickListener(TextInputAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // A negative position (a key press in the popup) falls back to the popup's selection.
        TextInputAutoCompleteTextView.setTextFromItem(view, position < 0 ? view.popup.getSelectedItem() : view.getAdapter().getItem(position));
        // Dismissed after the text is set, on both the click path and the key path.
        view.popup.dismiss();
    }
}
