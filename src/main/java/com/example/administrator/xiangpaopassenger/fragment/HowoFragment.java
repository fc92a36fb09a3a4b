/*
 * Holds a count in an editable field that the add and delete images raise or lower by one; the
 * delete button never takes it below zero.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.administrator.xiangpaopassenger.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_howo)
public class HowoFragment extends Fragment{
    //howo的加1和减1
    @ViewInject(R.id.howo_delete)
    private ImageView howo_delete;
    @ViewInject(R.id.howo_add)
    private ImageView howo_add;

    //填写人数
    @ViewInject(R.id.howo_number)
    private EditText howo_number;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = x.view().inject(HowoFragment.this, inflater, container);
        return view;
    }
    /**
     * xUtils wires clicks on both images to press during the inject call in onCreateView.
     */
    @Event(value = {R.id.howo_add,R.id.howo_delete},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.howo_add:
                // Empty text is first set to 0 so parseInt has a number; an empty field therefore
                // becomes 1 after one add.
                if(howo_number.getText().toString().equals("")||howo_number.getText().toString()==null){
                    howo_number.setText("0");
                }
                howo_number.setText((Integer.parseInt(howo_number.getText().toString())+1)+"");
                break;
            case R.id.howo_delete:
                // Delete on an empty field only writes 0 and does not subtract, so the field shows
                // 0.
                if(howo_number.getText().toString().equals("")||howo_number.getText().toString()==null){
                    howo_number.setText("0");
                }else{
                    // The greater-than-zero check stops the count at 0: 2 becomes 1, then 0, and
                    // further presses leave 0.
                    if(Integer.parseInt(howo_number.getText().toString())>0)
                        howo_number.setText((Integer.parseInt(howo_number.getText().toString())-1)+"");
                }
                break;
        }
    }
}
