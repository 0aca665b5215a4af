/*
 * Full-screen pager that previews images and lets the user add or remove each one from the static
 * selection list held in PictureSelectActivity.selectedList. The "id" intent extra picks the
 * source: 0 copies the current selection, and 1 takes the first element of each fileURLs entry and
 * starts at the "pos" extra. Each page decodes its bitmap off the main thread into a path-keyed
 * cache. Pages leaving the pager recycle their cached bitmap, and onDestroy recycles whatever is
 * left. Checkbox changes edit selectedList, then refresh the page counter, the toolbar title and
 * the Finish menu item, which ends the activity with RESULT_OK.
 */
package com.quarilia.sanyatourism.pictureselector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePreviewActivity extends MyActivity implements ViewPager.OnPageChangeListener,CompoundButton.OnCheckedChangeListener{

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView tv_album_name;
    private CheckBox checkBox;
    private PicPageAdapter picPageAdapter;

    private List<String> previewList;   //图片预览的路径列表

    private int pos = 0;    //默认从 第一张 预览

    //缓存预加载图片
    private Map<String,Bitmap> cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when the extra is missing; any value other than 0 or 1 leaves previewList
        // null, so the activity finishes.
        int id = getIntent().getIntExtra("id",-1);
        if(id == 0){        //点击底部栏 过来预览
            // A copy, so unchecking a picture here removes it from selectedList without removing
            // its page from the pager.
            previewList = PictureSelectActivity.selectedList == null ? null : new ArrayList<>(PictureSelectActivity.selectedList);
        }else if(id == 1){          //点击相册 过来预览

            previewList = new ArrayList<>();
            previewList.clear();
            for(int i=0;i<PictureSelectActivity.fileURLs.size();i++){
                // Only the first element of each fileURLs array is used as the file path.
                previewList.add(PictureSelectActivity.fileURLs.get(i)[0]);
            }
            // Keeps the default 0 when no "pos" extra is given.
            pos = getIntent().getIntExtra("pos",pos);
            Log.e("picdebug","pos:"+pos);
        }
        // finish() does not stop onCreate, so the return is what keeps initView from running with
        // a null list.
        if(previewList==null){
            finish();
            return;
        }

        //修改沉浸式状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor exists only from API 21, hence the version check around it.
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        //初始化View
        initView();
    }
    //初始化View控件
    private void initView(){
        setContentView(R.layout.activity_imagepreview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_album_name = (TextView) findViewById(R.id.tv_album_name);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setText(OtherAppUtil.getLangStr("select"));


        picPageAdapter = new PicPageAdapter();
        viewPager.setAdapter(picPageAdapter);
        viewPager.addOnPageChangeListener(this);

        // updatePos reads previewList.get(pos), so pos must index into the list before the counter
        // and checkbox are filled in.
        viewPager.setCurrentItem(pos);
        updatePos();
        updateToolbar();
    }

    /**
     * Null until onCreateOptionsMenu runs, which can happen after initView; the null checks in
     * updateToolbar cover that gap.
     */
    private MenuItem menu_Finish;   //完成菜单

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu_Finish = menu.add(OtherAppUtil.getLangStr("finish"));
        menu_Finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_Finish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reports RESULT_OK; the chosen paths themselves stay in the static selectedList.
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
        });

        // Finish is enabled only while at least one picture is selected.
        if(PictureSelectActivity.selectedList !=null && PictureSelectActivity.selectedList.size()>0){
            if(menu_Finish!=null)menu_Finish.setEnabled(true);
        }else{
            if(menu_Finish!=null)menu_Finish.setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // onCheckedChanged and updatePos both read pos, so it must follow the visible page.
        pos = position;
        Log.e("picdebug","onPageSelected:"+pos);
        updatePos();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //更新toolbar
    private void updateToolbar(){
        // Selected count over preview count, e.g. 2 chosen among 9 pictures gives "...(2/9)".
        toolbar.setTitle(String.format("%s(%d/%d)",
                OtherAppUtil.getLangStr("select_picture"),PictureSelectActivity.selectedList.size(),previewList.size()));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(PictureSelectActivity.selectedList !=null && PictureSelectActivity.selectedList.size()>0){
            if(menu_Finish!=null)menu_Finish.setEnabled(true);
        }else{
            if(menu_Finish!=null)menu_Finish.setEnabled(false);
        }
    }

    //更新 选择位置
    private void updatePos(){
        // Counter is 1-based: pos 0 of 5 pictures shows "1/5".
        tv_album_name.setText(String.format("%d/%d",pos+1,previewList.size()));
        if(PictureSelectActivity.selectedList.contains(previewList.get(pos))){
            // setChecked notifies onCheckedChanged only when the state actually changes, and that
            // handler's presence checks make the extra call harmless, so this does not loop.
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }

    //初始化预览图片异步任务
    private class InitImageAsyncTask extends AsyncTask<Void,Void,Void> {
        private String path;
        private Bitmap bitmap;
        private ImageView imageView;
        public InitImageAsyncTask(String path,ImageView imageView){
            this.path = path;
            this.imageView = imageView;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if(!isCancelled()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // 设置成了true,不占用内存，只获取bitmap宽高
                BitmapFactory.decodeFile(path,options);
                // Caps the decode at about the screen width squared, e.g. a 1080-pixel-wide screen
                // gives 1,166,400 pixels for computeSampleSize.
                int w = screenWidth();
                int maxNumOfPixels = w* w;
                int sample = SampleSIzeUtil.computeSampleSize(options, -1, maxNumOfPixels);
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the bitmap's
                // memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try
                {
                    // On OutOfMemoryError bitmap stays null, so onPostExecute neither caches nor
                    // shows anything.
                    bitmap = BitmapFactory.decodeFile(path,options);
                }
                catch (OutOfMemoryError e)
                {
                    //内存不足的
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cancelled or failed decodes are never put into the cache.
            if(!isCancelled() && bitmap!=null){
                cache.put(path,bitmap);
                if(imageView!=null)imageView.setImageBitmap(bitmap);
            }
        }
    }
    //图片预览 适配器
    class PicPageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return previewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page View returned by instantiateItem.
            View v =(View) object;
            container.removeView(v);
            ImageView iv_picture = (ImageView) v.findViewById(R.id.imageView);
            iv_picture.setImageBitmap(null);
            //移除缓存中的图片。优化内存
            String path = previewList.get(position);
            // cache is created lazily by whichever of instantiateItem or destroyItem runs first.
            if(cache ==null){
                cache = new HashMap<>();
            }
            Bitmap bitmap = cache.get(path);
            // The recycled bitmap keeps its cache entry; instantiateItem sees it is recycled and
            // decodes the file again when the page comes back.
            if(bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the view is added to the container explicitly below.
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.page_adapter_image_preview,container,false);
            ImageView iv_picture = (ImageView) v.findViewById(R.id.imageView);
            //初始化图片
            if(cache ==null){
                cache = new HashMap<>();
            }
            String path = previewList.get(position);
            Bitmap bitmap = cache.get(path);
            if(bitmap!=null && !bitmap.isRecycled()){
                iv_picture.setImageBitmap(bitmap);
            }else{
                // Each page without a usable cached bitmap starts its own decode task.
                InitImageAsyncTask initImageAsyncTask = new InitImageAsyncTask(path,iv_picture);
                initImageAsyncTask.execute();
            }
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as the page key.
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles every bitmap still in the cache before the activity is torn down.
        if(cache!=null && cache.size()>0){
            for(String path:cache.keySet()){
                Bitmap bmp = cache.get(path);
                //回收图片
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
        }
        super.onDestroy();
    }

    //选择图片
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Linear search for the current page's path; currentPos stays -1 when it is not selected.
        List<String> list = PictureSelectActivity.selectedList;
        String filePath = previewList.get(pos);
        int currentPos = -1;
        for(int i=0;i<list.size();i++){
            String selectPath = list.get(i);
            if(selectPath.equals(filePath)){
                currentPos = i;
                break;
            }
        }
        if(isChecked){  //选中
            // Adds only when absent, so checking an already selected picture creates no duplicate.
            if(currentPos==-1){
                PictureSelectActivity.selectedList.add(filePath);
            }
        }else{      //未选中
            if(currentPos!=-1){
                PictureSelectActivity.selectedList.remove(currentPos);
            }
        }
        // Refreshes the counter, the title count and the Finish item's enabled state after the
        // list changed.
        updatePos();
        updateToolbar();
    }
}
