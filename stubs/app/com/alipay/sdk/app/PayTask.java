// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: written from this
// app's callers. payV2 answers as a user who cancels, {resultStatus=6001, result=, memo=用户中途取消};
// only tests set PayTask.paid, and then it answers resultStatus 9000 with the trade response for the
// out_trade_no and total_amount in the orderInfo's biz_content.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PayTask {
    /** Set by tests only: true makes payV2 answer paid. */
    public static volatile boolean paid = false;
    private static final AtomicLong tradeNo = new AtomicLong(System.currentTimeMillis());

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (!paid) {
            return answer("6001", "", "用户中途取消");
        }
        try {
            String bizContent = "{}";
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    bizContent = URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8");
                }
            }
            JSONObject biz = new JSONObject(bizContent);
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("out_trade_no", biz.getString("out_trade_no"));
            response.put("trade_no", "2088" + tradeNo.incrementAndGet());
            response.put("total_amount", biz.getString("total_amount"));
            return answer("9000", new JSONObject().put("alipay_trade_app_pay_response", response).toString(), "");
        } catch (Exception e) {
            return answer("4000", "", "订单支付失败");
        }
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
