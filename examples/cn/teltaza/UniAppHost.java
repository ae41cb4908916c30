/*
 * The start: does the uni-app host's part under Robolectric. It reads the app's plug-in
 * registration, then runs the page named by -Dpage=, a JSON array of steps
 * ["<name>[#ref]", "<method>", args...] or ["wait", ms]. Run it with
 * mvn -q test -Dtest=UniAppHost -Dpage=examples/demo.json
 */
package cn.teltaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one page per test run. Plug-ins are made on first use and then kept, so state carries from
 * one step to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Keyed by plug-in name alone. If the registration lists a name twice, the later entry
     * replaces the earlier one.
     */
    private final Map<String, JSONObject> registered = new HashMap<>();
    /**
     * Keyed by the full ref, so "x#1" and "x#2" are two instances of plug-in x. A ref without "#"
     * is the name itself.
     */
    private final Map<String, Object> created = new HashMap<>();
    private WXSDKInstance instance;

    @Test
    public void run() throws Exception {
        String page = System.getProperty("page", "");
        // Checked before the activity is built, so a bad -Dpage fails before Robolectric sets
        // anything up.
        if (page.isEmpty() || !Files.isRegularFile(Paths.get(page))) {
            throw new IllegalArgumentException("no page to run: give an existing file with -Dpage=, not '" + page + "'");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registration.getJSONArray("nativePlugins")) {
                for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                    registered.put(((JSONObject) plugin).getString("name"), (JSONObject) plugin);
                }
            }
        }
        // Each step must be a JSON array; any other step fails the cast below.
        for (Object step : JSON.parseArray(Files.readString(Path.of(page)))) {
            JSONArray args = (JSONArray) step;
            if ("wait".equals(args.getString(0))) {
                // Advances Robolectric's clock, so work posted with a delay inside that window
                // runs now.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(args.getLongValue(1)));
            } else {
                call(args);
            }
            // Runs whatever the step posted to the main looper, so its callbacks print before the
            // next step starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void call(JSONArray step) throws Exception {
        String ref = step.getString(0);
        String name = ref.split("#")[0];
        String methodName = step.getString(1);
        Object plugin = created.containsKey(ref) ? created.get(ref) : create(name, ref);
        Method method = null;
        // Overloads are not told apart: if several @JSMethod methods share the name, the last one
        // found is kept.
        for (Method candidate : plugin.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(JSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("plug-in " + name + " has no @JSMethod " + methodName);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        // Step arguments fill only the non-callback parameters, in order. For m(JSONObject,
        // JSCallback) and the step ["x", "m", {...}], the object goes to the first parameter and a
        // printing callback to the second.
        int next = 2;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                values[i] = (JSCallback) data -> System.out.println("callback " + ref + "." + methodName + " " + JSON.toJSONString(data));
            } else {
                values[i] = step.getObject(next++, types[i]);
            }
        }
        try {
            method.invoke(plugin, values);
        } catch (InvocationTargetException e) {
            System.out.println("error " + ref + "." + methodName + " " + e.getCause());
        }
    }

    private Object create(String name, String ref) throws Exception {
        JSONObject plugin = registered.get(name);
        if (plugin == null) {
            throw new IllegalArgumentException("no plug-in " + name + " in dcloud_uniplugins.json");
        }
        Class<?> type = Class.forName(plugin.getString("class"));
        Object made;
        // "module" means a no-argument constructor with the instance set by field. Any other type
        // is built as a component with no parent and the ref as its ref.
        if ("module".equals(plugin.getString("type"))) {
            WXModule module = (WXModule) type.getConstructor().newInstance();
            module.mWXSDKInstance = instance;
            made = module;
        } else {
            WXComponent<?> component = (WXComponent<?>) type
                    .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(instance, null, new BasicComponentData(ref));
            // The view is made before any method runs, so methods find a host view.
            component.createView();
            made = component;
        }
        // Later steps with the same ref reach this same object.
        created.put(ref, made);
        return made;
    }
}
