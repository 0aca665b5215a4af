/*
 * Drives a pop-up action panel that is laid out in the host activity and shown when a map marker
 * is tapped. The constructor binds the views and wires their clicks, then plays the hide animation
 * so the panel starts closed. show(tourData) stores the tour, fills in the title and thumbnail,
 * enables or disables buttons by tour type and scales the panel in. Each click hides the panel and
 * passes the stored tour with one of the state constants to the listener. If any view lookup
 * throws, getViewFailed stays set and the show, hide and move methods return early.
 */
package com.quarilia.sanyatourism.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.CityObject;
import com.quarilia.sanyatourism.data.CountryObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.SceneObject;
import com.quarilia.sanyatourism.data.SpotPlace;
import com.quarilia.sanyatourism.data.SubObject;
import com.quarilia.sanyatourism.guidedevice.ConfigReader;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.RoundedImageView;

import java.io.File;

public class NewMapClick{
	private Activity activity;
	private LinearLayout ll_main_bg;

	private RoundedImageView btn_main;
	private Button btn_play;
	private Button btn_more;
    private Button btn_guide;
	private Button btn_calib;
	private TextView txt_enter;


	private AlwaysMarqueeScrollView txt_name;

	/**
	 * Set by the hideX methods. The animations skip flagged buttons, and the show animation's end
	 * handler leaves them hidden.
	 */
	private boolean isHideGuide = false;
	private boolean isHideCalib = false;
	private boolean isHideDetail = false;
	private boolean isHideEnter = false;

	/**
	 * Codes passed to OnMapClickStateChangedListener: one per button, plus Close for a tap on the
	 * background.
	 */
	public static final int MapClickState_Play = 1;
	public static final int MapClickState_Enter = 2;
	public static final int MapClickState_Detail = 3;
	public static final int MapClickState_Close = 4;
	public static final int MapClickState_Guide = 5;	
	public static final int MapClickState_Calib = 6;

	public OnMapClickStateChangedListener mOnMapClickStateChangedListener = null;

	private boolean getViewFailed = false;
	@SuppressWarnings("deprecation")
	public NewMapClick(Activity activity) {
		this.activity = activity;
		init();

	}

	public void setListener(OnMapClickStateChangedListener onMapClickStateChangedListener)
	{
		mOnMapClickStateChangedListener = onMapClickStateChangedListener;
	}

	/**
	 * Reloads the thumbnail only when the given tour has the same id as the tour last passed to
	 * show. This lets a finished image download update the open panel without changing other
	 * state.
	 */
	public void resetImage(ITourData tourData)
	{
		if(tourData != null && td != null)
		{
			if(tourData.getTourId() == td.getTourId())
			{
				String imagefileName = td.getThumbPath();
				File f = new File(imagefileName);
				if (f.exists()) {
					// showCacheBitmap may return null, in which case the current image is kept.
					ImageDownLoader mDownLoader = ImageDownLoader.getInstance();//init
					Bitmap mbit = mDownLoader.showCacheBitmap(imagefileName);
					if(mbit != null) {
						btn_main.setImageBitmap(mbit);
					}
				}

			}
		}
	}

	/**
	 * Unlike the other hide methods, this only sets a flag. It takes effect on the next show,
	 * which then disables the main button for container tours.
	 */
	public void hideEnter()
	{
		isHideEnter = true;
	}
	
