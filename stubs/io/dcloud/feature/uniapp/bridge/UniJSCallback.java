/*
 * Stand-in for the uni-app host SDK (io.dcloud, not served by any registry): a JavaScript
 * function handed to a module. invoke answers once; invokeAndKeepAlive may answer again.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
