/*
 * Landscape home screen built on MainActivity: loadView inflates its own layout and labels the
 * guide, detail and language buttons with localized strings from OtherAppUtil, and onClick routes
 * each button to the guide tour, a map detail screen or the language picker. The main tour data
 * comes from MyApp, keyed by this class's name. onCreate reads it to label the detail button, and
 * gotoDetail reads it again to fill the intent. onCreate's body uses the button fields, so
 * loadView must have assigned them before that code runs.
 */
package com.quarilia.sanyatourism.total;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quarilia.sanyatourism.LanguageSelectActivity;
import com.quarilia.sanyatourism.MapViewDetailActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

public class MainActivityLandscape extends MainActivity {

    private ImageView iv_bg_landscape;

    private Button btn_goto_guide_landscape;
    private Button btn_goto_detail_landscape;
    private Button btn_switch_language;
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Records this class as the last entered screen on every resume, not only on first
        // creation.
        MyApp.getInstance().setLastEnterClass(MainActivityLandscape.class);
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_main_landscape);
        iv_bg_landscape = (ImageView) findViewById(R.id.iv_bg_landscape);
        iv_bg_landscape.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.splash_bg));
        iv_bg_landscape.setVisibility(View.VISIBLE);
        btn_goto_guide_landscape = (Button) findViewById(R.id.btn_goto_guide_landscape);
        btn_goto_guide_landscape.setOnClickListener(this);
        // Labels follow the pattern "<localized text> >", so a text of "Guide" gives "Guide >".
        btn_goto_guide_landscape.setText(String.format("%s >", OtherAppUtil.getLangStr("goto_guide")));

        btn_goto_detail_landscape = (Button) findViewById(R.id.btn_goto_detail_landscape);
        btn_goto_detail_landscape.setOnClickListener(this);
        btn_switch_language = (Button) findViewById(R.id.btn_switch_language);
        btn_switch_language.setOnClickListener(this);
        btn_switch_language.setText(String.format("%s >",OtherAppUtil.getLangStr("switch_language")));
        //设置点击按钮点击是的效果

        if (Build.VERSION.SDK_INT >= 21) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            btn_goto_guide_landscape.setBackgroundResource(typedValue.resourceId);
            btn_goto_detail_landscape.setBackgroundResource(typedValue.resourceId);
            btn_switch_language.setBackgroundResource(typedValue.resourceId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is applied before the parent onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ITourData iTourData = MyApp.getInstance().getMainTourData(getClass().getName());

        // Without main tour data the detail button keeps its text from the layout.
        if (iTourData != null) {
            setButtonGotoDetailName(iTourData.getTourType());
        }

        MyApp.saveLogAbsolute("MainActivityLandscape called ", "beanconxy.txt");

        // With more than one language the picker opens automatically on every create. With one
        // language the switch button is hidden.
        if (OtherAppUtil.getLanguageList().size() > 1) {
            btn_switch_language.setVisibility(View.VISIBLE);
            showLanguageSelectActivity();

        } else {
            btn_switch_language.setVisibility(View.GONE);
        }
    }

    /**
     * Maps tour type 0 to city, 1 to country and 2 to scene. Any other type leaves the label
     * unchanged. For type 2 the label is the txt_scene text followed by txt_pop_detail and " >".
     */
    private void setButtonGotoDetailName(int type) {
        String name = null;
        if (type == 0) {
            name = OtherAppUtil.getLangStr("txt_city");
        } else if (type == 2) {
            name = OtherAppUtil.getLangStr("txt_scene");
        } else if (type == 1) {
            name = OtherAppUtil.getLangStr("country");
        }
        if (name != null) {
            btn_goto_detail_landscape.setText(String.format("%s%s >", name, OtherAppUtil.getLangStr("txt_pop_detail")));
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_goto_guide_landscape:
                gotoTour();
                break;
            case R.id.btn_goto_detail_landscape:
                gotoDetail();
                break;
            case R.id.btn_switch_language: {
                showLanguageSelectActivity();
                break;
            }
            default:
                break;

        }
    }

    private void gotoDetail() {

        // The data is looked up again at click time, and the click does nothing if it is null.
        ITourData iTourData = MyApp.getInstance().getMainTourData(getClass().getName());
        if (iTourData != null) {
            // The target class is MapViewDetailActivity passed through
            // ApplyConfigClass.getTrueClassWithConfig. The extras carry the tour's id, type and
            // both names.
            Intent intent = new Intent(this, ApplyConfigClass.getTrueClassWithConfig(MapViewDetailActivity.class));
            intent.putExtra("id", iTourData.getId());
            intent.putExtra("type", iTourData.getTourType());
            intent.putExtra("thumb_id", -1);

            intent.putExtra("name", iTourData.getTourName());
            intent.putExtra("name_en", iTourData.getTourNameEn());

            startActivity(intent);

        }
    }

    /**
     * Starts the picker without extras; both onCreate and the switch button call this.
     */
    private void showLanguageSelectActivity() {
        Intent intent = new Intent(this, LanguageSelectActivity.class);
        startActivity(intent);
    }
}
