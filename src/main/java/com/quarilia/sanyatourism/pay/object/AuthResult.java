/*
 * Extracts the status, result code and Alipay open id from the map returned by an Alipay auth
 * call. The constructor reads resultStatus directly and splits the result entry on '&', taking the
 * value after each known prefix through getValue. A null map or a missing result entry leaves the
 * unset fields null.
 */
package com.quarilia.sanyatourism.pay.object;

import java.util.Map;

// 支付宝 AuthTask.authV2 的结果：result 形如 success=true&result_code=200&alipay_open_id=...&auth_code=...
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Unknown keys such as auth_code are ignored; if a key repeats, the last occurrence wins.
        for (String value : result.split("&")) {
            if (value.startsWith("result_code=")) {
                resultCode = getValue("result_code=", value, removeBrackets);
            } else if (value.startsWith("alipay_open_id=")) {
                alipayOpenId = getValue("alipay_open_id=", value, removeBrackets);
            }
        }
    }

    private String getValue(String header, String data, boolean removeBrackets) {
        String value = data.substring(header.length());
        // With removeBrackets set, one pair of surrounding double quotes is stripped, so "200"
        // becomes 200. The length check leaves a lone quote character unchanged.
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
