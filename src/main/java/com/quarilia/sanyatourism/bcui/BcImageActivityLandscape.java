/*
 * A fullscreen landscape variant of BcImageActivity. It reuses the parent's setup, then hides the
 * toolbar and the arrow row, shows the back row, and turns showDialogPlus into a no-op.
 */
package com.quarilia.sanyatourism.bcui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;

public class BcImageActivityLandscape extends BcImageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        super.onCreate(savedInstanceState);
        toolbar.getArrow_view().setVisibility(View.GONE);
        ll_arrow.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);
        ConfigReader.isShowMapBtnSetting();
        popview_more.addImageView(14);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this landscape class as the last entered screen each time it resumes.
        MyApp.getInstance().setLastEnterClass(BcImageActivityLandscape.class);
    }

    /**
     * The body is empty, so calls to this method show nothing here.
     */
    @Override
    public void showDialogPlus() {
    }
}
