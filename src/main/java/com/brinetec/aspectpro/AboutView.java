/*
 * WebView for the about content that, the first time it gets a size on a large screen, resizes its
 * parent frame to a centered box scaled to the display. Below API level 23 the view is built from
 * a context created with a blank Configuration. The theme attributes are read and released at once
 * without being kept.
 */
package com.brinetec.aspectpro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.audio.ThemeAttributes;

public class AboutView extends WebView {

    public AboutView(Context context, AttributeSet attrs) {
        super(Build.VERSION.SDK_INT < 23 ? context.createConfigurationContext(new Configuration()) : context, attrs);
        readAttributes(attrs, 0);
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ThemeAttributes.themeAttrs, defStyle, 0);
        typedArray.recycle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        //Set size only when called for the first time
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
                Configuration configuration = getContext().getResources().getConfiguration();
                // only on large screens (smallest width of at least 600dp)
                if (configuration.smallestScreenWidthDp >= 600) {
                    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    // h2 holds the new width and w2 the new height. Example: a 2560x1600 landscape
                    // display gives width 2176 and height 1520; a 1600x2560 portrait one gives
                    // 1360 and 2176.
                    int h2 = (int) (screenWidth * 0.85);
                    int w2;
                    if (screenWidth > screenHeight) {
                        w2 = (int) (screenHeight * 0.95);
                    } else {
                        w2 = (int) (screenHeight * 0.85);
                    }
                    // Requires the parent to be a FrameLayout whose layout params are
                    // RelativeLayout params, otherwise the casts throw ClassCastException.
                    FrameLayout parentLayout = (FrameLayout) getParent();
                    RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
                    aboutParams.width = h2;
                    aboutParams.height = w2;
                    // CENTER_IN_PARENT keeps the resized box centered in its RelativeLayout.
                    aboutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    parentLayout.setLayoutParams(aboutParams);
                }
        }

    }
}
