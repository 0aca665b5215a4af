/*
 * Collects photos for one tour spot and files them with the spot's record. Photos come from the
 * camera, a picture selector or a content URI, and appear as a horizontal strip of thumbnails
 * ending in an "add" cell. onCreate resolves the tour from the "itourid" extra, then loads or
 * creates a CalibObject for it. It also sizes the thumbnail cells, builds the views, clears the
 * temp folder and opens the image-source dialog. Each returned image goes through cameraProcess,
 * which copies it to an MD5-named temp file and appends it to the shared list. That list, whose
 * maps use the key "txt", feeds the adapter, deletion, browsing and submission. Submit copies
 * every listed file into the spot's onsite folder, records the names and contact details in the
 * CalibObject, saves it and copies the folder to the upload path.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.AlbumViewSmart;
import com.quarilia.sanyatourism.BaseFragmentActivity;
import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CalibObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.dialog.CustomAlertDialog;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.utils.CameraUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;
import com.quarilia.sanyatourism.happytour.utils.MD5Util;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.pictureselector.PictureSelectActivity;
import com.quarilia.sanyatourism.ui.StatusBarTint;
import com.quarilia.sanyatourism.upload.HttpMultipartPost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is registered as a click listener only on the action bar's submit button; other
 * views use their own anonymous listeners.
 */
