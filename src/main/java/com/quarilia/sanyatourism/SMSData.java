/*
 * Returns the SMS verification key and secret by looking up the "smskey" and "smskey_secret"
 * entries with OtherAppUtil.getLangStr.
 */
package com.quarilia.sanyatourism;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

/**
 * 短信验证的 key，来自语言文件
 */
public class SMSData {

    public static String getSMSAppKey() {
        return OtherAppUtil.getLangStr("smskey");
    }

    public static String getSMSAppSecrect() {
        return OtherAppUtil.getLangStr("smskey_secret");
    }
}
