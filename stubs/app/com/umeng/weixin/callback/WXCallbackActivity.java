// Stand-in for the Umeng WeChat callback (com.umeng.weixin.callback), share and sign-in: the
// activity WeChat would answer to; a plain Activity here.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
