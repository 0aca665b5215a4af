/*
 * Shows the same swipeable gallery as AlbumView, but reads the description text from the file
 * named in the "spot_brif_file" extra. Each image path is used as given, with an empty download
 * root. MyHandler steps miCurIndex backward or forward on PREV_IMG/NEXT_IMG messages, clamped to
 * the list, then calls setImage and refreshes the counter. SlideGesture turns horizontal flings
 * into those messages. setImage decodes an existing file directly; any other path goes to
 * ImageAsynTask, which downloads it while a progress dialog is showing. The panel and top bar
 * views share static fields, as in AlbumView.
 */
package com.quarilia.sanyatourism;

import android.app.ProgressDialog;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.GalleryWidget.BaseImgActivity;
import com.quarilia.sanyatourism.happytour.GalleryWidget.BasePagerAdapter;
import com.quarilia.sanyatourism.happytour.GalleryWidget.GalleryViewPager;
import com.quarilia.sanyatourism.happytour.GalleryWidget.ResourcesObject;
import com.quarilia.sanyatourism.happytour.GalleryWidget.UrlPagerAdapter;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.happytour.touch.PhotoViewAttacher;
import com.quarilia.sanyatourism.happytour.touch.UrlTouchImageView;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.FileHandler;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//图片浏览器，简介内容从文件读取
public class AlbumViewSmart extends BaseImgActivity {
	private static final String TAG = "AlbumViewSmart";

	private TextView tvTitle;
	private PhotoViewAttacher mAttacher;
	private TextView tvIndiceInfo;

	private ImageButton btnPrev;
	private ImageButton btnNext;

	private MyHandler myHandler;
	GalleryViewPager viewPager;
	private String imgRoot;
	/**
	 * Read from the "deletable" extra and false when absent.
	 */
	private boolean deletable = false;
	private int miCurIndex;
	private int miTotalNum;
	private ArrayList<String> list;
	private GestureDetector mGestureDetector;
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	private ProgressDialog progressDialog;
	static LinearLayout txt_information;
	static RelativeLayout btn_layout_top;
	ImageButton menu_back;
	/**
	 * Path of the description file. When it is null the description load is skipped.
	 */
	String filename = "";
	TextView tv_spot_name;
	TextView tv_details;

	String titlename = "";
	int textheight;