public class SpotImageErrorActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Reloaded from the spot's raw image file when that file exists, otherwise built from the tour
     * data, app id and stored guest info; uploadToServer adds image names to it and saves it.
     */
    CalibObject calibObject;
    private static final String TAG = "SpotImageErrorActivity";

    public static final int ADDSPOTREMOVE = 1031;
    public static final int ADDSPOTREMOVE_RETURN = 1041;
    /**
     * Message codes for the handler below; HIDE_PROGRESS makes it finish the activity.
     */
    public static final int HIDE_PROGRESS = 5887;
    public static final int SHOW_PROGRESS = 5886;

    Dialog infoDialog;
    EditText edit_distance;
    private InputMethodManager imm;
    private EditText et_nickname, et_email;
    private CheckBox ckb_upload;
    private HorizontalScrollView hsImage;
    /**
     * Each entry maps "txt" to the absolute path of an MD5-named temp copy; list order is display
     * order, and the grid shows one extra cell after the last entry.
     */
    private ArrayList<HashMap<String, Object>> list;
    private MyAdapter myAdapter;
    ViewGroup.LayoutParams params;
    GridView listView;
    /**
     * itemWidth is read from DefinitionAdv.imgWidthpx, which onCreate sets before initview runs;
     * spacingWidth stays 0 so cells sit edge to edge.
     */
    int itemWidth;
    int spacingWidth;
    private CustomAlertDialog mInfoDialog;
    TextView tvTitle;
    private Button btn_submit;
    HttpMultipartPost post;
    SimpleAdapter ItemAdapter;

    /**
     * Closes any earlier deletion prompt before deleteFiles replaces mInfoDialog, so only one
     * prompt is open at a time.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.saveLog("SpotImageErrorActivity called started ", "camera.log");

        initActionBar();
        setContentView(R.layout.layout_image_error);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // All setup below runs only when the extras carry an id found in
        // TourDataTool.allSpotCacheList; otherwise onCreate returns right after setting the
        // layout.
        if (bundle != null) {
            itourId = bundle.getInt("itourid");
            td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, itourId);
            if (td == null) {
                return;
            }
            itourId = td.getTourId();
            Log.v("tracelog", "itourId = " + itourId);
            strTitle = td.getTourName();
            // The record file lives in the spot's onsite folder; if it already exists, its content
            // is reloaded instead of starting a new record from the tour and guest info.
            String filePath = DefinitionAdv.getOnsitePath("" + td.getTourId()) + DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE;
            if (FileUtil.fileExist(filePath)) {
                calibObject = new CalibObject(filePath);
            } else {
                strUserInfo = MyApp.ReadGuestInfo();
                calibObject = new CalibObject(td, OtherAppUtil.getAppId(), strUserInfo[0], strUserInfo[1], "");
            }
            // Destination folder for the image copies made on submit; it is created here if
            // absent, and a failure to create it is only logged.
            mSpotRawFolder = DefinitionAdv.getOnsitePath("" + td.getTourId());
            try {
                if (!FileUtil.fileExist(mSpotRawFolder))
                    FileUtil.createFolders(mSpotRawFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*
             *
             * 根据当前屏幕的真实宽高得出一个单元格放置的图片大小
             */
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // Worked example: 1080 px wide at 480 dpi gives d = 1080 / 480 = 2 (integer division
            // before widening), imgWidth = (1080 - 12) / 3 - 40 = 316, imgHeight = (316 / 3) * 4 =
            // 420.
            int divide = 3;
            double d = dm.widthPixels / dm.densityDpi;
            int imgWidth = (dm.widthPixels - (int) (6 * d)) / divide - 40;

            int imgHeight = (imgWidth / 3) * 4;

            // Stored in static fields so initview can read the cell width back; this must run
            // before initview.
            DefinitionAdv.imgWidthpx = imgWidth;
            DefinitionAdv.imgHeightpx = imgHeight;
            // The "add" drawable's pixel size becomes the decode size for every thumbnail the
            // adapter loads.
            Bitmap bmp = getBitmapFromResources(this, R.drawable.additem);

            iWidthSet = bmp.getWidth();
            iHeightSet = bmp.getHeight();
            // The progress dialog is only configured here; its cancel handler adds nothing beyond
            // the button's default dismissal.
            waitDialog = new ProgressDialog(this);
            waitDialog.setTitle(OtherAppUtil.getLangStr("txt_gps_recording"));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            waitDialog.setCancelable(true);
            waitDialog.setButton(OtherAppUtil.getLangStr("btn_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            initview();
            // Listens for "Upload_Broadcast" events; onDestroy unregisters this receiver.
            initButtonReceiver();
            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Clears the temp folder before any image is captured, because captured and copied
            // images are written into it and the list starts empty.
            try {
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog must exist before SelectImage, which shows it without a null check.
            selectPictureDialog = initSelectPictureDialog();
            SelectImage();

            MyApp.saveLog("SpotImageErrorActivity called ended ", "camera.log");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Index 0 holds the nickname and index 1 the email or QQ contact, in the order
     * MyApp.ReadGuestInfo returns them.
     */
    private String[] strUserInfo = new String[2];

    private void initview() {
        //add image
        ((TextView) findViewById(R.id.txt_add_image)).setText(OtherAppUtil.getLangStr("txt_add_image"));

        ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);
        ckb_upload.setText(OtherAppUtil.getLangStr("txt_only_upload_wifi"));

        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_email = (EditText) findViewById(R.id.et_email);

        strUserInfo = MyApp.ReadGuestInfo();
        // Stored values that are blank after trimming are not filled in, so the hint set below
        // stays visible.
        if (!strUserInfo[0].trim().equals(""))
            et_nickname.setText(strUserInfo[0]);
        if (!strUserInfo[1].trim().equals(""))
            et_email.setText(strUserInfo[1]);

        hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);
        list = new ArrayList<HashMap<String, Object>>();
        listView = (GridView) findViewById(R.id.list);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The grid sits inside a horizontal scroll view, so it is widened to (cells × itemWidth) +
        // (cells × spacing). With an empty list and itemWidth 316, that is one column 316 px wide,
        // holding only the add cell.
        params = listView.getLayoutParams();
        itemWidth = DefinitionAdv.imgWidthpx;
        spacingWidth = 0;
        myAdapter = new MyAdapter(SpotImageErrorActivity.this);
        listView.setAdapter(myAdapter);
        params.width = ((list.size() + 1) * itemWidth) + ((list.size() + 1) * spacingWidth);// 单元格数量*单元格宽度+中间的间隔
        listView.setStretchMode(GridView.NO_STRETCH);
        listView.setNumColumns(list.size() + 1);// 单元格的数量
        listView.setHorizontalSpacing(spacingWidth);// 不同单元格之间的边距(水平)
        listView.setColumnWidth(itemWidth);
        listView.setLayoutParams(params);
        // Message 0 refreshes the adapter and scrolls the strip to its right end.
        handler.sendEmptyMessage(0);

        //contact title
        ((TextView) findViewById(R.id.tv_contact_title)).setText(OtherAppUtil.getLangStr("txt_contact_info"));

        et_nickname.setHint(OtherAppUtil.getLangStr("txt_nick_name"));
        et_email.setHint(OtherAppUtil.getLangStr("txt_email_or_qq"));

    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom bar holds a back button, a submit button and a title.
        actionBar.setCustomView(R.layout.actionbar_submit);

        TextView mTvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);

        ImageButton imgbtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(OtherAppUtil.getLangStr("txt_submit"));
        mTvTitle.setText(OtherAppUtil.getLangStr("txt_title_add_image"));

    }

    @Override
    public void onClick(View v) {

        // At least one image is required. The keyboard is hidden, and guest info is saved before
        // uploading, because uploadToServer writes calibObject to disk and needs the author fields
        // set first.
        if (v.getId() == btn_submit.getId()) {
            if (list == null || list.size() == 0) {
                Toast.makeText(this, OtherAppUtil.getLangStr("txt_one_image_warning"), Toast.LENGTH_LONG).show();
                return;
            }
            handler.sendEmptyMessage(SHOW_PROGRESS);
            imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
            saveGuestInfo();
            uploadToServer();
        }
    }

    /**
     * Request code 10000 is handled in onActivityResult, which reads the chosen paths from the
     * result's "list" extra.
     */
    public void startLocalImage() {
        Intent i = new Intent();
        i = new Intent(this, PictureSelectActivity.class);
        startActivityForResult(i, 10000);
    }

    // 图片保存到的位置
    private String mSpotRawFolder = "";

    /**
     * Works only on local files. Each temp image is copied into the spot folder under its own
     * name, and the name is added to calibObject only if the copy did not throw. A failed image is
     * logged and skipped while the rest continue. The record is then saved, the folder is copied
     * to the upload path and the activity finishes.
     */
    private void uploadToServer() {
        for (int i = 0; i < list.size(); i++) {
            String strSaveImgPath = (String) list.get(i).get("txt");
            File fileOriginal = new File(strSaveImgPath);
            Log.v(TAG, "index = " + i + " Orignal = " + fileOriginal.getAbsolutePath());
            Log.v(TAG, "index = " + i + " dest = " + mSpotRawFolder + fileOriginal.getName());
            try {
                FileUtil.copyFile(fileOriginal.getAbsolutePath(), mSpotRawFolder + fileOriginal.getName());
                calibObject.addImg(fileOriginal.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saving must follow the loop so that every added image name is written.
        calibObject.saveOnsiteFile(DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE);

        calibObject.copyFolderTo(DefinitionAdv.SUMMERPALACE_DATA_UPLOAD_PATH);

        Toast.makeText(this, OtherAppUtil.getLangStr("txt_save_success"), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed, and the event is then still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final class ViewHolders {
        public TextView grid_txt;
        public ImageView img;
        public TextView info;
        public TextView title;
        public Button viewBtn;
    }

    /**
     * 提示是否删除文件的信息
     */
    private void deleteFiles(final int position) {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(SpotImageErrorActivity.this);
        String strCompose = OtherAppUtil.getLangStr("del_item");
        Log.v("test", "t1 " + strCompose);

        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(strCompose);
        mInfoDialog.setPositiveName(OtherAppUtil.getLangStr("btn_ok"));
        mInfoDialog.setNegativeName(OtherAppUtil.getLangStr("text_dialog_cancle"));
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> map = list.get(position);
                if (map != null) {
                    String strSaveImgPath = (String) map.get("txt");
                    File file = new File(strSaveImgPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    list.remove(position);
                    handler.sendEmptyMessage(0);
                }
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoDialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so the prompt
        // is skipped in that case.
        if (!SpotImageErrorActivity.this.isFinishing())
            mInfoDialog.show();
    }

    /**
     * Binds the list to the grid. getCount reports list.size() + 1 so the last cell is the add
     * button, and getItem returns null for that cell.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // one extra cell for the "add" button
            if (list != null) {
                return list.size() + 1;
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {

            if (list != null && position >= 0 && position < list.size()) {
                return list.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Views are recycled through the holder; the rctitle text is set only when a view is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.add_spot_items_new, null);
                holder.iv_ico = (ImageView) convertView.findViewById(R.id.grid_img);
                holder.rctitle = (TextView) convertView.findViewById(R.id.rctitle);
                holder.rctitle.setText(OtherAppUtil.getLangStr("forrecording"));
                holder.retime = (TextView) convertView.findViewById(R.id.retime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add cell clears any long-click listener, because a recycled view may still carry
            // the delete handler from an earlier image binding.
            if (position == getCount() - 1) {
                holder.rctitle.setVisibility(View.GONE);
                holder.iv_ico.setImageResource(R.drawable.additem);
                holder.iv_ico.setOnLongClickListener(null);
                holder.iv_ico.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SelectImage();
                    }
                });
            } else {

                try {
                    HashMap<String, Object> map = list.get(position);
                    if (map != null) {
                        String strSaveImgPath = (String) map.get("txt");

                        holder.retime.setVisibility(View.GONE);
                        holder.rctitle.setVisibility(View.GONE);
                        // Thumbnails are fetched through the image cache at the add drawable's
                        // size (iWidthSet × iHeightSet).
                        Bitmap bmp = ImageDownLoader.getInstance().showCacheForFullBitmap(strSaveImgPath, iWidthSet, iHeightSet);
                        holder.iv_ico.setImageBitmap(bmp);
                    }

                    // A tap opens the full-size browser at this index; a long press asks to delete
                    // the image.
                    holder.iv_ico.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            browserFile(position);
                        }
                    });

                    holder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            deleteFiles(position);

                            return false;
                        }
                    });

                } catch (Exception e) {
                }
            }

            return convertView;
        }

    }

    private class ViewHolder {
        ImageView iv_ico;
        TextView rctitle;
        TextView retime;
    }

    /**
     * 图片浏览大图时，横向浏览
     */
    private void browserFile(int positionSelect) {
        try {
            Bundle bundle = new Bundle();
            ArrayList<String> imagePaths = new ArrayList<String>();
            for (int i = 0; i < list.size(); ++i) {
                HashMap<String, Object> map = list.get(i);
                String paths = (String) map.get("txt");
                imagePaths.add(paths);
            }
            bundle.putInt("cur_index", positionSelect);
            bundle.putStringArrayList("cur_list", imagePaths);
            bundle.putBoolean("deletable", true);
            Intent intent = new Intent(this, AlbumViewSmart.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 产生缩略图
     */
    public static void doThumbnail(String srcFile, String destFile, int imgWidth, int imgHeight, int angle) {
        FileOutputStream fos = null;
        try {
            /*
             * 成比例缩小图片
             */
            Bitmap bitmap = ImageUtil.getBitmapFromLargeWidth(srcFile, imgHeight);
            if (bitmap == null)
                return;
            File fTarget = new File(destFile);
            if (!fTarget.getParentFile().exists())
                fTarget.getParentFile().mkdirs();
            fos = new FileOutputStream(fTarget);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Decodes a drawable resource into a full-size Bitmap; onCreate uses it only to read the add
     * icon's dimensions.
     */
    public static Bitmap getBitmapFromResources(Activity act, int resId) {
        Resources res = act.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    private void saveGuestInfo() {
        // Appending "" turns the Editable into a String. Preferences get the raw text, while
        // calibObject gets trimmed values.
        strUserInfo[0] = et_nickname.getText() + "";
        strUserInfo[1] = et_email.getText() + "";
        MyApp.SaveGuestInfo(strUserInfo);
        calibObject.setAuthorname(strUserInfo[0].trim());
        calibObject.setAuthorContact(strUserInfo[1].trim());
    }

    private ProgressDialog waitDialog = null;

    /**
     * Created during field initialisation on the UI thread, so its messages run on the main looper
     * and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 刷新显示
                    myAdapter.notifyDataSetChanged();
                    // Scrolling to the full grid width shows the right end, where the newest image
                    // and the add cell sit.
                    hsImage.scrollTo(params.width, 0);
                    break;
                case SHOW_PROGRESS:
                    break;
                case HIDE_PROGRESS:
                    finish();

                    break;
            }

        }
    };

    /**
     * Placeholder until onCreate reads the "itourid" extra and the matching tour's own id.
     */
    private int itourId = -1000;
    private ITourData td = null;
    private String strTitle = "";

    /**
     * Thumbnail decode size, taken from the add drawable in onCreate.
     */
    private int iWidthSet = 0;
    private int iHeightSet = 0;
    public ButtonBroadcastReceiver bReceiver;

    public void initButtonReceiver() {
        IntentFilter intentFilter = null;
        bReceiver = new ButtonBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);
        Log.v("tracetest", "initButtonReceiver called");
    }

    /**
     * Only event type 259 is acted on: it shows a success toast and sends HIDE_PROGRESS, which
     * finishes the activity. Other event types, or a missing extra that defaults to 0, are
     * ignored.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Upload_Broadcast")) {
                int nEventType = intent.getIntExtra("Upload_Event_Type", 0);
                switch (nEventType) {
                    case 259:// upload succeeded
                        String strTemp = OtherAppUtil.getLangStr("txt_submit_success");

                        Toast.makeText(SpotImageErrorActivity.this, strTemp, Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(HIDE_PROGRESS);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 取消注册广播
        if (bReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // catching it keeps teardown from crashing.
                unregisterReceiver(bReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Holds the MD5-named destination most recently produced by cameraProcess.
     */
    private String strCurCameraFileDest;
    private Dialog selectPictureDialog;

    /**
     * On SDK levels above 21, the CAMERA permission is checked first; if it is missing, it is
     * requested with code 4 and the camera starts from onRequestPermissionsResult. The context is
     * cast to Activity for that request.
     */
    public void startCamera(Context context) {
        if (Build.VERSION.SDK_INT > 21) {
            int permissionCheckRecord = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            if (permissionCheckRecord != PackageManager.PERMISSION_GRANTED) {
                //执行ActivityCompat.requestPermissions()后的回调，在onRequestPermissionsResult()方法里执行。
                ActivityCompat.requestPermissions((Activity) context, DefinitionAdv.PERMISSIONS_CAMERA_STATUS, 4);
            } else {
                startCamera_cont();
            }
        } else {

            startCamera_cont();
        }
    }

    /**
     * Launches the camera through CameraUtil and marks the float window service's speak status
     * true; a cancelled capture (request code 10022) sets it back to false.
     */
    public void startCamera_cont() {
        CameraUtil.StartCameraWithPermissionCheck(this, null);
        FloatWindowService.setSpeakServiceStatus(true, "startCamera1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");

        if (requestCode == 4) {
            // The camera continues only when the first permission result is granted; a denial
            // leaves the screen as it is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera_cont();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("test", "camera return requestCode:  " + requestCode);
        Log.e("test", "camera return resultCode:  " + resultCode);
        MyApp.saveLog("SpotImageErrorActivity camera return requestCode:  " + requestCode, "camera.log");
        String strSaveImgPath = "";
        // Request codes: 10000 is the picture selector, 10022 the native camera and 10023 a local
        // image given by URI. A resultCode of 0 is a cancellation and adds nothing.
        switch (requestCode) {
            case 10000:// picture selector
                Log.e("timetime", "4 " + "ssss" + System.currentTimeMillis());
                Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }
                Bundle extras = data.getExtras();
                ArrayList<String> imageUrls = extras.getStringArrayList("list");
                // Paths are processed one by one, so images are appended in the selector's order.
                for (int i = 0; i < imageUrls.size(); i++) {
                    String path = imageUrls.get(i);
                    cameraProcess(path);
                }
                return;

            case 10022: {// native camera
                if (resultCode == 0) {

                    FloatWindowService.setSpeakServiceStatus(false, " CameraUtil.CAMERA_REQUEST_NATIVE 1");
                    return;

                }
                try {
                    // The captured image is processed into a timestamped file in the temp folder,
                    // and the camera's own output is scanned into the media store. If this throws,
                    // no file may exist at the path, and cameraProcess then adds nothing.
                    FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                    strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + System.currentTimeMillis() + ".jpg";
                    CameraUtil.processImg(strSaveImgPath, 1440);
                    String strPicPath = CameraUtil.getCurrentImgPath();
                    File f = new File(strPicPath);
                    MyApp.scanfile(f);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cameraProcess(strSaveImgPath);
                Toast.makeText(this, OtherAppUtil.getLangStr("txt_photo_success"), Toast.LENGTH_SHORT).show();

                // Reopening the camera lets the user keep shooting until a capture is cancelled.
                startCamera(this);//重复继续拍照

                break;
            }

            default:
                // Request code 10023 is handled here; any other request code is ignored.
                switch (requestCode) {
                    case 10023:// local image
                        if (resultCode == 0) {
                            return;
                        }
                        Log.v("tracelog", "camera local returned");
                        Uri imgUri = data.getData();
                        Log.e("tracelog", imgUri.toString());
                        ContentResolver cr = this.getContentResolver();
                        try {
                            // The picked image is decoded whole, resized to height 1440 and saved
                            // under a random name in the temp folder. If decoding or resizing
                            // returns null, nothing is saved.
                            Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(imgUri));
                            if (bitmap != null) {
                                Log.v("tracelog", "image = " + bitmap.getWidth() + " " + bitmap.getHeight());
                                Bitmap bm = ImageUtil.resizeBitmapByHeight(bitmap, 1440, false);
                                if (bm != null) {
                                    strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + (int) (Math.random() * 10000000) + ".jpg";
                                    ImageUtil.saveMyBitmap(bm, strSaveImgPath, "jpg");
                                    Log.v("tracelog", "file path " + strSaveImgPath);
                                    bm.recycle();
                                }

                            }
                        } catch (FileNotFoundException e) {
                            Log.e("Exception", e.getMessage(), e);
                        }
                        cameraProcess(strSaveImgPath);

                        break;
                }
        }

    }

    /**
     * Copies an existing file to the temp folder under its content's MD5 name, so identical
     * content always maps to the same path. The copy is skipped when the source already is that
     * path, compared ignoring case. The new path is then appended to the list.
     */
    private void cameraProcess(String strSaveImgPath) {
        if (FileUtil.fileExist(strSaveImgPath)) {
            File fileSource = new File(strSaveImgPath);

            String strMD5 = MD5Util.getFileMD5(fileSource);
            strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH + strMD5 + ".jpg";

            MyApp.saveLog("SpotImageErrorActivity  strCurCameraFileDest=" + strCurCameraFileDest, "camera.log");

            if (fileSource.exists()) {
                MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath exist " + strSaveImgPath, "camera.log");
                try {
                    if (!strCurCameraFileDest.equalsIgnoreCase(strSaveImgPath))
                        FileUtil.copyFile(strSaveImgPath, strCurCameraFileDest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("test", "strSaveImgPath = " + strSaveImgPath);
                Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);
                MyApp.saveLog("SpotImageErrorActivity  strSaveImgPath=" + strSaveImgPath, "camera.log");
                MyApp.saveLog("SpotImageErrorActivity  strCurCameraFileDest=" + strCurCameraFileDest, "camera.log");

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("txt", strCurCameraFileDest);
                list.add(map);
                // The grid is widened by one cell per image: after the first image it has 2
                // columns and is 2 × 316 = 632 px wide with the example cell width.
                params.width = ((list.size() + 1) * itemWidth) + ((list.size() + 1) * spacingWidth);// 单元格数量*单元格宽度+中间的间隔
                listView.setNumColumns(list.size() + 1);// 单元格的数量
                listView.setLayoutParams(params);
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void saveMediaFile(String strFile) {
    }

    /**
     * 选择图片来源的弹出框
     */
    private void SelectImage() {
        selectPictureDialog.show();
    }

    /**
     * Builds the image-source dialog. Album opens the picture selector, camera starts the
     * permission-checked camera, and cancel finishes the whole activity. The dialog is dismissed
     * after any of the three.
     */
    private Dialog initSelectPictureDialog() {
        final Dialog alertDialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_dialog_take_picture, null);
        alertDialog.setContentView(view);

        ((TextView) view.findViewById(R.id.txt_camera_image)).setText(OtherAppUtil.getLangStr("txt_camera_image"));
        ((TextView) view.findViewById(R.id.txt_local_image)).setText(OtherAppUtil.getLangStr("txt_local_image"));
        ((TextView) view.findViewById(R.id.give_up)).setText(OtherAppUtil.getLangStr("give_up"));

        LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
        LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_album:
                        //相册
                        startLocalImage();
                        break;
                    case R.id.ll_camera:
                        //相机

                        startCamera(SpotImageErrorActivity.this);
                        break;
                    case R.id.ll_cancel:
                        //取消
                        finish();
                        break;
                }
                alertDialog.dismiss();
            }
        };

        ll_camera.setOnClickListener(onClickListener);
        ll_album.setOnClickListener(onClickListener);
        ll_cancel.setOnClickListener(onClickListener);
        return alertDialog;
    }
}
