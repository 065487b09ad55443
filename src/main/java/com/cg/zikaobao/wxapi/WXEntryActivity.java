package com.cg.zikaobao.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 应用内接收微信invoke的监听 对应Activity
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
