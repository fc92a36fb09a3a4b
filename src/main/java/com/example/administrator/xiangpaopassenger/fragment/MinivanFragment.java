/*
 * Keeps a number in an editable field that the add image increases by one and the delete image
 * decreases by one, stopping at zero on delete; it works like the howo counter, using the minivan
 * ids.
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

@ContentView(R.layout.fragment_minivan)
public class MinivanFragment extends Fragment{

    //minivan的加1和减1
    @ViewInject(R.id.minivan_delete)
    private ImageView minivan_delete;
    @ViewInject(R.id.minivan_add)
    private ImageView minivan_add;

    //填写人数
    @ViewInject(R.id.minivan_number)
    private EditText minivan_number;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = x.view().inject(MinivanFragment.this, inflater, container);
        return view;
    }
    @Event(value = {R.id.minivan_delete,R.id.minivan_add},type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.minivan_add:
                // A blank field is filled with 0 before parsing, so add turns a blank field into 1
                // and 4 into 5.
                if(minivan_number.getText().toString().equals("")||minivan_number.getText().toString()==null){
                    minivan_number.setText("0");
                }
                minivan_number.setText((Integer.parseInt(minivan_number.getText().toString())+1)+"");
                break;
            case R.id.minivan_delete:
                // On a blank field, delete just writes 0 and subtracts nothing.
                if(minivan_number.getText().toString().equals("")||minivan_number.getText().toString()==null){
                    minivan_number.setText("0");
                }else{
                    // Subtraction happens only above zero, so 1 goes to 0 and a 0 stays 0.
                    if(Integer.parseInt(minivan_number.getText().toString())>0)
                        minivan_number.setText((Integer.parseInt(minivan_number.getText().toString())-1)+"");
                }
                break;
        }
    }
}
