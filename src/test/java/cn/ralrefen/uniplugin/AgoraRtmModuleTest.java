/*
 * Runs the shared RtmPluginJobs checks on the module form: create builds an AgoraRtmModule whose
 * instance passes global events to record under the given ref.
 */
package cn.ralrefen.uniplugin;

import com.taobao.weex.WXSDKInstance;

import java.util.Map;

public class AgoraRtmModuleTest extends RtmPluginJobs {
    @Override
    protected Object create(String ref) {
        AgoraRtmModule module = new AgoraRtmModule();
        module.mWXSDKInstance = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                record(ref, eventName, params);
            }
        };
        return module;
    }
}
