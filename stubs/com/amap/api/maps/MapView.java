// Stand-in for the AMap SDK's MapView: a plain FrameLayout holding an AMap; the map is loaded after onCreate; it fills the room it is given, as the real map does; touches go to the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map.load();
    }

    // 替身不绘制地图，暂停与恢复无事可做
    public void onResume() {
    }

    public void onPause() {
    }

    // 销毁时丢下还未执行的加载与镜头动画
    public void onDestroy() {
        map.destroy();
    }

    public AMap getMap() {
        return map;
    }

    // 与真实地图一样占满给它的空间
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
