/*
 * An empty subclass that inherits all of its WeChat callback handling from Umeng's
 * WXCallbackActivity.
 */
package com.elveria.im.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
