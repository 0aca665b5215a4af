// Stand-in for the Alipay SDK's PayTask: no Alipay app here, so every payment ends "user cancelled" (resultStatus 6001) unless a test sets a result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    static Map<String, String> cancelled() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "\u7528\u6237\u4e2d\u9014\u53d6\u6d88");
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return testResult != null ? new HashMap<String, String>(testResult) : cancelled();
    }
}
