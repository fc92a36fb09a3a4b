/*
 * Runs the order-placing screen: the user picks how many of each vehicle type to book on a
 * ViewPager whose tab titles show the counts, fills in a list of stops, switches between freight
 * and moving, and sees a price computed from route distance and per-vehicle fee tables. Chosen
 * addresses come back as AddressEvent posts, are stored into MyApplication.listAddress at the row
 * last tapped, and trigger startPricing, which asks the server for the route distance and then
 * calls getPrice. getPrice sums the fees into the static price and list fields and posts what 1 to
 * the static handler, which writes the price text. State is shared through public static fields
 * here and static lists in MyApplication, so onCreateView must run first, because it creates both
 * handlers, resets the counts and stops, and registers for events until onDestroyView. Location
 * permission is requested on start, and a one-shot location fix only fills in the city label.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.administrator.xiangpaopassenger.AddressActivity;
import com.example.administrator.xiangpaopassenger.CityActivity;
import com.example.administrator.xiangpaopassenger.NoticeActivity;
import com.example.administrator.xiangpaopassenger.PerfectOrderAvtivity;
import com.example.administrator.xiangpaopassenger.PriceDetailActivity;
import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.adapter.AddressAdapter;
import com.example.administrator.xiangpaopassenger.adapter.ImageViewPagerAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.util.AddressEvent;
import com.example.administrator.xiangpaopassenger.util.FirstEvent;
import com.example.administrator.xiangpaopassenger.util.LocationBean;
import com.example.administrator.xiangpaopassenger.util.NetWorkUtil;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.NavitationLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_xiadan)
public class XiaDanFragment extends Fragment implements AddressAdapter.Callback {


    @ViewInject(R.id.xiadan_notice)
    private ImageView xiadan_notice;
    @ViewInject(R.id.tv_xiadan_city)
    private TextView tv_xiadan_city;
    @ViewInject(R.id.bar)
    private NavitationLayout bar;
    @ViewInject(R.id.vp_xiadan)
    private ViewPager vp_xiadan;
    @ViewInject(R.id.xiadan_left)
    private ImageView xiadan_left;
    @ViewInject(R.id.xiadan_right)
    private ImageView xiadan_right;
    @ViewInject(R.id.listview_xiadan_address)
    private ListView listview_xiadan_address;
    /**
     * Checked means "move" pricing and unchecked means "freight" pricing. The listener set in
     * onCreateView keeps the static type field in step with it.
     */
    @ViewInject(R.id.xiadan_type_choose)
    private Switch xiadan_type_choose;
    @ViewInject(R.id.tv_xiadan_banjia)
    private TextView tv_xiadan_banjia;
    @ViewInject(R.id.tv_xiadan_huoyun)
    private TextView tv_xiadan_huoyun;
    /**
     * Its text is set to a placeholder while the switch recomputes, and to the mileage price when
     * handler receives what 1.
     */
    @ViewInject(R.id.tv_xiadan_price)
    private TextView tv_xiadan_price;
    @ViewInject(R.id.xiadan_pricedetail)
    private TextView xiadan_pricedetail;
    @ViewInject(R.id.tv_xiadan_nextstep)
    private TextView tv_xiadan_nextstep;
    /**
     * Pages over carlist1, one page per vehicle type, in the same order as MyApplication.carList.
     */
    private ImageViewPagerAdapter adapter;
    /**
     * Tab labels of the form name(count), one per entry of MyApplication.carList; a car named Van
     * with count 2 shows "Van(2)". They are rebuilt on each "number" event.
     */
    private String[] titles;

    /**
     * Total of all vehicle fees written by getPrice. It stays 0 until a route distance is known,
     * and a 0 value makes the next-step button do nothing.
     */
    public static double price = 0;
    /**
     * Route length taken from the server value divided by 1000 and rounded up, so 8200 becomes 9.
     * It is reset to 0 when a stop changes or a route request fails.
     */
    public static double distance = 0;
    /**
     * One map per vehicle type with a nonzero count, holding its fee breakdown. getPrice clears
     * and rebuilds it on every call.
     */
    public static List<Map<String, Object>> list = new ArrayList<>();

    private static XiaDanFragment instance;
    /**
     * Returns the same lazily created instance on every call; the first call creates it.
     */
    public static XiaDanFragment getInstance() {
        if (instance == null) {
            instance = new XiaDanFragment();
        }
        return instance;
    }

    /**
     * Read from the "user" preferences in onCreateView, then replaced by the located city (handler
     * what 2) or by a "city" AddressEvent.
     */
    public static String city;
    /**
     * Filled with the same CarTable objects as MyApplication.carList, because addAll copies
     * references. Calling setFrom on them therefore marks the shared objects too.
     */
    private List<CarTable> carlist1 = new ArrayList<>();
    /**
     * Page currently shown in vp_xiadan. onPageSelected keeps it updated, and the arrow buttons
     * and the tab highlight read it.
     */
    public static int index = 0;
    /**
     * Holds either "freight" or "move"; getPrice uses it to choose between feeFreightList and
     * feeMoveList.
     */
    public static String type = "freight";
    public static AddressAdapter addressAdapter;
    /**
     * Runs on the thread that created it in onCreateView. what 1 shows the price and what 2 shows
     * the city from msg.obj. getPrice and the location listener post to it, so they fail with a
     * null handler if they run before onCreateView.
     */
    public static Handler handler;
    /**
     * Last successful location fix; it is only assigned when the error code is 0.
     */
    public static AMapLocation location;
    @ViewInject(R.id.tv_xiadan_refresh)
    private TextView tv_xiadan_refresh;
    /**
     * Shows the route-optimising button for what 1 and hides it for what 2. startPricing posts 1
     * when there are more than two stops.
     */
    private Handler mHandler;
    /**
     * Tags the permission request so onRequestPermissionsResult can tell it apart; other codes go
     * to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Read from the "user" preferences and sent as the deviceId and token headers on both route
     * requests.
     */
    private String token = "", deviceid = "";

    private AlertDialog.Builder builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = x.view().inject(this, inflater, container);
        // Each key falls back to an empty string when it has never been saved.
        SharedPreferences share = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        city = share.getString("city", "");
        token = share.getString("token", "");
        deviceid = share.getString("deviceid", "");
        tv_xiadan_city.setText(city);

        //车辆信息
        carlist1.clear();
        // Clearing first keeps pages from being duplicated when the view is created again for the
        // same fragment.
        carlist1.addAll(MyApplication.carList);

        for (int x = 0;x<carlist1.size();x++){
            carlist1.get(x).setFrom("xiadan");
        }
        // Resets the per-type counts to one 0 for each entry in carList. Every loop in this class
        // pairs carNumberList.get(i) with carList.get(i), so the two lists must stay the same
        // length and order.
        MyApplication.carNumberList.clear();
        titles = new String[MyApplication.carList.size()];

        for (int x = 0; x < MyApplication.carList.size(); x++) {
            MyApplication.carNumberList.add(0);
            titles[x] = MyApplication.carList.get(x).getName() + "(" + 0 + ")";
        }

        adapter = new ImageViewPagerAdapter(getActivity().getSupportFragmentManager(), carlist1);
        vp_xiadan.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // while the user swipes.
        vp_xiadan.setOffscreenPageLimit(4);
        vp_xiadan.setCurrentItem(0);
        // Matches the static index to setCurrentItem(0), because the static value can survive from
        // an earlier view.
        index = 0;
        //设置导航栏
        bar.setViewPager(getContext(), titles, vp_xiadan, R.color.colorLine, R.color.colorMain, 14, 16, 0, 12, true);
        bar.setBgLine(getContext(), 1, R.color.colorLine);//设置下边框颜色
        bar.setNavLine(getActivity(), 1, R.color.colorMain, 0);//设置下划线高与颜色
        // Registration is paired with unregister in onDestroyView. It lets onDataSynEvent receive
        // the city, address and vehicle-count events.
        EventBus.getDefault().register(this);
        //地址列表 初始化
        MyApplication.listAddress.clear();
        for (int g = 0; g < 2; g++) {
            Map<String, Object> map = new HashMap<>();
            map.put("address", "");
            map.put("addressdetail", "");
            map.put("city", "");
            map.put("lat", "");
            map.put("lon", "");
            map.put("name", "");
            map.put("phone", "");
            MyApplication.listAddress.add(map);
        }
        addressAdapter = new AddressAdapter(getContext(), R.layout.item_address, MyApplication.listAddress, this);
        listview_xiadan_address.setAdapter(addressAdapter);
        listview_xiadan_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the picker with key "0" and every other row with key "1".
                // addressIndex remembers the tapped row so that the returning AddressEvent is
                // written into that row.
                Intent intent = new Intent(getContext(), AddressActivity.class);
                if (position == 0) {
                    intent.putExtra("key", "0");
                } else {
                    intent.putExtra("key", "1");
                }
                addressIndex = position;
                getActivity().startActivity(intent);
            }
        });

        //货运切换
        xiadan_type_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //搬家
                    tv_xiadan_banjia.setTextColor(getResources().getColor(R.color.colorMain));
                    tv_xiadan_huoyun.setTextColor(Color.parseColor("#ffffff"));
                    type = "move";
                    //重置货运额外费用
                    for (int k = 0; k < MyApplication.extraFreightList.size(); k++) {
                        MyApplication.extraFreightList.get(k).setSelect(false);
                    }
                    EventBus.getDefault().post(new FirstEvent("move"));
                } else {
                    //货运
                    tv_xiadan_huoyun.setTextColor(getResources().getColor(R.color.colorMain));
                    tv_xiadan_banjia.setTextColor(Color.parseColor("#ffffff"));
                    type = "freight";
                    //额外费用
                    for (int k = 0; k < MyApplication.extraMoveList.size(); k++) {
                        MyApplication.extraMoveList.get(k).setSelect(false);
                    }
                    MyApplication.upfloornum = "0";
                    MyApplication.downfloornum = "0";
                    EventBus.getDefault().post(new FirstEvent("freight"));
                }
                tv_xiadan_price.setText("价格计算中");
                getPrice();
            }
        });
        //定位
        //动态获取权限
        insertDummyContactWrapper();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // price has already been rounded and zeroed by getPrice before this
                        // message is sent.
                        tv_xiadan_price.setText("里程价：¥" + price);
                        break;
                    case 2:
                        tv_xiadan_city.setText(msg.obj.toString());
                        // The label is read back so the static city matches exactly what is
                        // displayed.
                        city = tv_xiadan_city.getText().toString();
                        break;

                }


            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // More than two stops allows route optimisation, so the refresh button
                        // appears.
                        tv_xiadan_refresh.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_xiadan_refresh.setVisibility(View.GONE);
                        break;
                }
            }
        };

        vp_xiadan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected page is tracked; scroll offsets are not needed for the arrows
                // or the tab highlight.
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return convertView;
    }

    /**
     * Each of the four permissions that is not granted is added to permissionsList. Its label goes
     * into permissionsNeeded only when addPermission returns false. If there are labels, a dialog
     * joins them with ", " (location and camera missing give "…请开启定位权限, 相机") and requests on
     * confirm; with no labels the request is made directly. When nothing is missing, location
     * starts at once.
     */
    private void insertDummyContactWrapper() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("定位");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("写入数据");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("相机");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("设备信息");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "为保证程序正常运行，请开启" + permissionsNeeded.get(0) + "权限";
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requestPermissions exists only from API 23. Below that this
                                // branch does nothing, which matches permissions granted at
                                // install time.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            }
                        });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            }
        } else {

            // setOnceLocation(true) makes the client deliver a single fix, and
            // setNeedAddress(true) asks for address fields, so getCity in the listener can be
            // filled.
            mLocationClient = new AMapLocationClient(getContext());
            //设置定位监听
            mLocationClient.setLocationListener(mAMapLocationListener);
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(true);
            mLocationOption.setNeedAddress(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Builds a dialog with only a confirm button. If the user dismisses it some other way,
     * okListener never runs and no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("确认", okListener)
                .create()
                .show();
    }

    /**
     * Appends the permission when it is not granted. It returns false only when the permission is
     * missing, the device runs API 23 or later, and shouldShowRequestPermissionRationale is false.
     * In every other case, including an already granted permission, it returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // All four entries are pre-filled as granted, so a permission that was not part of
                // this request, because it was already held, does not fail the check below.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // permissions and grantResults are parallel arrays, so index i of one describes
                // index i of the other. For example, a request for CAMERA alone that is denied
                // leaves CAMERA mapped to DENIED and shows the toast.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check all requested permissions
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    mLocationClient = new AMapLocationClient(getContext());
                    //设置定位监听
                    mLocationClient.setLocationListener(mAMapLocationListener);
                    //设置定位参数
                    mLocationOption = new AMapLocationClientOption();
                    // 设置定位模式为高精度模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //设置是否只定位一次
                    mLocationOption.setOnceLocation(true);
                    mLocationOption.setNeedAddress(true);
                    //设置定位参数
                    mLocationClient.setLocationOption(mLocationOption);

                    //启动定位
                    mLocationClient.startLocation();
                } else {
                    // Permission Denied
                    Toast.makeText(getContext(), "权限未开启，部分功能无法使用", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // Ends the case, so requests with this code never reach the superclass.
            break;
            default:
                // Any other request code is passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_xiadan_city, R.id.xiadan_notice, R.id.xiadan_left, R.id.xiadan_right, R.id.xiadan_pricedetail, R.id.tv_xiadan_nextstep, R.id.tv_xiadan_refresh})
    private void press(View view) {
        switch (view.getId()) {
            case R.id.tv_xiadan_city:
                Intent intent = new Intent(getActivity(), CityActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.xiadan_notice:
                Intent intent1 = new Intent(getActivity(), NoticeActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.xiadan_left:
                // Stops at the first page instead of asking for page -1.
                if (index != 0) {
                    vp_xiadan.setCurrentItem(index - 1, true);
                }
                break;
            case R.id.xiadan_right:
                // Stops at the last page, carList.size() - 1, which is also the last index of the
                // pager adapter.
                if (index != MyApplication.carList.size() - 1) {
                    vp_xiadan.setCurrentItem(index + 1, true);
                }
                break;
            case R.id.tv_xiadan_refresh:
                // Asks for confirmation before optimising, and checks for a connection only after
                // OK. Cancel and an outside touch just close the dialog.
                builder = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("优化路线");
                builder.setMessage("您已选择多个终点，若无先后顺序要求，系统可为您适时优化行车路线。优化行车路线需耗时1-3分钟，需要点击“确定”，不需要点击“取消”。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NetWorkUtil.isConnect(getContext())) {
                            refreshaddress();
                        } else {
                            Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.xiadan_pricedetail:
                // Every stop needs an address before the detail page opens. The loop returns at
                // the first empty one, so only one toast is shown.
                for (int x = 0; x < MyApplication.listAddress.size(); x++) {
                    String address = "" + MyApplication.listAddress.get(x).get("address");
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(getContext(), "请录入订单信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // At least one vehicle type must have a nonzero count. The current static price is
                // passed as the "price" extra.
                for (int x = 0; x < MyApplication.carNumberList.size(); x++) {
                    if (MyApplication.carNumberList.get(x) != 0) {
                        Intent intent2 = new Intent(getActivity(), PriceDetailActivity.class);
                        intent2.putExtra("price", price);
                        getActivity().startActivity(intent2);
                        return;
                    }
                }
                Toast.makeText(getContext(), "请选择车辆数量", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_xiadan_nextstep:
                // A price of 0 means no route distance yet or no vehicles counted; in that case
                // the tap is ignored without a message.
                if (price == 0) {
                    return;
                }
                for (int x = 0; x < MyApplication.listAddress.size(); x++) {
                    String address = "" + MyApplication.listAddress.get(x).get("address");
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(getContext(), "请录入订单信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (int x = 0; x < MyApplication.carNumberList.size(); x++) {
                    if (MyApplication.carNumberList.get(x) != 0) {
                        // No extras are passed. The next screen relies on the static and
                        // MyApplication state built on this screen.
                        Intent intent3 = new Intent(getActivity(), PerfectOrderAvtivity.class);
                        getActivity().startActivity(intent3);
                        return;
                    }
                }
                Toast.makeText(getContext(), "请选择车辆数量", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if a location fix was started by one of the two permission paths.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();//销毁定位客户端。
        }
    }

    /**
     * Created lazily by insertDummyContactWrapper or onRequestPermissionsResult; it stays null
     * when permissions were never fully granted.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null callback is ignored, and a nonzero error code is only logged. The city label
            // changes only when the error code is 0.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {


                    //定位成功回调信息，设置相关消息
                    String city = amapLocation.getCity();
                    location = amapLocation;
                    System.out.println("city=" + city);
                    Message message = new Message();
                    message.what = 2;
                    // The city is handed to handler as msg.obj, and the label is updated inside
                    // handleMessage.
                    message.obj = city;
                    handler.sendMessage(message);
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Row of listAddress that the next "address" event will fill. It is set on each row tap and
     * starts at 0.
     */
    private int addressIndex = 0;

    /**
     * Delivered on the main thread, so views can be changed directly. "city" updates the label,
     * "address" fills the remembered row and starts repricing, and "number" refreshes the tab
     * counts and reprices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(AddressEvent event) {
        String key = event.getKey();
        String name = event.getName();
        switch (key.toString()) {
            case "city":
                tv_xiadan_city.setText(name);
                city = tv_xiadan_city.getText().toString();
                break;
            case "address":
                // Old distance and price belong to the previous route, so both are cleared before
                // the new stop is stored.
                distance = 0;
                price = 0;
                LocationBean bean = event.getBean();
                String addressdetail = event.getAddressdetail();
                String phone = event.getPhone();
                String city = bean.getCity();
                // The existing map is changed in place, so the list and the adapter see the new
                // values without the row being replaced.
                Map<String, Object> map = MyApplication.listAddress.get(addressIndex);
                map.put("address", "" + bean.getTitle());
                map.put("content", "" + bean.getContent());
                map.put("addressdetail", "" + addressdetail);
                map.put("city", city);
                map.put("name", "" + name);
                map.put("phone", "" + phone);
                // Coordinates are stored rounded to six decimals, and startPricing and
                // refreshaddress send them as they are.
                map.put("lat", getsix(bean.getLat()));
                map.put("lon", getsix(bean.getLon()));
                addressAdapter.notifyDataSetChanged();
                //开始计算

                for (int x = 0; x < MyApplication.carNumberList.size(); x++) {
                    if (MyApplication.carNumberList.get(x) != 0) {
                        if (NetWorkUtil.isConnect(getContext())) {
                            Util.showLoadingDialog(getContext(), "正在计算价格", false);
                            startPricing();
                        } else {
                            Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
                if (NetWorkUtil.isConnect(getContext())) {
                    Util.showLoadingDialog(getContext(), "正在计算价格", false);
                    startPricing();
                } else {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }

                // Reached only when every count is 0. Pricing has still been started above, and
                // getPrice will then produce a price of 0.
                Toast.makeText(getContext(), "请选择车辆数量", Toast.LENGTH_SHORT).show();
                break;
            case "number":

                // Cleared first so that a stale total cannot be used while counts change.
                price = 0;
                //更新数量最新数目
                for (int x = 0; x < MyApplication.carList.size(); x++) {
                    titles[x] = MyApplication.carList.get(x).getName() + "(" + String.valueOf(MyApplication.carNumberList.get(x)) + ")";
                }
                // Redraws the labels, then re-applies the selected colour to the page at index, so
                // the highlight stays on the current tab.
                bar.updateTitles(getContext(), titles, true);
                bar.setSelectedTxtColor(getContext(), R.color.colorMain, 16, index);
                //计算价格
                for (int x = 0; x < MyApplication.carNumberList.size(); x++) {
                    if (MyApplication.carNumberList.get(x) != 0) {
                        getPrice();
                        return;
                    }
                }
                Toast.makeText(getContext(), "请选择车辆数量", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //开始计算里程
    public void startPricing() {
        int size = MyApplication.listAddress.size();
        JSONArray jsonArray = new JSONArray();
        for (int x = 0; x < size; x++) {
            String address = "" + MyApplication.listAddress.get(x).get("address");
            if (TextUtils.isEmpty(address)) {
                //还有站点没有地址,不请求,关闭计算价格的对话框
                Util.closeLoadingDialog();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", MyApplication.listAddress.get(x).get("lat"));
                jsonObject.put("lon", MyApplication.listAddress.get(x).get("lon"));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //点多于2个时显示优化路线
        Message message = new Message();
        // Two stops cannot be reordered, so optimisation is only offered when there are three or
        // more.
        if (size > 2) {
            message.what = 1;
        } else {
            message.what = 2;
        }
        mHandler.sendMessage(message);
        RequestParams params = new RequestParams(MyApplication.url + "lbs/getRoute");
        params.addHeader("deviceId", deviceid);
        params.addHeader("token", token);
        params.setAsJsonContent(true);
        params.addBodyParameter("data", jsonArray.toString());
        // Callbacks come back through the library callback interface, and their results update
        // views directly.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                System.out.println("route=" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("infocode").equals("10000")) {
                        JSONObject jsonobject1 = new JSONObject(jsonObject.getString("route"));
                        JSONArray jsonArray = new JSONArray(jsonobject1.getString("paths"));
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        distance = jsonObject1.getDouble("distance");
                        // Rounds up to whole units; a path distance of 12001 gives 12.01 and then
                        // 13.
                        distance = Math.ceil(distance / 1000);
                        System.out.println("routedistance=" + distance);
                    } else {
                        distance = 0;
                    }
                    getPrice();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like a network failure: distance 0, a repriced
                    // result of 0 and the network toast.
                    onError(e, true);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // distance 0 makes getPrice force price to 0, so the next-step button stays
                // inactive.
                distance = 0;
                getPrice();
                Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog shown by the caller is closed in both
                // cases.
                Util.closeLoadingDialog();
            }
        });
    }

    /**
     * Sends the full stop records to lbs/optimizeRoute. If any stop is blank it returns before the
     * loading dialog is shown, so nothing needs closing. On msg "200" it takes the distance, and
     * when "order" is non-empty it replaces the stops with the server's order. Any other msg sets
     * distance to 0. A network error only shows a toast and keeps the old distance.
     */
    private void refreshaddress() {
        int size = MyApplication.listAddress.size();
        JSONArray jsonArray = new JSONArray();
        for (int x = 0; x < size; x++) {
            String address = "" + MyApplication.listAddress.get(x).get("address");
            if (TextUtils.isEmpty(address)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", MyApplication.listAddress.get(x).get("lat"));
                jsonObject.put("lon", MyApplication.listAddress.get(x).get("lon"));
                // Besides coordinates, every field of the stop is sent so the server can return
                // complete records in the new order.
                jsonObject.put("address", MyApplication.listAddress.get(x).get("address"));
                jsonObject.put("content", MyApplication.listAddress.get(x).get("content"));
                jsonObject.put("addressdetail", MyApplication.listAddress.get(x).get("addressdetail"));
                jsonObject.put("city", MyApplication.listAddress.get(x).get("city"));
                jsonObject.put("name", MyApplication.listAddress.get(x).get("name"));
                jsonObject.put("phone", MyApplication.listAddress.get(x).get("phone"));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Util.showLoadingDialog(getContext(), "正在优化", false);
        RequestParams requestParams = new RequestParams(MyApplication.url + "lbs/optimizeRoute");
        requestParams.addHeader("deviceId", deviceid);
        requestParams.addHeader("token", token);
        requestParams.setAsJsonContent(true);
        requestParams.addBodyParameter("data", jsonArray.toString());

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("routeaaaaaaaaaa=" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String s = jsonObject.getString("msg");
                    if (s.equals("200")) {
                        distance = jsonObject.getDouble("distance");
                        distance = Math.ceil(distance / 1000);
                        JSONArray jsonarray = new JSONArray(jsonObject.getString("order"));
                        if (jsonarray.length() > 0) {

                            // The same list object is cleared and refilled, so code holding
                            // MyApplication.listAddress keeps seeing the reordered stops.
                            MyApplication.listAddress.clear();
                            for (int y = 0; y < jsonarray.length(); y++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject json = jsonarray.getJSONObject(y);
                                map.put("address", json.get("address"));
                                map.put("content", json.get("content"));
                                map.put("addressdetail", json.get("addressdetail"));
                                map.put("city", json.get("city"));
                                map.put("name", json.get("name"));
                                map.put("phone", json.get("phone"));
                                map.put("lat", json.get("lat"));
                                map.put("lon", json.get("lon"));
                                MyApplication.listAddress.add(map);
                            }
                            addressAdapter.notifyDataSetChanged();

                            // After reordering, the button is hidden until a later startPricing
                            // decides again whether to show it.
                            tv_xiadan_refresh.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "优化成功", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        distance = 0;
                    }
                    // Runs for any parsed response, with either the new distance or 0. A JSON
                    // error skips repricing and only prints the trace.
                    getPrice();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Util.closeLoadingDialog();
            }
        });

    }

    /**
     * Rounds half-up to six decimals through BigDecimal, so 120.12345678 becomes 120.123457.
     */
    private double getsix(double latlng) {
        BigDecimal bigDecimal = new BigDecimal(latlng);
        double f = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f;
    }

    //获取金额
    private double getFee(double distance, double startmile, double startfee, double beyondfee) {
        double price = 0;
        if (distance > startmile) {
            price = startfee + beyondfee * (distance - startmile);
        } else {
            price = startfee;
        }
        return price;
    }

    /**
     * Rebuilds price and list from scratch. The fee table comes from type, and each carList entry
     * is matched to fee rows by code. Only types with a nonzero count add a detail map and getFee
     * × count, so two vehicles at 46 each add 92. Fee fields are parsed through Double.parseDouble
     * of their string form, so a non-numeric value throws NumberFormatException.
     */
    private void getPrice() {
        price = 0;
        list.clear();
        if (type.equals("freight")) {
            //货运
            for (int y = 0; y < MyApplication.carList.size(); y++) {
                for (int x = 0; x < MyApplication.feeFreightList.size(); x++) {
                    // If several fee rows share a car's code, each matching row adds its own entry
                    // and amount.
                    if (MyApplication.carList.get(y).getCode().equals(MyApplication.feeFreightList.get(x).getCode())) {
                        if (MyApplication.carNumberList.get(y) != 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("category", MyApplication.carList.get(y).getName());//车辆类型
                            map.put("startprice", MyApplication.feeFreightList.get(x).getStartfee());//起步价
                            map.put("distance", distance);//里程
                            map.put("startMileage", MyApplication.feeFreightList.get(x).getStartMileage());//起步里程
                            map.put("beyondfee", MyApplication.feeFreightList.get(x).getBeyondfee());//超出价格
                            // Freight details always carry nightfee and backfee as 0.0; move
                            // details below carry nightfee as 0 and no backfee.
                            map.put("nightfee", 0.0);//夜间费
                            map.put("backfee", 0.0);//回程费
                            map.put("carnumber", MyApplication.carNumberList.get(y));
                            list.add(map);
                            price = price + getFee(distance, Double.parseDouble("" + MyApplication.feeFreightList.get(x).getStartMileage()), Double.parseDouble("" + MyApplication.feeFreightList.get(x).getStartfee()),
                                    Double.parseDouble("" + MyApplication.feeFreightList.get(x).getBeyondfee())) * Double.parseDouble("" + MyApplication.carNumberList.get(y));
                        }
                    }
                }
                System.out.println("carnumber=" + MyApplication.carList.get(y).getName().toString() + String.valueOf(MyApplication.carNumberList.get(y)));
            }

        } else {
            //搬家
            for (int y = 0; y < MyApplication.carList.size(); y++) {
                for (int x = 0; x < MyApplication.feeMoveList.size(); x++) {
                    if (MyApplication.carList.get(y).getCode().equals(MyApplication.feeMoveList.get(x).getCode())) {
                        if (MyApplication.carNumberList.get(y) != 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("category", MyApplication.carList.get(y).getName());//车辆类型
                            map.put("startprice", MyApplication.feeMoveList.get(x).getStartfee());//起步价
                            map.put("distance", distance);//里程
                            map.put("startMileage", MyApplication.feeMoveList.get(x).getStartMileage());//起步里程
                            map.put("beyondfee", MyApplication.feeMoveList.get(x).getBeyondfee());//超出价格
                            map.put("nightfee", 0);//夜间费
                            //额外费用
                            for (int z = 0; z < MyApplication.extraMoveList.size(); z++) {
                                if (MyApplication.extraMoveList.get(z).getTypeCode().equals("upfloor")) {
                                    //上楼费
                                    map.put("upfloor", MyApplication.extraMoveList.get(z).getFee());
                                } else if (MyApplication.extraMoveList.get(z).getTypeCode().equals("downfloor")) {
                                    //下楼费
                                    map.put("downfloor", MyApplication.extraMoveList.get(z).getFee());
                                }
                            }
                            map.put("carnumber", MyApplication.carNumberList.get(y));

                            list.add(map);
                            price = price + getFee(distance, Double.parseDouble("" + MyApplication.feeMoveList.get(x).getStartMileage()), Double.parseDouble("" + MyApplication.feeMoveList.get(x).getStartfee()),
                                    Double.parseDouble("" + MyApplication.feeMoveList.get(x).getBeyondfee())) * Double.parseDouble("" + MyApplication.carNumberList.get(y));


                        }
                    }
                }
                System.out.println("carnumber=" + MyApplication.carList.get(y).getName().toString() + String.valueOf(MyApplication.carNumberList.get(y)));
            }

        }
        price = MyApplication.bigDouble(price);
        // Without a route distance the sum would be only start fees, so price is forced to 0 to
        // keep the next step blocked.
        if (distance == 0) {
            price = 0;
        }
        Message message = new Message();
        message.what = 1;
        // The price text is updated through handler rather than directly, which also lets
        // callbacks off the main thread call this method.
        handler.sendMessage(message);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so events stop reaching views that are being
        // destroyed.
        EventBus.getDefault().unregister(this);
        vp_xiadan.removeAllViews();
    }

    /**
     * Called from the address adapter with the row to delete. Pricing is rerun on the remaining
     * stops without a loading dialog, and it stops early if any of them is blank.
     */
    @Override
    public void click(View v, int position) {
        MyApplication.listAddress.remove(position);
        addressAdapter.notifyDataSetChanged();
        startPricing();
    }
}
