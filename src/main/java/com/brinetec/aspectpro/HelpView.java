/*
 * A WebView whose constructor, below Android M, uses a context made from an empty Configuration in
 * place of the given one.
 */
package com.brinetec.aspectpro;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HelpView extends WebView {
    public HelpView(Context context, AttributeSet attrs) {
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M? context.createConfigurationContext(new Configuration()): context, attrs);
    }
}
