/*
 * Covers the balance, recharge, bills and coupon screens against the test backend. Several checks
 * read the server's stored records as well as the screen. The tests reach each screen either
 * through the app's own navigation or directly with the needed extras. Slow results are polled
 * with waitFor, and the helper list waits until a list shows an exact row count. Network failures
 * are produced by stopping the server or by running a step offline, which shows how each screen
 * reports errors and later recovers. PayTask.paid decides whether payments succeed: setting it to
 * true makes the following Alipay payments answer paid.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The balance and its recharge, the bills, the coupons; and the rules they rest on. */
public class BalanceCouponsTest extends ScreenTestBase {
    @Test
    public void rechargeShowsTiersAndIsCreditedOnlyWhenPaid() throws Exception {
        signIn();
        // The "index" extra 2 opens MainActivity on the "my" tab, where the balance is loaded
        // asynchronously.
        MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("index", 2));   // the "my" tab
        waitFor(() -> "¥520.0".equals(text(main, R.id.tv_my_balance)));
        click(main, R.id.ll_my_balance);
        AccountBalanceActivity a = start(AccountBalanceActivity.class, waitForStart(main));
        assertEquals("¥520.0", text(a, R.id.tv_balance_balance));
        GridView grid = (GridView) a.findViewById(R.id.gv_balance);
        // Four recharge tiers are expected; the first one gives a bonus of 10 yuan.
        waitFor(() -> grid.getCount() == 4);
        assertEquals("送10元", text(grid.getAdapter().getView(0, null, grid), R.id.tv_item_gv_give));
        ListView rules = (ListView) a.findViewById(R.id.lv_balance);
        // The second rule row is numbered "2、", so the numbering starts at 1.
        assertEquals("2、充500送60", text(rules.getAdapter().getView(1, null, rules), R.id.tv_item_lv_number));
        // Tapping the first tier copies its amount, 100, into the amount box.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("100", text(a, R.id.et_balance_money));

