/*
 * Wraps the Google Maps fragment's view in a TouchableWrapper, so touches on the map pass through
 * that wrapper first. The wrapper becomes the fragment's root view and is exposed through the
 * public mTouchView field, which stays null until onCreateView runs.
 */
package com.quarilia.sanyatourism.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * 外面包一层 TouchableWrapper，把地图的触摸事件转发给监听器
 */
public class MySupportMapFragment extends SupportMapFragment {

    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mapView);
        return mTouchView;
    }
}
