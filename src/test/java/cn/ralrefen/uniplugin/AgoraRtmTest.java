/*
 * Runs the same RtmPluginJobs checks on the component form: create builds an AgoraRtm whose
 * fireEvent goes to record under the ref, and calls createView before returning it.
 */
package cn.ralrefen.uniplugin;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public class AgoraRtmTest extends RtmPluginJobs {
    @Override
    protected Object create(String ref) {
        AgoraRtm component = new AgoraRtm(new WXSDKInstance(activity), null, new BasicComponentData(ref)) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                record(ref, type, params);
            }
        };
        component.createView();
        return component;
    }
}
