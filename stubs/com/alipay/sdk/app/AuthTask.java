// Stand-in for the Alipay SDK's AuthTask: no Alipay app here, so every sign-in ends "user cancelled" (resultStatus 6001) unless a test sets a result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static Map<String, String> testResult;

    public AuthTask(Activity activity) {
    }

    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return testResult != null ? new HashMap<String, String>(testResult) : PayTask.cancelled();
    }
}
