/*
 * Parses the activation-code string returned by the server into SerialNumberObject entries for
 * display, and gives each used code a localized status label.
 */
package com.quarilia.sanyatourism.pay.util;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    // 服务器返回的激活码：各码以 "|||" 分隔，每个码为 激活码||是否已用(1/0)||有效期
    public static List<SerialNumberObject> getCodes(String raw) {
        List<SerialNumberObject> codes = new ArrayList<SerialNumberObject>();
        if (raw == null) {
            return codes;
        }
        // The trimmed input is split on "|||" and then on "||". Entries with fewer than three
        // fields are skipped, so an empty string yields an empty list. Example:
        // "A||1||X|||B||0||Y" gives A as used and B as unused.
        for (String item : raw.trim().split("\\|\\|\\|")) {
            String[] fields = item.split("\\|\\|");
            if (fields.length < 3) {
                continue;
            }
            SerialNumberObject code = new SerialNumberObject();
            code.serialNumber = fields[0].trim();
            code.isUsed = fields[1].trim().equals("1");
            code.strExpDate = fields[2].trim();
            code.strStatusLabel = code.isUsed ? OtherAppUtil.getLangStr("txt_code_used") : "";
            codes.add(code);
        }
        return codes;
    }
}
