/*
 * Resolves data-binding classes for the app's two binding layouts, activity_main and subscription.
 * A layout resource id is first mapped to a small local id. For a known layout, the root view's
 * tag then picks one binding implementation; the tag names the resource folder variant that was
 * inflated. getLayoutId goes the other way, from tag to layout id, and convertBrIdToString names
 * the binding variable ids, while collectDependencies adds the base adapters mapper from the
 * library.
 */
package com.brinetec.aspectpro;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.invitation.binding.InvitationBindingImpl;
import app.invitation.binding.InvitationNoPricesBindingImpl;
import app.invitation.binding.InvitationNoPricesSwappedBindingImpl;
import app.invitation.binding.InvitationPricesBindingImpl;
import app.invitation.binding.InvitationPricesBindingImpl2;
import app.invitation.binding.InvitationPricesSwappedBindingImpl;
import app.invitation.binding.InvitationPricesSwappedBindingImpl2;
import app.invitation.binding.InvitationSwapBindingImpl;
import app.invitation.binding.MainBindingImplA;
import app.invitation.binding.MainBindingImplB;
import app.invitation.binding.MainBindingImplC;
import app.invitation.binding.MainBindingImplD;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYMAIN = 1;

    private static final int LAYOUT_SUBSCRIPTION = 2;

    /**
     * SparseIntArray.get returns 0 for absent keys, so local ids start at 1 and a result above 0
     * means the layout is one of the two handled here.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subscription, LAYOUT_SUBSCRIPTION);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The library's base adapters mapper is listed so the layout ids it handles can be
        // resolved through it as well.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Unknown layouts give 0 here and fall through to a null result.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag is required because it is the only thing that tells the variants of one
            // layout apart.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYMAIN: {
                    // Tags are matched exactly, so the order of the checks does not change the
                    // result; each qualifier folder has its own binding class, for example
                    // layout-sw600dp gives MainBindingImplD.
                    if("layout-sw600dp/activity_main_0".equals(tag)) {
                        return new MainBindingImplD(bindingComponent, view);
                    }
                    if("layout/activity_main_0".equals(tag)) {
                        return new MainBindingImplA(bindingComponent, view);
                    }
                    if("layout-sw330dp/activity_main_0".equals(tag)) {
                        return new MainBindingImplC(bindingComponent, view);
                    }
                    if("layout-sw300dp/activity_main_0".equals(tag)) {
                        return new MainBindingImplB(bindingComponent, view);
                    }
                    // Any other tag for this layout is rejected with IllegalArgumentException.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_SUBSCRIPTION: {
                    // Eight variants are handled, portrait and landscape for the default, sw300dp,
                    // sw330dp and sw600dp folders; each landscape tag carries -land and maps to a
                    // different class than its portrait counterpart.
                    if("layout-sw300dp/subscription_0".equals(tag)) {
                        return new InvitationSwapBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw300dp-land/subscription_0".equals(tag)) {
                        return new InvitationPricesBindingImpl2(bindingComponent, view);
                    }
                    if("layout-sw330dp/subscription_0".equals(tag)) {
                        return new InvitationNoPricesBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw330dp-land/subscription_0".equals(tag)) {
                        return new InvitationPricesSwappedBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp/subscription_0".equals(tag)) {
                        return new InvitationNoPricesSwappedBindingImpl(bindingComponent, view);
                    }
                    if("layout/subscription_0".equals(tag)) {
                        return new InvitationBindingImpl(bindingComponent, view);
                    }
                    if("layout-land/subscription_0".equals(tag)) {
                        return new InvitationPricesBindingImpl(bindingComponent, view);
                    }
                    if("layout-sw600dp-land/subscription_0".equals(tag)) {
                        return new InvitationPricesSwappedBindingImpl2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for subscription is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty arrays give null; for a known layout the first view must have a tag, and
        // the method then returns null in every case.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every qualifier variant of a layout maps to the same layout id; an unknown tag gives 0.
        if (tag == null) {
            return 0;
        }
        // Everything after the first '/' is the layout name, so "layout-sw600dp/subscription_0"
        // gives "subscription_0". A tag without '/' gives indexOf -1, so the whole tag is
        // compared.
        String name = tag.substring(tag.indexOf('/') + 1);
        return "activity_main_0".equals(name) ? R.layout.activity_main : "subscription_0".equals(name) ? R.layout.subscription : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR ids: 0 is _all, 1 the invitation layouts' viewModel, 2 the main layout's vm.
        switch (localId) {
            case 0: return "_all";
            case 1: return "viewModel";
            case 2: return "vm";
        }
        // Any other id has no name and gives null.
        return null;
    }
}
