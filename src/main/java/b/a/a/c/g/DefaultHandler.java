/*
 * Fallback handler that replies with a fixed text, and sends nothing when the callback is null.
 */
package b.a.a.c.g;

import app.esign.bridge.handler.BridgeHandler;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handle(String data, ResponseCallback callback) {
        if (callback != null) {
            callback.respond("DefaultHandler response data");
        }
    }
}
