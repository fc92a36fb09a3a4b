/*
 * Static info page with no data of its own: xUtils sets the layout from @ContentView, and tapping
 * the back view closes the screen.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 企业信息:设置页打开的说明页,只有文字和返回
 */
@ContentView(R.layout.activity_enterprise)
public class EnterpriseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and registers the @Event click handler; without it the
        // screen stays blank and back does nothing.
        x.view().inject(this);
    }

    @Event(value = R.id.enterprise_back, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.enterprise_back:
                finish();
                break;
        }
    }
}
