/*
 * Lets the user browse the device's JPEG and PNG images in a three-column grid, grouped by parent
 * folder, tick one or more, and return the chosen paths to the caller. onCreate either takes a
 * ready folder-to-paths map from the intent or scans MediaStore on a background thread to fill
 * fileMap. refreshAdapter then copies one folder's paths into the static fileURLs list that the
 * grid adapter reads. Taps toggle paths in the static selectedList, which drives the title count,
 * the finish menu and the preview label; finishing returns selectedList under "list". Thumbnails
 * are cached in bitmapCacheMap, which onDestroy recycles while clearing and nulling the static
 * lists.
 */
package com.quarilia.sanyatourism.pictureselector;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片选择
 */
public class PictureSelectActivity extends MyActivity implements View.OnClickListener, SelectAlbumPopupWindow.OnSelect {


    private Toolbar toolbar;
    private MenuItem menu_Finish;
    private RecyclerView recyclerView;
    private ShowPictureAdapter showPictureAdapter;
    /**
     * Maps a folder name to its file paths. A scan adds one extra key, the localized all-pictures
     * label, holding every accepted path newest first. The album popup receives this same map
     * instance.
     */
    private Map<String, List<String>> fileMap;
    /**
     * Rows shown in the grid, each a two-element array of path and load flag. "0" means no
     * thumbnail load has been started for the row and "1" means one was launched. It is static and
     * becomes null after onDestroy.
     */
    public static List<String[]> fileURLs;
    /**
     * Ticked paths in tap order. It is static, so it is shared beyond this instance, and it is
     * nulled in onDestroy.
     */
    public static List<String> selectedList;
    private LinearLayout ll_select_album, ll_preview;
    private TextView tv_album_name, tv_preview;
    private ProgressDialog progressDialog;
    /**
     * Thumbnails keyed by file path. It is filled by the load tasks and getImg, shared with the
     * album popup, and recycled on destroy.
     */
    private Map<String, Bitmap> bitmapCacheMap;
    private SelectAlbumPopupWindow selectAlbumPopupWindow;
    /**
     * Passed to the popup as its current position; nothing in this class assigns it, so it stays
     * 0.
     */
    private int albumFolderId;
    private String albumFolderName;
    /**
     * defaultPicture fills every cell until its thumbnail is cached; selected and unselected are
     * the check-mark images.
     */
    private Bitmap defaultPicture, selected, unselected;
    private boolean isNotFirstResume;
    public static final String SINGLE_SELECT = "SINGLE_SELECT";
    /**
     * Set from the SINGLE_SELECT extra. When true, tapping an image returns at once with that
     * path, and the check overlays, preview bar and finish menu are hidden.
     */
    private boolean isSingleSelect;
    /**
     * Request code for the preview screen; onActivityResult finishes with the current selection
     * when that screen returns RESULT_OK.
     */
    private static int GOTO_IMAGEPREVIEWACTIVITY = 123;
    /**
     * Extra key for a serialized folder-to-paths map; supplying it skips the MediaStore scan.
     */
    public static final String MAPENTRY = "MAPENTRY";
    /**
     * Extra key for a custom title, used only in single-select mode and only when non-empty.
     */
    public static final String TITLE = "TITLE";
    private String strTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(MyApp.testTag, "PictureSelectActivity onCreate...");
        isSingleSelect = getIntent().getBooleanExtra(SINGLE_SELECT, false);
        strTitle = getIntent().getStringExtra(TITLE);

        // Unchecked cast. When the extra is absent this is null and the else branch below scans
        // instead.
        Map<String, List<String>> inputMap = (Map<String, List<String>>) getIntent().getSerializableExtra(MAPENTRY);

        setContentView(R.layout.activity_pictureselect);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        ll_select_album = (LinearLayout) findViewById(R.id.ll_select_album);
        ll_select_album.setOnClickListener(this);
        tv_album_name = (TextView) findViewById(R.id.tv_album_name);
        ll_preview = (LinearLayout) findViewById(R.id.ll_preview);
        ll_preview.setOnClickListener(this);
        if (isSingleSelect) {
            ll_preview.setVisibility(View.GONE);
        }
        tv_preview = (TextView) findViewById(R.id.tv_preview);

