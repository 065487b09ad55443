/*
 * Shared no-op ResponseCallback for callers that must pass a callback but ignore the reply.
 */
package app.h5.handlers;

import b.a.a.c.g.ResponseCallback;

public final class DefaultCallback
implements ResponseCallback {
    public static final DefaultCallback INSTANCE = new DefaultCallback();

    @Override
    public final void respond(String data) {
    }
}
