/*
 * Lets a logged-in user change their nickname and head image, and log out. confirm sends a
 * nickname change to the server first. Its callback, or the path with no nickname change, calls
 * confirm2, which uploads the cropped image if one is waiting. Both outcomes then reach
 * successToast, which shows one combined message. A picture comes from the camera or the picture
 * selector, goes through the system crop into tmp_File, and setImage marks it for upload.
 * userObject, loaded in initData, is shared by every server call and must be non-null before any
 * of them runs.
 */
package com.quarilia.sanyatourism.total.user;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.floatwindow.FloatWindowService;
import com.quarilia.sanyatourism.happytour.utils.CameraUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.pictureselector.PictureSelectActivity;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此activity涉及到修改用户名和上传用户头像两个功能
 */

public class ModifyInfomationActivity extends MyActivity implements View.OnClickListener, DialogInterface.OnClickListener
{
    /**
     * Tag used when logging the return from the picture selector in onActivityResult.
     */
    String TAG = "ModifyInfomationActivity";

    private ImageView iv_head_image;
    private Drawable defaultDrawable;

    //头像图片
    public static final int OPEN_GALLERY = 11111;
    public static final int OPEN_CAMERA = 11112;
    public static final int CROP_PICTURE = 11113;
    public static final String pic_name = "tmp_pic";
    /**
     * The crop writes its output here, setImage decodes this file, and UploadImageAsyncTask sends
     * it. It is deleted only after a successful upload, so a fixed name means each new crop
     * overwrites the last one.
     */
    private File tmp_File;
    private Dialog selectPictureAlertDialog;
    private Uri uriImageData;
    /**
     * Non-null means a cropped image is waiting to be uploaded; confirm2 uses it as that flag and
     * as the preview source. setImage sets it and a successful upload clears it.
     */
    private Bitmap prepareToUploadHeadImage;

    private EditText et_user_name;

    //组织名
    private String orgName;

    private UserObject userObject;

    private AlertDialog logoutAlertDialog;

    private ProgressDialog modifyAliasProgressDialog; //修改昵称时的进度条
    private ProgressDialog uploadProgressDialog; //上传头像时的进度条

