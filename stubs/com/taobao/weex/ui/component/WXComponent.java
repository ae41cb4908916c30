/*
 * Stand-in for the Weex host's component base class: the host builds the host view through
 * initComponentHostView when it creates a component and releases it at destroy, and events fired to
 * the page are printed.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    /**
     * Only prints here; Weex delivers the event to the page.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        System.out.println("event " + mBasicComponentData.getRef() + " " + type + " " + JSON.toJSONString(params));
    }

    public void destroy() {
        mHost = null;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
