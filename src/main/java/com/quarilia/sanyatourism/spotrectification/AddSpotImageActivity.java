/*
 * Runs step 3 of 4 in adding a place: the user collects photos in a temporary folder and reviews
 * them in a single-row, horizontally scrolling grid that ends with an "add" tile. New images come
 * from the camera (request 10022), the picture selector (10000) or a content Uri (10023). Each one
 * is funnelled through cameraProcess, which renames the file to its MD5 and appends it to `list`.
 * Every change to `list` resizes the grid and posts handler message 0, which redraws the adapter
 * and scrolls to the end. Next goes on to AddSpotDescActivity with the Wi-Fi-only flag. A
 * broadcast reporting upload event 259 finishes the activity.
 */
package com.quarilia.sanyatourism.spotrectification;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import com.quarilia.sanyatourism.data.SpotPlace;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddSpotImageActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    /**
     * 日志的TAG
     */
    private static final String TAG = "SpotImageErrorActivity";

    /**
     * Each entry holds one key, "txt", with an absolute image path. Entry order is display order.
     * The adapter indexes this list directly and puts the add tile at index list.size().
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    SimpleAdapter ItemAdapter;
    /**
     * The handler ignores SHOW_PROGRESS and finishes the activity on HIDE_PROGRESS.
     */
    public static final int SHOW_PROGRESS = 5886;
    public static final int HIDE_PROGRESS = 5887;
    public static final int ADDSPOTREMOVE = 1031;        // 修改添加的POI
    public static final int ADDSPOTREMOVE_RETURN = 1041;        // 修改添加的POI

    public ButtonBroadcastReceiver bReceiver;

    public SpotPlace sp;

    GridView listview;
    ViewGroup.LayoutParams params;
    TextView tvTitle;
    EditText edit_distance;
    /**
     * itemWidth is copied from DefinitionAdv.imgWidthpx in initview and is used as the fixed
     * column width. spacingWidth is set to 0 there, so it adds nothing to the width formula.
     */
    int itemWidth;
    int spacingWidth;

    private CustomAlertDialog mInfoDialog;// showModalDialog

    private HorizontalScrollView hsImage;
    private Button btn_submit;

    private CheckBox ckb_upload;

    private MyAdapter myAdapter;

    /**
     * Set by cameraProcess to the MD5-named destination of the most recently added image.
     */
    private String strCurCameraFileDest;     // 当前拍照文件名

    // 新增处理图片变量
    private int iWidthSet = 0;
    private int iHeightSet = 0;
    private Dialog selectPictureDialog;
    /**
     * Created on the main thread, because it is a field initialised when the activity is
     * constructed, so its messages run there. Message 0 is the single refresh path, used after
     * every add or delete.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    myAdapter.notifyDataSetChanged();
                    // HorizontalScrollView clamps scrollTo to its maximum offset, so passing the
                    // whole grid width lands on the right edge, where the newest image and the add
                    // tile sit.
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
     * Called before a new confirmation dialog is built, so repeated long presses replace the old
     * dialog instead of stacking windows.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
        setContentView(R.layout.layout_add_image);

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
//屏幕宽度的英寸数（整数除法）
        double iDPX = dm.widthPixels / dm.densityDpi;
        int iSX = (int) (iDPX * 6);
//GridView内部控件以外的px值
        int sReduced = dm.widthPixels - iSX;
//截取3个gridview的内部控件宽度
        int sDPx = sReduced / 3;
        // Worked example at 1080 px width and 480 dpi: 1080/480 gives 2, iSX is 12, sReduced is
        // 1068 and sDPx is 356, which becomes 316 after this subtraction.
        sDPx = sDPx - 40;
        // The division happens before the multiplication, so the height is always a multiple of 4.
        // For example, 316/3 is 105, which gives 420.
        int sHeight = sDPx / 3 * 4;
        // These static values must be set before initview, which reads imgWidthpx as the column
        // width.
        DefinitionAdv.imgWidthpx = sDPx;
        DefinitionAdv.imgHeightpx = sHeight;

        // The bitmap is decoded only to read its size. decodeResource applies density scaling, so
        // the size is in device pixels.
        Bitmap bitmap = getBitmapFromResources(this, R.drawable.additem);
        iWidthSet = bitmap.getWidth();
        iHeightSet = bitmap.getHeight();
        // The order matters: initImgList fills `list` before initview sizes the grid from
        // list.size(). The picker dialog is then built and shown straight away, so the user is
        // asked for an image on entry.
        initImgList();
        initview();
        initButtonReceiver();
        selectPictureDialog = initSelectPictureDialog();
        SelectImage();

    }

    private void SelectImage() {
        selectPictureDialog.show();
    }

    /**
     * Builds the three-choice picker with localised labels. Every choice runs its action and then
     * dismisses the dialog. The cancel choice finishes the whole activity, not just the dialog.
     */
    private Dialog initSelectPictureDialog() {
        final Dialog alertDialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        alertDialog.setContentView(view);
        ((TextView) view.findViewById(R.id.txt_camera_image)).setText(OtherAppUtil.getLangStr("txt_camera_image"));
        ((TextView) view.findViewById(R.id.txt_local_image)).setText(OtherAppUtil.getLangStr("txt_local_image"));
        ((TextView) view.findViewById(R.id.give_up)).setText(OtherAppUtil.getLangStr("give_up"));
        LinearLayout lcamera = (LinearLayout) view.findViewById(R.id.ll_camera);
        LinearLayout lalbum = (LinearLayout) view.findViewById(R.id.ll_album);
        LinearLayout lcancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_camera:
                        AddSpotImageActivity.this.startCamera(AddSpotImageActivity.this);
                        break;
                    case R.id.ll_album:
                        AddSpotImageActivity.this.startLocalImage();
                        break;
                    case R.id.ll_cancel:
                        finish();
                        break;
                }
                alertDialog.dismiss();
            }
        };
        lcamera.setOnClickListener(listener);
        lalbum.setOnClickListener(listener);
        lcancel.setOnClickListener(listener);
        return alertDialog;
    }

    /**
     * 通过相册来选择图片
     */
    public void startLocalImage() {
        Intent intent = new Intent();
        intent = new Intent(this, PictureSelectActivity.class);
        startActivityForResult(intent, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes sure the temp folder exists, then adds every regular file in it and skips
     * subdirectories. Files left from earlier visits therefore reappear. listFiles gives no
     * ordering guarantee, so the display order follows whatever order the file system returns.
     */
    private void initImgList() {
        FileUtil.folderExistOrCreate(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        File f = null;

        f = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
        // listFiles returns null for a path that is not a directory, so the loop relies on
        // folderExistOrCreate having created it.
        File filename[] = f.listFiles();
        for (int i = 0; i < filename.length; i++) {
            File subf = filename[i];
            // 判断是否为文件
            if (subf.isFile()) {
                String strFileDir = subf.getAbsolutePath();
                HashMap<String, Object> map = new HashMap<>();
                map.put("txt", strFileDir);
                list.add(map);
            }
        }
    }

    /**
     * Lays out the GridView as one row with list.size()+1 columns, the extra column being the add
     * tile. NO_STRETCH keeps every column at itemWidth, so the grid grows wider than the
     * HorizontalScrollView and scrolls.
     */
    private void initview() {
        ((TextView) findViewById(R.id.txt_add_image)).setText(OtherAppUtil.getLangStr("txt_add_image"));
        ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);
        ckb_upload.setText(OtherAppUtil.getLangStr("txt_only_upload_wifi"));
        hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);
        listview = (GridView) findViewById(R.id.list);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params = listview.getLayoutParams();
        itemWidth = DefinitionAdv.imgWidthpx;

        spacingWidth = 0;
        myAdapter = new MyAdapter(this);
        listview.setAdapter(myAdapter);
        // Example: with 2 images and itemWidth 316, the grid has 3 columns and a width of 3*316 =
        // 948 px.
        params.width = itemWidth * (list.size() + 1) + (list.size() + 1) * spacingWidth;
        listview.setStretchMode(GridView.NO_STRETCH);
        listview.setNumColumns(list.size() + 1);
        listview.setHorizontalSpacing(spacingWidth);
        listview.setColumnWidth(itemWidth);
        listview.setLayoutParams(params);
        // Posted rather than run directly, so the adapter refresh and scroll happen after the new
        // layout params are applied.
        handler.sendEmptyMessage(0);
    }

    /**
     * Installs a custom action bar. The title carries the "(3/4)" step marker, the back icon goes
     * to BackPressed, and the submit button is labelled "next".
     */
    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ab.setCustomView(R.layout.actionbar_nextbtn);

        TextView title = (TextView) ab.getCustomView().findViewById(R.id.txt_title);
        title.setText(OtherAppUtil.getLangStr("txt_poi_add") + "(3/4)");
        ImageButton imgbtn = (ImageButton) ab.getCustomView().findViewById(R.id.menu_back);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BackPressed();
            }
        });

        btn_submit = (Button) ab.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setText(OtherAppUtil.getLangStr("next"));
        btn_submit.setOnClickListener(this);
    }

    /**
     * Only the submit button is handled. The intent carries just the "wifiupload" checkbox state,
     * and the images stay as files in the temp folder. The activity finishes, so returning from
     * the next step does not land back here.
     */
    @Override
    public void onClick(View arg0) {

        if (arg0.getId() == btn_submit.getId()) {



            Intent mIntent = new Intent(this, AddSpotDescActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("wifiupload",ckb_upload.isChecked());
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Shared by the action-bar back icon and the hardware back key. It explicitly starts the
     * previous step and finishes this one, instead of popping the back stack.
     */
    private void BackPressed() {

        Intent mIntent = new Intent(this, AddSpotLocationRangeActivity.class);
        startActivity(mIntent);

        finish();
    }

    /**
     * Public entry into the same permission-checked camera flow.
     */
    public void btnCamera() {
        startCamera(this);
    }


    /**
     * Asks for confirmation, then deletes the file if it exists and removes the entry at
     * `position`. `position` is the index bound when the tile was drawn. The message 0 refresh
     * rebinds every tile, so the captured indexes follow the shortened list.
     */
    private void deleteFiles(final int position) {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);

        String langStr = OtherAppUtil.getLangStr("del_item");
        Log.v("test","t1 " + langStr);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(langStr);
        mInfoDialog.setPositiveName(OtherAppUtil.getLangStr("btn_ok"));
        mInfoDialog.setNegativeName(OtherAppUtil.getLangStr("text_dialog_cancle"));

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HashMap<String, Object> map = list.get(position);
                if (map != null) {
                    String strPath = ((String) map.get("txt"));

                    File file = new File(strPath);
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
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        // Showing a dialog on an activity that is already finishing would attach a window to a
        // dying activity, so it is skipped.
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }


    /**
     * Copies every path into a plain list and opens AlbumViewSmart at the tapped index with
     * deletion enabled. Any exception while launching is logged and the tap does nothing.
     */
    private void browserFile(final int position) {
        try {
            Bundle bundle = new Bundle();
            ArrayList<String> templist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                templist.add((String) list.get(i).get("txt"));
            }
            bundle.putInt("cur_index", position);
            bundle.putStringArrayList("cur_list", templist);
            bundle.putBoolean("deletable", true);
            Intent mIntent = new Intent(this, AlbumViewSmart.class);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the source with ImageUtil.getBitmapFromLargeWidth bounded by maxEdge, creates
     * missing parent folders, and writes a JPEG at quality 100. If decoding returns null, it
     * returns without creating the file. Other exceptions are swallowed, and the stream is always
     * closed in finally.
     */
    public static void doThumbnail(String soruceImg, String destImg, int quality, int maxEdge, int maxZoom) {
        File file = null;
        FileOutputStream outStream = null;
        Bitmap bm = null;
        try {
            bm = ImageUtil.getBitmapFromLargeWidth(soruceImg, maxEdge);

            if (bm == null) {
                return;
            }
            file = new File(destImg);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            bm.recycle();
        } catch (Exception e) {
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }


    public static Bitmap getBitmapFromResources(Activity act, int resId) {
        return BitmapFactory.decodeResource(act.getResources(), resId);
    }

    public final class ViewHolders {

        public ImageView img;

        public TextView title;

        public TextView info;

        public Button viewBtn;
        public TextView grid_txt;

    }

    /**
     * Listens for the "Upload_Broadcast" action. The receiver stays registered until onDestroy.
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();

        // 上传文件用的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Upload_Broadcast");
        registerReceiver(bReceiver, intentFilter);

        Log.v("mingtest", "initButtonReceiver called");

    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the call is wrapped to keep
     * teardown reaching super.onDestroy.
     */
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


    /**
     * The back key goes to BackPressed. The method returns false for every key, marking the event
     * as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                BackPressed();
                break;
        }
        return false;
    }


    /**
     * 实现拍照功能
     */
    public void startCamera(final Context context) {
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, DefinitionAdv.PERMISSIONS_CAMERA_STATUS, 4);
                // 没有权限，申请权限
                return;
            }
        }
        startCamera_cont();
    }

    /**
     * 拍照的东东
     */
    public void startCamera_cont() {
        Intent intent = null;
        CameraUtil.StartCameraWithPermissionCheck(this, null);
        FloatWindowService.setSpeakServiceStatus(true, "startCamera1");
    }

    /**
     * Only code 4 is handled here, and only the first result is checked. On a denial nothing
     * happens and the user stays on this screen. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] res) {
        MyApp.saveLog(" onRequestPermissionsResult requestCode = " + requestCode, "beaconstatus.txt");
        switch (requestCode) {
            case 4:
                if (res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera_cont();
// 权限申请成功
                } else {
// 权限申请失败
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, per, res);
        }
    }

    /**
     * 10022 is the camera, 10000 is the picture selector and 10023 is a content Uri. Every branch
     * that gets an image ends in cameraProcess, which adds the image to the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String saveImgPath = "";

        Log.e("test", "camera return requestCode:  " + requestCode);
        Log.e("test", "camera return resultCode:  " + resultCode);
        switch (requestCode) {
            case 10022:
                MyApp.saveLog("CameraLibNative() called back resultCode=" + resultCode, "camera.log");
                // 0 equals Activity.RESULT_CANCELED. Cancelling the camera is the only way out of
                // the repeated-shot loop below.
                if (resultCode == 0) {
                    FloatWindowService.setSpeakServiceStatus(false, "CameraUtil.CAMERA_REQUEST_NATIVE");
                    return;
                }
                try {
                    FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
                    // The millisecond timestamp is a temporary name; cameraProcess renames the
                    // file to its MD5.
                    saveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + System.currentTimeMillis() + ".jpg";
                    CameraUtil.processImg(saveImgPath, 1440);// 拍摄后处理照片
                    String curImgPath = CameraUtil.getCurrentImgPath();
                    MyApp.scanfile(new File(curImgPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even if processing threw. cameraProcess checks that the file exists,
                // so nothing is added when no image was written.
                cameraProcess(saveImgPath);
                Toast.makeText(this, OtherAppUtil.getLangStr("txt_photo_success"), Toast.LENGTH_SHORT).show();
                // Relaunching the camera after every saved photo lets the user shoot several in a
                // row until they cancel.
                startCamera(this);
                break;
            case 10000:
                Log.e("timetime", "4 ssss" + System.currentTimeMillis());
                Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode=" + resultCode);
                if (resultCode == 0) {
                    return;
                }
                Bundle localbundle = data.getExtras();
                // Each selected path goes to cameraProcess, which passes it to FileUtil.moveFile
                // with an MD5-named target in the temp folder.
                ArrayList<String> paths = localbundle.getStringArrayList("list");
                for (int i = 0; i < paths.size(); i++) {
                    cameraProcess(paths.get(i));
                }
                break;
            case 10023:
                if (resultCode == 0) {
                    return;
                }
                Log.v("mingming", "camera local returned");
                Uri originalUri = data.getData();        //获得图片的uri
                Log.e("mingming", originalUri.toString());
                ContentResolver resolver = getContentResolver();
                Bitmap bm = null;
                try {
                    bm = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
                    if (bm != null) {
                        Log.v("mingming", "image = " + bm.getWidth() + " " + bm.getHeight());
                        // The image is scaled to a height of 1440, matching the size passed to
                        // CameraUtil.processImg for camera shots.
                        Bitmap newBitmap = ImageUtil.resizeBitmapByHeight(bm, 1440, false);
                        if (newBitmap != null) {
                            // The random number, between 0 and 9,999,999, is only a temporary
                            // name; cameraProcess renames the file to its MD5.
                            int rand = (int) (Math.random() * 10000000);
                            String strFileDir = DefinitionAdv.SUMMERPALACE_TEMP_PATH + rand + ".jpg";
                            ImageUtil.saveMyBitmap(newBitmap, strFileDir, "jpg");
                            Log.v("mingming", "file path " + strFileDir);
                            newBitmap.recycle();
                            saveImgPath = strFileDir;
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                }
                cameraProcess(saveImgPath);
                break;
            default:
                break;
        }
    }


    private void cameraProcess(String strSaveImgPath) {
        cameraProcess(strSaveImgPath, true);
    }

    /**
     * Names the destination after the MD5 of the file's bytes, so an identical image always maps
     * to the same path, and adding it twice gives two list entries for one file. After the entry
     * is added, the grid is regrown: for example, going from 2 to 3 images gives 4 columns and a
     * width of 4*316 = 1264 px.
     */
    private void cameraProcess(String strSaveImgPath, boolean showNotes) {
        if (FileUtil.fileExist(strSaveImgPath)) {

            File origionFile = new File(strSaveImgPath);

            String uuid = MD5Util.getFileMD5(origionFile);
            strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH + uuid + ".jpg";
            if (origionFile.exists()) {
                try {
                    FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("test", "strSaveImgPath = " + strSaveImgPath);
                Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);
                HashMap<String, Object> map = new HashMap<>();
                map.put("txt", strCurCameraFileDest);
                list.add(map);
                params.width = itemWidth * (list.size() + 1) + (list.size() + 1) * spacingWidth;
                listview.setNumColumns(list.size() + 1);
                listview.setLayoutParams(params);
                handler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Reacts only to Upload_Event_Type 259. It shows the success toast and posts HIDE_PROGRESS,
     * which finishes the activity. A missing extra reads as 0 and is ignored.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();

            if (action.equals("Upload_Broadcast")) {

                int eventType = data.getIntExtra("Upload_Event_Type", 0);
                switch (eventType) {
                    case 259: // 上传成功
                        String strSuccess = OtherAppUtil.getLangStr("txt_submit_success");
                        Toast.makeText(AddSpotImageActivity.this, strSuccess, Toast.LENGTH_SHORT).show();

                        handler.sendEmptyMessage(HIDE_PROGRESS);

                        break;
                    default:
                        break;
                }

            }

        }
    }

    /**
     * Caches one cell's views. retime is hidden only when an image is bound.
     */
    private class ViewHolder {
        ImageView iv_ico;
        TextView rctitle;
        TextView retime;
    }

    /**
     * Reports list.size()+1 items, the last being the add tile. getItem returns null for the add
     * tile.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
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
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.add_spot_items_new, null);
                viewholder.iv_ico = (ImageView) convertView.findViewById(R.id.grid_img);
                viewholder.rctitle = (TextView) convertView.findViewById(R.id.rctitle);
                viewholder.rctitle.setText(OtherAppUtil.getLangStr("forrecording"));
                viewholder.retime = (TextView) convertView.findViewById(R.id.retime);

                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // The last position is always the add tile. Tapping it reopens the picker dialog.
            if (position == getCount() - 1) {
                viewholder.rctitle.setVisibility(View.GONE);
                viewholder.iv_ico.setImageResource(R.drawable.additem);
                // convertView may be a recycled image cell, so the long-click listener is cleared;
                // otherwise a long press on the add tile could trigger a deletion.
                viewholder.iv_ico.setOnLongClickListener(null);
                viewholder.iv_ico.setOnClickListener(new Button.OnClickListener() {//打开选择图片对话框
                    @Override
                    public void onClick(View v) {
                        AddSpotImageActivity.this.SelectImage();
                    }

                });
            } else {
                // Image cells load their bitmap through ImageDownLoader's cache at the add tile's
                // size. The click and long-click listeners capture this position for browserFile
                // and deleteFiles. Any exception while binding is caught and ignored, so the cell
                // keeps whatever content it showed before.
                try {
                    HashMap<String, Object> map = list.get(position);
                    if (map != null) {
                        String strPath = ((String) map.get("txt"));
                        viewholder.retime.setVisibility(View.GONE);
                        viewholder.rctitle.setVisibility(View.GONE);
                        Bitmap bitmap = ImageDownLoader.getInstance().showCacheForFullBitmap(strPath, iWidthSet, iHeightSet);

                        viewholder.iv_ico.setImageBitmap(bitmap);
                    }

                    viewholder.iv_ico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browserFile(position);
                        }
                    });
                    viewholder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            deleteFiles(position);
                            return false;
                        }
                    });
                } catch (Exception ignored) {

                }

            }

            return convertView;
        }
    }
}
