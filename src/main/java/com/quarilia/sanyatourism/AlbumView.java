/*
 * Shows a swipeable image gallery for the image paths passed in the launching Intent, with a page
 * counter and a top bar and description panel that can slide away. onCreate reads the extras and
 * turns each path into a ResourcesObject. A path that is an existing file is used as-is; any other
 * path is prefixed with the image directory and the download root. The objects go to a
 * UrlPagerAdapter, whose item-change callback keeps miCurIndex and the counter in step. When a
 * tour id is given, a worker thread posts message 1001 so the handler fills in the spot or scene
 * description.
 */
package com.quarilia.sanyatourism;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.GalleryWidget.BaseImgActivity;
import com.quarilia.sanyatourism.happytour.GalleryWidget.BasePagerAdapter;
import com.quarilia.sanyatourism.happytour.GalleryWidget.GalleryViewPager;
import com.quarilia.sanyatourism.happytour.GalleryWidget.ResourcesObject;
import com.quarilia.sanyatourism.happytour.GalleryWidget.UrlPagerAdapter;
import com.quarilia.sanyatourism.happytour.touch.PhotoViewAttacher;
import com.quarilia.sanyatourism.happytour.touch.UrlTouchImageView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//图片浏览器
public class AlbumView extends BaseImgActivity {
	private static final String TAG = "AlbumView";

	private TextView tvTitle;
	private PhotoViewAttacher mAttacher;
	private GestureDetector mGestureDetector;
	private TextView tvIndiceInfo;

	private ImageButton btnPrev;
	private ImageButton btnNext;
	GalleryViewPager viewPager;
	ImageButton menu_back;
	private ProgressDialog progressDialog;

	private String imgRoot;

	private String imgPath;
	/**
	 * Zero-based index of the page on screen; the counter shows it plus one.
	 */
	private int miCurIndex;
	private int miTotalNum;
	/**
	 * -1 means no "cur_name" extra was passed, and the description lookup is skipped.
	 */
	private int tourId = -1;
	private ArrayList<String> list;

	/**
	 * Static so the static setappear and toptwoanimation can reach it. Each onCreate overwrites
	 * it, so it points at the layout of the most recently created AlbumView.
	 */
	public static LinearLayout txt_information;
	static RelativeLayout btn_layout_top;
	TextView tv_spot_name;
	TextView tv_details;
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	String titlename = "";
	/**
	 * Height forced onto the description panel. It is one line at the second info font size plus
	 * one line measured at five times the third font size.
	 */
	int textheight;

	/*
	 * 显示或隐藏顶部栏和文字信息栏
	 */
	public static void setappear() {
		// A visible panel is slid out, and the end listeners then make both views INVISIBLE.
		// Otherwise both views are made VISIBLE first so the slide-in can be seen.
		if (txt_information.getVisibility() == View.VISIBLE) {
			toptwoanimation(false);
		} else {
			btn_layout_top.setVisibility(View.VISIBLE);
			txt_information.setVisibility(View.VISIBLE);
			toptwoanimation(true);
		}
	}

	/**
	 * 计算文本的文字的高度
	 * 
	 * @param px
	 *            设置字体大小
	 * @return 返回指定大小的文字高度
	 */
	public static int getFontHeight(float px) {

		Paint paint = new Paint();
		paint.setTextSize(px);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the line height; it is rounded up and
		// padded by 4 px. Example: ascent -28.2 and descent 7.4 give 35.6, then 36, then 40.
		return (int) Math.ceil(fm.descent - fm.ascent) + 4;
	}

