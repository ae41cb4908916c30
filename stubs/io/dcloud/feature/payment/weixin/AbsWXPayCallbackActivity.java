/*
 * Stand-in for uni-app's WeChat payment callback screen (the payment service is not rebuilt): it
 * answers unpaid and closes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat's reply is never read here, unlike uni-app's.
        setResult(RESULT_CANCELED);
        finish();
    }
}
