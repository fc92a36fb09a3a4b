/*
 * Shows a gesture lock grid and turns each drawn pattern into a string of block ids. Only when
 * launched with "from" equal to "payset" does it retitle itself for setting a gesture password,
 * hide the amount, add itself to ModifyPsdActivity1.gesList and forward the finished pattern to
 * GesturePayActivity1. For other "from" values a finished pattern triggers nothing. onDestroy
 * removes the activity from that list again.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.view.GestureLockViewGroup;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gesturepay)
public class GesturePayActivity extends Activity {
    @ViewInject(R.id.gesturepay_back)
    private ImageView gesturepay_back;
    @ViewInject(R.id.id_gestureLockViewGroup)
    private GestureLockViewGroup id_gestureLockViewGroup;
    @ViewInject(R.id.tv_gesturepay_title)
    private TextView tv_gesturepay_title;
    @ViewInject(R.id.tv_gesturepay_money)
    private TextView tv_gesturepay_money;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Declared final so the anonymous listener below can read it.
        final String from = getIntent().getStringExtra("from");
        if (from.equals("payset")) {
            ModifyPsdActivity1.gesList.add(this);
            tv_gesturepay_title.setText("设置手势密码");
            tv_gesturepay_money.setVisibility(View.GONE);
        }
        id_gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void getAnswer(List<Integer> result) {
                // Joins the ids in selection order; for example, [1, 4, 7] gives "147".
                String psd = "";
                for (int i = 0; i < result.size(); i++) {
                    psd += String.valueOf(result.get(i));
                }
                if (from.equals("payset")) {
                    // Forwards the pattern with a zero price, passed as a double, and "psdset" as
                    // the next screen's origin. This screen stays open underneath.
                    Intent intent = new Intent(GesturePayActivity.this, GesturePayActivity1.class);
                    intent.putExtra("from", "psdset");
                    intent.putExtra("price", 0.00);
                    intent.putExtra("gesturepsd",psd);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ModifyPsdActivity1.gesList.remove(this);
    }

    @Event(value = {R.id.gesturepay_back}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.gesturepay_back:
                finish();
                break;
        }
    }
}
