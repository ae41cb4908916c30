/*
 * Stand-in for uni-app's WeChat sign-in callback screen (the sign-in service is not rebuilt): it
 * closes when started.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes without reading WeChat's reply, unlike uni-app's.
        finish();
    }
}
