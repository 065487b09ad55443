// Stand-in for DCloud's uni-app SDK: the callback through which a module answers the page.
package io.dcloud.feature.uniapp.bridge;

/**
 * Unlike DCloud's interface, this stub has no invokeAndKeepAlive, only invoke.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