	public void hideGuide()
	{
		isHideGuide = true;
		if(btn_guide != null)
			btn_guide.setVisibility(View.GONE);
	}
	public void hideCalib()
	{
		isHideCalib = true;
		if(btn_calib != null)
			btn_calib.setVisibility(View.GONE);
	}
	public void hideDetail()
	{
		isHideDetail = true;
		if(btn_more != null)
			btn_more.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		try {
			ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);

			btn_main = activity.findViewById(R.id.btn_main);
			btn_play = activity.findViewById(R.id.btn_play);
            // Turns off the button's default upper-casing so localized labels show as written.
            btn_play.setAllCaps(false);
			btn_more = activity.findViewById(R.id.btn_more);
            btn_more.setAllCaps(false);
			btn_guide = activity.findViewById(R.id.btn_guide);
            btn_guide.setAllCaps(false);

			btn_calib = activity.findViewById(R.id.btn_calib);
            btn_calib.setAllCaps(false);

			txt_enter = activity.findViewById(R.id.txt_enter);
			txt_name = activity.findViewById(R.id.txt_name);

			// Every handler calls hide() before notifying the listener, so the panel closes
			// whatever the listener does. td is read at click time, so it is the tour from the
			// latest show call.
			btn_main.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						MyApp.saveLog("mNewMapClick.show called", "markerClick.log");
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Enter);
					}
				}
			});

			btn_play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null)
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Play);
				}
			});

			btn_more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null)
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Detail);
				}
			});

			btn_guide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null)
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Guide);
				}
			});

			btn_calib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null)
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Calib);
				}
			});

			// A tap on the background outside the buttons closes the panel and reports
			// MapClickState_Close.
			ll_main_bg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null)
						mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Close);
				}
			});

			// Scales from 0 to full size around the view's centre (pivot 0.5, 0.5 of its own size)
			// over 500 ms. The hide animation below is the reverse.
			showAction = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			showAction.setDuration(500);

			showAction.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					// While this lock is set, show returns before touching the buttons, so a
					// second show call cannot restart a running animation.
					showAnmiLock = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Visibility is only set once the animation finishes, and buttons flagged as
				// hidden stay gone.
				public void onAnimationEnd(Animation animation) {
					ll_main_bg.setVisibility(View.VISIBLE);
					btn_main.setVisibility(View.VISIBLE);
					btn_play.setVisibility(View.VISIBLE);
					if (!isHideDetail)
						btn_more.setVisibility(View.VISIBLE);
					if (!isHideGuide)
						btn_guide.setVisibility(View.VISIBLE);
					if (!isHideCalib)
						btn_calib.setVisibility(View.VISIBLE);
	
	
					showAnmiLock = false;
				}
			});

			hideAction = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			hideAction.setDuration(500);
			hideAction.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					hideAnmiLock = true;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Every button is set GONE, including ones hidden by the flags, so none can be
					// tapped once the panel has closed.
					ll_main_bg.setVisibility(View.GONE);
					btn_main.setVisibility(View.GONE);
					btn_play.setVisibility(View.GONE);
					btn_more.setVisibility(View.GONE);
					btn_guide.setVisibility(View.GONE);
					btn_calib.setVisibility(View.GONE);
					hideAnmiLock = false;
				}
			});

			

			// Starts the panel closed. It only becomes GONE when this 500 ms animation ends.
			hide();
		} catch (Exception e) {
			e.printStackTrace();
			this.getViewFailed = true;
			return;
		}
	}

	/**
	 * Last tour passed to show; it may be null. The click handlers and resetImage read it.
	 */
	ITourData td = null;
	boolean showAnmiLock = false;
	boolean hideAnmiLock = false;

	/**
	 * td is replaced before the early returns below. A click or resetImage can therefore see the
	 * new tour even when the panel was not refreshed for it.
	 */
	public void show(ITourData tourData) {
		this.td = tourData;

		if(tourData == null)
		{
			MyApp.saveLog("mNewMapClick.show td is null", "markerClick.log");
		}
		else {
			MyApp.saveLog("mNewMapClick.show called " + tourData.getTourName(), "markerClick.log");
		}

		Log.e("show", "show " + (tourData != null ? tourData.getTourName() : null));

	
		ITourData ctd =  MyApp.getInstance().getMainTourData("autoRoutePlayMode");
		
		// If the requested tour is the one the app's main tour data holds under
		// "autoRoutePlayMode" and its type is 13, the method returns before any text or views
		// change.
		if(td != null && ctd != null)
		{
			MyApp.saveLog("mNewMapClick.show called " + tourData.getTourId() + " " + ctd.getTourId(), "markerClick.log");
			if (td.getTourId() == ctd.getTourId()) {
				if (ctd.getTourType() == 13)
				{
					return;
				}
			}
		}
		
		if(txt_name != null && td != null) {
			String title = td.getTourName();
			if (td instanceof SpotPlace) {
				SpotPlace spotPlace = (SpotPlace) td;
				// For example, with complex_num 3 the title becomes the tour name, a line break,
				// then the localized "include_some_extension" text formatted with 3.
				if (spotPlace.complex_num > 0) {
					String res = String.format(OtherAppUtil.getLangStr("include_some_extension"), spotPlace.complex_num);
					
					title += "\r\n" + res;
				}
			}

			txt_name.setText(title);
		}

		

		// The title is set before this check, so it is still updated when view binding failed.
		if(getViewFailed)
			return;

		if (showAnmiLock)
			return;

		// Clears the previous thumbnail so that an earlier tour's image is not left showing when
		// the new file is missing or not cached.
		btn_main.setImageBitmap(null);
		if (tourData != null) {
            // Every action button is first re-enabled and given its language-specific icon. The
            // branches below then disable buttons by type, and the last rule applied wins.
            btn_play.setEnabled(true);
            Drawable drawableplay = OtherAppUtil.getIconDrawableForLanguageNow("rowplay");
            btn_play.setBackground(drawableplay);

            btn_more.setEnabled(true);
            Drawable drawableinfo = OtherAppUtil.getIconDrawableForLanguageNow("rowinfo");
            btn_more.setBackground(drawableinfo);

			btn_guide.setEnabled(true);
            Drawable drawablerowguid = OtherAppUtil.getIconDrawableForLanguageNow("rowguide");
            btn_guide.setBackground(drawablerowguid);

            btn_calib.setEnabled(true);
            Drawable drawablerowcalib = OtherAppUtil.getIconDrawableForLanguageNow("rowcalib");
            btn_calib.setBackground(drawablerowcalib);


			String imagefileName = td.getThumbPath();
			File f = new File(imagefileName);
			if (f.exists()) {
				ImageDownLoader mDownLoader = ImageDownLoader.getInstance();//init
				Bitmap mbit = mDownLoader.showCacheBitmap(imagefileName);
				if(mbit != null)
					btn_main.setImageBitmap(mbit);
			}

			boolean isScene = tourData instanceof SceneObject;
			boolean isns = tourData instanceof SubObject;
            boolean isCity = tourData instanceof CityObject;
            boolean isCountry = tourData instanceof CountryObject;
			// Tours that are not scenes, sub-objects, cities or countries cannot be entered, so
			// the main button is disabled and shows no hint. SpotPlace is the exception.
			if (!isScene && !isns && !isCity && !isCountry) {
				txt_enter.setText("");
				btn_main.setEnabled(false);

				if (tourData instanceof SpotPlace) {
					SpotPlace mSpot = (SpotPlace) tourData;
					// A data type above 105 disables the detail button: 106 disables it, 105 keeps
					// it enabled.
					if(mSpot.getTourDataType() > 105) {
						btn_more.setEnabled(false);
					}
					else{
						btn_more.setEnabled(true);
					}

					Drawable drawableinfo_ = OtherAppUtil.getIconDrawableForLanguageNow("rowinfo");
					btn_more.setBackground(drawableinfo_);
					String displayText = OtherAppUtil.getLangStr("enter_scene_detail");
					// In screen mode 1 the hint text stays empty, but the main button is still
					// enabled.
					if (ConfigReader.getScreenMode() != 1) {
						txt_enter.setText(displayText);
					}

					btn_main.setEnabled(true);
				}
			} else {
				String displayText = OtherAppUtil.getLangStr("enter_scene_detail");
				// A container tour can be entered only when it has at least one spot and hideEnter
				// has not been called. With spotNum 0 the button is disabled and the hint cleared.
				if (tourData.getSpotNum() > 0 && !isHideEnter) {
					if (ConfigReader.getScreenMode() != 1) {
						txt_enter.setText(displayText);
					}

					btn_main.setEnabled(true);
				} else {
					txt_enter.setText("");
					btn_main.setEnabled(false);
				}
			}
			if(tourData instanceof SubObject) {
				SubObject subObject = (SubObject)tourData;
				// A sub-object with object_type_id 100 overrides the earlier settings and disables
				// all four action buttons.
				if (subObject.object_type_id == 100) {
					btn_play.setEnabled(false);
					btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

					btn_more.setEnabled(false);
					btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

					btn_guide.setEnabled(false);
					btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					btn_calib.setEnabled(false);
					btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
				}
			}
		} else {

			// With no tour, all four action buttons are disabled. The main button keeps the null
			// image set above.
			btn_play.setEnabled(false);
			btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_more.setEnabled(false);
			btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_guide.setEnabled(false);
			btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_calib.setEnabled(false);
			btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
		}

		// The background becomes visible at once so it can catch a close tap while the buttons are
		// still scaling in.
		ll_main_bg.setVisibility(View.VISIBLE);
		btn_main.startAnimation(showAction);
		btn_play.startAnimation(showAction);
		if (!isHideDetail)
			btn_more.startAnimation(showAction);
		
		if (!isHideCalib)
			btn_calib.startAnimation(showAction);
		
		if (!isHideGuide)
			btn_guide.startAnimation(showAction);

		txt_name.startAnimation(showAction);
	}

	ScaleAnimation hideAction, showAction;

	/**
	 * The texts are cleared at once, but the views only become GONE when the 500 ms animation
	 * ends. While that animation runs, the lock makes repeat calls return.
	 */
	public void hide() {

		if(getViewFailed)
			return;

		if (hideAnmiLock)
			return;

		btn_main.startAnimation(hideAction);
		btn_play.startAnimation(hideAction);
		if (!isHideDetail)
			btn_more.startAnimation(hideAction);
		
		if (!isHideCalib)
			btn_calib.startAnimation(hideAction);
		
		if (!isHideGuide)
			btn_guide.startAnimation(hideAction);

		txt_enter.setText("");
		txt_name.setText("");
	}

	/**
	 * Reads the background's visibility, which changes only when the hide animation ends. For
	 * about 500 ms after hide() it still reports true.
	 */
	public boolean isVisible() {

		return ll_main_bg.getVisibility() == View.VISIBLE;
	}

	private boolean isUp = false;

	/**
	 * isUp makes repeat calls do nothing until doReset. A null mapView is ignored.
	 */
	public void doUp(View mapView) {
		if(getViewFailed)
			return;

		if (isUp || mapView == null)
			return;

		// 48 dp is converted to pixels for the current screen density.
		int dy = DensityUtil.dip2px(activity, 48);
		move(dy);
		isUp = true;
	}

	public void doReset() {
		if(getViewFailed)
			return;

		move(0);
		isUp = false;
	}

	private void move(int dy) {
	}

	public interface OnMapClickStateChangedListener {
		/**
		 * tourData is the tour stored at click time and may be null; state is one of the
		 * MapClickState constants.
		 */
		void onMapClickStateChanged(ITourData tourData, int state);
	}
}
