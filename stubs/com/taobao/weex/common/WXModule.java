/*
 * Stand-in for the Weex host's module base class; the host sets mWXSDKInstance when it creates a
 * module.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