        tv_preview.setText(OtherAppUtil.getLangStr("txt_select_location")) ;
        fileMap = new HashMap<String, List<String>>();
        // The static lists are recreated here, replacing whatever an earlier instance left in
        // them.
        fileURLs = new ArrayList<String[]>();
        bitmapCacheMap = new HashMap<String, Bitmap>();
        selectedList = new ArrayList<String>();
        defaultPicture = ImageDownLoader.getDefaultBitmap();
        selected = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_check_selected);
        unselected = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_check_unselected);
        // The adapter keeps this exact list instance, so refreshAdapter's clear and add change
        // what it shows. Assigning a new list to fileURLs would detach the grid from it.
        showPictureAdapter = new ShowPictureAdapter(fileURLs);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setAdapter(showPictureAdapter);

        // With a supplied map, refreshAdapter runs once per key and each call clears the grid, so
        // only the key HashMap iteration reaches last stays displayed.
        if (inputMap != null) {
            Log.e("zhouxi", "inputMap is not null " + inputMap.size());
            fileMap = inputMap;
            //文件已经读取过了，不需要重新读取
            Set<String> keys = fileMap.keySet();
            for (String key : keys) {
                refreshAdapter(key);
            }
        } else {
            Log.e("zhouxi", "inputMap is null ");
            scanPictures();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu_Finish = menu.add(OtherAppUtil.getLangStr("finish"));
        menu_Finish.setIcon(R.drawable.btnok);
        menu_Finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_Finish
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The dialog is shown first and showFinish runs 300 ms later, giving the
                        // dialog time to draw before the result is built and the activity closes.
                        showProgressBar(OtherAppUtil.getLangStr("txt_progress_add_image"));
                        Log.e("timetime", "0 " + System.currentTimeMillis());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                showFinish();
                            }
                        }, 300);

                        return true;
                    }
                });

        // Finish starts enabled only if something is already ticked; setTitle keeps it in sync
        // afterwards and null-checks it because it can run before this menu exists.
        if (selectedList != null && selectedList.size() > 0) {
            if (menu_Finish != null)
                menu_Finish.setEnabled(true);
        } else {
            if (menu_Finish != null)
                menu_Finish.setEnabled(false);
        }

        // Hidden in single-select mode because tapping an image already returns the result.
        if (isSingleSelect) {
            menu_Finish.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Packs selectedList into the result under "list" and closes. The cast relies on selectedList
     * being an ArrayList, which is how onCreate creates it.
     */
    private void showFinish() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", (ArrayList<String>) selectedList);
        Intent intent1 = new Intent();
        intent1.putExtras(bundle);
        Log.e("timetime", "1 " + System.currentTimeMillis());
        setResult(RESULT_OK, intent1);
        Log.e("timetime", "2 " + System.currentTimeMillis());
        hideProgressBar();
        finish();
    }

    /**
     * postDelayed runnables run directly and never reach handleMessage; only a sent Message would
     * finish the activity here.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("timetime", "4 " + System.currentTimeMillis());
            Log.e("timetime", "5 " + System.currentTimeMillis());
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        Log.e("timetime", "3-0 " + System.currentTimeMillis());

        // Each cached thumbnail is recycled to release its pixel memory before the map is dropped.
        if (bitmapCacheMap != null && bitmapCacheMap.size() > 0) {
            Set<String> set = bitmapCacheMap.keySet();
            for (String key : set) {
                Bitmap bitmap2 = bitmapCacheMap.get(key);
                if (bitmap2 != null && !bitmap2.isRecycled()) {
                    bitmap2.recycle();
                }
            }
            bitmapCacheMap.clear();
            bitmapCacheMap = null;
        }
        // Clearing before nulling also empties the list for anything still holding the same
        // reference, such as the adapter's dataSource.
        if (selectedList != null)
            selectedList.clear();
        selectedList = null;

        if (fileURLs != null)
            fileURLs.clear();
        fileURLs = null;
        Log.e("timetime", "3 " + System.currentTimeMillis());
        
    	hideProgressBar();

        super.onDestroy();
    }

    /**
     * Builds the toolbar title. In multi-select mode, 2 ticked out of 40 shown gives
     * "<select_picture>(2/40)"; in single-select mode it is strTitle, or the fallback label when
     * strTitle is null or empty. Each call also reinstalls the toolbar as the action bar and
     * reattaches the back-arrow listener.
     */
    private void setTitle(int select, int total) {
        String title = "";

        if (isSingleSelect) {
            if(strTitle == null || strTitle.equals("")){
                title = OtherAppUtil.getLangStr("select_picture");
            } else {
                title = strTitle;
            }
        } else {
            title = String.format("%s(%d/%d)", OtherAppUtil.getLangStr("select_picture"), select, total);
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When the selection is non-empty, finish is enabled and the preview label reads, for
        // example, "preview(3)" in white. When it is empty, finish is disabled and the plain label
        // is shown in blue.
        if (selectedList.size() > 0) {
            if (menu_Finish != null)
                menu_Finish.setEnabled(true);

            tv_preview.setText(String.format("%s(%d)", OtherAppUtil.getLangStr("preview"), selectedList.size()));
            tv_preview.setTextColor(Color.parseColor("#ffffff"));
        } else {
            if (menu_Finish != null)
                menu_Finish.setEnabled(false);

            tv_preview.setText(OtherAppUtil.getLangStr("preview"));
            tv_preview.setTextColor(Color.parseColor("#6193d0"));
        }

    }

    /**
     * 通过内容提供者，显示本地所有图片。在新线程中完成
     */
    private void scanPictures() {
        // Queries MediaStore off the UI thread, files each existing path under its folder through
        // addItem, adds the all-pictures list, then refreshes the grid on the UI thread.
        Log.e("zhouxi", "scanPictures() called ");
        // The dialog is created once and reused by showProgressBar. Because it cannot be
        // cancelled, the Back key listener is the only way out, and it closes the whole activity.
        if (progressDialog == null) {
            Log.e("zhouxi", "progressDialog createing ");
            progressDialog = new ProgressDialog(PictureSelectActivity.this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(OtherAppUtil.getLangStr("scan_pictures_now"));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = PictureSelectActivity.this
                        .getContentResolver();
                //mime_type=? or mime_type=?
                Cursor cursor = resolver.query(uri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                // A null cursor ends the thread early with no UI update posted.
                if (cursor == null) {
                    return;
                }
                // The all-pictures key is a localized string; the UI-thread runnable looks up the
                // same string so both keys match.
                String str = OtherAppUtil.getLangStr("all_pictures");
                List<String> list = new ArrayList<String>();

                // Walking from the last row back to the first lists the ascending-sorted results
                // newest first. Only paths that addItem accepts go into the combined list.
                if (cursor.moveToLast()) {
                    String s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (addItem(s)) {
                        list.add(s);
                    }
                    while (cursor.moveToPrevious()) {
                        s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (addItem(s)) {
                            list.add(s);
                        }
                    }
                }
                cursor.close();

                // Written from the background thread. A real folder whose name equals the
                // localized label would have its entry replaced by this combined list.
                fileMap.put(str, list);

                Log.e("zhouxi", "scanPictures() called fileMap.size" + fileMap.size());


                PictureSelectActivity.this
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy nulls fileURLs and the cache, so a scan finishing
                                // after destruction must not touch the grid.
                                if (isDestroyed()) return;
                                String strKey = OtherAppUtil.getLangStr("all_pictures");
                                refreshAdapter(strKey);
                                progressDialog.dismiss();
                            }
                        });
            }
        }).start();

    }

    /**
     * The lower-cased directory constant; any path containing it is excluded from the picker.
     */
    String strFilter = DefinitionAdv.AUDIOTOUR_DIR.toLowerCase();

    /**
     * Returns false when the lower-cased path contains strFilter anywhere, making the match
     * case-insensitive, and true otherwise. Every check is written to a log file.
     */
    private boolean fileFilter(String strFilePath) {
        boolean bReturn = true;
        MyApp.saveLog("strFilePath=" + strFilePath, "fileFilter.log");
        MyApp.saveLog("strFilter=" + strFilter, "fileFilter.log");
        String strFileLowerCase = strFilePath.toLowerCase();
        if (strFileLowerCase.contains(strFilter)) {
            bReturn = false;
        }
        MyApp.saveLog("bReturn=" + bReturn, "fileFilter.log");
        return bReturn;
    }

    /**
     * Accepts a path only if the file exists and passes fileFilter. The folder key is just the
     * parent directory's name, so /a/Camera/x.jpg and /b/Camera/y.jpg both land in the "Camera"
     * album.
     */
    private boolean addItem(String s) {
        File file = new File(s);
        File parentFile = new File(s).getParentFile();
        String strKey = parentFile.getName();
        Log.e("filepathtest", " " + file.lastModified() + " " + strKey + " " + file.getAbsolutePath());
        if (file.exists()) {
            if (!fileFilter(s)) {//对文件目录进行过滤，讲解文件目录中的文件不显示
                return false;
            }
            // The first path seen for a folder creates its list; later paths append to it.
            if (!fileMap.containsKey(strKey)) {//沒有放fileMap中
                List<String> list = new ArrayList<String>();
                list.add(s);
                fileMap.put(strKey, list);
            } else {
                fileMap.get(strKey).add(s);
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the grid rows with the paths stored under strKey, each as {path, "0"}, so every
     * thumbnail load is allowed to start again. An unknown key leaves the grid empty. The
     * selection survives album switches, so the title can read 5/12 even when the five ticked
     * paths come from another album.
     */
    private void refreshAdapter(String strKey) {

        if (fileURLs != null)
            fileURLs.clear();

        MyApp.saveLog("refreshAdapter strKey=" + strKey, "pictureselect.log");
        Set<String> keys = fileMap.keySet();
        for (String key : keys) {
            if (key.equals(strKey)) {
                for (int i = 0; i < fileMap.get(key).size(); i++) {
                    String str = fileMap.get(key).get(i);
                    String[] s = {str, "0"};
                    MyApp.saveLog(i + " refreshAdapter str=" + str, "pictureselect.log");
                    fileURLs.add(s);
                }
            }
        }
        tv_album_name.setText(strKey);
        showPictureAdapter.notifyDataSetChanged();
        // The count comes from selectedList while the total is this album's size.
        setTitle(selectedList.size(), fileURLs.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isNotFirstResume starts false and only the first branch assigns it, so the else branch
        // runs on every resume. That branch redraws the checks and title after the preview screen
        // returns.
        if (isNotFirstResume) {
            isNotFirstResume = true;
        } else {
            showPictureAdapter.notifyDataSetChanged();
            setTitle(selectedList.size(), fileURLs.size());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_album:
                showAlbumSelect();
                break;
            case R.id.ll_preview:
                // The preview bar works only while finish is enabled, that is, while something is
                // selected. It passes type 0 and no grid position.
                if (menu_Finish.isEnabled())
                    toPreView(0, -1);
                break;
            default:
                break;
        }

    }

    /**
     * Passes type as "id" and the grid position as "pos", with -1 meaning no particular cell.
     */
    private void toPreView(int type, int position) {
        Intent intent = new Intent(PictureSelectActivity.this, ImagePreviewActivity.class);
        intent.putExtra("id", type);
        intent.putExtra("pos", position);
        startActivityForResult(intent, GOTO_IMAGEPREVIEWACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result just returns to the grid, where onResume redraws it.
        if (requestCode == GOTO_IMAGEPREVIEWACTIVITY && resultCode == RESULT_OK) {
            showFinish();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showAlbumSelect() {
        // The popup is built once with the live fileMap and cache, so later changes to them are
        // visible to it. This activity is its OnSelect callback, and onselect refreshes the grid
        // with the chosen key.
        if (selectAlbumPopupWindow == null)
            selectAlbumPopupWindow = new SelectAlbumPopupWindow(fileMap,
                    ll_select_album, PictureSelectActivity.this, bitmapCacheMap,
                    defaultPicture, screenWidth(), this);
        selectAlbumPopupWindow.refreshNowSelectPos(albumFolderId);
        selectAlbumPopupWindow.show();

    }

    @Override
    public void onselect(String str) {
        refreshAdapter(str);
    }

    /**
     * Grid adapter over fileURLs, where each row is a path plus a load-started flag. It binds
     * cached thumbnails and check marks, and its holders handle toggling a path or opening it.
     */
    private class ShowPictureAdapter extends
            RecyclerView.Adapter<ShowPictureAdapter.ShowPictureViewHolder> {
        private List<String[]> dataSource;

        public ShowPictureAdapter(List<String[]> list) {
            this.dataSource = list;
        }

        @Override
        public int getItemCount() {
            if (dataSource == null)
                return 0;
            else
                return dataSource.size();
        }

        /**
         * 绑定数据
         */
        @Override
        public void onBindViewHolder(final ShowPictureViewHolder holder,
                                     final int position) {
            // The default image is set first so a reused holder does not briefly show the previous
            // cell's picture.
            holder.imageView.setImageBitmap(defaultPicture);
            String filePath = dataSource.get(position)[0];
            String op = dataSource.get(position)[1];
            // On a cache miss with flag "0", a load task starts and the flag becomes "1", so later
            // rebinds of the row do not start duplicate loads. A miss with "1" keeps the default
            // image.
            Bitmap d = bitmapCacheMap.get(filePath);
            if (d == null || d.isRecycled()) {
                if (op.equals("0")) {
                    new LoadImageAsyncTask(filePath, position, screenWidth(),
                            bitmapCacheMap, showPictureAdapter)
                            .execute();
                    dataSource.get(position)[1] = "1";
                }
            } else {
                Log.e("filepathtest", d.getWidth() + " " + d.getHeight());
                holder.imageView.setImageBitmap(d);
            }
            // The check mark reflects membership in selectedList, which is a linear search per
            // bind.
            if (selectedList.contains(filePath)) {
                holder.iv_select.setImageBitmap(selected);
            } else {
                holder.iv_select.setImageBitmap(unselected);
            }
        }

        /**
         * 加载布局
         */
        @Override
        public ShowPictureViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_picture_select, parent, false);
            // Cells are square and one third of the screen width; a 1080 px screen gives 360 px
            // cells.
            int wid = screenWidth() / 3;
            view.getLayoutParams().width = wid;
            view.getLayoutParams().height = wid;
            return new ShowPictureViewHolder(view);
        }

        public class ShowPictureViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, iv_select;
            public View view;

            public ShowPictureViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
                view = itemView.findViewById(R.id.view);
                // For a 360 px cell, the check icon is 360/6 = 60 px and the tap area is
                // (int)(360*0.66) = 237 px.
                int wid = screenWidth() / 3;

                iv_select.getLayoutParams().width = wid / 6;
                iv_select.getLayoutParams().height = wid / 6;

                view.getLayoutParams().width = (int) (wid * 0.66);
                view.getLayoutParams().height = (int) (wid * 0.66);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so this
                        // listener, set once per holder, stays correct as holders are reused.
                        int position = ShowPictureViewHolder.this.getLayoutPosition();
                        String strFilePath = dataSource.get(position)[0];
                        // Toggles the path, redraws only this cell, and updates the count, finish
                        // state and preview label.
                        if (selectedList.contains(strFilePath)) {

                            selectedList.remove(strFilePath);
                        } else {

                            selectedList.add(strFilePath);
                        }
                        showPictureAdapter
                                .notifyItemChanged(position);
                        setTitle(selectedList.size(), dataSource.size());
                    }
                });
                // Single-select mode has no tick overlay; only the image tap is active.
                if (isSingleSelect) {
                    view.setVisibility(View.GONE);
                    iv_select.setVisibility(View.GONE);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("zhouxi", "press");
                        // In single-select mode the tapped path is added and the result returns
                        // immediately. In multi-select mode the preview opens at the tapped grid
                        // position.
                        if (isSingleSelect) {
                            int position = ShowPictureViewHolder.this.getLayoutPosition();
                            String strFilePath = dataSource.get(position)[0];
                            selectedList.add(strFilePath);

                            showFinish();
                        } else
                            toPreView(1, ShowPictureViewHolder.this.getLayoutPosition());
                    }
                });
            }
        }

    }

    /**
     * Shares progressDialog with scanPictures, so whichever runs first creates it. The message is
     * replaced on every call.
     */
    private void showProgressBar(String str) {
        if (progressDialog == null) {
            Log.e("zhouxi", "progressDialog createing ");
            progressDialog = new ProgressDialog(PictureSelectActivity.this, R.style.total_material_design_alert_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        progressDialog.setMessage(str);
        progressDialog.show();
    }

    private void hideProgressBar() {
        if (progressDialog != null) {
            // hide keeps the dialog object so the next showProgressBar call can reuse it.
            progressDialog.hide();
        }
    }

    /**
     * Returns a cached thumbnail or decodes one. The first pass reads bounds only and picks a
     * sample size aimed at (screenWidth/3) squared pixels, for example 360*360 = 129600 on a 1080
     * px screen. The second pass decodes in RGB_565 at two bytes per pixel.
     */
    private Bitmap getImg(String path, int screenWidth) {
        Bitmap b = bitmapCacheMap.get(path);
        if (b == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = SampleSIzeUtil.computeSampleSize(options,
                    -1, (screenWidth / 3) * (screenWidth / 3));
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                Bitmap nb = BitmapFactory.decodeFile(path,
                        options);

                // Centre-crops to 200x200. extractThumbnail may return its input unchanged, so the
                // source is recycled only when a new bitmap was made.
                b = ThumbnailUtils.extractThumbnail(nb, 200, 200);

                if (b != nb) {
                    nb.recycle();
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (b != null) {
                bitmapCacheMap.put(path, b);
            }
        }
        return b;
    }

}
