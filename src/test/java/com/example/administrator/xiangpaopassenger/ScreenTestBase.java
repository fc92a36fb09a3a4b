package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.util.Util;
import com.example.administrator.xiangpaopassenger.view.GestureLockViewGroup;
import com.example.administrator.xiangpaopassenger.view.SwipeRefreshAndMoreLoadLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh backend replacement for each test with the app pointed at it,
 * a bounded wait for answers on the main looper, and the seeded user signed in through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    static final String PHONE = "13800000000";
    static final String PASSWORD = "123456";

    protected BackendServer server;
    /** The screens this test opened, closed after it so that no window of theirs is laid out in the next test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        MyApplication.url = server.url();
        MyApplication.picurl = server.picUrl();
    }

    /** Stops the server and undoes what a test may leave behind: its screens, the Alipay stand-in set to paid, a loading dialog still open. */
    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) c.close();
        opened.clear();
        server.stop();
        PayTask.paid = false;
        Util.closeLoadingDialog();
    }

    /** Runs the main looper until the condition holds; fails after 10 s of real time (the looper's clock stands still). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the toast shows the text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Opens the screen and keeps its controller, to be closed after the test. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, intent(type));
    }

    /** An intent for the screen of this class. */
    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the TextView with this id on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in the view (a list row, a page). */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** An action of a test that may throw. */
    protected interface Action {
        void run() throws Exception;
    }

    /** Clears the toasts, runs the action and returns the toast it showed at once (null if none). */
    protected static String toast(Action action) throws Exception {
        ShadowToast.reset();
        action.run();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clears the toasts, runs the action and waits for the toast with this text. */
    protected static void toast(Action action, String text) throws Exception {
        toast(action);
        waitForToast(text);
    }

    /** Runs the action with the app pointed at a server that is gone, as when the network fails, then points it back. */
    protected static void offline(Action action) throws Exception {
        BackendServer gone = BackendServer.start(0);
        gone.stop();
        String url = MyApplication.url;
        MyApplication.url = gone.url();
        try {
            action.run();
        } finally {
            MyApplication.url = url;
        }
    }

    /** A quick tap near the top left corner of the view (on a list: its first row). */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Destroys the fragment's view and makes it anew, the fragment itself kept, as a pager detaches and attaches a page. */
    protected static void rebuildView(FragmentActivity activity, Fragment f) {
        activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** Waits for a shown alert dialog with this title. */
    protected static AlertDialog dialog(String title) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle() + "")) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Types the digits on the keypad of the PasswordView with this id, which must be showing. */
    protected static void enterPassword(Activity activity, int id, String digits) {
        View pv = activity.findViewById(id);
        assertEquals(View.VISIBLE, pv.getVisibility());
        for (char d : digits.toCharArray()) ((View) pv.findViewWithTag(String.valueOf(d))).performClick();
    }

    /** Lays the screen's gesture pad out at 900x900 px and draws across its points (1..9 row by row);
     *  with no points, a touch in a corner away from every point. */
    protected static void drawGesture(Activity activity, int... points) {
        GestureLockViewGroup g = (GestureLockViewGroup) activity.findViewById(R.id.id_gestureLockViewGroup);
        g.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 900, 900);
        float w = g.getWidth() - g.getPaddingLeft() - g.getPaddingRight(), h = g.getHeight() - g.getPaddingTop() - g.getPaddingBottom();
        long t = SystemClock.uptimeMillis();
        float x = 1, y = 1;
        for (int i = 0; i < points.length; i++) {
            x = g.getPaddingLeft() + w * (2 * ((points[i] - 1) % 3) + 1) / 6;
            y = g.getPaddingTop() + h * (2 * ((points[i] - 1) / 3) + 1) / 6;
            g.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        if (points.length == 0) g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user's load-more: scrolls the list to its last row, waits until it shows, and stops there. */
    protected static void loadMore(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((SwipeRefreshAndMoreLoadLayout) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list to refresh: calls the listener the screen gave the SwipeRefreshLayout around it. */
    protected static void refresh(ListView list) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
    }

    /** GET of a backend path with the stored token, as the app sends it; the answer as JSON. */
    protected static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.url + path).openConnection();
        c.setRequestProperty("token", prefs().getString("token", ""));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A private field of the object, read by reflection. */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The backend replacement's access log: the request lines (method, URL with its query string) so far, one a line. */
    protected String accessLog() throws Exception {
        List<?> log = (List<?>) field(server, "log");
        synchronized (log) {
            return String.join("\n", (List<String>) log);
        }
    }

    /** A table of the backend replacement's store (null if it has none); it offers no endpoint for some of them. */
    protected JSONArray stored(String table) throws Exception {
        return ((JSONObject) field(server, "db")).optJSONArray(table);
    }

    /** Runs LoadingActivity, which fills the tables with the base data, and returns where it went. */
    protected static Intent loadBaseData() throws Exception {
        return waitForStart(start(LoadingActivity.class));
    }

    /** Signs the seeded user in through LoginActivity, after loading the base data. */
    protected static void signIn() throws Exception {
        loadBaseData();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_username, PHONE);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.bt_login);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }
}
