/*
 * Contract for one bridge action: it gets the message's data string and a callback for replying.
 */
package app.esign.bridge.handler;

import b.a.a.c.g.ResponseCallback;

public interface BridgeHandler {
    void handle(String data, ResponseCallback callback);
}
