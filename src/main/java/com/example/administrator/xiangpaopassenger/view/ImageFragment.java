/*
 * Shows one vehicle's picture, size and load, from a CarTable passed in through newInstance, and
 * in one mode lets the user set a count of that vehicle from 0 to 9. The from argument chooses the
 * mode: "xiadan" shows the count editor, and "feelay" shows a labelled name instead. Typing in the
 * field and pressing the add or delete button both write the count into
 * MyApplication.carNumberList at XiaDanFragment.index and post an AddressEvent tagged "number".
 * While its view exists, the fragment is registered on EventBus, and a FirstEvent swaps the
 * picture between the two URLs.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.util.AddressEvent;
import com.example.administrator.xiangpaopassenger.util.FirstEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@ContentView(R.layout.fragment_image)
public class ImageFragment extends Fragment {
    // the fragment initialization parameters
    private static final String IMAGE_FROM = "from";
    private static final String IMAGE_KEY = "key";
    private static final String IMAGE_URL1 = "image1";
    private static final String IMAGE_URL2 = "image2";
    private static final String IMAGE_NAME = "name";
    private static final String IMAGE_SIZE = "size";
    private static final String IMAGE_LOAD = "load";
    private static final String IMAGE_CODE = "code";
    /**
     * Filled from the arguments in onCreate, then read by onCreateView and onDataSynEvent.
     */
    private String from;
    private String key;
    private String imageUrl1;
    private String imageUrl2;
    private String name;
    private String size;
    private String load;

    @ViewInject(R.id.iv_car_pic)
    private ImageView iv_car_pic;
    @ViewInject(R.id.iv_car_number)
    private EditText minivan_number;
    @ViewInject(R.id.iv_car_delete)
    private ImageView minivan_delete;
    @ViewInject(R.id.iv_car_add)
    private ImageView minivan_add;
    @ViewInject(R.id.iv_car_name)
    private TextView iv_car_name;
    @ViewInject(R.id.iv_car_size)
    private TextView iv_car_size;
    @ViewInject(R.id.iv_car_load)
    private TextView iv_car_load;
    @ViewInject(R.id.ll_car_number)
    private LinearLayout ll_car_number;

    public ImageFragment() {
        // Required empty public constructor
    }

    /**
     * The last count parsed from the field, which is then copied into the shared carNumberList.
     */
    private int number = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImageFragment.
     */
    public static ImageFragment newInstance(CarTable carTable) {
        // Copies the CarTable values into the arguments Bundle, so they are restored when the
        // framework recreates the fragment.
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_KEY,carTable.getKey());
        args.putString(IMAGE_FROM,carTable.getFrom());
        args.putString(IMAGE_URL1,carTable.getPicture());
        args.putString(IMAGE_URL2,carTable.getPicture1());
        args.putString(IMAGE_NAME,carTable.getName());
        args.putString(IMAGE_SIZE,carTable.getSize());
        args.putString(IMAGE_LOAD,carTable.getLoad());
        args.putString(IMAGE_CODE,carTable.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView calls from.equals and, in "feelay" mode, key.equals, so the fragment must
        // be built through newInstance to have these set.
        if (getArguments() != null) {
            from = getArguments().getString(IMAGE_FROM);
            key = getArguments().getString(IMAGE_KEY);
            imageUrl1 = getArguments().getString(IMAGE_URL1);
            imageUrl2 = getArguments().getString(IMAGE_URL2);
            name = getArguments().getString(IMAGE_NAME);
            size = getArguments().getString(IMAGE_SIZE);
            load = getArguments().getString(IMAGE_LOAD);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = x.view().inject(this, inflater, container);
        // Registered here in onCreateView and unregistered in onDestroyView, so a view made anew
        // registers again.
        EventBus.getDefault().register(this);
        // Size and load are shown in every mode; only the name, the count row and the picture
        // depend on from.
        iv_car_size.setText(size);
        iv_car_load.setText(load);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        // Any from value other than these two leaves the layout's default visibilities and binds
        // no picture.
        if (from.equals("xiadan")){
            ll_car_number.setVisibility(View.VISIBLE);
            iv_car_name.setVisibility(View.GONE);
            // The picture URL is MyApplication.picurl followed by the relative path from the
            // CarTable.
            x.image().bind(iv_car_pic, MyApplication.picurl+imageUrl1, imageOptions);
        }else if (from.equals("feelay")){
            ll_car_number.setVisibility(View.GONE);
            iv_car_name.setVisibility(View.VISIBLE);
            // The key picks the name prefix and the picture: "freight" uses imageUrl1 and "move"
            // uses imageUrl2, while any other key leaves the name and picture unset.
            if (key.equals("freight")) {
                iv_car_name.setText("货运"+name);
                x.image().bind(iv_car_pic, MyApplication.picurl+imageUrl1, imageOptions);
            } else if (key.equals("move")) {
                iv_car_name.setText("搬家"+name);
                x.image().bind(iv_car_pic, MyApplication.picurl+imageUrl2, imageOptions);
            }
        }

        // Limits typed input to one character, so the count entered by keyboard is 0 to 9. The add
        // button stops at 9 too.
        minivan_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});


        // Lets the Enter key close the soft keyboard instead of being handled by the field.
        minivan_number.setOnKeyListener(onKeyListener);
        minivan_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cases: empty text is reset to "0", two characters are cut to the first (for
                // example "34" becomes "3"), and a single character is stored and posted.
                int i = s.toString().length();
                if (s.length() <= 0) {
                    // This setText runs the watcher again with "0", which takes the
                    // single-character branch and stores 0 for this vehicle.
                    minivan_number.setText("0");
                } else if (i == 2) {
                    String first = s.toString().substring(0, 1);//取第一个字符，角标从0开始
                    String twice = s.toString().substring(1);//从第二个字符开始截取
                    // This setText also runs the watcher again, and that call stores the kept
                    // digit.
                    minivan_number.setText(first);
                } else if (s.length() < 2) {
                    number = Integer.parseInt(minivan_number.getText() + "");
                    // Writes the count into the slot of the vehicle the order screen has selected,
                    // so that index must already exist in the list.
                    MyApplication.carNumberList.set(XiaDanFragment.index, number);
                    // Only the "number" tag is set, which tells subscribers to read the counts
                    // again from carNumberList.
                    AddressEvent event = new AddressEvent("number", null, null, null, null);
                    EventBus.getDefault().post(event);
                }
            }
        });
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    //    根据类型切换显示的图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(FirstEvent event) {
        // The message "freight" shows imageUrl1, and any other message shows imageUrl2. This runs
        // on the main thread because it changes a view.
        String type = event.getMsg();
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        if (type.equals("freight")){
            x.image().bind(iv_car_pic,MyApplication.picurl+imageUrl1,imageOptions);
        }else {
            x.image().bind(iv_car_pic,MyApplication.picurl+imageUrl2,imageOptions);
        }
    }




    @Event(value = {R.id.iv_car_add, R.id.iv_car_delete})
    private void press(View v) {
        switch (v.getId()) {
            case R.id.iv_car_add://增加

                // For add, an empty field becomes "1". That setText runs the watcher, which stores
                // and posts before the lines below do it again.
                if (minivan_number.getText().toString().equals("") || minivan_number.getText().toString() == null) {
                    minivan_number.setText("1");
                } else {
                    // Example: "5" becomes "6". At 9 the text stays the same, so the watcher does
                    // not run, but the count is still stored and posted below.
                    int an = Integer.parseInt(minivan_number.getText().toString());
                    // Incrementing stops at 9, the most the one-character field holds.
                    if (an < 9) {
                        minivan_number.setText((an + 1) + "");
                    }
                }
                // This line is reached after the setText above has already run the watcher.
                number = Integer.parseInt(minivan_number.getText() + "");
                MyApplication.carNumberList.set(XiaDanFragment.index, number);
                AddressEvent event = new AddressEvent("number", null, null, null, null);
                EventBus.getDefault().post(event);

                break;
            case R.id.iv_car_delete://减少

                // For delete, an empty field becomes "0".
                if (minivan_number.getText().toString().equals("") || minivan_number.getText().toString() == null) {
                    minivan_number.setText("0");
                } else {
                    int tn = Integer.parseInt(minivan_number.getText().toString());
                    // The count stops at 0. At 0 the text does not change, but the store and the
                    // post below still run.
                    if (tn > 0) {
                        minivan_number.setText((tn - 1) + "");
                    }
                }
                number = Integer.parseInt(minivan_number.getText() + "");
                MyApplication.carNumberList.set(XiaDanFragment.index, number);
                AddressEvent event1 = new AddressEvent("number", null, null, null, null);
                EventBus.getDefault().post(event1);

                break;
            default:
                break;
        }
    }

    /**
     * Consumes every Enter key event, because the action is not checked. Other keys return false,
     * so the field still receives typed digits.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean b = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input method is active for this window.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    b = true;

                    break;
            }
            return b;
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once unregistered, FirstEvent is no longer delivered to views that have been torn down,
        // and the next onCreateView can register again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