	/**
	 * Slides the panel down past its own height and the top bar up past its height, or back, over
	 * 800 ms. Before the first layout both heights are 0, so nothing moves.
	 */
	private static void toptwoanimation(boolean show) {
		Interpolator lInterpolator = AnimationUtils.loadInterpolator(MyApp.getInstance(),
				android.R.anim.accelerate_decelerate_interpolator);

		AnimationSet textAnimationSet = new AnimationSet(true); // 是否共用一个插补器
		textAnimationSet.setInterpolator(lInterpolator);

		AnimationSet topAnimationSet = new AnimationSet(true);
		topAnimationSet.setInterpolator(lInterpolator);

		TranslateAnimation tt1, tt2;
		// Showing starts at the offset and ends at 0; hiding goes from 0 to the offset.
		if (show) {
			tt1 = new TranslateAnimation(0, 0, txt_information.getHeight(), 0);
			tt2 = new TranslateAnimation(0, 0, -btn_layout_top.getHeight(), 0);
		} else {
			tt1 = new TranslateAnimation(0, 0, 0, txt_information.getHeight());
			tt2 = new TranslateAnimation(0, 0, 0, -btn_layout_top.getHeight());
		}
		textAnimationSet.setDuration(800);
		topAnimationSet.setDuration(800);
		textAnimationSet.addAnimation(tt1);
		topAnimationSet.addAnimation(tt2);

		// Listeners are added only when hiding. The views stay visible while they slide, switch to
		// INVISIBLE at the end, and drop the finished animation.
		if (!show) {
			textAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					txt_information.setVisibility(View.INVISIBLE);
					txt_information.clearAnimation();
				}

			});
			topAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					btn_layout_top.setVisibility(View.INVISIBLE);
					btn_layout_top.clearAnimation();
				}

			});
		}

		txt_information.startAnimation(textAnimationSet);
		btn_layout_top.startAnimation(topAnimationSet);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels any pending image load before the default back handling runs.
			UrlTouchImageView.cancelTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e("test", "AlbumView onCreate");
		// Set true here; AlbumViewSmart sets the same flag false.
		DefinitionAdv.intentjudge = true;

		setContentView(R.layout.image_brief);

		menu_back = (ImageButton) findViewById(R.id.menu_back);

		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumView.this.finish();

				exitActivityAnimation();
			}
		});

		btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
		txt_information = (LinearLayout) findViewById(R.id.txt_information);

		tv_spot_name = (TextView) findViewById(R.id.tv_spot_name);
		tv_details = (TextView) findViewById(R.id.tv_details);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(OtherAppUtil
				.getLangStr("title_loading"));

		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		// Uses the same two-line sum as the textheight field.
		textheight = getFontHeight(getResources()
				.getDimension(R.dimen.main_info_2_fontsize))
				+ getFontHeight(getResources().getDimension(
						R.dimen.main_info_3_fontsize) * 5);

		// Written into the layout params during onCreate, so the first layout pass already uses
		// it.
		txt_information.getLayoutParams().height = textheight;

		tvTitle = (TextView) findViewById(R.id.brief_title);
		tvTitle.setText(OtherAppUtil
				.getLangStr("brief_tile"));

		TextView tvsubtitle = (TextView) findViewById(R.id.image_subtile);
		tvsubtitle.setText(OtherAppUtil
				.getLangStr("image_subtile"));

		// When extras exist, "cur_list" is read and its size taken without a null check. Callers
		// must therefore always supply it.
		Bundle ext = getIntent().getExtras();
		if (ext != null) {
			miCurIndex = ext.getInt("cur_index", 0);
			imgPath = ext.getString("cur_imgdir");
			imgRoot = ext.getString("cur_imgroot");

			list = ext.getStringArrayList("cur_list");
			titlename = ext.getString("titlename"); // 显示的名称
			tourId = ext.getInt("cur_name", -1);
			miTotalNum = list.size();
		} else {
			// finish() does not leave onCreate. The rest still runs with miTotalNum 0, so no pages
			// are built and the counter reads "1/0".
			finish();
			exitActivityAnimation();
		}

		if (titlename != null) {
			tv_spot_name.setText(titlename);
		}

		if (tourId != -1) {

			// The thread only posts the message. The lookup itself runs in handler on the main
			// thread, where the handler was created with the activity.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 加载简介内容
					sendMessage(1001);
				}
			}).start();

		}

		tvIndiceInfo = (TextView) findViewById(R.id.tv_countinfo);
		tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);

		for (int i = 0; i < miTotalNum; i++) {

			ResourcesObject object = new ResourcesObject();

			// 本地文件，直接使用该路径
			if (new File(list.get(i)).exists()) {
				object.smallLocalPath = list.get(i);
				object.largeLocalPath = list.get(i);
				object.downUrl = list.get(i);

			} else {// 网络的
				// Example: imgPath "dir/", imgRoot "root/" and entry "a.jpg" give local path
				// "dir/a.jpg" and download "root/a.jpg".
				object.smallLocalPath = imgPath + list.get(i);
				object.largeLocalPath = imgPath + list.get(i);
				object.downUrl = imgRoot + list.get(i);
			}

			resourceItems.add(object);

		}

		UrlPagerAdapter adapter = new UrlPagerAdapter(this, resourceItems);
		adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				miCurIndex = currentPosition;
				onUpdateView();
			}
		});

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(miCurIndex);
		// Refreshes the counter directly, since setting the start page may not fire the change
		// callback.
		onUpdateView();
	}

	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 显示简介内容
			case 1001:
				// Finds tourId in the cached spot list. A SpotPlace supplies getSpotContext and a
				// SceneObject supplies getDesc. A null result or any other type leaves the text
				// unchanged.
				ITourData tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
				if (tourData != null) {

					if (tourData instanceof SpotPlace) {

						SpotPlace local = (SpotPlace) tourData;
						tv_details.setText(local.getSpotContext());

					} else if (tourData instanceof SceneObject) {
						SceneObject Local = (SceneObject) tourData;
						tv_details.setText(Local.getDesc());

					}

				}

			}
		}
	};

	protected void onUpdateView() {
		tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

}
