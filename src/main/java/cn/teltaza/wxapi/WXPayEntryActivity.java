/*
 * Declares a payment callback activity whose behavior comes entirely from its base.
 */
package cn.teltaza.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{}
