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

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.audio.billing.model.SkuDetailsEntity;
import app.invitation.binding.InvitationBinding;

import com.brinetec.aspectpro.InvitationVM;
import com.brinetec.aspectpro.MainActivity;
import com.brinetec.aspectpro.R;

import java.util.Objects;

public class SubscriptionFragment extends Fragment {

    public static final String TAG = SubscriptionFragment.class.getName();
    public static boolean isNavigating = false;
    public Context context;
    public InvitationBinding binding;
    public String daysText, freeTrialLabel, helpUrl;

    @Override
    public void J(Context context) {
        super.J(context);
        this.context = context;
        b.a.b_2 callback = new b.a.b_2(true) {
            @Override
            public void a() {
                Fragment fragment = k0().n().I(SubscriptionFragment.class.getName());
                closeFragment(SubscriptionFragment.this.context, fragment);
            }
        };
        k0().g_2.a(this, callback);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        freeTrialLabel = context.getString(R.string.free_3_days);
        daysText = context.getResources().getQuantityString(R.plurals.plurals_days, 0);
        Resources res = context.getResources();
        helpUrl = res.getString(R.string.file_help_pref) + res.getString(R.string.subs_name) + res.getString(R.string.file_help_suf);
    }

    @Override
    public View P(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (InvitationBinding) b.k.d.a(null, inflater.inflate(R.layout.subscription, container, false), R.layout.subscription);
        View view = binding.c;
        WebView helpView = view.findViewById(R.id.tv_sku_desc);
        if (helpView != null) {
            helpView.loadUrl(helpUrl);
        }
        return view;
    }

    @Override
    public void e0(View view, Bundle savedInstanceState) {
        Context cnt = l0();
        View mainContainer = view.findViewById(R.id.main_container);
        int sw = cnt.getResources().getConfiguration().smallestScreenWidthDp;
        int icon = sw < 330? R.drawable.ic_arrow_back_small : sw < 600? R.drawable.ic_arrow_back : R.drawable.ic_arrow_back_large;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationContentDescription(A(R.string.btn_up));
            toolbar.setNavigationOnClickListener(new SettingsClickListener(this));
            if (MainActivity.bottomToolbar) {
                FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                toolbarParams.gravity = Gravity.BOTTOM;
                toolbar.setLayoutParams(toolbarParams);
            }
        }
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
        setBottomViewsVisibility(View.GONE);
        ((MainActivity) context).setMenuEnabled(false);
        InvitationVM viewModel = new b.n.y(this).a(InvitationVM.class);
        binding.setViewModel(viewModel);
        try {
            viewModel.querySkus(((MainActivity) context).billingVm.billingManager);
        } catch (Exception e) {
            Toast.makeText(context, R.string.err_init_billing, Toast.LENGTH_SHORT).show();
            closeFragment(context, this);
        }
        P.a(viewModel);
        b.l.b.l0 monthlyOwner = Q;
        if (monthlyOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        viewModel.monthlyDetails.d(monthlyOwner, monthlyObserver);
        b.l.b.l0 annualOwner = Q;
        if (annualOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        viewModel.annualDetails.d(annualOwner, annualObserver);
    }

    public b.n.q<SkuDetailsEntity> monthlyObserver = new b.n.q<SkuDetailsEntity>() {
        @Override
        public void a(SkuDetailsEntity details) {
            if (details == null) {
                return;
            }
            int trialDays = parseTrialDays(SubscriptionFragment.this, details.freeTrialPeriod);
            daysText = context.getResources().getQuantityString(R.plurals.plurals_days, trialDays, trialDays);
            binding.priceText1.setText(details.price);
            binding.trialText1.setText(String.format(freeTrialLabel, daysText));
            binding.d();
        }
    };

    public b.n.q<SkuDetailsEntity> annualObserver = new b.n.q<SkuDetailsEntity>() {
        @Override
        public void a(SkuDetailsEntity details) {
            if (details == null) {
                return;
            }
            int trialDays = parseTrialDays(SubscriptionFragment.this, details.freeTrialPeriod);
            daysText = context.getResources().getQuantityString(R.plurals.plurals_days, trialDays, trialDays);
            binding.priceText2.setText(details.price);
            binding.trialText2.setText(String.format(freeTrialLabel, daysText));
            binding.d();
        }
    };

    // Turns a trial period such as "P3D" or "P1W" into a number of days.
    public static int parseTrialDays(SubscriptionFragment fragment, String freeTrialPeriod) {
        Objects.requireNonNull(fragment);
        int tdays = 0, tlen = freeTrialPeriod.length();
        if (tlen >= 3) {
            int tmul = freeTrialPeriod.endsWith("W") ? 7 : 1;
            tdays = Integer.parseInt(freeTrialPeriod.substring(1, tlen - 1)) * tmul;
        }
        return tdays;
    }

    public void closeFragment(Context context, Fragment page) {
        if (page != null && page.s_2 != null && page.k) {
            MainActivity activity = (MainActivity) context;
            new Handler(Looper.getMainLooper()).post(activity::reopenFile);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {}
            b.l.b.q fm = ((b.b.c.j) context).n();
            b.l.b.a_2 transaction = new b.l.b.a_2(fm);
            transaction.n(page);
            transaction.c();
            isNavigating = false;
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            setBottomViewsVisibility(View.VISIBLE);
            activity.setMenuEnabled(true);
        }
    }

    public final void setBottomViewsVisibility(int visibility) {
        if (((MainActivity) k0()).viewer != null) {
            ((MainActivity) k0()).viewer.setVisibility(visibility);
        }
        if (((MainActivity) k0()).drawer != null) {
            ((MainActivity) k0()).drawer.setVisibility(visibility);
        }
        ConstraintLayout menuLayout = (ConstraintLayout) k0().findViewById(R.id.menu_container);
        if (menuLayout != null) {
            menuLayout.setVisibility(visibility);
        }
    }

}
