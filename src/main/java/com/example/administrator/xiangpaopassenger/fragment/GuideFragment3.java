/*
 * Final guide screen: tapping the next label opens LoadingActivity, records isFirst as false in
 * the "user" preferences and closes the host activity.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.LoadingActivity;
import com.example.administrator.xiangpaopassenger.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_guide3)
public class GuideFragment3 extends Fragment {
    //引导动画的跳转
    @ViewInject(R.id.tv_guide_next)
    private TextView tv_guide_next;
    private SharedPreferences.Editor editer;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = x.view().inject(GuideFragment3.this, inflater, container);
        SharedPreferences share = getActivity().getSharedPreferences("user",0);
        // The editor is created with the view, so press relies on onCreateView having run first;
        // xUtils binds the click only during inject anyway.
        editer = share.edit();
        return view;
    }

    @Event(value = {R.id.tv_guide_next},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.tv_guide_next:
                Intent intent2 = new Intent(getContext(), LoadingActivity.class);
                startActivity(intent2);
                // commit writes the flag synchronously, before finish ends the activity.
                editer.putBoolean("isFirst",false);
                editer.commit();
                // Finishing the host removes the guide from the back stack, so Back from
                // LoadingActivity does not return to it.
                getActivity().finish();
                break;
        }
    }
}
