/*
 * Base binding for the main screen layout. It keeps the name button and the root constraint layout
 * from the views subclasses pass in, and declares setVm for the MainVM variable. setVariable sends
 * variable id 2 to setVm, so generic binding code can set it without the concrete class.
 */
package app.invitation.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.brinetec.aspectpro.Drawer;
import com.brinetec.aspectpro.MainVM;
import com.brinetec.aspectpro.Viewer;

public abstract class MainBinding extends ViewDataBinding {
  public final Button btnName;

  public final ConstraintLayout container;

  public MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView badFFmpeg, Button btnFolder, Button btnMan, Button btnMenu, Button btnName,
      Button btnPlayPause, Button btnSettings, Button btnSkipBackward, Button btnSkipForward,
      Button btnStop, ConstraintLayout container, Drawer mainDrawer, FrameLayout mainDrawerLayout,
      Viewer mainViewer, ConstraintLayout menuContainer, TextView welcome) {
    // Subclasses pass 0 local fields, so onFieldChange has nothing to react to.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnName = btnName;
    this.container = container;
  }

  public abstract void setVm(MainVM vM);

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // BR id 2 is vm, the layout's only variable.
    if (variableId == 2) {
      // A value that is not a MainVM fails this cast with a ClassCastException. Any other id falls
      // through and returns false, meaning the layout has no such variable.
      setVm((MainVM) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The layout observes no fields.
    return false;
  }
}
