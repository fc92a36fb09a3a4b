/*
 * Edits a pickup or drop-off address and hands it to a listener through EventBus. The intent extra
 * "key" picks the mode ("0" start, "1" end), which sets the title and loads up to ten saved
 * AddressTable rows for this user as tappable history. A location becomes current either by
 * tapping a history row or by returning from ChooseAddressActivity. Commit then validates the
 * input and posts an AddressEvent before finishing. The title text set in onCreate also selects
 * which validation commit applies.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.xiangpaopassenger.adapter.BehaviorsAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.AddressTable;
import com.example.administrator.xiangpaopassenger.util.AddressEvent;
import com.example.administrator.xiangpaopassenger.util.LocationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址编辑界面
 */

@ContentView(R.layout.activity_address)
public class AddressActivity extends Activity {

    /**
     * Local database from MyApplication.daoConfig, read for saved addresses.
     */
    private DbManager db;
    /**
     * User id and phone from the "user" preferences. id filters the history rows, and phone
     * prefills the start contact.
     */
    private String id;
    private String phone;
    @ViewInject(R.id.iv_address_back)
    private ImageView iv_address_back;
    //选择的站点
    @ViewInject(R.id.tv_address_address)
    private TextView tv_address_address;
    //补充地址
    @ViewInject(R.id.et_address_detailadd)
    private EditText et_address_detailadd;
    //姓名
    @ViewInject(R.id.et_address_user)
    private EditText et_address_user;
    //联系电话
    @ViewInject(R.id.et_address_phone)
    private EditText et_address_phone;
    //完成，创建
    @ViewInject(R.id.tv_address_next)
    private TextView tv_address_next;
    @ViewInject(R.id.ll_address_behavior)
    private LinearLayout ll_address_behavior;
    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    /**
     * Mode flag from the intent; only "0" and "1" load history and set a title.
     */
    private String key;
    private List<AddressTable> list = new ArrayList<>();
    private BehaviorsAdapter adapter;
    /**
     * The chosen location. It stays null until a history row is tapped or a chooser result
     * arrives, and commit refuses to continue while it is null.
     */
    private LocationBean currentLoc;
    @ViewInject(R.id.tv_address_title)
    private TextView tv_address_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定xutils
        x.view().inject(this);

        SharedPreferences share = getSharedPreferences("user", 0);
        id = share.getString("id","");
        phone = share.getString("phone","");

        //获得数据库的实例
        db = x.getDb(MyApplication.daoConfig);

        //起点或者终点的标签号
        key = getIntent().getStringExtra("key");

