package sdk.app.base.h5.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.esign.bridge.handler.BridgeHandler;
import b.a.a.c.g.BridgeMessage;
import b.a.a.c.g.DefaultHandler;
import b.a.a.c.g.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView that talks to EsignWebViewJavascriptBridge.js in the page. A call carries
 * handlerName, data and callbackId; a reply carries responseId and responseData.
 */
public class BridgeWebView extends WebView {
    /**
     * %s receives the JSON quoted as a string literal, so the page's function is handed text to
     * parse, not an object.
     */
    public static final String JS_HANDLE_MESSAGE = "javascript:EsignWebViewJavascriptBridge._handleMessageFromNative(%s);";

    /**
     * A second registerHandler under the same name replaces the first handler.
     */
    public Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Callbacks wait here under their callbackId. Each one is removed when its reply arrives, so
     * it fires at most once.
     */
    public Map<String, ResponseCallback> responseCallbacks = new HashMap<>();
    public BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Each callback increments this first, so the first id is java_cb_1.
     */
    public long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    // Calls the page's handler; its reply comes back to callback.
    public void callHandler(String handlerName, String data, ResponseCallback callback) {
        BridgeMessage message = new BridgeMessage();
        message.handlerName = handlerName;
        message.data = data;
        // Without a callback the message carries no callbackId, and nothing waits for a reply.
        if (callback != null) {
            message.callbackId = "java_cb_" + (++uniqueId);
            responseCallbacks.put(message.callbackId, callback);
        }
        dispatchMessage(message);
    }

    /**
     * Handles the JSON array of messages that the page sent. A reply goes to the callback that
     * callHandler left under its id; a call goes to its handler, or to the default handler.
     */
    public void handleMessages(String messages) {
        List<BridgeMessage> list = BridgeMessage.parseMessages(messages);
        for (BridgeMessage message : list) {
            if (message.responseId != null) {
                // A responseId that is unknown or already answered finds nothing, and the reply is
                // dropped.
                ResponseCallback callback = responseCallbacks.remove(message.responseId);
                if (callback != null) {
                    callback.respond(message.responseData);
                }
                continue;
            }
            final String callbackId = message.callbackId;
            // Without a callbackId the page wants no reply, and the handler gets no callback.
            ResponseCallback reply = callbackId == null ? null : new ResponseCallback() {
                @Override
                public void respond(String data) {
                    BridgeMessage response = new BridgeMessage();
                    response.responseId = callbackId;
                    response.responseData = data;
                    dispatchMessage(response);
                }
            };
            // A call with no handlerName, or a name never registered, goes to defaultHandler.
            BridgeHandler handler = message.handlerName == null ? null : messageHandlers.get(message.handlerName);
            (handler != null ? handler : defaultHandler).handle(message.data, reply);
        }
    }

    public void dispatchMessage(BridgeMessage message) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so only the fields that are set appear in the JSON.
            json.putOpt("handlerName", message.handlerName);
            json.putOpt("data", message.data);
            json.putOpt("callbackId", message.callbackId);
            json.putOpt("responseId", message.responseId);
            json.putOpt("responseData", message.responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A javascript: url is percent-decoded before it runs, so a literal % is sent as %25.
        String quoted = JSONObject.quote(json.toString()).replace("%", "%25");
        // For example, responseData 50%ok is sent as 50%25ok and is decoded back to 50%ok before
        // the script runs.
        loadUrl(String.format(JS_HANDLE_MESSAGE, quoted));
    }
}
