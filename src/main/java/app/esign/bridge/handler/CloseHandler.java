/*
 * Bridge action that finishes the held Activity; it ignores the data and never calls the callback,
 * so the page gets no reply.
 */
package app.esign.bridge.handler;

import android.app.Activity;

import b.a.a.c.g.ResponseCallback;

public class CloseHandler implements BridgeHandler {
    public Activity activity;

    public CloseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String data, ResponseCallback callback) {
        this.activity.finish();
    }
}
