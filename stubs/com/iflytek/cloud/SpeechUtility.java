// Stand-in for iFlytek MSC's SpeechUtility: the SDK singleton; the speech component counts as installed when the PackageManager knows its package.
package com.iflytek.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final Context context;

    private SpeechUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context);
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.iflytek.speechcloud", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getComponentUrl() {
        return "";
    }

    public String getParameter(String key) {
        if (!checkServiceInstalled()) {
            return "{\"ret\":" + ErrorCode.ERROR_COMPONENT_NOT_INSTALLED + "}";
        }
        return "{\"ret\":0,\"result\":{\"" + key + "\":[{\"accent\":\"mandarin\",\"selected\":\"1\"}]}}";
    }

    public boolean openEngineSettings(String engine) {
        return false;
    }
}
