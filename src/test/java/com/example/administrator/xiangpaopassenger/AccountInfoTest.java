/*
 * Robolectric screen tests that start activities against a test backend and check what the screens
 * show, which screens they open and what reaches the backend. start, waitFor, server and the other
 * helpers come from ScreenTestBase. The announcement tests page through the list's adapter: ten
 * rows first, two more on the next load, then a toast and no new rows. Network state is switched
 * through the shadow ConnectivityManager by network, which returns the previous state so a test
 * can restore it.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements, FAQ, feedback, the agreement and info pages, the version, the update notice and the
 *  "my" tab; and the paging of the announcements. */
public class AccountInfoTest extends ScreenTestBase {

    @Test
    public void announcementsListNewestFirstAndARowOpensItsPage() throws Exception {
        NoticeActivity notice = start(NoticeActivity.class);
        ListView lv = (ListView) notice.findViewById(R.id.lv_notice);
        // The first page holds exactly ten rows.
        waitFor(() -> titles(lv).size() == 10);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("国庆假期通知", text(row, R.id.tv_item_notice_title));
        assertEquals("2025-09-25", text(row, R.id.tv_item_notice_date));
        assertEquals("新用户优惠", titles(lv).get(9));
        // Tapping the first row must open the web page named for that announcement.
        lv.performItemClick(row, 0, 0);
        assertPageShows(waitForStart(notice), "notice/12.html");
    }

    @Test
    public void announcementsLoadMoreWithoutRepeatsUntilTheEnd() throws Exception {
        NoticeActivity notice = start(NoticeActivity.class);
        ListView lv = (ListView) notice.findViewById(R.id.lv_notice);
        waitFor(() -> titles(lv).size() == 10);
        loadMore(lv);
        waitFor(() -> titles(lv).size() >= 12);
        // Twelve distinct titles in a set of twelve show that the second page repeats none of the
        // first.
        assertEquals(12, new HashSet<>(titles(lv)).size());
        assertEquals("平台正式上线", titles(lv).get(11));
        ShadowToast.reset();
        // A further load past the last page must toast and add nothing.
        loadMore(lv);
        waitForToast("到底了");
        assertEquals(12, titles(lv).size());
        // ListView.getCount counts footer views too, so 12 means the footer was removed.
        assertEquals(12, lv.getCount()); // the loading footer is gone
    }

    @Test
    public void announcementsRefreshKeepsTheRowsInStepAndStopsItsSpinnerOffline() throws Exception {
        NoticeActivity notice = start(NoticeActivity.class);
        ListView lv = (ListView) notice.findViewById(R.id.lv_notice);
        waitFor(() -> titles(lv).size() == 10);
        refresh(lv);
        // Tapping while the refresh reply is pending must leave the rows consistent once the reply
        // arrives.
        tap(lv); // on the first row, while the refresh's reply is pending
        waitFor(() -> titles(lv).size() == 10);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) lv.getParent();
        network(notice, null);
        // Turns the spinner on first, so the check that follows shows the screen turning it off
        // when offline.
        layout.setRefreshing(true); // as the pull does before it calls the screen
        assertEquals("网络异常", toast(() -> refresh(lv)));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void announcementsLoadMoreOfflineOrFailedSkipsNoPage() throws Exception {
        NoticeActivity notice = start(NoticeActivity.class);
        ListView lv = (ListView) notice.findViewById(R.id.lv_notice);
        waitFor(() -> titles(lv).size() == 10);
        NetworkInfo online = network(notice, null);
        assertEquals("网络异常", toast(() -> loadMore(lv)));
        // Ten, not eleven, so the offline attempt left no footer behind.
        assertEquals(10, lv.getCount()); // the loading footer is gone
        network(notice, online);
        // A failed request must not advance the page either: the next load still brings the second
        // page, whose last title is checked below.
        offline(() -> toast(() -> loadMore(lv), "加载失败"));
        loadMore(lv);
        waitFor(() -> titles(lv).size() == 12);
        assertEquals("平台正式上线", titles(lv).get(11));
    }