        click(a, R.id.tv_balance_commit);   // the Alipay stand-in answers unpaid
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1000);   // the payment thread answers at once; let its answer arrive
        waitFor(() -> true);
        // The unpaid attempt must leave the server's money at its starting 500.00.
        assertEquals("500.00", user().getString("money"));

        PayTask.paid = true;
        click(a, R.id.tv_balance_commit);
        // The first paid recharge raises the shown balance from ¥520.0 to ¥620.0 and the server's
        // money from 500.00 to 600.00, both by 100.
        waitForToast("充值成功");
        assertEquals("¥620.0", text(a, R.id.tv_balance_balance));
        assertEquals("600.00", user().getString("money"));
        click(a, R.id.tv_balance_commit);   // a second recharge adds to the first
        // The second paid recharge builds on the first: 620 plus 100 gives 720.
        waitFor(() -> "¥720.0".equals(text(a, R.id.tv_balance_balance)));
    }

    @Test
    public void rechargeAmountChecks() throws Exception {
        signIn();
        // The balance is passed as an extra, so this screen needs nothing from MainActivity.
        AccountBalanceActivity a = start(AccountBalanceActivity.class, intent(AccountBalanceActivity.class).putExtra("balance", 520.0));
        // The latest dialog is recorded first, so the assertSame below can show that no progress
        // dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.tv_balance_commit);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());   // no "正在充值": nothing was sent
        type(a, R.id.et_balance_money, "100000");   // the box takes 5 characters, so no amount reaches 100000
        assertEquals("10000", text(a, R.id.et_balance_money));
        // The box was full, so typing "." leaves "." as the only input.
        type(a, R.id.et_balance_money, ".");   // a point alone is no amount
        click(a, R.id.tv_balance_commit);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billsArePagedByTabAndTabsSwitch() throws Exception {
        signIn();
        AccountBalanceActivity balance = start(AccountBalanceActivity.class, intent(AccountBalanceActivity.class));
        // The account view must be clicked before tv_balance_account leads on to
        // BillingDetailsActivity.
        click(balance, R.id.account);
        click(balance, R.id.tv_balance_account);
        BillingDetailsActivity b = start(BillingDetailsActivity.class, waitForStart(balance));
        // The payments tab's first page holds 10 rows.
        ListView pay = list(b, R.id.lv_payfragment, 10);
        assertEquals("20250703150006", text(pay.getAdapter().getView(0, null, pay), R.id.tv_num));
        assertEquals("余额", text(pay.getAdapter().getView(0, null, pay), R.id.tv_type));

        click(b, R.id.iv_recharge);
        // The recharge icon moves the pager to page 1 and shows its underline, view_recharge.
        assertEquals(1, ((ViewPager) b.findViewById(R.id.bd_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, b.findViewById(R.id.view_recharge).getVisibility());
        ListView recharge = list(b, R.id.lv_rechargefragment, 3);
        View row = recharge.getAdapter().getView(0, null, recharge);
        assertEquals("20250601100013", text(row, R.id.tv_num));
        assertEquals("¥210.0", text(row, R.id.tv_toaccount_money));

        click(b, R.id.iv_refund);
        // Choosing refunds hides the recharge underline again.
        assertEquals(View.INVISIBLE, b.findViewById(R.id.view_recharge).getVisibility());
        ListView refund = list(b, R.id.lv_refundfragment, 1);
        assertEquals("退款时间：", text(refund.getAdapter().getView(0, null, refund), R.id.tv_time_text));
    }

    @Test
    public void billLoadMoreAddsTheNextPageAndRefreshRestarts() throws Exception {
        signIn();
        BillingDetailsActivity b = start(BillingDetailsActivity.class);
        ListView pay = list(b, R.id.lv_payfragment, 10);
        Object first = pay.getItemAtPosition(0);
        loadMore(pay);
        // Load-more appends the remaining 3 rows (10 to 13) and keeps the first row where it was.
        waitFor(() -> pay.getAdapter().getCount() == 13);
        assertEquals(first, pay.getItemAtPosition(0));
        loadMore(pay);
        waitForToast("到底了");
        refresh(pay);
        // Refresh drops the appended rows and shows page 1 again.
        waitFor(() -> pay.getAdapter().getCount() == 10);
    }

    @Test
    public void billRefreshRedrawsTheClearedLists() throws Exception {
        signIn();
        // The screen is left with all three tabs built and loaded, so each tab can be refreshed.
        ListView[] lists = billLists(start(BillingDetailsActivity.class));
        server.stop();
        for (ListView l : lists) {
            refresh(l);
            // The tap lands while the refresh is still pending, so the test also covers taps on
            // rows of a list that is being cleared.
            tap(l);   // a tap on the first row before the answer
        }
        waitForToast("刷新失败");
    }

    @Test
    public void refundLoadMoreThatFailsIsAskedForAgain() throws Exception {
        signIn();
        // Together with the one refund already stored, this makes 11: a full page of 10 and one
        // more.
        for (int i = 0; i < 10; i++) {   // 11 refunds: two pages
            stored("tradeRecords").put(new JSONObject().put("id", "9" + i).put("userId", "1").put("out_trade_no", "2025060" + i)
                    .put("orderPrice", "1.00").put("dateTime", "2025-06-0" + i).put("payType", "YU_E_REFUND").put("billType", "refund").put("limit", "0.00"));
        }
        BillingDetailsActivity b = start(BillingDetailsActivity.class);
        click(b, R.id.iv_refund);
        ListView refund = list(b, R.id.lv_refundfragment, 10);
        offline(() -> loadMore(refund));
        waitForToast("加载失败");
        loadMore(refund);
        // The footer disappears once the last page is in.
        waitFor(() -> refund.getCount() == 11 && refund.getFooterViewsCount() == 0);
        // Row 10, the last one, is the refund that was stored before the ten added ones.
        assertEquals("20250510093005", text(refund.getAdapter().getView(10, null, refund), R.id.tv_num));
    }

    @Test
    public void billsLeftWhileLoadingFailQuietly() throws Exception {
        signIn();
        ActivityController<BillingDetailsActivity> bc = controller(BillingDetailsActivity.class, intent(BillingDetailsActivity.class));
        ListView[] lists = billLists(bc.get());
        // The tab objects are read from the activity's "list" field before it is destroyed, so
        // they can still be checked afterwards.
        List<?> tabs = (List<?>) field(bc.get(), "list");
        server.stop();
        for (ListView l : lists) refresh(l);
        bc.pause().stop().destroy();   // the user leaves before the answers fail
        // Each tab's "refresh" field must come back to 0 even though its screen is gone.
        waitFor(() -> {
            for (Object tab : tabs) if (!field(tab, "refresh").equals(0)) return false;
            return true;
        });
    }

    @Test
    public void couponsOpenedFromAMenuIgnoreTapsAndRedrawWhenShownAgain() throws Exception {
        signIn();
        // Without "from", tapping a coupon must not close the screen.
        ActivityController<CouponsActivity> cc = controller(CouponsActivity.class, intent(CouponsActivity.class));   // no "from"
        ListView lv = list(cc.get(), R.id.lv_coupons, 3);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertFalse(cc.get().isFinishing());
        server.stop();
        // restart() brings the screen back, which asks for page 1 again while the server is down.
        cc.pause().stop().restart();   // shown again: page 1 is asked for anew
        tap(lv);   // a tap on the first row before the answer
        waitForToast("刷新失败");
        // The failed refresh leaves the list empty rather than showing the old rows.
        assertEquals(0, lv.getCount());
    }

    @Test
    public void couponsListedAndRedeemedByTypedAndScannedCode() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("index", 2));
        click(main, R.id.tv_my_coupons);
        CouponsActivity c = start(CouponsActivity.class, waitForStart(main));
        ListView lv = list(c, R.id.lv_coupons, 3);
        assertEquals("8折", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_coupons_amount));
        type(c, R.id.et_coupons, "XP8K2M4Q");
        click(c, R.id.tv_getcoupons);
        waitForToast("兑换成功");
        // A redeemed coupon goes to the top of the list: 3 rows become 4.
        waitFor(() -> lv.getCount() == 4);
        assertEquals("满200减20", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_coupons_title));

        click(c, R.id.iv_scan_code);
        Intent scan = waitForStart(c);
        ScannerActivity scanner = start(ScannerActivity.class, scan);
        scanner.handleResult(new Result(MyApplication.url + "xiangtaomanage/couponManager/ramdom?x", null, null, BarcodeFormat.QR_CODE));
        // The scanner's result is delivered to the coupon screen by hand, like Android would on
        // return.
        shadowOf(c).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        EditText code = (EditText) c.findViewById(R.id.et_coupons);
        waitFor(() -> code.getText().toString().equals("XP9D3N5R"));   // the next code nobody has had
        click(c, R.id.tv_getcoupons);
        // The scanned code redeems like a typed one: 4 rows become 5, and the new coupon is first.
        waitFor(() -> lv.getCount() == 5);
        assertEquals("9折", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_coupons_amount));
    }

    @Test
    public void redeemRejectsShortAndUnknownCodes() throws Exception {
        signIn();
        CouponsActivity c = start(CouponsActivity.class, intent(CouponsActivity.class).putExtra("from", "MyFragment"));
        ListView lv = list(c, R.id.lv_coupons, 3);
        type(c, R.id.et_coupons, "XP7F6H8");
        click(c, R.id.tv_getcoupons);
        // A seven-character code is refused at once, so the toast is read directly, without a
        // wait.
        assertEquals("请输入正确兑换码", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_coupons, "XP000000");
        click(c, R.id.tv_getcoupons);
        waitForToast("兑换码无效");
        // A code the server does not know leaves the list at its 3 rows.
        assertEquals(3, lv.getCount());
    }

    @Test
    public void couponLoadMoreKeepsEarlierCouponsAndRefreshRestarts() throws Exception {
        LoginActivity login = start(LoginActivity.class);   // user 3 has 11 coupons
        type(login, R.id.et_login_username, "13500000000");
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.bt_login);
        // Only waits for the login to finish; the next screen is not started.
        waitForStart(login);
        CouponsActivity c = start(CouponsActivity.class, intent(CouponsActivity.class).putExtra("from", "MyFragment"));
        ListView lv = list(c, R.id.lv_coupons, 10);
        loadMore(lv);
        waitFor(() -> lv.getCount() == 11 && lv.getFooterViewsCount() == 0);
        assertEquals("满110减11", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_coupons_title));
        // The newest coupon comes first and the oldest last, across both pages.
        assertEquals("满10减1", text(lv.getAdapter().getView(10, null, lv), R.id.tv_item_coupons_title));
        loadMore(lv);
        waitForToast("到底了");
        refresh(lv);
        waitFor(() -> lv.getCount() == 10);
    }

    /** Waits until the list in the activity shows the rows. */
    private static ListView list(Activity a, int id, int rows) throws Exception {
        // The view may not exist yet, for example on a tab that is not built, so the lookup is
        // repeated inside the wait.
        waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter().getCount() == rows);
        return (ListView) a.findViewById(id);
    }

    /** Opens the recharge tab, so that all three bill tabs are built, and returns their lists once loaded. */
    private static ListView[] billLists(BillingDetailsActivity b) throws Exception {
        click(b, R.id.iv_recharge);
        // The expected first loads of the three tabs: 10 payments, 3 recharges and 1 refund.
        return new ListView[]{list(b, R.id.lv_payfragment, 10), list(b, R.id.lv_rechargefragment, 3), list(b, R.id.lv_refundfragment, 1)};
    }

    /** The signed-in user as the server keeps it (user/getUserById). */
    private static JSONObject user() throws Exception {
        return get("user/getUserById?userId=1").getJSONObject("user");
    }
}
