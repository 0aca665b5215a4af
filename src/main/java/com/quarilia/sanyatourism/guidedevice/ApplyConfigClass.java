/*
 * In screen mode 1, returns the class whose name is cls's name with Landscape appended, for
 * example MainActivity becomes MainActivityLandscape. Falls back to cls when no such class exists.
 */
package com.quarilia.sanyatourism.guidedevice;

/**
 * 按设备配置取要启动的界面：横屏平板用 *Landscape 子类
 */
public class ApplyConfigClass {

    public static Class<?> getTrueClassWithConfig(Class<?> cls) {
        if (ConfigReader.getScreenMode() == 1) {
            try {
                return Class.forName(cls.getName() + "Landscape");
            } catch (ClassNotFoundException e) {
            }
        }
        return cls;
    }
}
