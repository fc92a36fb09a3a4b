/*
 * Shows the first guide page: xUtils inflates the layout named in @ContentView and binds it to
 * this fragment, and the fragment has no fields or listeners.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.xiangpaopassenger.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 引导页第1页,一张占位图(底色加一行字),最后一页是GuideFragment3
 */
@ContentView(R.layout.fragment_guide1)
public class GuideFragment1 extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The injected view is returned as is, and that is the whole setup for this page.
        return x.view().inject(GuideFragment1.this, inflater, container);
    }
}
