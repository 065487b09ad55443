/*
 * Parses a JSON notification from the page, passes its action and params to the reflectively
 * loaded class e, which logs them, then hands the params of two known actions to the Listener. The
 * order is fixed: parse, then the reflective call, then the listener. The callback argument is
 * never used, so the page gets no reply.
 */
package app.esign.bridge.handler;

import android.app.Activity;
import android.content.Context;

import b.a.a.c.g.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler implements BridgeHandler {

    public Activity activity;

    public Listener listener;

    public NotificationHandler(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface Listener {
        void sendNotification(String data);

        void openPreview(String actionList);
    }

    @Override
    public void handle(String data, ResponseCallback callback) {
        try {
            // A data string that is not a JSON object throws JSONException, which is caught below,
            // so neither e nor the listener is reached.
            JSONObject json = new JSONObject(data);
            // optString returns "" for a missing key, so a message without params still reaches
            // the listener with an empty string.
            String action = json.optString("action");
            String params = json.optString("params");
            // A new e is built on every call through its no-argument constructor; if the class or
            // method lookup fails, the listener is skipped as well.
            Class<?> notifierClass = Class.forName("b.a.a.c.g.e");
            notifierClass.getDeclaredMethod("notification", Context.class, String.class, String.class)
                    .invoke(notifierClass.newInstance(), this.activity, action, params);
            // "record" goes to openPreview and "businessRes" to sendNotification, when there is a
            // listener. Other actions end after the reflective call.
            if (this.listener == null || params == null) {
                return;
            }
            if ("record".equals(action)) {
                this.listener.openPreview(params);
            } else if ("businessRes".equals(action)) {
                this.listener.sendNotification(params);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // Only parse and reflection failures are caught here, including exceptions thrown
            // inside e's notification; an exception thrown by the listener propagates to the
            // caller.
            e.printStackTrace();
        }
    }
}
