package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (billing: Alipay's servers can't be reached from here). It never
 * takes money: an order string without out_trade_no answers "4000" (order error), any other
 * "6001" (the user left without paying). Only a test may make it answer another status.
 */
public class PayTask {
    private static volatile String answer = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus that later payV2 calls give, e.g. "9000".
     */
    public static void setResultStatusForTest(String resultStatus) {
        answer = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean valid = orderInfo != null && orderInfo.contains("out_trade_no=");
        result.put("resultStatus", valid ? answer : "4000");
        result.put("result", "");
        result.put("memo", valid ? "" : "订单信息有误");
        return result;
    }
}