    /**
     * Result code set just before finish when the head image upload succeeds, so the calling
     * activity can tell a new image exists.
     */
    public static final int RESULT_MODIFY_IMAGE_OK = 2321;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into iv_head_image and et_user_name,
        // which initView looks up.
        initView();
        initData();
    }

    private void initView()
    {
        setContentView(R.layout.activity_modifyinfomation);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("user_info"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView logout = (TextView)findViewById(R.id.logout);
        logout.setText(OtherAppUtil.getLangStr("logout"));

        iv_head_image = (ImageView)findViewById(R.id.iv_head_image);
        iv_head_image.setOnClickListener(this);
        defaultDrawable = getResources().getDrawable(R.drawable.btn_user_userdefault);

        et_user_name = (EditText)findViewById(R.id.et_user_name);

        LinearLayout ll_logout = (LinearLayout)findViewById(R.id.ll_logout);

        ll_logout.setOnClickListener(this);

        // The "cancel" label sits on the positive button and "exit" on the negative one.
        // onClick(DialogInterface, int) logs out only on BUTTON_NEGATIVE, so the labels and that
        // switch must change together.
        logoutAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).
                setTitle(OtherAppUtil.getLangStr("hint")).
                setMessage(OtherAppUtil.getLangStr("logout_hint")).
                setPositiveButton(OtherAppUtil.getLangStr("cancel"), this).
                setNegativeButton(OtherAppUtil.getLangStr("exit"), this).
                create();

        //初始化存储图片的路径及图片名
        tmp_File = new File(MyApp.getInstance().getExternalCacheDir() + "/" + pic_name);

        //初始化progressdialog
        uploadProgressDialog = getProgressBar(OtherAppUtil.getLangStr("upload_image_wait"));
        modifyAliasProgressDialog = getProgressBar(OtherAppUtil.getLangStr("modify_alias_wait"));

        //初始化选择图片按钮的dialog
        selectPictureAlertDialog = initSelectPictureDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {

        // The only menu item (id 0). Its listener compares the clicked item against this instance
        // before confirming.
        final MenuItem menuItem = menu.add(0, 0, 0, OtherAppUtil.getLangStr("ok"));

        menuItem.setIcon(R.drawable.btn_confirm);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.equals(menuItem))
                {
                    confirm();
                    return true;
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void confirm()
    {

        // Trimmed, so a name of only spaces counts as empty and is never sent.
        final String newAlias = et_user_name.getText().toString().trim();

        //如果修改了昵称，提交
        if(!newAlias.isEmpty() && !newAlias.equals(userObject.getUser_name())){

            // With no network the method only shows a toast and never reaches confirm2, so a
            // waiting head image is not uploaded on this tap either.
            if (MyApp.getInstance().checkNetWorkConnected())
            {
                new ModifyAliasAsyncTask(1, userObject.getUser_phone(), userObject.getPw(), newAlias, modifyAliasProgressDialog, new ServerConnectionReturn()
                {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject)
                    {
                        boolean isModifyAlias = false;

                        // Status 111 on the IOStatusObject is the only case in which the raw body
                        // is parsed. Inside it, a JSON "status" of 160 means the rename succeeded.
                        // A JSON parse error leaves result at -1, which is reported as a failed
                        // change.
                        if (ioStatusObject.getStatus() == 111)
                        {

                            String raw = ioStatusObject.getRaw();
                            int result = -1;
                            try
                            {
                                result = (new JSONObject(raw))
                                        .getInt("status");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            if (result == 160)
                            {
                                isModifyAlias = true;
                                // The local copy is renamed and persisted only after the server
                                // confirms with 160, so the saved user never carries a name the
                                // server rejected.
                                userObject.setUser_name(newAlias);//更新本地保存的名字
                                MyApp.getInstance().saveUserObject(userObject);
                            }
                            else
                            {
                                Toast.makeText(ModifyInfomationActivity.this, OtherAppUtil.getLangStr("modify_failed"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(ModifyInfomationActivity.this, OtherAppUtil.getLangStr("server_connect_error"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every outcome of the rename, so the image upload still happens
                        // after a failed rename. The first argument is true because a rename was
                        // attempted.
                        confirm2(true, isModifyAlias);
                    }
                }).execute();
            }
            else
            {
                Toast.makeText(this, OtherAppUtil.getLangStr("modify_network_disconnected"), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            confirm2(false, false);
        }
    }

    /**
     * isModifyAlias says whether a rename request was sent and isModifyAliasSuccess says how it
     * ended. Both are only passed on to successToast.
     */
    private void confirm2(final boolean isModifyAlias, final boolean isModifyAliasSuccess){

        //如果头像改变了，上传
        if (prepareToUploadHeadImage != null)
        {

            Log.e("test","需要上传图片");
            Log.e("test",""+userObject.getUser_id());

            (new UploadImageAsyncTask(1, userObject.getUser_phone(), userObject.getPw(), tmp_File, new ServerConnectionReturn()
            {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject)
                {
                    boolean isModifyHeadImage = false;

                    if (ioStatusObject.getStatus() == 111)
                    {
                        String raw = ioStatusObject.getRaw();
                        int result = -1;
                        try
                        {
                            result = (new JSONObject(raw)).getInt("status");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Of the JSON status values, only 1000 counts as success. 105 is only
                        // logged, with no toast, while 1001 and any other value show the
                        // connection error toast.
                        if (result == 105)
                        {
                            Log.e("test", "参数错误");

                            // 参数错误

                        }
                        else if (result == 1000)
                        {
                            isModifyHeadImage = true;

                            // Cleared so a later confirm does not upload the same image again.
                            prepareToUploadHeadImage = null;
                            Log.e("test", "上传成功");

                            tmp_File.delete();

                            // Removes the cached copy of the previous head image, so the next
                            // download fetches the new one rather than showing the stale cache.
                            deleteOldFile();

                            setResult(RESULT_MODIFY_IMAGE_OK);//表示上传成功
                            // finish does not stop this callback, so successToast below still runs
                            // after the activity starts closing.
                            finish();
                            // 上传成功
                        }
                        else if (result == 1001)
                        {
                            Log.e("etst", "上传失败");
                            // 上传失败

                            Toast.makeText(ModifyInfomationActivity.this, OtherAppUtil.getLangStr("server_connect_error"), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(ModifyInfomationActivity.this, OtherAppUtil.getLangStr("server_connect_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(ModifyInfomationActivity.this, OtherAppUtil.getLangStr("server_connect_error"), Toast.LENGTH_SHORT).show();
                    }

                    successToast(isModifyAlias, isModifyAliasSuccess, true, isModifyHeadImage);
                }
            }, uploadProgressDialog)).execute();
        }
        else
        {
            successToast(isModifyAlias,isModifyAliasSuccess, false, false);
        }
    }

    //删除旧图片
    private void deleteOldFile(){
        // Rebuilds the head image URL for this user. For example, id 42 gives BASE_URL +
        // "tour/user/42/head.jpg". The %d conversion requires getUser_id to return an integral
        // type, or String.format throws IllegalFormatConversionException.
        String url = String.format(ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg", userObject.getUser_id());

        // The same local path is the key used for both the in-memory bitmap and the file on disk,
        // and both are removed.
        final String urlImageSavePath = DefinitionAdv.getUrlImageSavePath(url);

        Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(urlImageSavePath);
        // Recycles the in-memory bitmap only if it is cached and not already recycled.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        File file = new File(urlImageSavePath);
        if (file.exists())
            file.delete();
    }

    /**
     * Sorts each attempted change into a success list or a failed list, then fills the
     * "modify_xx_success" and "modify_xx_failed" templates with them. For example, a rename that
     * succeeds with an upload that fails gives format(tmp1, alias) + "、" + format(tmp2,
     * headimage). If both succeed, the result is format(tmp1, alias + "、" + headimage).
     */
    private void successToast(boolean isModifyAlias, boolean isModifyAliasSuccess, boolean isModifyHeadImage, boolean isModifyHeadImageSuccess){
        String tmp1 = OtherAppUtil.getLangStr("modify_xx_success");
        String tmp2 = OtherAppUtil.getLangStr("modify_xx_failed");

        StringBuilder successListBuilder = new StringBuilder();
        StringBuilder failedListBuilder = new StringBuilder();

        Log.e("test", isModifyAlias + "," + isModifyAliasSuccess + "," + isModifyHeadImage + "," + isModifyHeadImageSuccess);

        if(isModifyAlias){
            if(isModifyAliasSuccess){
                successListBuilder.append(OtherAppUtil.getLangStr("alias"));
            } else {
                failedListBuilder.append(OtherAppUtil.getLangStr("alias"));
            }
        }
        if(isModifyHeadImage){
            if(isModifyHeadImageSuccess){
                // A separator is added only when the list already holds the alias entry.
                if(!successListBuilder.toString().isEmpty()){
                    successListBuilder.append("、");
                }
                successListBuilder.append(OtherAppUtil.getLangStr("headimage"));

            } else {
                if(!failedListBuilder.toString().isEmpty()){
                    failedListBuilder.append("、");
                }
                failedListBuilder.append(OtherAppUtil.getLangStr("headimage"));
            }
        }
        String successList = successListBuilder.toString();
        String failedList = failedListBuilder.toString();

        String tmp3 = null;

        if(!successList.isEmpty()){
            tmp3 = String.format(tmp1, successList);
        }
        if(!failedList.isEmpty()){
            // Starts from "" when there is no success part, so += does not add the text "null" in
            // front.
            if(tmp3 == null){
                tmp3 = "";
            } else if(!tmp3.isEmpty()){
                tmp3 += "、";
            }
            tmp3 += String.format(tmp2, failedList);
        }

        // Nothing is shown when neither change was attempted, which is also the only case where
        // tmp3 is still null. Any attempted change always lands in one of the two lists.
        if(isModifyAlias || isModifyHeadImage){
            Toast.makeText(ModifyInfomationActivity.this, tmp3, Toast.LENGTH_SHORT).show();
        }
    }

    private void initData()
    {

        userObject = MyApp.getInstance().getUserObject();

        // Without a saved user there is nothing to edit. Every server call below reads userObject.
        if (userObject == null)
        {
            finish();
            // finish does not end onCreate, so this return is what keeps the code below from using
            // a null userObject.
            return;
        }

        // The default image shows until the download callback replaces it.
        iv_head_image.setImageDrawable(defaultDrawable);

        // onSuccess rounds the bitmap and then switches to the UI thread with runOnUiThread before
        // touching the view. onFailed sets the default directly.
        MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn()
        {
            @Override
            public void onSuccess(Bitmap bitmap, Object tag, ImageView imageView, boolean fromMemory)
            {
                Log.e("zhouxi", "接到回调:" + tag);
                final Drawable drawable = MyApp.getInstance().getRoundedDrawable(bitmap);
                ModifyInfomationActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        iv_head_image.setImageDrawable(drawable);
                    }
                });
            }

            @Override
            public void onFailed()
            {
                iv_head_image.setImageDrawable(defaultDrawable);
            }
        });

        // Remembered as the name shown when the screen opened.
        orgName = userObject.getUser_name();
        et_user_name.setText(orgName);

        try
        {
            // Puts the cursor after the name. The empty catch covers a null user name, where
            // length() throws.
            et_user_name.setSelection(orgName.length());
        }
        catch (Exception e)
        {
        }

    }

    @Override
    public void onClick(View v)
    {
        // One listener serves both the head image, which opens the picture source chooser, and the
        // logout row, which opens the confirmation dialog.
        switch (v.getId())
        {
            case R.id.iv_head_image:
                selectPictureAlertDialog.show();
                break;
            case R.id.ll_logout:
                logoutAlertDialog.show();
                break;
        }
    }

    private void openAlbum()
    {
        // Asks the picture selector for a single image. The result returns under request code
        // 10001 with a "list" string array in its extras.
        Intent intent = new Intent(this, PictureSelectActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("SINGLE_SELECT", true);
        intent.putExtras(b);
        this.startActivityForResult(intent, 10001);
    }

    public void startCamera()
    {
        // The runtime camera permission is checked only when SDK_INT is above 21. A denial sends a
        // request with code 4, which onRequestPermissionsResult answers by continuing to
        // startCamera_cont.
        if(Build.VERSION.SDK_INT>21){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Camera permission has not been granted.
                ActivityCompat.requestPermissions(this, DefinitionAdv.PERMISSIONS_CAMERA_STATUS, 4);
                return;
            } else{
                startCamera_cont();
            }
        }
        else
        {
            startCamera_cont();
        }
    }

    public void startCamera_cont()
    {
        // The captured photo comes back through the 10022 branch of onActivityResult, which reads
        // its path from CameraUtil.getCurrentImgPath().
        CameraUtil.StartCameraWithPermissionCheck(this, null);
        FloatWindowService.setSpeakServiceStatus(true, "newGuid startCamera()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults){
        MyApp.saveLog(" onRequestPermissionsResult requestCode = "+requestCode,"beaconstatus.txt");
        switch(requestCode){
            case 4://相机
                // An empty grantResults (a cancelled request) or a denial does nothing, and the
                // user gets no message.
                if(grantResults.length>0){
                    if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                        startCamera_cont();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every source that returns RESULT_OK ends in startPhotoZoom, which starts the crop with
        // CROP_PICTURE. The crop result in turn calls setImage. Results that are not OK only reach
        // super.
        if (requestCode == OPEN_CAMERA && resultCode == RESULT_OK)
        {
            // The camera returns a thumbnail under "data". If no URI comes with it, the bitmap is
            // inserted into MediaStore to get one. Any exception there shows the storage toast.
            Bundle extras = data.getExtras();
            Bitmap photo = (Bitmap) extras.get("data");
            if (data.getData() != null)
            {
                uriImageData = data.getData();
            }
            else
            {
                try
                {
                    uriImageData = Uri.parse(MediaStore.Images.Media.insertImage(
                            getContentResolver(), photo, null, null));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), OtherAppUtil.getLangStr("cannot_read_extra_storage"), Toast.LENGTH_LONG).show();
                }
            }
            if (uriImageData != null)
            {
                startPhotoZoom(uriImageData);
            }
        }
        else if(requestCode == OPEN_GALLERY && resultCode == RESULT_OK)
        {
            uriImageData = data.getData();
            if(uriImageData!=null) {
                startPhotoZoom(uriImageData);
            }
        }
        else if(requestCode == 10001 && resultCode==RESULT_OK) {
            //从图片选择界面返回
            ArrayList<String> slist = data.getExtras().getStringArrayList("list");
            Log.e( TAG, "PICTURESELECT_ADDCOVER returned1" );
            if( slist!=null && slist.size()>=1 ){
                String imgPath = slist.get( 0 );
                File imgFile = new File(imgPath);
                startPhotoZoom(Uri.fromFile(imgFile));
            }
        } else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK){
            // The crop wrote its JPEG to tmp_File through EXTRA_OUTPUT, so the file itself is read
            // rather than the returned intent.
            setImage( tmp_File);
        } else if( requestCode == 10022 && resultCode==RESULT_OK ){
                //从相机返回
            String strCurrentImgPath = CameraUtil.getCurrentImgPath();
            File imgFile = new File(strCurrentImgPath);
            startPhotoZoom(Uri.fromFile(imgFile));
        }
        // Called for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setImage( File imgFile){

        // If the crop left no file, nothing changes and no upload becomes pending.
        if (imgFile.exists() && imgFile.isFile() )
        {
            prepareToUploadHeadImage = BitmapFactory.decodeFile(imgFile.toString());
            showHeadImage( prepareToUploadHeadImage );
        }
    }

    private void showHeadImage( Bitmap bitmap ){ //装载圆角显示头像
        iv_head_image.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bitmap));
        Log.e( "test", prepareToUploadHeadImage.toString() );
    }

    public void startPhotoZoom(Uri uri)
    {
        // System crop request: a 1:1 aspect ratio scaled to 400×400, saved as a JPEG to tmp_File
        // rather than returned as data, with the result arriving under CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_PICTURE);
    }

    private void logout()
    {

        // The server logout runs in the background without waiting for a result. Any exception
        // from starting it is ignored.
        try
        {
            (new LogoutAsyncTask(userObject.getUser_phone(), userObject.getPw(), OtherAppUtil.getAppId())).execute();
        }
        catch (Exception e)
        {

        }
        // Local user data is deleted whatever the server logout does.
        MyApp.getInstance().deleteUserData();

        finish();
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            // The negative button carries the "exit" label, so this is the logout choice. The
            // positive "cancel" button only closes the dialog.
            case Dialog.BUTTON_NEGATIVE:

                logout();

                break;

            case Dialog.BUTTON_POSITIVE:

                break;
        }
        // Reached for either button.
        dialog.dismiss();
    }

    /**
     * Shows the dialog before starting, runs head_upload on the background thread, and hands the
     * stored ioStatusObject to the callback. The Integer result is always null, because the
     * outcome travels in that field.
     */
    public class UploadImageAsyncTask extends AsyncTask<Void, Integer, Integer>
    {

        private String name;
        private String pw;
        private File tmp_File;
        private int u_type;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;

        private IOStatusObject ioStatusObject;

        public UploadImageAsyncTask(int u_type, String name, String pw, File tmp_File, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog)
        {
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.tmp_File = tmp_File;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null){
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            if (!isCancelled()){
                ioStatusObject = (new ConnectServerObject()).head_upload(u_type, name, pw, tmp_File);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                // The callback runs before the dialog is dismissed, and on success that callback
                // has already called finish.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Sends the logout with the device id from OtherAppUtil.getAppId(). It has no callback, and
     * any exception is only printed.
     */
    public class LogoutAsyncTask extends AsyncTask<Void, Integer, Integer>
    {

        private String name;
        private String pw;

        private String deviceid;

        public LogoutAsyncTask(String name, String pw, String deviceid)
        {
            this.name = name;
            this.pw = pw;
            this.deviceid = deviceid;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            try
            {
                (new ConnectServerObject()).useMobileLogout(name, pw, deviceid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Same shape as UploadImageAsyncTask but calls modifyAlias. Here the dialog is dismissed
     * before the callback, so the upload dialog that confirm2 may show next does not stack on top
     * of it.
     */
    public class ModifyAliasAsyncTask extends AsyncTask<Void, Integer, Integer>
    {
        private int type;
        private String name;
        private String pw;
        private String newAlias;

        private ProgressDialog progressDialog;

        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public ModifyAliasAsyncTask(int type, String name, String pw, String newAlias, ProgressDialog progressDialog, ServerConnectionReturn serverConnectionReturn)
        {
            this.type = type;
            this.name = name;
            this.pw = pw;
            this.newAlias = newAlias;
            this.progressDialog = progressDialog;

            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null){
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            if (!isCancelled()){
                ioStatusObject = (new ConnectServerObject()).modifyAlias(type, name, pw, newAlias);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }

    }

    /**
     * Builds the camera / album / cancel chooser. One listener serves all three rows, and the
     * cancel row matches no case, so it only dismisses.
     */
    private Dialog initSelectPictureDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        View contentView = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(contentView);
        ((TextView)contentView.findViewById(R.id.txt_camera_image)).setText(OtherAppUtil.getLangStr("txt_camera_image"));
        ((TextView)contentView.findViewById(R.id.txt_local_image)).setText(OtherAppUtil.getLangStr("txt_local_image"));
        ((TextView)contentView.findViewById(R.id.give_up)).setText(OtherAppUtil.getLangStr("give_up"));

        LinearLayout llCamera = (LinearLayout) contentView.findViewById(R.id.ll_camera);
        LinearLayout llAlbum = (LinearLayout) contentView.findViewById(R.id.ll_album);
        LinearLayout llCancel = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.ll_camera:
                        startCamera();
                        break;
                    case R.id.ll_album:
                        openAlbum();
                        break;
                }
                // Dismisses after each of the three rows, including after starting the camera or
                // album.
                dialog.dismiss();
            }
        };
        llCamera.setOnClickListener(listener);
        llAlbum.setOnClickListener(listener);
        llCancel.setOnClickListener(listener);

        return dialog;

    }
}