        //限制联系电话为11位
        et_address_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Start mode prefills the contact phone with the user's own number; end mode leaves the
        // phone field empty.
        if(key.equals("0")){
            tv_address_title.setText("起点位置");
            et_address_phone.setText(phone);
            try {
                // Rows for this user with startend "start", ordered by id descending so the newest
                // come first, at most 10. A DbException leaves list as the empty list it started
                // as.
                list = db.selector(AddressTable.class).where("startend","=","start").and("userid","=",id).orderBy("id",true).limit(10).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else if(key.equals("1")){
            tv_address_title.setText("终点位置");
            try {
                list = db.selector(AddressTable.class).where("startend","=","end").and("userid","=",id).orderBy("id",true).limit(10).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }


        // The history section appears only when at least one saved row exists; otherwise no
        // adapter is set and the section is GONE.
        if(list != null && list.size() != 0){
            adapter = new BehaviorsAdapter(this,R.layout.app_list_item_poi,list);
            lv_address.setAdapter(adapter);

            ll_address_behavior.setVisibility(View.VISIBLE);
        }else {
            ll_address_behavior.setVisibility(View.GONE);
        }

        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies every saved field into the form and rebuilds currentLoc from the row's
                // coordinates, station, details and city.
                AddressTable addressTable = list.get(position);
                tv_address_address.setText(addressTable.getStation());
                et_address_detailadd.setText(addressTable.getDetails());
                et_address_user.setText(addressTable.getName());
                et_address_phone.setText(addressTable.getPhone());

                // Changes the station text color to mark that a real station is chosen rather than
                // the placeholder.
                tv_address_address.setTextColor(getResources().getColor(R.color.umeng_socialize_color_group));

                currentLoc = new LocationBean(addressTable.getLon(),addressTable.getLat(),addressTable.getStation(),addressTable.getDetails(),addressTable.getCity());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cursors stay hidden each time the screen becomes visible; the click cases below show a
        // field's cursor once that field is tapped.
        et_address_detailadd.setCursorVisible(false);//失去光标
        et_address_user.setCursorVisible(false);
        et_address_phone.setCursorVisible(false);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.iv_address_back,R.id.tv_address_address,R.id.tv_address_next
            ,R.id.et_address_detailadd,R.id.et_address_user,R.id.et_address_phone})
    private void press(View view){
        switch (view.getId()){
            case R.id.iv_address_back:
                finish();
                break;
            case R.id.tv_address_address:
                Intent intent = new Intent(this,ChooseAddressActivity.class);
                // Request code 123 is matched in onActivityResult to take the chosen location.
                startActivityForResult(intent,123);
                break;
            case R.id.et_address_detailadd:
                et_address_detailadd.setCursorVisible(true);//获取光标
                break;
            case R.id.et_address_user:
                et_address_user.setCursorVisible(true);//获取光标
                break;
            case R.id.et_address_phone:
                et_address_phone.setCursorVisible(true);//获取光标
                break;
            case R.id.tv_address_next:
                String addressdetail = et_address_detailadd.getText().toString();
                String name = et_address_user.getText().toString();
                String phone = et_address_phone.getText().toString();
                if(currentLoc == null){
                    Toast.makeText(this,"请先选择地址",Toast.LENGTH_SHORT).show();
                }else if(tv_address_title.getText().equals("起点位置")){
                    if(TextUtils.isEmpty(phone)){
                        Toast.makeText(this,"请输入联系人电话",Toast.LENGTH_SHORT).show();
                    }else if (!isChinaPhoneLegal(phone)){
                        Toast.makeText(this,"请输入正确手机号码",Toast.LENGTH_SHORT).show();
                    }else {
                        for(int i=0;i<MyApplication.cityList.size();i++){
                            // City names are compared exactly. The first match posts and returns,
                            // so the "not opened" toast after the loop shows only when no city
                            // matches.
                            if(currentLoc.getCity().equals(MyApplication.cityList.get(i).getName())){
                                //EventBus的使用，类似handler，不过更加方便易用，耦合相对低，数据传递更方便
                                AddressEvent event = new AddressEvent("address",currentLoc,addressdetail,name,phone);
                                EventBus.getDefault().post(event);

                                closeKeyboard();

                                finish();

                                return;
                            }
                        }
                        Toast.makeText(this,"当前城市未开通",Toast.LENGTH_SHORT).show();
                    }
                }else if(tv_address_title.getText().equals("终点位置")){
                    //EventBus的使用，类似handler，不过更加方便易用，耦合相对低，数据传递更方便
                    AddressEvent event = new AddressEvent("address",currentLoc,addressdetail,name,phone);
                    EventBus.getDefault().post(event);

                    closeKeyboard();

                    finish();
                }
                break;
        }
    }

    /**
     * @param str
     * @return 验证手机号码
     * @throws PatternSyntaxException
     */

    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // Accepts exactly 11 digits: a 3-digit prefix from the listed ranges followed by 8 digits.
        // For example, "13800000000" matches, while "15400000000" fails because 15 must not be
        // followed by 4.
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }



    private void closeKeyboard(){
        View view = getWindow().peekDecorView();

        if (view != null) {
            InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 在点击选择站点完成时的回调，取出选中的LocationBean并显示站点名称
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data is accepted, whatever resultCode is. The "data" extra must be a
        // LocationBean, and its title is shown as the station.
        if (requestCode == 123 && data != null) {
            currentLoc = (LocationBean) data.getExtras().get("data");

            tv_address_address.setText(currentLoc.getTitle());

            tv_address_address.setTextColor(getResources().getColor(R.color.umeng_socialize_color_group));
        }
    }
}