	/**
	 * Turns a horizontal fling into a message for myHandler. onDown returns true to claim the
	 * touch sequence so a fling can follow.
	 */
	public class SlideGesture implements GestureDetector.OnGestureListener {
		private static final int SLIDE_MIN_DISTANCE = 30;
		private static final int SLIDE_THRESHOLD_VELOCITY = 50;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 is where the gesture started and e2 where it ended. Example: start x 300, end x
			// 200, velocityX -800 gives a distance of 100 > 30 and a speed of 800 > 50, so
			// NEXT_IMG is sent. Flings of 30 px or less, or 50 px/s or slower, send nothing.
			if ((e1.getX() - e2.getX()) > SLIDE_MIN_DISTANCE && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
				// left handler
				myHandler.sendEmptyMessage(MyHandler.NEXT_IMG);

			} else if ((e2.getX() - e1.getX()) > SLIDE_MIN_DISTANCE && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
				// right handler
				myHandler.sendEmptyMessage(MyHandler.PREV_IMG);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	/*
	 * 显示或隐藏顶部栏和文字信息栏
	 */
	public static void setappear() {
		if (txt_information.getVisibility() == View.VISIBLE) {
			toptwoanimation(false);
		} else {
			txt_information.setVisibility(View.VISIBLE);
			btn_layout_top.setVisibility(View.VISIBLE);
			toptwoanimation(true);
		}
	}

	/**
	 * Same slide logic as in AlbumView: 800 ms each, and hiding ends with both views INVISIBLE.
	 */
	private static void toptwoanimation(boolean show) {
		Interpolator lInterpolator = AnimationUtils.loadInterpolator(MyApp.getInstance(),
				android.R.anim.accelerate_decelerate_interpolator);

		AnimationSet textAnimationSet = new AnimationSet(true); // 是否共用一个插补器
		textAnimationSet.setInterpolator(lInterpolator);

		AnimationSet topAnimationSet = new AnimationSet(true);
		topAnimationSet.setInterpolator(lInterpolator);

		TranslateAnimation tt1, tt2;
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 显示简介内容
			case 1001:
				// Reads the whole file on the main thread, inside the handler.
				String briefcontent = FileHandler.getFileContent(filename);
				tv_details.setText(briefcontent);
				break;

			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UrlTouchImageView.cancelTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e("test", "AlbumViewSmart onCreate");
		// Set false here; AlbumView sets the same flag true.
		DefinitionAdv.intentjudge = false;

		setContentView(R.layout.image_brief);
		menu_back = (ImageButton) findViewById(R.id.menu_back);

		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumViewSmart.this.finish();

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
		
		textheight = AlbumView.getFontHeight(getResources()
				.getDimension(R.dimen.main_info_2_fontsize))
				+ AlbumView.getFontHeight(getResources().getDimension(
						R.dimen.main_info_3_fontsize) * 5);

		txt_information.getLayoutParams().height = textheight;

		tvTitle = (TextView) findViewById(R.id.brief_title);
		tvTitle.setText(OtherAppUtil
				.getLangStr("brief_tile"));

		TextView tvsubtitle = (TextView) findViewById(R.id.image_subtile);
		tvsubtitle.setText(OtherAppUtil
				.getLangStr("image_subtile"));

		new SlideGesture();
		// Created on the main thread, so its step messages run there.
		myHandler = new MyHandler();

		Bundle ext = getIntent().getExtras();
		if (ext != null) {
			miCurIndex = ext.getInt("cur_index", 0);
			// An empty root makes each download URL equal to the list entry itself.
			imgRoot = "";

			list = ext.getStringArrayList("cur_list");
			// Counts null as an empty list so the page loop below is skipped.
			miTotalNum = list != null ? list.size() : 0;
			Log.v(TAG, "miTotalNum = " + miTotalNum + " miCurIndex = " + miCurIndex);
			// finish() does not leave onCreate; the rest of onCreate still runs with zero pages.
			if (list == null || list.size() == 0) {
				finish();
			}
			deletable = ext.getBoolean("deletable", false);
			titlename = ext.getString("titlename"); // 显示的名称

			filename = ext.getString("spot_brif_file");

		} else {
			finish();
		}

		if (titlename != null) {
			tv_spot_name.setText(titlename);
		}

		// A missing extra leaves filename null, and the load thread is not started.
		if (filename != null) {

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

		// Each entry serves as both local paths and, with the empty root, the download URL.
		for (int i = 0; i < miTotalNum; i++) {

			ResourcesObject object = new ResourcesObject();
			object.smallLocalPath = list.get(i);
			object.largeLocalPath = list.get(i);
			Log.v("test", "bigurl.get(i):" + imgRoot + list.get(i));
			object.downUrl = imgRoot + list.get(i);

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
		onUpdateView();
	}

	private void sendMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	public class MyHandler extends Handler {
		public static final int PREV_IMG = 0x01;
		public static final int NEXT_IMG = 0x02;

		public void handleMessage(Message msg) {
			// Drops step messages once the activity is finishing.
			if (isFinishing())
				return;
			switch (msg.what) {
			case PREV_IMG: {
				onPrevImage();
				break;
			}
			case NEXT_IMG: {
				onNextImage();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Clamps at the first image. From index 0 the index drops to -1, is reset to 0, and the same
	 * image is set again.
	 */
	protected void onPrevImage() {
		miCurIndex--;
		if (miCurIndex < 0)
			miCurIndex = 0;
		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
			setImage(); // 显示图片
			tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
		}

		onUpdateView();

	}

	/**
	 * Clamps at the last image. With 5 images at index 4, the index goes to 5 and back to 4.
	 */
	protected void onNextImage() {
		miCurIndex++;
		if (miCurIndex >= list.size())
			miCurIndex = list.size() - 1;
		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
			setImage(); // 显示图片
			tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
		}
		onUpdateView();
	}

	/**
	 * An existing file is decoded scaled to the screen width and the attacher is set to
	 * FIT_CENTER. Any other path is fetched from imgRoot plus the entry on a background task.
	 */
	protected void setImage() {
		if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
			String strTmp = list.get(miCurIndex);
			if (FileUtil.fileExist(strTmp)) {
				System.out.println("385AlbumView_strTmp:" + strTmp);
				ImageUtil.getBitmapFromLargeWidth(strTmp, DefinitionAdv.getScreenWidth());
				mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				String strURl = imgRoot + list.get(miCurIndex);
				System.out.println("strURl:" + strURl);
				new ImageAsynTask(strURl).execute();
			}
		}
	}

	/**
	 * Shows the progress dialog before loading. It loads the Drawable off the main thread, then
	 * dismisses the dialog and configures the attacher on the main thread.
	 */
	private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {
		private String url;

		public ImageAsynTask(String url) {
			this.url = url;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return loadImage(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Empty callbacks that setImage and ImageAsynTask register on the attacher.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}

	protected void onUpdateView() {
		tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
	}

	/**
	 * Opens the URL stream and decodes it into a Drawable. A malformed URL is also an IOException,
	 * so it too is printed and null is returned. It is called from ImageAsynTask's background
	 * step.
	 */
	public static Drawable loadImage(final String imgurl) {

		Log.e("test", "loadImage:" + imgurl);
		Drawable d = null;
		try {
			d = Drawable.createFromStream(new URL(imgurl).openStream(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}
}
