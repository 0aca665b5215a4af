/*
 * Reads device settings as strings from MyApp.getValueFromConfigAssets and turns them into flags
 * and numbers. Each key falls back to its own default when the value is empty or cannot be parsed.
 * Each call reads the config again; nothing is cached here.
 */
package com.quarilia.sanyatourism.guidedevice;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.ITourData;

/**
 * 设备配置：与 MyApp.getValueFromConfigAssets 同一个配置文件，没有的键取默认值
 */
public class ConfigReader {
    //自动播报：新的点打断正在播的
    public static final int AUTOPLAYCUT = 0;
    //自动播报：播完再播下一个
    public static final int AUTOPLAYCONTINUE = 1;

    private static boolean isYes(String key, boolean def) {
        String value = MyApp.getValueFromConfigAssets(key);
        // Only an empty value uses the default. Any other value is true just for Y, y or 1, so N
        // or true both read as false.
        if (value.equals("")) return def;
        return value.equalsIgnoreCase("Y") || value.equals("1");
    }

    private static int getInt(String key, int def) {
        try {
            // Empty or non-numeric text throws NumberFormatException and yields def.
            return Integer.parseInt(MyApp.getValueFromConfigAssets(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // 1 = 横屏平板
    public static int getScreenMode() {
        return getInt("screen_mode", 0);
    }

    public static int getAutoPlayMode() {
        return getInt("auto_play_mode", AUTOPLAYCUT);
    }

    //导览机（展台）模式
    public static boolean isCustomGuideMode() {
        return isYes("custom_guide_mode", false);
    }

    //退出导览机模式的密码
    public static boolean isQuitCustomGuideMode(String key) {
        String code = MyApp.getValueFromConfigAssets("quit_code");
        // An empty configured code never matches, so the mode cannot be quit. The entered key is
        // trimmed but the configured code is not.
        return !code.equals("") && code.equals(key.trim());
    }

    public static boolean isCheckSoftUpdate() {
        return isYes("check_soft_update", true);
    }

    public static boolean isShowMapBtnTripStory() {
        return isYes("show_map_btn_trip_story", true);
    }

    public static boolean isShowMapBtnPlayHistory() {
        return isYes("show_map_btn_play_history", true);
    }

    public static boolean isShowMapBtnRoute(ITourData td) {
        // A null td checks only the setting; otherwise the button also needs at least one route.
        return isYes("show_map_btn_route", true) && (td == null || !td.getRouteList().isEmpty());
    }

    public static boolean isShowMapBtnAllSpots() {
        return isYes("show_map_btn_all_spots", true);
    }

    public static boolean isShowMapBtnSetting() {
        return isYes("show_map_btn_setting", true);
    }

    public static boolean isShowMapCatalogs() {
        return isYes("show_map_catalogs", true);
    }
}
