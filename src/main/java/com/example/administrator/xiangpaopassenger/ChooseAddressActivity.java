/*
 * Searches AMap points of interest as the user types and returns the one tapped. Each edit with a
 * non-blank trimmed keyword starts an asynchronous search in XiaDanFragment.city. onPoiSearched
 * then refills poiList and the adapter's map list together, so a row position can index poiList
 * directly. A tap packs that item into a LocationBean under "data" and finishes with RESULT_OK.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;
import com.example.administrator.xiangpaopassenger.util.LocationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择地址:输入关键字,在当前城市搜索地点,点选后把LocationBean以"data"返回给AddressActivity
 */
@ContentView(R.layout.activity_chooseaddress)
public class ChooseAddressActivity extends Activity implements PoiSearch.OnPoiSearchListener {
    @ViewInject(R.id.et_chooseaddress)
    private EditText et_chooseaddress;
    @ViewInject(R.id.lv_chooseaddress)
    private ListView lv_chooseaddress;

    //搜到的地点和列表显示的数据
    private List<PoiItem> poiList = new ArrayList<>();
    /**
     * Row maps for SimpleAdapter: "title" feeds text1 and "content" feeds text2 of the built-in
     * two-line layout. This list must stay index-aligned with poiList.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_chooseaddress.setAdapter(adapter);
        //输入即搜索
        et_chooseaddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Clearing the box or typing only spaces starts no search, so the list keeps
                // showing the last results.
                if (keyword.length() > 0) {
                    //在下单页的城市里搜索
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "", XiaDanFragment.city);
                    // Asks for at most 20 results; only the first page is ever requested.
                    query.setPageSize(20);
                    // A new PoiSearch is made on every edit. Each search that succeeds replaces
                    // the whole list, so the rows show whichever search finished last.
                    PoiSearch poiSearch = new PoiSearch(ChooseAddressActivity.this, query);
                    poiSearch.setOnPoiSearchListener(ChooseAddressActivity.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });
        lv_chooseaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes poiList because the row maps and poiList are filled in the
                // same loop.
                PoiItem item = poiList.get(position);
                LatLonPoint point = item.getLatLonPoint();
                Intent intent = new Intent();
                // Passes longitude first, then latitude, then title, snippet and city name.
                intent.putExtra("data", new LocationBean(point.getLongitude(), point.getLatitude(), item.getTitle(), item.getSnippet(), item.getCityName()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    //搜索结果,1000为成功
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 is the success code. Any other code, or a null result, leaves the current rows
        // untouched.
        if (rCode == 1000 && result != null) {
            // Both lists are cleared together so their indexes stay aligned; a successful search
            // with zero POIs empties the list.
            poiList.clear();
            list.clear();
            for (PoiItem item : result.getPois()) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", item.getTitle());
                map.put("content", item.getSnippet());
                list.add(map);
                poiList.add(item);
            }
            // The adapter holds this same list object, so a notify is enough to redraw it with the
            // new rows.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Finishing without setResult hands RESULT_CANCELED back to the caller, so no address is
     * returned.
     */
    @Event(value = R.id.chooseaddress_back, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.chooseaddress_back:
                finish();
                break;
        }
    }
}
