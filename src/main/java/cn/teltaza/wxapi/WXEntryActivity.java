/*
 * Declares an activity that inherits all OAuth callback handling from its base.
 */
package cn.teltaza.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public  class WXEntryActivity extends AbsWXCallbackActivity {

}
