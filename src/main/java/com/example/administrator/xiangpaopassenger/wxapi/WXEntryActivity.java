/*
 * Adds nothing of its own; all callback handling comes from WXCallbackActivity.
 */
package com.example.administrator.xiangpaopassenger.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {



}
