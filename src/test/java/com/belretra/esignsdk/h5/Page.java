package com.belretra.esignsdk.h5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the web page's part for the tests: what the WebView hands the H5 page's clients, and
 * what the page's bridge receives.
 */
public final class Page {
    public static H5Activity open(String url) {
        // The "url" extra carries the page address, as the router's own intent does in
        // FaceIdModuleTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", url);
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    public static WebView webView() {
        return H5Activity.Companion.getWebView();
    }

    // The page navigates: the WebView asks its client first.
    public static boolean navigate(String url) {
        final Uri uri = Uri.parse(url);
        // A main-frame GET with a gesture and no redirect, as a tap on the top page would send.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The client's answer is the result: true means native took the url and the WebView loads
        // nothing.
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), request);
    }

    // The page's bridge sends a JSON array of messages through its hidden iframe.
    public static void send(String messages) {
        // Uri.encode escapes the JSON's quotes, brackets and spaces so the whole batch fits in one
        // url.
        navigate("jsbridge://" + Uri.encode(messages));
    }

    // The last message that native handed the page's bridge.
    public static JSONObject received() throws JSONException {
        String js = Uri.decode(shadowOf(webView()).getLastLoadedUrl());
        String argument = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        // The last loaded url is a call like f("{\"a\":1}"). The text between the brackets is one
        // JSON string literal; wrapping it as [ ... ] lets JSONArray unescape it before it is
        // parsed as an object.
        return new JSONObject(new JSONArray("[" + argument + "]").getString(0));
    }
}
