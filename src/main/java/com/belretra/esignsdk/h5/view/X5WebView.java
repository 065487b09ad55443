/*
 * Lets the layout inflate a BridgeWebView; each constructor only forwards its arguments to the
 * matching BridgeWebView constructor and adds nothing.
 */
package com.belretra.esignsdk.h5.view;

import android.content.Context;
import android.util.AttributeSet;

import sdk.app.base.h5.jsbridge.BridgeWebView;

/**
 * The page's WebView in activity_h5.
 */
public class X5WebView extends BridgeWebView {
    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
