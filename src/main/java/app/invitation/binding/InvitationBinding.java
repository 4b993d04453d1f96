/*
 * Base binding for the invitation screen layouts. It holds the root frame, the two invitation row
 * layouts and their price and trial text views, along with the InvitationVM the layout is bound
 * to. Subclasses pass the concrete views in through the constructor and implement setViewModel.
 * setVariable sends variable id 1 to that method, so generic binding code can set the view model
 * without knowing the concrete class.
 */
package app.invitation.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.brinetec.aspectpro.HelpView;
import com.brinetec.aspectpro.InvitationVM;

public abstract class InvitationBinding extends ViewDataBinding {

    public final FrameLayout rootLayout;

    public final LinearLayout invitation1Layout;
    public final LinearLayout invitation2Layout;

    public final TextView priceText1;
    public final TextView priceText2;

    public final TextView trialText1;
    public final TextView trialText2;

    /**
     * Subclasses read this field when a row is clicked. It stays null until setViewModel runs, and
     * until then clicks are ignored.
     */
    public InvitationVM viewModel;

    public InvitationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                             TextView invitation1Text, TextView invitation2Text,
                             FrameLayout rootLayout, LinearLayout mainContainer,
                             LinearLayout invitation1Layout, LinearLayout invitation2Layout,
                             LinearLayout pricesContainer, LinearLayout textContainer,
                             Toolbar toolbar, ImageView toolbarLogo,
                             TextView billingPeriod1, TextView billingPeriod2,
                             TextView priceText1, TextView priceText2,
                             HelpView skuDesc, TextView trialText1, TextView trialText2,
                             TextView warning, LinearLayout warningContainer) {

        // Every subclass passes 0 as the local field count, because no observable fields are
        // registered; that is why onFieldChange never has anything to handle.
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;

        this.invitation1Layout = invitation1Layout;
        this.invitation2Layout = invitation2Layout;

        this.priceText1 = priceText1;
        this.priceText2 = priceText2;

        this.trialText1 = trialText1;
        this.trialText2 = trialText2;
    }

    public abstract void setViewModel(InvitationVM vm);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // BR id 1 is viewModel, the layout's only variable.
        if (variableId == 1) {
            // A value that is not an InvitationVM fails this cast with a ClassCastException.
            // Returning true tells the caller that this layout accepted the id.
            setViewModel((InvitationVM) variable);
            return true;
        }
        // Any other id is reported as unknown to this layout, so the caller can tell the variable
        // was not set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout observes no fields.
        return false;
    }
}
