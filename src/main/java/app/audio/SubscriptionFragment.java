/*
 * Shows the subscription offer over MainActivity. On attach it registers a back handler, locks the
 * orientation and loads the label strings and help URL. When the view is created it loads the help
 * page, sizes the panel on large screens, hides the activity's bottom views and menu, binds an
 * InvitationVM and asks it to query SKUs through the activity's billing manager. The monthly and
 * annual observers then fill in the price and trial texts. closeFragment undoes the hidden views,
 * locked orientation and disabled menu, then removes the fragment.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.billing.model.SkuDetailsEntity;
import app.invitation.binding.InvitationBinding;

import com.brinetec.aspectpro.InvitationVM;
import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.R;

import java.util.Objects;

public class SubscriptionFragment extends Fragment {

    /**
     * The back handler looks the fragment up by this name, so it must be added with this tag or
     * back presses find null and close nothing.
     */
    public static final String TAG = SubscriptionFragment.class.getName();
    /**
     * Static, so it is shared by every instance; this class only ever sets it to false, in
     * closeFragment.
     */
    public static boolean isNavigating = false;
    /**
     * Set in onAttach and later cast to MainActivity, so a host of any other type throws
     * ClassCastException.
     */
    public Context context;
    public InvitationBinding binding;
    /**
     * freeTrialLabel is a format string that receives daysText; daysText starts from quantity 0
     * and is replaced by each observer.
     */
    public String daysText, freeTrialLabel, helpUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registered with this fragment as lifecycle owner, so it only intercepts back presses
        // while the fragment is started and is dropped when it is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
                closeFragment(SubscriptionFragment.this.context, fragment);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        freeTrialLabel = context.getString(R.string.free_3_days);
        daysText = context.getResources().getQuantityString(R.plurals.plurals_days, 0);
        Resources res = context.getResources();
        // Joins prefix, subscription name and suffix strings into the page loaded by the WebView.
        helpUrl = res.getString(R.string.file_help_pref) + res.getString(R.string.subs_name) + res.getString(R.string.file_help_suf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.subscription, container, false);
        View view = binding.getRoot();
        WebView helpView = view.findViewById(R.id.tv_sku_desc);
        // The page is loaded only when the inflated layout contains this WebView.
        if (helpView != null) {
            helpView.loadUrl(helpUrl);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context cnt = requireContext();
        View mainContainer = view.findViewById(R.id.main_container);
        int sw = cnt.getResources().getConfiguration().smallestScreenWidthDp;
        // Example: smallest width 320dp gives the small arrow, 411dp the normal one and 600dp or
        // more the large one.
        int icon = sw < 330? R.drawable.ic_arrow_back_small : sw < 600? R.drawable.ic_arrow_back : R.drawable.ic_arrow_back_large;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(getString(R.string.btn_up));
            toolbar.setNavigationOnClickListener(new CloseSubscriptionListener(this));
            // Assumes the toolbar's parent is a FrameLayout; any other parent makes this cast
            // throw.
            if (MainActivity.bottomToolbar) {
                FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                toolbarParams.gravity = Gravity.BOTTOM;
                toolbar.setLayoutParams(toolbarParams);
            }
        }
        // Example: landscape 2000x1200 px gives a 1300x600 panel; portrait 1200x2000 px gives
        // 720x1100.
        if(sw >= 600) {
            DisplayMetrics metrics = cnt.getResources().getDisplayMetrics();
            int screenW = metrics.widthPixels, screenH = metrics.heightPixels;
            int w = screenW > screenH ? (int)(screenW * 0.65) : (int)(screenW * 0.6);
            int h = screenW > screenH ? (int)(screenH * 0.5) : (int)(screenH * 0.55);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainContainer.getLayoutParams();
            params.width = w;
            params.height = h;
            params.gravity = Gravity.CENTER;
            mainContainer.setLayoutParams(params);
        }
        // Hides the viewer, drawer and menu container while this page shows; closeFragment shows
        // them again.
        setBottomViewsVisibility(View.GONE);
        ((MainActivity) context).setMenuEnabled(false);
        // Scoped to this fragment, so the view model lives only as long as this fragment.
        InvitationVM viewModel = new ViewModelProvider(this).get(InvitationVM.class);
        binding.setViewModel(viewModel);
        try {
            // Any exception here shows a toast and removes the fragment through closeFragment.
            viewModel.querySkus(((MainActivity) context).billingVm.billingManager);
        } catch (Exception e) {
            Toast.makeText(context, R.string.err_init_billing, Toast.LENGTH_SHORT).show();
            closeFragment(context, this);
        }
        // The view model also receives this fragment's lifecycle events.
        getLifecycle().addObserver(viewModel);
        // Bound to the view lifecycle, so the observers are removed when the view is destroyed and
        // registered again when it is recreated.
        viewModel.monthlyDetails.observe(getViewLifecycleOwner(), monthlyObserver);
        viewModel.annualDetails.observe(getViewLifecycleOwner(), annualObserver);
    }

    /**
     * Null details are ignored. Both observers write to the shared daysText, so whichever runs
     * last leaves its value there.
     */
    public Observer<SkuDetailsEntity> monthlyObserver = new Observer<SkuDetailsEntity>() {
        @Override
        public void onChanged(SkuDetailsEntity details) {
            if (details == null) {
                return;
            }
            int trialDays = parseTrialDays(SubscriptionFragment.this, details.freeTrialPeriod);
            // Example: a period of "P1W" gives 7, so the plural for 7 is formatted with the number
            // 7 and placed in the trial label.
            daysText = context.getResources().getQuantityString(R.plurals.plurals_days, trialDays, trialDays);
            binding.priceText1.setText(details.price);
            binding.trialText1.setText(String.format(freeTrialLabel, daysText));
            // Pushes pending binding changes to the views now instead of on the next frame.
            binding.executePendingBindings();
        }
    };

    /**
     * Same as monthlyObserver, but it fills the second price and trial fields.
     */
    public Observer<SkuDetailsEntity> annualObserver = new Observer<SkuDetailsEntity>() {
        @Override
        public void onChanged(SkuDetailsEntity details) {
            if (details == null) {
                return;
            }
            int trialDays = parseTrialDays(SubscriptionFragment.this, details.freeTrialPeriod);
            daysText = context.getResources().getQuantityString(R.plurals.plurals_days, trialDays, trialDays);
            binding.priceText2.setText(details.price);
            binding.trialText2.setText(String.format(freeTrialLabel, daysText));
            binding.executePendingBindings();
        }
    };

    // Turns a trial period such as "P3D" or "P1W" into a number of days.
    public static int parseTrialDays(SubscriptionFragment fragment, String freeTrialPeriod) {
        // The fragment argument is only checked for null and is not used otherwise; a null
        // freeTrialPeriod throws on length().
        Objects.requireNonNull(fragment);
        int tdays = 0, tlen = freeTrialPeriod.length();
        // Strings shorter than 3 characters, such as the empty string, give 0 days.
        if (tlen >= 3) {
            int tmul = freeTrialPeriod.endsWith("W") ? 7 : 1;
            // Takes the characters between the first and last: "P3D" gives 3 times 1 = 3, "P1W"
            // gives 1 times 7 = 7 and "P14D" gives 14. A non-numeric middle throws
            // NumberFormatException.
            tdays = Integer.parseInt(freeTrialPeriod.substring(1, tlen - 1)) * tmul;
        }
        return tdays;
    }

    /**
     * Acts only when the page is non-null and currently added. reopenFile is posted to the main
     * looper, so it runs after the current message. The calling thread then pauses 200 ms before
     * the fragment is removed and the orientation, views and menu are restored.
     */
    public void closeFragment(Context context, Fragment page) {
        if (page != null && page.isAdded()) {
            MainActivity activity = (MainActivity) context;
            new Handler(Looper.getMainLooper()).post(activity::reopenFile);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {}
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(page);
            // commit() is asynchronous: the removal is carried out later on the main thread, not
            // before the next lines.
            transaction.commit();
            isNavigating = false;
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            setBottomViewsVisibility(View.VISIBLE);
            activity.setMenuEnabled(true);
        }
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached. Each of the
     * three views is changed only when present.
     */
    public final void setBottomViewsVisibility(int visibility) {
        if (((MainActivity) requireActivity()).viewer != null) {
            ((MainActivity) requireActivity()).viewer.setVisibility(visibility);
        }
        if (((MainActivity) requireActivity()).drawer != null) {
            ((MainActivity) requireActivity()).drawer.setVisibility(visibility);
        }
        ConstraintLayout menuLayout = requireActivity().findViewById(R.id.menu_container);
        if (menuLayout != null) {
            menuLayout.setVisibility(visibility);
        }
    }

}
