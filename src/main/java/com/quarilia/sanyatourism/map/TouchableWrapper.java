/*
 * FrameLayout that hands each touch event to registered listeners before normal dispatch to its
 * children. Listeners are added or removed under the object's lock and duplicates are skipped.
 * They are called in registration order, and null entries are passed over.
 */
package com.quarilia.sanyatourism.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TouchableWrapper extends FrameLayout {
    //定义监听器接口
    public interface OnGoogleMapTouchListener {
        public void dispatchTouchEvent(MotionEvent ev);
    }
    //监听器集合
    private List<OnGoogleMapTouchListener> listenList = new ArrayList<OnGoogleMapTouchListener>();
    //添加监听器
    public synchronized void addListener(OnGoogleMapTouchListener listener) {
        if(!listenList.contains(listener)) {
            listenList.add(listener);
        }
    }
    //删除监听器
    public synchronized void removeListener(OnGoogleMapTouchListener listener) {
        if(listenList.contains(listener)) {
            listenList.remove(listener);
        }
    }
    public TouchableWrapper(Context context) {
        super(context);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners run first but cannot consume the event; the returned value comes only from the
        // normal dispatch.
        onDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    //将触摸事件转发给所有监听器
    public void onDispatchTouchEvent(MotionEvent ev) {
        for(int i=0; i<listenList.size(); i++) {
            if(listenList.get(i)!=null) {
                listenList.get(i).dispatchTouchEvent(ev);
            }
        }
    }
}
