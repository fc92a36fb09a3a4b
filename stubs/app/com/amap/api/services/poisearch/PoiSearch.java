// Stand-in for the AMap search SDK (com.amap.api.services.poisearch), the place service: written from
// the calls of ChooseAddressActivity; it searches a small built-in list of real places in 北京市,
// 上海市, 广州市 and 深圳市 for the keyword in the name or address, within the query's city, and
// answers on the main thread with rCode 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

public class PoiSearch {
    // city, name, address, latitude, longitude
    private static final String[][] PLACES = {
            {"北京市", "天安门广场", "北京市东城区东长安街", "39.903740", "116.397827"},
            {"北京市", "北京西站", "北京市丰台区莲花池东路118号", "39.894910", "116.321592"},
            {"北京市", "王府井百货大楼", "北京市东城区王府井大街255号", "39.914160", "116.410860"},
            {"北京市", "中关村广场", "北京市海淀区中关村大街", "39.983424", "116.307614"},
            {"北京市", "北京首都国际机场", "北京市顺义区首都机场路", "40.080111", "116.603039"},
            {"上海市", "外滩", "上海市黄浦区中山东一路", "31.240246", "121.490317"},
            {"上海市", "人民广场", "上海市黄浦区人民大道", "31.231706", "121.472644"},
            {"上海市", "东方明珠", "上海市浦东新区世纪大道1号", "31.239703", "121.499718"},
            {"上海市", "上海火车站", "上海市静安区秣陵路303号", "31.249574", "121.455708"},
            {"上海市", "上海虹桥站", "上海市闵行区申贵路1500号", "31.194062", "121.320200"},
            {"广州市", "广州塔", "广州市海珠区阅江西路222号", "23.106414", "113.324553"},
            {"广州市", "广州火车站", "广州市越秀区环市西路159号", "23.149004", "113.257392"},
            {"广州市", "天河城", "广州市天河区天河路208号", "23.132190", "113.322800"},
            {"广州市", "广州南站", "广州市番禺区南站北路", "22.988722", "113.269377"},
            {"广州市", "广州白云国际机场", "广州市白云区机场路", "23.392436", "113.298786"},
            {"深圳市", "世界之窗", "深圳市南山区深南大道9037号", "22.536034", "113.973129"},
            {"深圳市", "深圳北站", "深圳市龙华区致远中路28号", "22.609725", "114.029113"},
            {"深圳市", "罗湖火车站", "深圳市罗湖区人民南路", "22.531964", "114.117856"},
            {"深圳市", "深圳湾公园", "深圳市南山区滨海大道", "22.503000", "113.946000"},
            {"深圳市", "深圳宝安国际机场", "深圳市宝安区机场道", "22.639258", "113.810664"}
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String keyword = query.keyword == null ? "" : query.keyword.trim();
                String city = query.city == null ? "" : query.city;
                ArrayList<PoiItem> found = new ArrayList<>();
                for (String[] p : PLACES) {
                    if (p[0].startsWith(city) && (p[1].contains(keyword) || p[2].contains(keyword))) {
                        found.add(new PoiItem(p[1], p[2], new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4])), p[0]));
                    }
                }
                // Matches are always taken from the first one on; the SDK's query can also ask for
                // a later page.
                int to = Math.min(query.pageSize, found.size());
                listener.onPoiSearched(new PoiResult(new ArrayList<>(found.subList(0, to))), 1000);
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;

        /**
         * The type argument is ignored in this stub, while the SDK's query uses it to limit
         * results to that kind of place.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }
}
