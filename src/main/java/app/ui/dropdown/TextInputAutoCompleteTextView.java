/*
 * Extends the AppCompat auto-complete field so it can sit inside a Material TextInputLayout and
 * act as a dropdown selector. The constructor wraps the context with the theme overlay and builds
 * a second modal ListPopupWindow anchored to the view. setAdapter keeps that popup's adapter in
 * step with the field's. The hint, width measurement and end icon width come from the nearest
 * TextInputLayout ancestor, found by walking the parent chain. When the field cannot take typed
 * input and touch exploration is on, showDropDown opens that second popup instead of the normal
 * filtered dropdown.
 */
package app.ui.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.brinetec.aspectpro.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import java.util.Locale;

public class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Scratch rect reused by measureContentWidth to receive the popup background's padding, so no
     * Rect is allocated on each measure pass.
     */
    public final Rect paddingRect = new Rect();
    /**
     * Separate popup shown by showDropDown under touch exploration; it gets the field's adapter
     * here and again in setAdapter.
     */
    public final ListPopupWindow popup;
    public final AccessibilityManager accessibilityManager;

    public TextInputAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, R.attr.autoCompleteTextViewStyle, 0), attributeSet, R.attr.autoCompleteTextViewStyle);
        Context themedContext = getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, R.styleable.MaterialAutoCompleteTextView, R.attr.autoCompleteTextViewStyle, R.style.Widget_AppCompat_AutoCompleteTextView);
        // When the first styleable attribute is present and equals 0, the key listener is removed,
        // which stops typing and sets the input type to 0, the case that showDropDown checks.
        if (typedArray.hasValue(0) && typedArray.getInt(0, 0) == 0) {
            setKeyListener(null);
        }
        this.accessibilityManager = (AccessibilityManager) themedContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        ListPopupWindow listPopup = new ListPopupWindow(themedContext, null, R.attr.listPopupWindowStyle, 0);
        this.popup = listPopup;
        listPopup.setModal(true);
        listPopup.setAnchorView(this);
        // INPUT_METHOD_NOT_NEEDED lets the popup be placed over the soft keyboard's area instead
        // of being laid out around it.
        listPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        // At construction the field may have no adapter yet; setAdapter later passes the real one
        // to this popup.
        listPopup.setAdapter(getAdapter());
        listPopup.setOnItemClickListener(new PopupItemClickListener(this));
        typedArray.recycle();
    }

    /**
     * Writes the item's string form into the field; passing false to setText skips filtering, so
     * the change does not start a new suggestion pass.
     */
    public static void setTextFromItem(TextInputAutoCompleteTextView textInputAutoCompleteTextView, Object obj) {
        textInputAutoCompleteTextView.setText(textInputAutoCompleteTextView.convertSelectionToString(obj), false);
    }

    /**
     * Returns the first TextInputLayout found going up the parents, or null if there is none; it
     * is looked up again on every call, not cached.
     */
    public final TextInputLayout getTextInputLayout() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
        }
        return null;
    }

    /**
     * Inside a TextInputLayout with hints enabled, the layout's hint is reported in place of the
     * field's own.
     */
    @Override
    public CharSequence getHint() {
        TextInputLayout textInputLayout = getTextInputLayout();
        if (textInputLayout == null || !textInputLayout.isHintEnabled()) {
            return super.getHint();
        }
        return textInputLayout.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextInputLayout textInputLayout = getTextInputLayout();
        // For one device manufacturer, matched by its lowercased name, an empty hint is set when
        // the layout shows a hint and the field has none of its own.
        if (textInputLayout != null && textInputLayout.isHintEnabled() && super.getHint() == null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu")) {
            setHint("");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST; only then is the width widened to fit the
        // widest item, capped at the spec size. Example: measured 200, content 320, limit 300
        // gives 300.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == Integer.MIN_VALUE) {
            int measuredWidth = getMeasuredWidth();
            setMeasuredDimension(Math.min(Math.max(measuredWidth, measureContentWidth()), View.MeasureSpec.getSize(widthMeasureSpec)), getMeasuredHeight());
        }
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // Mirrors the new adapter into the separate popup so both lists show the same items.
        super.setAdapter(adapter);
        this.popup.setAdapter(getAdapter());
    }

    // Widest of at most 15 items up to the selection, plus popup padding and the end icon
    public final int measureContentWidth() {
        // Holds the view type of the previous item so a view is passed back to getView for reuse
        // only while the type stays the same.
        int lastViewType = 0;
        ListAdapter adapter = getAdapter();
        TextInputLayout textInputLayout = getTextInputLayout();
        if (adapter == null || textInputLayout == null) {
            return 0;
        }
        // Mode 0 is UNSPECIFIED, so each item reports its natural width instead of being limited
        // by the field.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), 0);
        ListPopupWindow listPopup = this.popup;
        // A negative position, meaning nothing is selected, is clamped to 0. The window runs up to
        // 15 items from the selection and is pulled back near the end to keep 15: count 40 and
        // selection 30 give end 40 and start 25.
        int selected = Math.max(0, listPopup.getSelectedItemPosition());
        int end = Math.min(adapter.getCount(), selected + 15);
        int start = Math.max(0, end - 15);
        View itemView = null;
        int maxWidth = 0;
        for (int index = start; index < end; index++) {
            int itemViewType = adapter.getItemViewType(index);
            if (itemViewType != lastViewType) {
                lastViewType = itemViewType;
                itemView = null;
            }
            itemView = adapter.getView(index, itemView, textInputLayout);
            if (itemView.getLayoutParams() == null) {
                // -2 is WRAP_CONTENT; items without params get them so they are measured as
                // wrapping their content.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            }
            itemView.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        Drawable background = this.popup.getBackground();
        if (background != null) {
            // getPadding fills paddingRect, and its left and right insets are added so the width
            // includes the popup background's padding.
            background.getPadding(this.paddingRect);
            Rect rect = this.paddingRect;
            maxWidth += rect.left + rect.right;
        }
        // Adds the measured width of the layout's end icon view to the widest item.
        return maxWidth + textInputLayout.findViewById(R.id.text_input_end_icon).getMeasuredWidth();
    }

    @Override
    public void showDropDown() {
        // Input type 0 arises when the constructor removed the key listener; with touch
        // exploration on, the separate popup is shown in place of the superclass dropdown.
        if (getInputType() == 0) {
            AccessibilityManager accessibilityManager = this.accessibilityManager;
            if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
                this.popup.show();
                return;
            }
        }
        super.showDropDown();
    }
}
