package sdk.app.base.h5.client;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.app.base.h5.jsbridge.BridgeWebView;

/**
 * Takes the page's bridge messages, which come as jsbridge:// urls, and hands every other url
 * on to shouldOverrideUrlLoading(WebView, String).
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * The prefix is cut off and the rest is percent-decoded before handleMessages parses it.
     */
    public static final String BRIDGE_SCHEME = "jsbridge://";

    public Activity activity;
    public BridgeWebView webView;

    public BridgeWebViewClient(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith(BRIDGE_SCHEME)) {
            webView.handleMessages(Uri.decode(url.substring(BRIDGE_SCHEME.length())));
            // Returning true keeps the WebView from trying to load the bridge url.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
