package com.cg.zikaobao.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 应用内接收微信pay的监听 和wxentryactivity 同理
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
