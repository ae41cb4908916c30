/*
 * Stand-in for the Weex host's handle on a JS callback; the host hands one in for each callback
 * argument.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