    @Test
    public void faqShowsQuestionsAndAnswersByCategory() throws Exception {
        QuestionActivity q = start(QuestionActivity.class);
        ExpandableListView list = (ExpandableListView) q.findViewById(R.id.question_exlv);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("如何注册账号？", faqText(list, 0, false));
        assertTrue(faqText(list, 0, true).startsWith("在登录页点击“注册”"));
        click(q, R.id.tv_question_pay);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2 && "支持哪些支付方式？".equals(faqText(list, 0, false)));
        assertEquals("支持支付宝和账户余额支付。", faqText(list, 0, true));
        // Read by reflection: the categories list filled from the backend holds four entries.
        assertEquals(4, ((List<?>) field(q, "listQuestion")).size()); // the categories request reached the backend too
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws Exception {
        signIn();
        FeedbackActivity f = start(FeedbackActivity.class);
        click(f, R.id.ll_feedback_more);
        ListView kinds = (ListView) f.findViewById(R.id.lv_feedback);
        assertEquals(View.VISIBLE, kinds.getVisibility());
        // Chooses the second feedback kind; its text becomes the prefix of the stored content.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        assertEquals("支付问题", text(f, R.id.tv_feedback));
        type(f, R.id.et_feedback_context, "余额支付后没有收到通知");
        toast(() -> click(f, R.id.tv_feedback_commit), "提交成功");
        assertTrue(f.isFinishing());
        JSONArray stored = stored("feedback");
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        // The stored content is the kind text followed directly by the typed message.
        assertEquals("支付问题余额支付后没有收到通知", last.getString("content"));
        // The id of the user signed in by signIn.
        assertEquals("1", last.getString("userId"));
    }

    @Test
    public void agreementRegulationsAboutUsAndEnterprisePagesShow() throws Exception {
        // The "register" key is what makes this screen offer the agreement link.
        ForgetActivity forget = start(ForgetActivity.class,
                intent(ForgetActivity.class).putExtra("key", "register"));
        click(forget, R.id.tv_forget_lay);
        assertPageShows(waitForStart(forget), "UserAgreement.html");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_setting_lay);
        assertPageShows(waitForStart(setting), "regulations.html");
        click(setting, R.id.ll_setting_aboutus);
        assertEquals(AboutusActivity.class.getName(), waitForStart(setting).getComponent().getClassName());
        click(setting, R.id.ll_setting_enterprise);
        assertEquals(EnterpriseActivity.class.getName(), waitForStart(setting).getComponent().getClassName());
    }

    @Test
    public void settingsShowTheAppVersion() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_setting_version);
        // Starts the version screen with the very intent the settings screen fired.
        assertEquals("1.0", text(start(VerisonActivity.class, waitForStart(setting)), R.id.tv_verison_name));
    }

    @Test
    public void mainScreenTellsOfANewerVersion() throws Exception {
        signIn();
        start(MainActivity.class);
        AlertDialog update = dialog("发现新版本");
        // The message's first line names the newer version.
        assertTrue(shadowOf(update).getMessage().toString().startsWith("最新版本：1.1\n"));
    }

    @Test
    public void myTabShowsPhoneAndBalanceAndOpensItsEntries() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_main_tab3);
        // The third tab maps to pager index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        View my = MainActivity.myFragment.getView();
        assertEquals(PHONE, text(my, R.id.tv_my_phone));
        // The balance arrives after a backend reply, hence the wait.
        waitFor(() -> "¥520.0".equals(text(my, R.id.tv_my_balance)));
        my.findViewById(R.id.ll_my_balance).performClick();
        Intent balance = waitForStart(main);
        assertEquals(AccountBalanceActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals(520.0, balance.getDoubleExtra("balance", 0), 0);
        // ids and screens are parallel arrays; each entry is clicked in turn and the screen it
        // opens is checked.
        int[] ids = {R.id.tv_my_coupons, R.id.tv_my_question, R.id.tv_my_feedback, R.id.tv_my_setting};
        Class<?>[] screens = {CouponsActivity.class, QuestionActivity.class, FeedbackActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            my.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), waitForStart(main).getComponent().getClassName());
        }
    }

    /** Sets the network the device reports as active (null: offline); returns the one it reported before. */
    private static NetworkInfo network(Activity activity, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** The titles of the announcement rows (the loading footer has no item). */
    private static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // The footer's item is null, not a Map, so only data rows are counted.
            if (item instanceof Map) titles.add(((Map<?, ?>) item).get("title") + "");
        }
        return titles;
    }

    private static String faqText(ExpandableListView list, int group, boolean answer) {
        View v = answer ? list.getExpandableListAdapter().getChildView(group, 0, true, null, list)
                : list.getExpandableListAdapter().getGroupView(group, false, null, list);
        // A group view shows the question; its first child shows the answer.
        return text(v, answer ? R.id.tv_item_lv_number : R.id.question_parent_title);
    }

    /** NoticeWebActivity opened by the intent loads this server page. */
    private void assertPageShows(Intent open, String path) throws Exception {
        assertEquals(path, open.getStringExtra("url"));
        NoticeWebActivity web = start(NoticeWebActivity.class, open);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_noticeweb)).getLastLoadedUrl();
        // The intent carries a relative path; the page must load it resolved against the test
        // server's base URL.
        assertEquals(server.url() + path, url);
    }
}
