/*
 * Stand-in for the uni-app/Weex host's page instance (the host SDK is not served). What reaches
 * the page is printed, one line each.
 */
package com.taobao.weex;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only prints; no page gets the event.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        System.out.println("globalEvent " + eventName + " " + JSON.toJSONString(params));
    }
}
