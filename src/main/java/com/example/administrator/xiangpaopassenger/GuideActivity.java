/*
 * Entry screen that decides between the intro pages and the regular start. When the stored
 * "isFirst" flag in the "user" preferences is false it hands off to LoadingActivity at once;
 * otherwise it shows three guide fragments in a swipeable pager.
 */
package com.example.administrator.xiangpaopassenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.xiangpaopassenger.adapter.MainPagerAdapter;
import com.example.administrator.xiangpaopassenger.fragment.GuideFragment1;
import com.example.administrator.xiangpaopassenger.fragment.GuideFragment2;
import com.example.administrator.xiangpaopassenger.fragment.GuideFragment3;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends FragmentActivity {
    @ViewInject(R.id.vp_guide)
    private ViewPager vp_guide;
    private SharedPreferences share;

    private Boolean isFirst=true;
    private List<Fragment> list=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before the content view is set, which happens in the
        // inject call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        x.view().inject(this);
        share=getSharedPreferences("user",MODE_PRIVATE);
        // Defaults to true, so a fresh install with no stored flag shows the guide.
        isFirst=share.getBoolean("isFirst",true);
        if (!isFirst){
            Intent intent=new Intent(GuideActivity.this,LoadingActivity.class);
            startActivity(intent);
            GuideActivity.this.finish();
        }else{
            GuideFragment1 gf1=new GuideFragment1();
            GuideFragment2 gf2=new GuideFragment2();
            GuideFragment3 gf3=new GuideFragment3();
            list.add(gf1);
            list.add(gf2);
            list.add(gf3);
            MainPagerAdapter mainPagerAdapter=new MainPagerAdapter(getSupportFragmentManager(),list);
            vp_guide.setAdapter(mainPagerAdapter);
            // With three pages, a limit of 2 keeps all of them in memory while swiping.
            vp_guide.setOffscreenPageLimit(2);
            vp_guide.setCurrentItem(0);
        }
    }
}
