package com.example.administrator.xiangpaopassenger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.example.administrator.xiangpaopassenger.fragment.DoingFragment;
import com.example.administrator.xiangpaopassenger.view.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders after placing (lists, cancel, details, trip, rating, tip, complaint) and their rules. */
@Config(qualifiers = "w360dp-h4000dp")
public class OrdersTest extends ScreenTestBase {

    /** The orders tab lists the incomplete, complete and cancelled orders, each with its own rows. */
    @Test
    public void ordersTabListsEachStatus() throws Exception {
        MainActivity main = ordersTab();
        ListView doing = list(main, 0), complete = list(main, 1), cancel = list(main, 2);
        waitFor(() -> doing.getChildCount() == 3 && complete.getChildCount() == 2 && cancel.getChildCount() == 1);
        assertEquals("搬家 天安门广场 ¥160.0", row(doing, 0));
        assertEquals("货运 望京SOHO ¥180.0", row(doing, 1));
        assertEquals("货运 北京西站 ¥52.5", row(doing, 2)); // order 1
        assertEquals(View.VISIBLE, doing.getChildAt(2).findViewById(R.id.item_order_cancel).getVisibility());
        assertEquals("货运 北京南站 ¥66.0", row(complete, 1));
        assertEquals(View.GONE, complete.getChildAt(1).findViewById(R.id.item_order_cancel).getVisibility());
        assertEquals("货运 国贸 ¥40.0", row(cancel, 0));
        click(main, R.id.iv_myorder_cancel);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.myorder_viewpager)).getCurrentItem());
    }

    /** Cancelling order 1 with a reason moves it to the cancelled list and refunds its balance payment. */
    @Test
    public void cancelMovesOrderToCancelledListWithRefund() throws Exception {
        MainActivity main = ordersTab();
        ListView doing = list(main, 0), cancel = list(main, 2);
        waitFor(() -> doing.getChildCount() == 3 && cancel.getChildCount() == 1);
        AlertDialog dialog = cancelDialog(doing, 2);
        assertEquals(7, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("取消成功");
        waitFor(() -> doing.getChildCount() == 2);
        refresh(cancel);
        waitFor(() -> cancel.getChildCount() == 2);
        assertEquals("货运 北京西站 ¥52.5", row(cancel, 1));
        assertEquals("不需要用车了", stored("manifests").getJSONObject(0).getString("cancleReason"));
        MainActivity my = start(MainActivity.class, intent(MainActivity.class).putExtra("index", 2));
        waitFor(() -> text(my, R.id.tv_my_balance).equals("¥572.5"));
    }

    /** A completed order's details (waybill, cars, stops, driver and state) and its photos, opened at the tapped one. */
    @Test
    public void orderDetailsShowDriverAndPhotos() throws Exception {
        MainActivity main = ordersTab();
        ListView complete = list(main, 1);
        waitFor(() -> complete.getChildCount() == 2);
        complete.performItemClick(complete.getChildAt(1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("3", open.getStringExtra("id"));
        OrderDetailActivity detail = start(OrderDetailActivity.class, open);
        View child = driver(detail, 0);
        assertEquals("XP20250615090003", text(detail, R.id.tv_orderdetail_waybill));
        assertEquals("食品饮料", text(detail, R.id.tv_orderdetail_goodstype));
        assertEquals("14.0km", text(detail, R.id.tv_orderdetail_totalmileage));
        assertEquals("¥66.0", text(detail, R.id.tv_orderdetail_price));
        assertEquals("中面包车(1/1辆)", texts((ListView) detail.findViewById(R.id.lv_orderdetail_car)));
        assertEquals("中关村 北京南站", texts((ListView) detail.findViewById(R.id.lv_detail_address)));
        ExpandableListView cares = (ExpandableListView) detail.findViewById(R.id.lv_orderdetail_cares);
        assertEquals("中面包车京D45678 (已完成)", texts(cares.getChildAt(0)));
        assertEquals("完成时间：2025-06-15 09:50", text(child, R.id.child_complete));
        GridView photos = (GridView) child.findViewById(R.id.gv_orderdetail);
        assertEquals(2, photos.getCount());
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent pic = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList("photo/1.png", "photo/2.png"), pic.getSerializableExtra("listurl"));
        ImagepicActivity big = start(ImagepicActivity.class, pic);
        ViewPager pager = (ViewPager) big.findViewById(R.id.vp_imagepic);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** The trip of order 2's taken driver: name, plate, state, stops, route and car marker; the phone icon dials him. */
    @Test
    public void followTripAndCallDriver() throws Exception {
        signIn();
        OrderDetailActivity detail = detail("2");
        ExpandableListView cares = (ExpandableListView) detail.findViewById(R.id.lv_orderdetail_cares);
        View child = driver(detail, 0);
        assertEquals("小货车京B23456 (已揽件)", texts(cares.getChildAt(0)));
        assertEquals("小货车京C34567 (未揽件)", texts(cares.getChildAt(2)));
        assertEquals("小货车(2/2辆)", texts((ListView) detail.findViewById(R.id.lv_orderdetail_car)));
        cares.performItemClick(child, 1, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        DoingActivity doing = start(DoingActivity.class, open);
        waitFor(() -> text(doing, R.id.tv_doing_drivername).equals("李明"));
        assertEquals("京B23456 小货车 已揽件 正在进行", text(doing, R.id.tv_doing_carplate) + " " + text(doing, R.id.tv_doing_cartype)
                + " " + text(doing, R.id.tv_doing_status) + " " + text(doing, R.id.tv_doing_title));
        assertEquals("国贸 望京SOHO", text(doing, R.id.tv_doing_start) + " " + text(doing, R.id.tv_doing_end));
        AMap map = ((MapView) doing.findViewById(R.id.doing_mapView)).getMap();
        waitFor(() -> !map.getPolylines().isEmpty());
        boolean car = false;
        for (Marker m : map.getMapScreenMarkers()) car |= "京B23456".equals(m.getSnippet()) && m.getPosition().latitude == 39.921;
        assertTrue(car);
        click(doing, R.id.iv_doing_phone);
        Intent dial = shadowOf(doing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000002", dial.getDataString());
    }

    /** Rating the completed driver of order 3 stores the evaluation; the panel hides and the order then shows evaluated. */
    @Test
    public void rateDriver() throws Exception {
        signIn();
        OrderDetailActivity detail = detail("3");
        View child = driver(detail, 0);
        assertEquals("评价", text(child, R.id.child_appraise));
        child.findViewById(R.id.child_appraise).performClick();
        DoingActivity doing = start(DoingActivity.class, shadowOf(detail).getNextStartedActivity());
        View panel = doing.findViewById(R.id.ll_doing_evaluate);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("历史行程", text(doing, R.id.tv_doing_title));
        ((RatingBar) doing.findViewById(R.id.rb_doing_evaluate)).getChildAt(3).performClick();
        click(doing, R.id.tv_evaluate1);
        click(doing, R.id.tv_evaluate3);
        type(doing, R.id.et_evaluate, "很好");
        click(doing, R.id.tv_evaluate_commit);
        waitForToast("评价成功");
        assertEquals(View.GONE, panel.getVisibility());
        JSONObject stored = stored("evaluations").getJSONObject(0);
        assertEquals("4.0 态度好送货快很好", stored.getString("score") + " " + stored.getString("content"));
        View again = driver(detail("3"), 0);
        assertEquals(View.GONE, again.findViewById(R.id.child_appraise).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.child_tip).getVisibility());
    }

    /** Tips for order 3's driver by balance with the numeric password, by balance with the gesture, and by Alipay (paid). */
    @Test
    public void tipDriverByBalanceGestureAndAlipay() throws Exception {
        signIn();
        OrderDetailActivity detail = detail("3");
        tip(detail, "5", R.id.iv_pay_tip_yue);
        enterPassword(detail, R.id.pv_orderdetail, "123456");
        waitForToast("打赏成功");
        assertEquals("¥71.0", text(detail, R.id.tv_orderdetail_price));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_tip).getVisibility());

        prefs().edit().putBoolean("isOpenGesture", true).commit();
        ActivityController<OrderDetailActivity> c = controller(OrderDetailActivity.class,
                intent(OrderDetailActivity.class).putExtra("id", "3"));
        waitFor(() -> text(c.get(), R.id.tv_orderdetail_price).equals("¥71.0"));
        tip(c.get(), "3", R.id.iv_pay_tip_yue);
        gesture(c);
        waitFor(() -> text(c.get(), R.id.tv_orderdetail_price).equals("¥74.0"));

        PayTask.paid = true;
        tip(c.get(), "2", R.id.iv_pay_tip_zhifubao);
        gesture(c); // the Alipay tip asks for the app's pay password too
        waitFor(() -> text(c.get(), R.id.tv_orderdetail_price).equals("¥76.0"));
        assertEquals("¥76.0", text(detail("3"), R.id.tv_orderdetail_price));
        assertFalse(accessLog().matches("(?s).*create/tip/order\\S*pwd.*")); // the pay passwords went in the body
    }

    /** A complaint about order 2's taken driver is stored on the server. */
    @Test
    public void complainAboutDriver() throws Exception {
        signIn();
        OrderDetailActivity detail = detail("2");
        View child = driver(detail, 0);
        assertEquals("投诉", text(child, R.id.child_appraise));
        child.findViewById(R.id.child_appraise).performClick();
        ComplainActivity complain = start(ComplainActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("XP20250702140002 李明 京B23456", text(complain, R.id.tv_complaint_ordernum) + " "
                + text(complain, R.id.tv_complaint_user) + " " + text(complain, R.id.tv_complaint_plate));
        click(complain, R.id.tv_complain1);
        click(complain, R.id.tv_complain3);
        type(complain, R.id.et_complain_text, "迟到一小时");
        click(complain, R.id.tv_complaint_commit);
        waitForToast("投诉成功");
        assertTrue(complain.isFinishing());
        JSONObject stored = stored("complaints").getJSONObject(0);
        assertEquals("2 2 态度差送货晚,迟到一小时", stored.getString("manifestId") + " " + stored.getString("driverId") + " " + stored.getString("content"));
    }

    /** Paging: load-more appends page 2 without repeats, then says 到底了; refresh starts again at page 1. */
    @Test
    public void orderListPaging() throws Exception {
        ListView doing = twoPages();
        loadMore(doing);
        waitFor(() -> doing.getCount() == 12);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 12; i++) ids.add(((Map<?, ?>) doing.getItemAtPosition(i)).get("id") + "");
        assertEquals(12, ids.size());
        assertTrue(ids.contains("1"));
        loadMore(doing);
        waitForToast("到底了");
        assertEquals(12, doing.getAdapter().getCount());
        refresh(doing);
        waitFor(() -> doing.getCount() == 10);
        assertEquals("15", ((Map<?, ?>) doing.getItemAtPosition(0)).get("id") + "");
    }

    /** Cancel refused: order 2 has a taken driver, so the server refuses; the row stays and nothing moves. */
    @Test
    public void cancelRefusedForTakenOrder() throws Exception {
        MainActivity main = ordersTab();
        ListView doing = list(main, 0);
        waitFor(() -> doing.getChildCount() == 3);
        cancelDialog(doing, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("取消失败");
        assertEquals(3, doing.getCount());
        assertEquals("incomplete", stored("manifests").getJSONObject(1).getString("status"));
    }

    /** Tip checks: empty or zero amount, no pay method, a wrong password (server's reason), no pay password set. */
    @Test
    public void tipChecks() throws Exception {
        signIn();
        OrderDetailActivity detail = detail("3");
        assertEquals("请输入小费金额", toast(() -> tip(detail, "", 0)));
        assertEquals("请输入小费金额", toast(() -> tip(detail, "0", 0)));
        assertEquals("请选择支付方式", toast(() -> tip(detail, "5", 0)));
        tip(detail, "5", R.id.iv_pay_tip_yue);
        enterPassword(detail, R.id.pv_orderdetail, "111111");
        waitForToast("支付密码错误");
        assertEquals("¥66.0", text(detail("3"), R.id.tv_orderdetail_price));
        prefs().edit().putBoolean("isSetNumber", false).commit();
        OrderDetailActivity unset = detail("3");
        tip(unset, "5", R.id.iv_pay_tip_yue);
        assertEquals(SetPayPsdActivity1.class.getName(), shadowOf(unset).getNextStartedActivity().getComponent().getClassName());
    }

    /** Complaint and rating checks: nothing picked gives 请录入投诉详情 (a reason tapped twice counts as none); no stars gives 请评分. */
    @Test
    public void complaintAndRatingChecks() throws Exception {
        signIn();
        detail("3");
        ComplainActivity complain = start(ComplainActivity.class, intent(ComplainActivity.class)
                .putExtra("orderid", "3").putExtra("driverid", "4"));
        assertEquals("请录入投诉详情", toast(() -> click(complain, R.id.tv_complaint_commit)));
        click(complain, R.id.tv_complain2);
        click(complain, R.id.tv_complain2);
        assertEquals("请录入投诉详情", toast(() -> click(complain, R.id.tv_complaint_commit)));
        DoingActivity doing = start(DoingActivity.class, intent(DoingActivity.class)
                .putExtra("orderId", "3").putExtra("driverId", "4"));
        waitFor(() -> doing.findViewById(R.id.ll_doing_evaluate).getVisibility() == View.VISIBLE);
        click(doing, R.id.tv_evaluate1);
        assertEquals("请评分", toast(() -> click(doing, R.id.tv_evaluate_commit)));
        assertEquals(View.VISIBLE, doing.findViewById(R.id.ll_doing_evaluate).getVisibility());
        assertEquals(null, stored("complaints"));
        assertEquals(null, stored("evaluations"));
    }

    /** A failed load-more loads the same page at the next try, with the network back. */
    @Test
    public void loadMoreAfterFailureLoadsTheFailedPage() throws Exception {
        ListView doing = twoPages();
        offline(() -> toast(() -> loadMore(doing), "加载失败"));
        loadMore(doing);
        waitFor(() -> doing.getCount() == 12);
    }

    /** The orders tab's view is rebuilt (its page detached and attached again): its pager shows the lists again. */
    @Test
    public void rebuiltOrdersTabShowsItsLists() throws Exception {
        MainActivity main = ordersTab();
        waitFor(() -> list(main, 0).getChildCount() == 3);
        rebuildView(main, MainActivity.orderFragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.myorder_viewpager);
        waitFor(() -> pager.getChildCount() == 3 && ((ListView) pager.findViewById(R.id.lv_doingfragment)).getChildCount() == 3);
    }

    /** Leaving the orders screen while a refresh is pending: its failure comes after without a crash, and no static adapter keeps the screen. */
    @Test
    public void leaveOrdersWhileRefreshFails() throws Exception {
        signIn();
        ActivityController<MainActivity> c = controller(MainActivity.class, intent(MainActivity.class).putExtra("index", 1));
        ListView doing = list(c.get(), 0);
        waitFor(() -> doing.getChildCount() == 3);
        Fragment page = page(c.get(), 0);
        server.stop();
        refresh(doing);
        c.pause().stop().destroy();
        waitFor(() -> (int) field(page, "refresh") == 0);
        assertNull(DoingFragment.adapter);
    }

    /** The trip screen and the order details tell a failed request (网络异常) and show no stale rows; the trip's loading dialog closes. */
    @Test
    public void tripAndDetailsTellNetworkFailure() throws Exception {
        signIn();
        ActivityController<OrderDetailActivity> c = controller(OrderDetailActivity.class, intent(OrderDetailActivity.class).putExtra("id", "2"));
        ListView cars = (ListView) c.get().findViewById(R.id.lv_orderdetail_car);
        waitFor(() -> cars.getChildCount() == 1);
        server.stop();
        toast(() -> c.pause().stop().restart().start().resume(), "网络异常");
        ExpandableListView cares = (ExpandableListView) c.get().findViewById(R.id.lv_orderdetail_cares);
        waitFor(() -> cars.getCount() == 0 && cares.getCount() == 0);
        toast(() -> start(DoingActivity.class, intent(DoingActivity.class).putExtra("orderId", "2").putExtra("driverId", "2")), "网络异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers

    /** Nine more incomplete orders (twelve, two pages), and the orders tab's first page loaded. */
    private ListView twoPages() throws Exception {
        signIn();
        for (int i = 0; i < 9; i++) addOrder("W" + i);
        MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("index", 1));
        ListView doing = list(main, 0);
        waitFor(() -> doing.getCount() == 10);
        return doing;
    }

    private MainActivity ordersTab() throws Exception {
        signIn();
        return start(MainActivity.class, intent(MainActivity.class).putExtra("index", 1));
    }

    private static ListView list(MainActivity main, int page) {
        return (ListView) page(main, page).getView().findViewById(R.id.lv_doingfragment);
    }

    /** The orders tab's page (0 incomplete, 1 complete, 2 cancelled). */
    private static Fragment page(MainActivity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.myorder_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** On a small screen, the drivers' list scrolls, so the last driver's buttons can be brought into view. */
    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void lastDriverScrollsIntoView() throws Exception {
        signIn();
        ExpandableListView cares = (ExpandableListView) detail("2").findViewById(R.id.lv_orderdetail_cares);
        cares.expandGroup(0);
        cares.expandGroup(1);
        waitFor(() -> {   // scrolls again once a layout has made the list taller
            ((ScrollView) cares.getParent()).fullScroll(View.FOCUS_DOWN);
            return cares.getChildCount() == 4 && cares.getChildAt(3).findViewById(R.id.child_appraise).getGlobalVisibleRect(new Rect());
        });
    }

    /** A row's type, destination and price. */
    private static String row(ListView list, int i) {
        View v = list.getChildAt(i);
        return text(v, R.id.item_order_type) + " " + text(v, R.id.item_order_end) + " " + text(v, R.id.item_order_price);
    }

    private static AlertDialog cancelDialog(ListView doing, int row) {
        doing.getChildAt(row).findViewById(R.id.item_order_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消订单", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static OrderDetailActivity detail(String id) throws Exception {
        OrderDetailActivity d = start(OrderDetailActivity.class, intent(OrderDetailActivity.class).putExtra("id", id));
        waitFor(() -> ((ExpandableListView) d.findViewById(R.id.lv_orderdetail_cares)).getChildCount() > 0);
        return d;
    }

    /** Taps the driver's row open and returns the row below it with the times and buttons. */
    private static View driver(OrderDetailActivity detail, int group) throws Exception {
        ExpandableListView cares = (ExpandableListView) detail.findViewById(R.id.lv_orderdetail_cares);
        waitFor(() -> cares.getChildCount() > group);
        if (!cares.isGroupExpanded(group)) cares.performItemClick(cares.getChildAt(group), group, group);
        waitFor(() -> cares.getChildCount() > group + 1);
        return cares.getChildAt(group + 1);
    }

    /** Opens the tip panel of the first driver, types the amount, picks the pay method (0 = none) and confirms. */
    private static void tip(OrderDetailActivity detail, String amount, int method) throws Exception {
        driver(detail, 0).findViewById(R.id.child_tip).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tip).getVisibility());
        type(detail, R.id.et_tip_price, amount);
        if (method != 0) click(detail, method);
        click(detail, R.id.tv_tip_sure);
    }

    /** Draws the seeded gesture on the screen the detail opened, then returns its answer the way Android does. */
    private static void gesture(ActivityController<OrderDetailActivity> c) {
        Intent ask = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("tip", ask.getStringExtra("from"));
        GesturePayActivity1 g = start(GesturePayActivity1.class, ask);
        drawGesture(g, 1, 4, 7, 8, 9);
        assertTrue(g.isFinishing());
        c.pause().stop().restart().start(); // onStart reloads the order before the result arrives
        shadowOf(c.get()).receiveResult(ask, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        c.resume();
    }

    /** The texts of a list's rows (or of a view's text children), joined by spaces. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = texts(g.getChildAt(i));
                if (!s.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(s);
            }
        }
        return sb.toString();
    }

    /** Places one more incomplete order through the app's endpoint user/manifest/add (balance, numeric password). */
    private void addOrder(String waybill) throws Exception {
        String body = "userId=1&manifestCategory=move&manifestCars[0].carCategoryId=1&manifestCars[0].num=1"
                + "&manifestStations[0].stationName=S" + waybill + "&manifestStations[0].longitude=116.3&manifestStations[0].latitude=39.9"
                + "&startPoint=P&startLon=116.4&startLat=39.9&appointmentTime=2025/08/01+10:00&budgetaryCharges=1"
                + "&payType=YU_E_PAY&paypwd=123456&waybill=" + waybill;
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "user/manifest/add").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", prefs().getString("token", ""));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"200\""));
    }
}
