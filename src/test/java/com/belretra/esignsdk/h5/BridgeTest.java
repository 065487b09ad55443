/*
 * Robolectric tests of the JavaScript bridge inside an opened H5Activity. Messages are fed in as
 * the page's JSON arrays with Page.send, and what native code dispatches to the page is read back
 * with Page.received. They cover the script injected at full progress, the close, notification and
 * router handlers, and the default reply to an unknown handler name. They also cover a native call
 * whose reply finds its callback through the callbackId.
 */
package com.belretra.esignsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belretra.esignsdk.video.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.esign.bridge.handler.NotificationHandler;
import b.a.a.FaceSdkConfig;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    H5Activity page;

    @Before
    public void setUp() {
        // Clears the shared config so that colors set in another test cannot leak into this page.
        FaceSdkConfig.instance = null;
        page = Page.open("https://sign.test/");
    }

    @Test
    public void theBridgeIsInjectedWhenThePageHasLoaded() {
        // Progress 100 is when the bridge script is expected to be loaded, as a javascript: url
        // that defines window.EsignWebViewJavascriptBridge.
        shadowOf(Page.webView()).getWebChromeClient().onProgressChanged(Page.webView(), 100);
        String js = shadowOf(Page.webView()).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:(function() {"));
        assertTrue(js.contains("window.EsignWebViewJavascriptBridge = {"));
    }

    @Test
    public void closeClosesThePage() {
        Page.send("[{\"handlerName\":\"close\"}]");
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordOpensTheRecorderWithItsActions() {
        // The record action is expected to start PreviewActivity for result with request code 18,
        // passing params re-serialised as JSON in the actionList extra.
        Page.send("[{\"handlerName\":\"notification\",\"data\":{\"action\":\"record\",\"params\":{\"actionList\":\"1,2\"}}}]");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(18, started.requestCode);
        assertEquals("{\"actionList\":\"1,2\"}", started.intent.getStringExtra("actionList"));
    }

    @Test
    public void aNotificationReachesAnyListenerAndNeedsNone() {
        final List<String> heard = new ArrayList<>();
        NotificationHandler handler = new NotificationHandler(page, new NotificationHandler.Listener() {
            public void sendNotification(String data) { heard.add("result " + data); }
            public void openPreview(String actionList) { heard.add("record " + actionList); }
        });
        // A null callback stands for a call made without a callbackId; each action reaches its own
        // listener method.
        handler.handle("{\"action\":\"businessRes\",\"params\":\"ok\"}", null);
        handler.handle("{\"action\":\"record\",\"params\":\"1\"}", null);
        assertEquals(List.of("result ok", "record 1"), heard);
        // With no listener the handler must return without throwing.
        new NotificationHandler(page, null).handle("{\"action\":\"businessRes\",\"params\":\"ok\"}", null);
    }

    @Test
    public void routerOpensAnotherPageOnAnHttpUrlOnly() {
        // The ftp url is ignored, so nothing is started; only the https url opens a page.
        Page.send("[{\"handlerName\":\"router\",\"data\":{\"path\":\"toH5\",\"params\":{\"url\":\"ftp://sign.test/\"}}}]");
        assertNull(shadowOf(page).getNextStartedActivity());
        Page.send("[{\"handlerName\":\"router\",\"data\":{\"path\":\"toH5\",\"params\":{\"url\":\"https://sign.test/next\"}}}]");
        assertEquals("https://sign.test/next", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anUnknownHandlerGetsTheDefaultReply() throws Exception {
        // No handler is registered as nobody, so defaultHandler answers, and the reply's
        // responseId echoes cb_1.
        Page.send("[{\"handlerName\":\"nobody\",\"data\":\"x\",\"callbackId\":\"cb_1\"}]");
        JSONObject reply = Page.received();
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("DefaultHandler response data", reply.getString("responseData"));
    }

    @Test
    public void nativeCallsThePageAndItsReplyReachesTheCallback() throws Exception {
        final List<String> replies = new ArrayList<>();
        // The callbackId is read from the dispatched call rather than assumed, because its number
        // depends on how many callbacks this view has already numbered.
        H5Activity.Companion.getWebView().callHandler("getUser", "{\"id\":7}", replies::add);
        JSONObject call = Page.received();
        assertEquals("getUser", call.getString("handlerName"));
        assertEquals("{\"id\":7}", call.getString("data"));
        // The reply must reach the callback unchanged, % included.
        Page.send("[{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"50%ok\"}]");
        assertEquals(List.of("50%ok"), replies);
    }
}
