/*
 * Lists the extra freight services for an order. On create it resets backfee to 0 on every entry
 * of XiaDanFragment.list, unselects every entry of MyApplication.extraFreightList after the first,
 * puts those entries in the list and shows them through ExtraAdapter. Both back and commit end the
 * screen with RESULT_OK and a "select" extra, so the caller handles the two buttons the same way.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.administrator.xiangpaopassenger.adapter.ExtraAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//运费附加
@ContentView(R.layout.activity_extra)
public class ExtraActivity extends Activity {
    @ViewInject(R.id.extra_back)
    private ImageView extra_back;
    @ViewInject(R.id.lv_extra)
    private ListView lv_extra;
    private ExtraAdapter adapter;

    private List<ExtraServiceTable> list=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Every order entry starts with a backfee of 0 each time this screen opens.
        for (int i = 0; i <XiaDanFragment.list.size() ; i++) {
            XiaDanFragment.list.get(i).put("backfee",0);
        }
        // Index 0 is skipped, so that entry is neither listed nor unselected; for example, four
        // entries give three rows.
        for (int i = 1; i <MyApplication.extraFreightList.size() ; i++) {
            MyApplication.extraFreightList.get(i).setSelect(false);
            list.add(MyApplication.extraFreightList.get(i));
        }
        // The rows are the very objects held in MyApplication.extraFreightList, not copies, so
        // changes made to them are visible through the shared list.
        adapter=new ExtraAdapter(ExtraActivity.this,R.layout.item_extra,list);
        lv_extra.setAdapter(adapter);
    }


    @Event(value ={R.id.extra_back,R.id.tv_extra_commit},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.extra_back:
                Intent intent =new Intent();
                intent.putExtra("select","select"); // 携带参数
                setResult(Activity.RESULT_OK,intent); // 返回结果
                finish();
                break;
            case R.id.tv_extra_commit:
                Intent intent1 =new Intent();
                intent1.putExtra("select","select"); // 携带参数
                setResult(Activity.RESULT_OK,intent1); // 返回结果
                finish();
                break;
        }

    }

}
