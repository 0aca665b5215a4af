/*
 * Runs the first of four steps for adding a spot. The user types a name and picks a type from an
 * icon grid, and both are stored on the shared DefinitionAdv.spNew object before the location step
 * starts. onCreate builds the action bar, which supplies the next button, then the views and an
 * upload broadcast receiver. It then restores a saved name, fills the type list and opens the
 * keyboard after a delay. The grid adapter copies the type list once and highlights the entry
 * whose id equals spNew.tour_data_type. A tap therefore only has to set that field and refresh the
 * grid.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.ForJson.SpotIndexForTypeSeriable;
import com.quarilia.sanyatourism.ForJson.Spotindex;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotNameTypeActivity extends BaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout rl_bg;
    private Button btn_submit;
    private EditText et_text;
    private InputMethodManager imm;
    private String strSpotName;
    GridView gridview;
    PhotoWallAdapter adapter;
    private String TAG = "AddSpotNameTypeActivity";

    /**
     * Type entries in grid order. The click listener indexes this list by grid position, which
     * lines up because the adapter copies it in the same order.
     */
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

    public ButtonBroadcastReceiver bReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_add_spot_name_type);
        initView();
        initButtonReceiver();
        String str = DefinitionAdv.spNew.getTourName();
        // An empty stored name leaves the hint showing. A saved name, for example one kept when
        // step 2 restarts this step, is put back into the field.
        if (!str.equals("")) {
            et_text.setText(str);
        }
        initMarkerTypeSelected();
        // imm is set here so onClick and the back button can use it. The timer task assigns it
        // again.
        imm = (InputMethodManager) et_text.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        Timer timer = new Timer();
        // The keyboard is requested on the Timer's own thread, 300 ms after onCreate.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm = (InputMethodManager) et_text.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_text,0);

            }
        }, 300);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btn_submit.getId()) {
            imm.hideSoftInputFromWindow(et_text.getWindowToken(),0);
            strSpotName = et_text.getText() + "";
            strSpotName = strSpotName.trim();
            // A blank or whitespace-only name shows a toast and stays on this step. The type
            // choice is not checked, so tour_data_type keeps whatever value it already has.
            if (strSpotName.isEmpty()) {
                //提示用户输入内容
                String str = OtherAppUtil.getLangStr("txt_poi_name_not_ready");
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            } else {
                ((SpotPlace)DefinitionAdv.spNew).name = strSpotName;
                //跳转下一页
                Intent intent = new Intent(this, AddSpotLocationRangeActivity.class);
                startActivity(intent);

                finish();
            }
        } else if (v.getId() == rl_bg.getId()) {
            // Tapping the background focuses the field and forces the keyboard open.
            et_text.requestFocus();
            imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.txt_poi_name)).setText(OtherAppUtil.getLangStr("txt_poi_name"));
        ((TextView) findViewById(R.id.txt_poi_type)).setText(OtherAppUtil.getLangStr("txt_poi_type"));
        et_text = (EditText) findViewById(R.id.et_text);
        et_text.setHint(OtherAppUtil.getLangStr("txt_poi_hint_mustfill"));
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_bg.setOnClickListener(this);
    }

    private void initActionBar() {

        //1.getActionBar() from extended Activity  ||  ((AppCompatActivity) mContext).getSupportActionBar(); from extended Fragment :
        //2.setDisplayOptions
        //3.setCustomView
        //4.edit customView default design
        //5.set Listeners
        StatusBarTint.tintActivity(this);

        ActionBar actionBar = getActionBar();//1
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//2
        actionBar.setCustomView(R.layout.actionbar_nextbtn);//3
        ((TextView) actionBar.getCustomView().findViewById(R.id.txt_title)).setText(OtherAppUtil.getLangStr("txt_poi_add") + "(1/4)");
        ((ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                imm.hideSoftInputFromWindow(et_text.getWindowToken(),0);
                // Hides the keyboard, then uses the default back handling. Step 2 instead restarts
                // its previous step.
                AddSpotNameTypeActivity.this.onBackPressed();
            }
        });


        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setText(OtherAppUtil.getLangStr("next"));
        btn_submit.setOnClickListener(this);

    }

    private void initMarkerTypeSelected() {
        // Called for its effect, and the return value is ignored.
        GlobalParam.getDisplaySpotindex();
        // Clearing first prevents duplicates if the list is filled again. The list must be filled
        // before typeselect, because the adapter copies it when constructed.
        webtypeselectlist.clear();
        SpotIndexForTypeSeriable spotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        webtypeselectlist.addAll(spotIndexForTypeSeriable.mSpotIndex);
        typeselect();
    }

    /**
     * 设置按钮的广播事件
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, filter);
        Log.v("mingtest", "initButtonReceiver called");
    }

    @Override
    protected void onDestroy() {
        if (bReceiver != null) {
            try {
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("mingtest", "onReceive called");
            if (action.equals("Upload_Broadcast")) {
                // A missing extra reads as 0 and matches no case. Only 259 shows a success toast
                // and finishes. 257 and 258 only log.
                switch (intent.getIntExtra("Upload_Event_Type", 0)) {
                    case 257:
                        Log.v("mingtest", "Upload_Nofity_Show");
                        break;
                    case 258:
                        Log.v("mingtest", "Upload_Nofity_Update");
                        break;
                    case 259:
                        Log.v("mingtest", "Upload_Nofity_Close sdd");

                        String str = OtherAppUtil.getLangStr("txt_submit_success");
                        Toast.makeText(AddSpotNameTypeActivity.this, str, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        }
    }

    private void typeselect() {

        gridview = (GridView) findViewById(R.id.gd_spots);
        adapter = new PhotoWallAdapter(this, gridview);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                Log.v(TAG, "position = " + position);
                // Stores the tapped entry's id as the spot type. For example, tapping the third
                // cell stores webtypeselectlist.get(2).getId(). notifyDataSetChanged then redraws
                // every cell so getView moves the highlight.
                int type = webtypeselectlist.get(position).getId();
                Log.v(TAG, "type = " + type);
                DefinitionAdv.spNew.tour_data_type = type;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Grid adapter that builds one icon-and-name cell per spot type and marks the selected one.
     */
    public class PhotoWallAdapter extends BaseAdapter {
        private final Context context;
        final ImageDownLoader mImageDownLoader;
        ArrayList<Spotindex> listSpot;
        AnimationDrawable animationDrawable;

        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";

        public PhotoWallAdapter(final Context context, final GridView photoWall) {
            this.context = context;
            mImageDownLoader = ImageDownLoader.getInstance();
            listSpot = new ArrayList<Spotindex>();
            listSpot.clear();
            // Keeps its own snapshot of the type list. Later changes to webtypeselectlist do not
            // appear until a new adapter is built.
            listSpot.addAll(webtypeselectlist);
        }

        @Override
        public int getCount() {
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup paramViewGroup) {
            ViewHolder holder;
            // Recycles cells. A new cell gets a ViewHolder stored in its tag, and a reused one
            // reads the holder back, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select,
                        paramViewGroup, false);
                holder = new ViewHolder();
                holder.type_icon = (ImageView) convertView
                        .findViewById(R.id.type_icon);
                holder.type_text = (TextView) convertView.findViewById(R.id.type_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = "";
            Spotindex spot = listSpot.get(position);

            // The selected type gets its select icon and transparent text, and the others get
            // their normal icon and grey text. Both paths are the main resource folder plus "/"
            // plus the icon file name.
            if (spot.getId() == DefinitionAdv.spNew.tour_data_type) {
                path = DefinitionAdv.getMainResourcefolder() + "/" + spot.getSpot_icon_web_select();
                holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
                Log.v(TAG, position + " matched path = " + path);
            } else {
                path = DefinitionAdv.getMainResourcefolder() + "/" + spot.getSpot_icon_web();
                holder.type_text.setTextColor(getResources().getColor(R.color.huise));
            }
            // The icon view's tag is set to the path currently chosen for it.
            holder.type_icon.setTag(path);
            holder.type_text.setText(spot.getName());

            //设置Bitmap占位

            holder.type_icon.setImageBitmap(null);
            File file = new File(path);
            // The icon loads only from a file already on disk. If there is no file or no cached
            // bitmap, the cell stays blank.
            if (file.exists()) {
                Bitmap icon30 = ImageDownLoader.getInstance().showCacheBitmap(path);
                Log.v(TAG, "position=" + position + " bmp path = " + path);
                if (icon30 != null) {
                    Log.v(TAG, " 非空 " + position + " bmp getWidth = " + icon30.getWidth());
                    holder.type_icon.setImageBitmap(icon30);
                } else
                    Log.v(TAG, " 空 ");

            }

            return convertView;
        }

        public final class ViewHolder {
            ImageView type_icon;
            TextView type_text;
        }
    }
}
