/*
 * Lists the cities in MyApplication.cityList. A tap saves the chosen name under "city" in the
 * "user" preferences, posts an AddressEvent of type "city" on the default EventBus, then closes.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.administrator.xiangpaopassenger.adapter.CityAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.AddressEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择城市:列出已开通的城市,点选后保存并通知下单页
 */
@ContentView(R.layout.activity_city)
public class CityActivity extends Activity {
    @ViewInject(R.id.lv_city)
    private ListView lv_city;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The adapter reads the shared cityList directly; an empty list shows no rows, and the
        // list must not change while the screen is open.
        lv_city.setAdapter(new CityAdapter(this, R.layout.item_city, MyApplication.cityList));
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into cityList because the adapter shows that list in
                // order.
                String name = MyApplication.cityList.get(position).getName();
                //保存城市,下单页下次打开时读取
                getSharedPreferences("user", MODE_PRIVATE).edit().putString("city", name).commit();
                //通知下单页显示新城市
                EventBus.getDefault().post(new AddressEvent("city", null, null, name, null));
                // The choice reaches other screens through the preference and the event, not
                // through an activity result.
                finish();
            }
        });
    }

    /**
     * Closes without saving or posting anything, so the previous city stays in effect.
     */
    @Event(value = R.id.city_back, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.city_back:
                finish();
                break;
        }
    }
}
