package com.example.administrator.xiangpaopassenger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.view.ImageFragment;
import com.example.administrator.xiangpaopassenger.view.NavitationLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing an order, from the city and the stops to the payment, and the rules they rest on. */
public class PlaceOrderTest extends ScreenTestBase {
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void signedInAtTenFortySeven() throws Exception {
        // a new process: the order tab's statics at their start values
        XiaDanFragment.type = "freight";
        XiaDanFragment.index = 0;
        XiaDanFragment.distance = 0;
        XiaDanFragment.price = 0;
        XiaDanFragment.list.clear();
        PerfectOrderAvtivity.time = "";
        // the device's clock zone set so that it is about 10:47 now (the server's date/now is read in it)
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = (10 * 60 + 47 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** The chosen city is shown on the order tab and kept in the "city" pref. */
    @Test
    public void chooseCity() throws Exception {
        MainActivity main = openOrderTab();
        waitFor(() -> "北京市".equals(text(main, R.id.tv_xiadan_city)));
        click(main, R.id.tv_xiadan_city);
        CityActivity cities = start(CityActivity.class, waitForStart(main));
        ListView rows = cities.findViewById(R.id.lv_city);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("上海市", text(rows.getAdapter().getView(1, null, rows), R.id.tv_item_city));
        rows.performItemClick(null, 1, 1);
        assertTrue(cities.isFinishing());
        assertEquals("上海市", text(main, R.id.tv_xiadan_city));
        assertEquals("上海市", prefs().getString("city", ""));
    }

    /** Stops filled one after the other, the route distance fetched; after an order its addresses are offered. */
    @Test
    public void enterAddresses() throws Exception {
        MainActivity main = openOrderTab();
        fillStop(main, 0, "天安门");
        assertFalse("price dialog left open", loadingShown());
        fillStop(main, 1, "北京西站");
        assertEquals("天安门广场", stop(main, 0));
        assertEquals("北京西站", stop(main, 1));
        waitFor(() -> XiaDanFragment.distance == 7);

        addVan(main);
        payByBalance(toPayment(main));
        MainActivity next = openOrderTab();
        ((ListView) next.findViewById(R.id.listview_xiadan_address)).performItemClick(null, 0, 0);
        AddressActivity address = start(AddressActivity.class, waitForStart(next));
        assertEquals(View.VISIBLE, address.findViewById(R.id.ll_address_behavior).getVisibility());
        ListView used = address.findViewById(R.id.lv_address);
        assertEquals(1, used.getAdapter().getCount());
        used.performItemClick(null, 0, 0);
        assertEquals("天安门广场", text(address, R.id.tv_address_address));
        click(address, R.id.tv_address_next);
        assertEquals("天安门广场", stop(next, 0));
    }

    /** Vehicles counted on their pages, titles in the bar, the mileage price for freight and for moving. */
    @Test
    public void chooseVehiclesAndSeePrice() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        NavitationLayout bar = main.findViewById(R.id.bar);
        assertEquals("小面包车(1)", ((TextView) bar.findViewWithTag(0)).getText().toString());
        assertEquals("里程价：¥35.0", price(main)); // 30 + 2.5 * (7 - 5)
        ((View) bar.findViewWithTag(2)).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_xiadan)).getCurrentItem());
        vehiclePage(main, "小货车").getView().findViewById(R.id.iv_car_add).performClick();
        assertEquals("小货车(1)", ((TextView) bar.findViewWithTag(2)).getText().toString());
        assertEquals("里程价：¥103.0", price(main)); // + 60 + 4 * 2
        main.findViewById(R.id.xiadan_type_choose).performClick();
        assertEquals("move", XiaDanFragment.type);
        assertEquals("里程价：¥276.0", price(main)); // 80 + 3 * 2 + 180 + 5 * 2
    }

    /** After signing in again the tab opens on the first vehicle, and + counts that vehicle, whatever page the last tab showed. */
    @Test
    public void vehicleCountedAfterSigningInAgain() throws Exception {
        MainActivity main = openOrderTab();
        ((View) ((NavitationLayout) main.findViewById(R.id.bar)).findViewWithTag(2)).performClick();
        signIn();
        vehiclePage(openOrderTab(), "小面包车").getView().findViewById(R.id.iv_car_add).performClick();
        assertEquals("[1, 0, 0, 0]", MyApplication.carNumberList.toString());
    }

    /** The + button stops at 9, the most the count field holds, and the count stays 9. */
    @Test
    public void vehicleCountStopsAtNine() throws Exception {
        View add = vehiclePage(openOrderTab(), "小面包车").getView().findViewById(R.id.iv_car_add);
        for (int i = 0; i < 10; i++) add.performClick();
        assertEquals("[9, 0, 0, 0]", MyApplication.carNumberList.toString());
    }

    /** A vehicle page's view and the order tab's view built anew (as a pager does) keep counting and keep every vehicle. */
    @Test
    public void vehiclesKeptWhenViewsRebuilt() throws Exception {
        MainActivity main = openOrderTab();
        ImageFragment van = vehiclePage(main, "小面包车");
        rebuildView(main, van);
        van.getView().findViewById(R.id.iv_car_add).performClick();
        assertEquals("小面包车(1)", ((TextView) ((NavitationLayout) main.findViewById(R.id.bar)).findViewWithTag(0)).getText().toString());
        rebuildView(main, MainActivity.xiaDanFragment);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_xiadan)).getAdapter().getCount());
        assertEquals("中货车(0)", ((TextView) ((NavitationLayout) main.findViewById(R.id.bar)).findViewWithTag(3)).getText().toString());
    }

    /** Three stops reordered by the server's route optimizer, distance and price updated. */
    @Test
    public void optimizeRoute() throws Exception {
        MainActivity main = openOrderTab();
        fillStop(main, 0, "天安门");
        fillStop(main, 1, "首都国际机场");
        ListView stops = main.findViewById(R.id.listview_xiadan_address);
        stops.getAdapter().getView(1, null, stops).findViewById(R.id.item_address_add).performClick();
        fillStop(main, 2, "王府井");
        addVan(main);
        waitFor(() -> XiaDanFragment.distance == 51);
        assertEquals("里程价：¥145.0", price(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_xiadan_refresh).getVisibility());
        click(main, R.id.tv_xiadan_refresh);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("优化成功");
        assertEquals("王府井百货大楼", stop(main, 1));
        assertEquals("北京首都国际机场", stop(main, 2));
        assertEquals(27, XiaDanFragment.distance, 0);
        assertEquals("里程价：¥85.0", price(main)); // 30 + 2.5 * (27 - 5)
        assertEquals(View.GONE, main.findViewById(R.id.tv_xiadan_refresh).getVisibility());
    }

    /** The price breakdown per vehicle, the total and the route drawn on the map. */
    @Test
    public void priceDetailAndRoute() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        click(main, R.id.xiadan_pricedetail);
        PriceDetailActivity detail = start(PriceDetailActivity.class, waitForStart(main));
        assertEquals("总金额：¥35.0", text(detail, R.id.tv_pricedetail_total));
        assertEquals("单车里程：7.0公里", text(detail, R.id.tv_pricedetail_totaldistance));
        ListView rows = detail.findViewById(R.id.lv_pricedetail);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("货运(小面包车)", text(row, R.id.tv_minivan_type));
        assertEquals("超出里程（2.0公里）", text(row, R.id.minivan_over));
        assertEquals("¥5.0", text(row, R.id.minivan_over_price));
        assertEquals("¥35.0", text(row, R.id.minivan_total_price));
        AMap map = ((MapView) detail.findViewById(R.id.map_price)).getMap();
        waitFor(() -> map.getPolylines().size() == 1);
        Marker start = map.getMapScreenMarkers().get(0);
        assertEquals("起点", start.getTitle());
        assertEquals(39.90374, start.getPosition().latitude, 1e-6);
        assertEquals("终点", map.getMapScreenMarkers().get(1).getTitle());
        click(detail, R.id.tv_pricedetail_lay);
        assertEquals(FeelayActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
    }

    /** Each vehicle's freight fee, then its moving fee; paging to the last and back leaves the order's
     *  counts and price as they were; a second visit starts again at the first page. */
    @Test
    public void feeRules() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        addVehicle(main, 2, "小货车");
        assertEquals("里程价：¥103.0", price(main));
        FeelayActivity fees = start(FeelayActivity.class);
        assertEquals("30元/5km", text(fees, R.id.feelay_startfee));
        assertEquals("2.5元/km", text(fees, R.id.feelay_overfee));
        for (int i = 0; i < 4; i++) click(fees, R.id.feelay_right);
        assertEquals("80元/5km", text(fees, R.id.feelay_startfee));
        assertEquals("3元/km", text(fees, R.id.feelay_overfee));
        assertEquals("起步价80元（含5公里），超出部分每公里3元", text(fees, R.id.tv_feelay_content));
        for (int i = 0; i < 3; i++) click(fees, R.id.feelay_right);
        click(fees, R.id.feelay_left);
        fees.finish();
        assertEquals("[1, 0, 1, 0]", MyApplication.carNumberList.toString());
        assertEquals("里程价：¥103.0", price(main));
        FeelayActivity again = start(FeelayActivity.class);
        click(again, R.id.feelay_right);
        assertEquals("40元/5km", text(again, R.id.feelay_startfee));
    }

    /** Time, goods type, an extra service and a remark give the final price handed to the pay screen. */
    @Test
    public void completeOrder() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        PerfectOrderAvtivity perfect = perfectOrder(main);
        assertEquals("一口价：¥35.0", text(perfect, R.id.price));
        assertNull(pickTime(perfect, 1, 10, 0));
        assertTrue(text(perfect, R.id.tv_perfect_time).endsWith(" 10:00"));
        click(perfect, R.id.rl_cargo_type);
        ((ListView) perfect.findViewById(R.id.lv_perfect)).performItemClick(null, 1, 1);
        assertEquals("家具家电", text(perfect, R.id.tv_perfect_type));
        chooseExtras(perfect, 2); // 等候服务, 20 per car
        assertEquals("等候服务", text(perfect, R.id.tv_perfect_service));
        assertEquals("一口价：¥55.0", text(perfect, R.id.price));
        type(perfect, R.id.ed_beizhu, "易碎品");
        click(perfect, R.id.order_ok);
        Intent pay = waitForStart(perfect);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(55.0, pay.getDoubleExtra("price", 0), 0);
        assertEquals("易碎品", PerfectOrderAvtivity.comment);
        assertEquals("2", PerfectOrderAvtivity.goodsTypeId);
    }

    /** An extra-service row's view reused for the next row (as the list does on scrolling) shows and flips that row's own choice. */
    @Test
    public void extraRowsKeepTheirOwnChoice() throws Exception {
        openOrderTab();
        ListView list = start(ExtraActivity.class).findViewById(R.id.lv_extra);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_extra_select).performClick();
        row = list.getAdapter().getView(1, row, list);
        assertFalse(row.findViewById(R.id.item_extra_select).isSelected());
        row.findViewById(R.id.item_extra_select).performClick();
        assertTrue(MyApplication.extraFreightList.get(1).isSelect());
        assertTrue(MyApplication.extraFreightList.get(2).isSelect());
    }

    /** A coupon and a tip applied, paid from the balance with the numeric password; the order stored, orders tab shown. */
    @Test
    public void payWithCouponAndTipFromBalance() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        vehiclePage(main, "小面包车").getView().findViewById(R.id.iv_car_add).performClick();
        OrderPayActivity pay = toPayment(main);
        assertEquals("70.0元", text(pay, R.id.tv_pay_finalprice));
        pickCoupon(pay, "满50减5");
        assertEquals("满50元可用，立减5元", text(pay, R.id.tv_pay_coupons));
        assertEquals("65.0元", text(pay, R.id.tv_pay_finalprice));
        click(pay, R.id.ll_pay_tip);
        type(pay, R.id.et_pay_tip_price, "5");
        click(pay, R.id.tv_pay_tip_sure);
        assertEquals("70.0元", text(pay, R.id.tv_pay_finalprice));
        Intent orders = payByBalance(pay);
        assertEquals(1, orders.getIntExtra("index", 0));
        MainActivity tab = start(MainActivity.class, orders);
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.vp_main)).getCurrentItem());

        JSONObject order = newestOrder(4);
        assertEquals("70.00", order.getString("budgetaryCharges"));
        assertEquals("2", order.getString("couponId"));
        assertEquals("5.0", order.getString("tip"));
        assertEquals("2", order.getJSONArray("manifestCars").getJSONObject(0).getString("num"));
        assertEquals("天安门广场", order.getString("startPoint"));
        assertEquals("北京西站", order.getJSONArray("manifestStations").getJSONObject(0).getString("stationName"));
        assertEquals("430.00", get("user/getUserById?userId=1").getJSONObject("user").getString("money"));
    }

    /** A moving order paid from the balance with the gesture password; Alipay leaves no order until it answers paid. */
    @Test
    public void payWithGestureAndWithAlipay() throws Exception {
        PaysetActivity payset = start(PaysetActivity.class);
        ((Switch) payset.findViewById(R.id.switch_payset)).setChecked(true);
        waitForToast("开启成功");

        MainActivity main = routeWithVan("天安门", "北京西站");
        main.findViewById(R.id.xiadan_type_choose).performClick(); // a moving order, two floors up
        PerfectOrderAvtivity move = perfectOrder(main);
        click(move, R.id.iv_car_upadd);
        click(move, R.id.iv_car_upadd);
        click(move, R.id.order_ok);
        OrderPayActivity pay = start(OrderPayActivity.class, waitForStart(move));
        click(pay, R.id.iv_pay_yue);
        waitForBalance(pay);
        click(pay, R.id.tv_pay_commit);
        Intent gesture = waitForStart(pay);
        GesturePayActivity1 pad = start(GesturePayActivity1.class, gesture);
        assertEquals("支付金额：106.0元", text(pad, R.id.tv_gesturepay_money)); // 86 + 2 * 10
        drawGesture(pad, 1, 4, 7, 8, 9);
        shadowOf(pay).receiveResult(gesture, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals(MainActivity.class.getName(), waitForStart(pay).getComponent().getClassName());
        JSONObject order = newestOrder(4);
        assertEquals("move", order.getString("manifestCategory"));
        assertEquals("106.00", order.getString("paid"));
        assertEquals("2", order.getJSONArray("mivas").getJSONObject(0).getString("floors"));

        pay = toPayment(routeWithVan("天安门", "王府井"));
        click(pay, R.id.iv_pay_zhifubao);
        click(pay, R.id.tv_pay_commit);
        waitFor(() -> !loadingShown());
        Thread.sleep(500); // the unpaid answer comes back from the payment thread, and nothing follows
        waitFor(() -> true);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(4, orders().getInt("totalAmount"));
        PayTask.paid = true;
        click(pay, R.id.tv_pay_commit);
        waitForStart(pay);
        order = newestOrder(5);
        assertEquals("ALI_PAY", order.getString("payType"));
        assertEquals("30.00", order.getString("paid"));
    }

    /** The pay password travels in the request body, not in the URL; an order request lost on the network is told. */
    @Test
    public void payPasswordInBodyAndNetworkFailureTold() throws Exception {
        payByBalance(toPayment(routeWithVan("天安门", "北京西站")));
        assertFalse(accessLog().contains("paypwd"));
        OrderPayActivity pay = toPayment(routeWithVan("天安门", "北京西站"));
        toPasswordPad(pay);
        server.stop();
        toast(() -> enterPassword(pay, R.id.pv_orderpay, "123456"), "网络异常");
    }

    /** Rule: within the start mileage the price is the start fee; the count goes down to zero, not below, and asks for a vehicle. */
    @Test
    public void mileagePriceWithinStartMileage() throws Exception {
        MainActivity main = routeWithVan("天安门", "王府井"); // 2 km
        assertEquals("里程价：¥30.0", price(main));
        for (int i = 0; i < 2; i++) vehiclePage(main, "小面包车").getView().findViewById(R.id.iv_car_delete).performClick();
        assertEquals("[0, 0, 0, 0]", MyApplication.carNumberList.toString());
        assertEquals("请选择车辆数量", ShadowToast.getTextOfLatestToast());
    }

    /** Rule: the final price adds the night fee, plus-extras per car, rate-extras on the running total, and floors. */
    @Test
    public void finalPriceWithNightFeeExtrasAndFloors() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        PerfectOrderAvtivity freight = perfectOrder(main);
        chooseExtras(freight, 0, 1); // 回单 rate 0.1, 司机搬运 40
        assertEquals("一口价：¥78.5", text(freight, R.id.price)); // 35 + 3.5 + 40
        assertNull(pickTime(freight, 1, 23, 0));
        assertEquals("一口价：¥133.5", text(freight, R.id.price)); // 35 + 50 + 8.5 + 40
        assertNull(pickTime(freight, 1, 22, 5));
        assertEquals("一口价：¥78.5", text(freight, R.id.price));

        main.findViewById(R.id.xiadan_type_choose).performClick();
        PerfectOrderAvtivity move = perfectOrder(main);
        assertEquals("一口价：¥86.0", text(move, R.id.price));
        for (int i = 0; i < 3; i++) click(move, R.id.iv_car_upadd);
        click(move, R.id.iv_car_downadd);
        assertEquals("一口价：¥126.0", text(move, R.id.price)); // 86 + 3 * 10 + 10
        assertNull(pickTime(move, 1, 4, 5));
        assertEquals("一口价：¥176.0", text(move, R.id.price));
    }

    /** Rule: a cleared floor field keeps its count; the other field and the buttons still work on it. */
    @Test
    public void clearedFloorFieldKeepsItsCount() throws Exception {
        MainActivity main = routeWithVan("天安门", "北京西站");
        main.findViewById(R.id.xiadan_type_choose).performClick();
        PerfectOrderAvtivity move = perfectOrder(main);
        for (int i = 0; i < 3; i++) click(move, R.id.iv_car_upadd);
        type(move, R.id.iv_car_upnumber, "");
        click(move, R.id.iv_car_downadd);
        assertEquals("一口价：¥126.0", text(move, R.id.price)); // 86 + 3 * 10 + 10
        click(move, R.id.iv_car_upadd);
        assertEquals("4", text(move, R.id.iv_car_upnumber));
        assertEquals("一口价：¥136.0", text(move, R.id.price));
    }

    /** Rule: a time must be at least 30 minutes ahead (now about 10:47); the default slot and later days pass. */
    @Test
    public void timeAtLeastThirtyMinutesAhead() throws Exception {
        openOrderTab();
        PerfectOrderAvtivity perfect = start(PerfectOrderAvtivity.class);
        waitFor(() -> !PerfectOrderAvtivity.time.isEmpty());
        assertEquals("时间选择有误", pickTime(perfect, 0, 10, 5));
        assertEquals("时间选择有误", pickTime(perfect, 0, 9, 5));
        assertEquals("时间选择有误", pickTime(perfect, 0, 11, 1));
        assertNull(pickTime(perfect, 0, 11, 2));
        assertTrue(text(perfect, R.id.tv_perfect_time).endsWith(" 11:20"));
        assertNull(pickTime(perfect, 1, 0, 0));
        click(perfect, R.id.rl_userscar_time);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(11, ((NumberPicker) popup.findViewById(R.id.np2)).getValue());
        assertEquals(2, ((NumberPicker) popup.findViewById(R.id.np3)).getValue());
        popup.findViewById(R.id.tv_ok).performClick();
        assertTrue(text(perfect, R.id.tv_perfect_time).endsWith(" 11:20"));
    }

    /** Rule: a privilege coupon needs its doorsill and takes its amount off; a discount coupon takes the rate, at most 100. */
    @Test
    public void couponDiscounts() throws Exception {
        assertEquals("当前不可用", pickCoupon(payScreen(80), "满100减10"));
        OrderPayActivity pay = payScreen(150);
        pickCoupon(pay, "8折券");
        assertEquals("120.0元", text(pay, R.id.tv_pay_finalprice));
        pay = payScreen(600);
        pickCoupon(pay, "8折券");
        assertEquals("500.0元", text(pay, R.id.tv_pay_finalprice));
    }

    /** Rule: the pay screen's checks: a method, real name, enough balance, the right password, a pay password set. */
    @Test
    public void payScreenChecks() throws Exception {
        OrderPayActivity pay = toPayment(routeWithVan("天安门", "北京西站"));
        click(pay, R.id.tv_pay_commit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.iv_pay_yue);
        waitForBalance(pay);
        click(pay, R.id.tv_pay_commit);
        enterPassword(pay, R.id.pv_orderpay, "654321");
        waitForToast("支付密码错误");
        assertEquals(3, orders().getInt("totalAmount"));

        OrderPayActivity tooDear = payScreen(520.5);
        click(tooDear, R.id.iv_pay_yue);
        waitForBalance(tooDear);
        click(tooDear, R.id.tv_pay_commit);
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("isSetNumber", false).commit();
        OrderPayActivity noPassword = payScreen(35);
        click(noPassword, R.id.iv_pay_yue);
        waitForBalance(noPassword);
        click(noPassword, R.id.tv_pay_commit);
        assertEquals(SetPayPsdActivity1.class.getName(), waitForStart(noPassword).getComponent().getClassName());

        prefs().edit().putBoolean("realname", false).commit();
        OrderPayActivity unverified = payScreen(35);
        click(unverified, R.id.iv_pay_yue);
        click(unverified, R.id.tv_pay_commit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证后才能下单", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RealnameActivity.class.getName(), waitForStart(unverified).getComponent().getClassName());
    }

    // ---- helpers

    /** The main screen on the order tab, its vehicle pages built. */
    private static MainActivity openOrderTab() throws Exception {
        // screens of earlier tests or orders are finished but never destroyed here: drop their EventBus subscriptions
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> vehiclePage(main, "中货车") != null);
        return main;
    }

    /** The order tab with the two stops filled, the route measured and one 小面包车 chosen. */
    private static MainActivity routeWithVan(String from, String to) throws Exception {
        MainActivity main = openOrderTab();
        fillStop(main, 0, from);
        fillStop(main, 1, to);
        waitFor(() -> XiaDanFragment.distance > 0);
        addVan(main);
        return main;
    }

    private static void addVan(MainActivity main) {
        addVehicle(main, 0, "小面包车");
    }

    /** Taps the vehicle's title in the bar, then + on its page. */
    private static void addVehicle(MainActivity main, int page, String name) {
        ((View) ((NavitationLayout) main.findViewById(R.id.bar)).findViewWithTag(page)).performClick();
        vehiclePage(main, name).getView().findViewById(R.id.iv_car_add).performClick();
    }

    private static ImageFragment vehiclePage(MainActivity main, String name) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment && name.equals(f.getArguments().getString("name")) && f.getView() != null) {
                return (ImageFragment) f;
            }
        }
        return null;
    }

    /** Taps a stop row, picks the first place found for the keyword in ChooseAddressActivity, names a contact, confirms. */
    private static void fillStop(MainActivity main, int row, String keyword) throws Exception {
        ((ListView) main.findViewById(R.id.listview_xiadan_address)).performItemClick(null, row, row);
        AddressActivity address = start(AddressActivity.class, waitForStart(main));
        click(address, R.id.tv_address_address);
        Intent choose = waitForStart(address);
        ChooseAddressActivity chooser = start(ChooseAddressActivity.class, choose);
        type(chooser, R.id.et_chooseaddress, keyword);
        ListView places = chooser.findViewById(R.id.lv_chooseaddress);
        waitFor(() -> places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        shadowOf(address).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        type(address, R.id.et_address_user, "王五");
        click(address, R.id.tv_address_next);
        assertTrue(address.isFinishing());
    }

    /** The mileage price on the order tab, once the tab's handler has shown it. */
    private static String price(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(main, R.id.tv_xiadan_price);
    }

    private static String stop(MainActivity main, int row) {
        ListView stops = main.findViewById(R.id.listview_xiadan_address);
        return text(stops.getAdapter().getView(row, null, stops), R.id.tv_addressinfo_address);
    }

    /** Next step from the order tab, once the server's time has arrived. */
    private static PerfectOrderAvtivity perfectOrder(MainActivity main) throws Exception {
        PerfectOrderAvtivity.time = "";
        click(main, R.id.tv_xiadan_nextstep);
        PerfectOrderAvtivity perfect = start(PerfectOrderAvtivity.class, waitForStart(main));
        waitFor(() -> !PerfectOrderAvtivity.time.isEmpty());
        return perfect;
    }

    /** Opens the time picker, sets day index, hour and minute index, confirms; returns the toast, or null if accepted. */
    private static String pickTime(PerfectOrderAvtivity perfect, int day, int hour, int tenMinutes) {
        ShadowToast.reset();
        click(perfect, R.id.rl_userscar_time);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.np1)).setValue(day);
        ((NumberPicker) popup.getContentView().findViewById(R.id.np2)).setValue(hour);
        ((NumberPicker) popup.getContentView().findViewById(R.id.np3)).setValue(tenMinutes);
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        assertEquals(ShadowToast.getTextOfLatestToast() == null, !popup.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Selects extra-service rows in ExtraActivity and returns to the order. */
    private static void chooseExtras(PerfectOrderAvtivity perfect, int... rows) throws Exception {
        click(perfect, R.id.rl_add_service);
        Intent intent = waitForStart(perfect);
        ExtraActivity extras = start(ExtraActivity.class, intent);
        ListView list = extras.findViewById(R.id.lv_extra);
        for (int row : rows) list.getAdapter().getView(row, null, list).findViewById(R.id.item_extra_select).performClick();
        click(extras, R.id.tv_extra_commit);
        shadowOf(perfect).receiveResult(intent, shadowOf(extras).getResultCode(), shadowOf(extras).getResultIntent());
    }

    /** From the filled order tab: next step, the first goods type, confirm; returns the pay screen. */
    private static OrderPayActivity toPayment(MainActivity main) throws Exception {
        PerfectOrderAvtivity perfect = perfectOrder(main);
        click(perfect, R.id.rl_cargo_type);
        ((ListView) perfect.findViewById(R.id.lv_perfect)).performItemClick(null, 0, 0);
        click(perfect, R.id.order_ok);
        return start(OrderPayActivity.class, waitForStart(perfect));
    }

    /** The pay screen as the order screen opens it with a final price. */
    private static OrderPayActivity payScreen(double price) {
        return start(OrderPayActivity.class, intent(OrderPayActivity.class).putExtra("price", price));
    }

    /** Opens the coupons from the pay screen and taps the one with this title; returns the toast if it is refused. */
    private static String pickCoupon(OrderPayActivity pay, String title) throws Exception {
        ShadowToast.reset();
        click(pay, R.id.ll_pay_coupons);
        Intent intent = waitForStart(pay);
        CouponsActivity coupons = start(CouponsActivity.class, intent);
        ListView rows = coupons.findViewById(R.id.lv_coupons);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (title.equals(text(rows.getAdapter().getView(i, null, rows), R.id.tv_item_coupons_title))) rows.performItemClick(null, i, i);
        }
        if (!coupons.isFinishing()) return ShadowToast.getTextOfLatestToast();
        shadowOf(pay).receiveResult(intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        return null;
    }

    /** Pays from the balance with the numeric pay password 123456; returns the next screen's intent. */
    private static Intent payByBalance(OrderPayActivity pay) throws Exception {
        toPasswordPad(pay);
        enterPassword(pay, R.id.pv_orderpay, "123456");
        Intent next = waitForStart(pay);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Chooses the balance, waits for it and taps pay, which shows the numeric password pad. */
    private static void toPasswordPad(OrderPayActivity pay) throws Exception {
        click(pay, R.id.iv_pay_yue);
        waitForBalance(pay);
        click(pay, R.id.tv_pay_commit);
    }

    /** Waits until the pay screen has the user's balance (it asks the server in onStart). */
    private static void waitForBalance(OrderPayActivity pay) throws Exception {
        waitFor(() -> (double) field(pay, "yue") > 0);
    }

    /** The user's incomplete orders, page 1, as the orders tab asks the server for them. */
    private static JSONObject orders() throws Exception {
        return get("user/manifest/getByManifestQuery?userId=1&status=incomplete&page=1").getJSONObject("manifests");
    }

    /** The newest incomplete order, after checking how many there are now. */
    private static JSONObject newestOrder(int count) throws Exception {
        JSONObject page = orders();
        assertEquals(count, page.getInt("totalAmount"));
        return page.getJSONArray("data").getJSONObject(0);
    }

    /** Whether the app's loading dialog (a ProgressDialog) is showing. */
    private static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }
}
