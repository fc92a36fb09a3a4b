/*
 * Full-screen pager over the photo paths passed in "listurl", each loaded by xUtils from
 * MyApplication.picurl plus the path. Each page is a fresh ImageView, added in instantiateItem and
 * removed in destroyItem. Tapping any photo closes the screen. The pager opens on the "index"
 * extra, or on page 0 if that extra is absent.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.administrator.xiangpaopassenger.application.MyApplication;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 送达照片大图:左右滑动查看"listurl"里的照片,从第"index"张开始,点图片返回
 */
@ContentView(R.layout.activity_imagepic)
public class ImagepicActivity extends Activity {
    @ViewInject(R.id.vp_imagepic)
    private ViewPager vp_imagepic;

    //照片地址,相对于MyApplication.picurl
    private List<String> listurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Unchecked cast: the caller must pass a non-null List of Strings here, because getCount
        // reads its size.
        listurl = (List<String>) getIntent().getSerializableExtra("listurl");
        vp_imagepic.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return listurl.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagepicActivity.this);
                // The stored path is relative and is joined to the picture base URL here.
                x.image().bind(imageView, MyApplication.picurl + listurl.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The page view must be added to the container here; ViewPager does not add it
                // itself.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager lets go of, so offscreen ImageViews do not pile up in
                // the container.
                container.removeView((View) object);
            }
        });
        // Called after the adapter is set so the requested page exists; for example, index 2 opens
        // on the third photo.
        vp_imagepic.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
