/*
 * Robolectric test of the first-launch path: it pages GuideActivity to the last of its three
 * pages, taps next, and checks that LoadingActivity is requested and isFirst is stored. It then
 * starts LoadingActivity with that intent, waits until LoginActivity is started, and reads the
 * xUtils database to check the car, extra-service and fee rows it wrote.
 */
package com.example.administrator.xiangpaopassenger;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.table.ExtraServiceTable;
import com.example.administrator.xiangpaopassenger.table.FeeTable;

import org.junit.Test;
import org.xutils.DbManager;
import org.xutils.x;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The guide pages on first launch, then LoadingActivity fills the tables and opens the login screen. */
public class StartTest extends ScreenTestBase {
    @Test
    public void guideThenLoadingFillsTablesAndOpensLogin() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The button is waited for rather than read at once because it sits on the last page,
        // whose view the pager may build only after setCurrentItem(2).
        waitFor(() -> guide.findViewById(R.id.tv_guide_next) != null);
        guide.findViewById(R.id.tv_guide_next).performClick();
        Intent loading = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The default of true makes this pass only if the guide actually wrote false.
        assertFalse(prefs().getBoolean("isFirst", true));

        Intent next = waitForStart(start(LoadingActivity.class, loading));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        DbManager db = x.getDb(MyApplication.daoConfig);
        List<CarTable> cars = db.findAll(CarTable.class);
        assertEquals(4, cars.size());
        assertEquals("小面包车", cars.get(0).getName());
        List<ExtraServiceTable> moveExtras = db.selector(ExtraServiceTable.class).where("type", "=", "move").findAll();
        assertEquals("nightfee", moveExtras.get(0).getTypeCode());
        assertEquals(4, db.selector(FeeTable.class).where("type", "=", "freight").findAll().size());
    }
}
