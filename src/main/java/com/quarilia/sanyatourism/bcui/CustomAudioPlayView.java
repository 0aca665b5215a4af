/*
 * Shows a bottom audio-guide panel for the selected tour item: a top bar with name, thumbnail,
 * progress, elapsed time and play/pause button, a horizontal list of the item's sub-items, and a
 * small animated float button used instead of both. initView inflates the panels and registers the
 * view with both RingPlayer and TtsService. The playback callbacks then drive the progress, icon
 * state, thumbnail rotation and automatic show and close. setSelectTag picks the tour item,
 * decides complex mode from its sub-item count, lays out the panels and binds the mini guide
 * through setMiniGuide. onPlayClick and the list rows start, resume or pause audio, downloading
 * the file first when it is missing. Panels slide with 300 ms translate animations, and their
 * state is kept in the view tag as ShowPopStatus or HidePopStatus; clear() must be called to
 * unregister the view from the players.
 */
package com.quarilia.sanyatourism.bcui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataBase;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.AudioUtil;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.runnable.ImageDownloadRunnable;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.DownloadDataPackageObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.tts.AudioPlayBase;
import com.quarilia.sanyatourism.tts.AudioPlayUtil;
import com.quarilia.sanyatourism.tts.AudioProcessInfo;
import com.quarilia.sanyatourism.tts.DownloadAsyncTask;
import com.quarilia.sanyatourism.tts.TtsService;
import com.quarilia.sanyatourism.ui.MarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomAudioPlayView extends RelativeLayout implements AudioPlayBase.NewTtsStateChangedListener {
	/**
	 * Codes passed to onTabClickListener; Close is sent when the close icon is clicked.
	 */
	public static final int CustomAudioPlayViewTag_Close = 4096;
	public static final int CustomAudioPlayViewTag_Play = 4097;
	private static final String Tag = "CustomAudioPlayView";
	/**
	 * View tag values marking a sliding panel as shown or hidden; a view whose tag is still null
	 * matches neither.
	 */
	public static final int ShowPopStatus = 256;   //0x100
	public static final int HidePopStatus = 258;   //0x102
	ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
	/**
	 * Current tour item; setSelectTag treats two items with the same tourId as the same item and
	 * returns early.
	 */
	private TourDataBase iTourData = null;
	/**
	 * Object shown in the mini guide, either a TourDataBase or a ComplexObject; while it is null
	 * the playback callbacks leave the panel untouched.
	 */
	private Object bind = null;
	/**
	 * True when iTourData has sub-items; decides whether the list panel is laid out, shown and
	 * animated.
	 */
	public boolean isComplex = false;
	/**
	 * Set by showMenu() and hideMenu(); onSpeakProgress only pops the panel up while this is
	 * false.
	 */
	private boolean isWindowStatus = false;//弹窗是否显示
	private MyApp.OnTabClickListener onTabClickListener = null;

	private CustomAudioPlayViewListener mCustomAudioPlayViewListener = null;
	/**
	 * When false, the close icon hides everything even during playback instead of switching to the
	 * float button.
	 */
	private boolean isShowFloatPlayButton = true;//是否显示浮窗按钮

	private ImageView iv_close;//关闭
	private RelativeLayout rl_showtop_spotdisplay;
	private ImageView iv_play_audio_float;
	private ProgressBar audio_progressBar;
	private TextView play_audiotime_new;
	private MarqueeTextView play_spotname;
	private ImageView imgTitle;
	/**
	 * Backing list handed to the adapter once; loadExtendDataToList clears and refills this same
	 * list, so the adapter sees new contents after a notify.
	 */
	private List<ComplexObject> listDataSource = new ArrayList<>();
	private RecyclerView recyclerView_spot_ext;
	private GridLayoutManager gridLayoutManager = null;
	private RecyclerView.Adapter<RecyclerView.ViewHolder> adapterExt;
	private RelativeLayout rl_show_audiotrue_layout;
	private ImageView float_image;
	/**
	 * Static, so every instance shares it; it is 1 for a tour with sub-items and 0 otherwise, and
	 * is only used to build the grid in complex mode.
	 */
	private static int spanCount = 0;


	/**
	 * When true, showMenu() and hideMenu() move only the float button and leave both panels alone.
	 */
	private boolean showAudioFloat = false;//显示迷你浮窗

	/**
	 * Bound to the looper of the thread that constructs the view; delayedClosePlay posts its 8
	 * second check here.
	 */
	final Handler handler = new Handler();


	//停止或暂停后，8秒内无新的播放事件则关闭播放器
	protected long lastDelayedTimer = 0;

	private Context parentContext;

	/**
	 * Runs 8 s after delayedClosePlay and closes only if the token still equals the time captured
	 * then. Example: a pause at t=1000 stores 1000 and a resume at t=5000 stores 5000, so the
	 * check at t=9000 compares 1000 with 5000 and does nothing.
	 */
	public void delayedRef(long timer) {
		Log.e("updateTimer", "delayedRef timer=" + timer + "   lasttime=" + lastDelayedTimer);
		if (lastDelayedTimer == timer) {
			// Changes the token so this close counts once.
			updateTimer("delayedRef");
			//关闭播放器
			this.post(new Runnable() {
				@Override
				public void run() {
					hideMenu();
				}
			});
		}
	}

	/**
	 * Stores the current time as the token and schedules delayedRef with that value after 8000 ms.
	 */
	public void delayedClosePlay() {
		lastDelayedTimer = System.currentTimeMillis();
		final long timer = lastDelayedTimer;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayedRef(timer);
			}
		}, 8 * 1000);
	}

	/**
	 * Synchronized on the view, as setWindowStatus is; any playback event calling it cancels a
	 * pending delayed close.
	 */
	public synchronized void updateTimer(String event) {
		lastDelayedTimer = System.currentTimeMillis();
		Log.e("updateTimer", event + " timer=" + lastDelayedTimer);
	}

	/**
	 * 弹窗显示条件的监听
	 *
	 */
	public interface CustomAudioPlayViewListener {
		/**
		 * 是否可以显示此界面
		 */
		public boolean canShowView();

		/**
		 * 可以进入景点列表界面
		 */
		public boolean canShowComplex();
	}

	public void setCustomAudioPlayViewListener(CustomAudioPlayViewListener mCustomAudioPlayViewListener) {
		this.mCustomAudioPlayViewListener = mCustomAudioPlayViewListener;
	}

	/**
	 * 设置是否显示迷你导览按钮
	 *
	 * @param isShowFloatPlayButton
	 */
	public void setShowFloatPlayStatus(boolean isShowFloatPlayButton) {
		this.isShowFloatPlayButton = isShowFloatPlayButton;
	}

	/**
	 * Unregisters this view from both players; list item holders register themselves separately in
	 * their constructors.
	 */
	public void clear() {
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsService().removeListener(this);
	}

	/**
	 * Each constructor hands over to initView, which also registers the listeners.
	 */
	public CustomAudioPlayView(Context context) {
		super(context);
		initView(context);
	}

	public void setOnTabClickListener(MyApp.OnTabClickListener listener) {
		this.onTabClickListener = listener;
	}

	public CustomAudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomAudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The background must be the AnimationDrawable set from anim_guide_audioplay in initView, or
	 * the cast fails.
	 */
	public void startFloatImageAnmi() {
		AnimationDrawable anim = (AnimationDrawable) float_image.getBackground();
		anim.start();
	}

	public void stopFloatImageAnmi() {
		AnimationDrawable anim = (AnimationDrawable) float_image.getBackground();
		anim.stop();
	}


	/**
	 * In float mode only the float button slides in with its animation running. Otherwise the top
	 * bar slides in unless already tagged shown, and the list panel follows only in complex mode
	 * when the listener allows it. The listener must be set before this runs with isComplex true,
	 * as it is called without a null check.
	 */
	public void showMenu() {
		Log.e("newCheck", "showMenu");
		setWindowStatus(true);
		if (showAudioFloat) {
			startFloatImageAnmi();
			showMenu(float_image);
		} else {
			if (!checkViewTag(rl_showtop_spotdisplay, CustomAudioPlayView.ShowPopStatus))
				showMenu(rl_showtop_spotdisplay);
			if (!checkViewTag(rl_show_audiotrue_layout, CustomAudioPlayView.ShowPopStatus) && isComplex && mCustomAudioPlayViewListener.canShowComplex()) {
				showMenu(rl_show_audiotrue_layout);
			}
		}
	}

	/**
	 * Measures the parent's height and the gap from the view's top to the parent's bottom, then
	 * slides the view from that offset up to its place in 300 ms. Example: with a parent 800 px
	 * tall and a view top at 600, it starts 200 px lower. The shown tag is set at once so repeated
	 * calls during the animation skip it, and again when the animation ends.
	 */
	protected void showMenu(final View view) {
		if (view == null) return;
		int root_height = 0;
		// Both branches give the parent's height in pixels.
		if (((View) view.getParent()).getTop() > ((View) view.getParent()).getBottom()) {
			root_height = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
		} else {
			root_height = Math.abs(((View) view.getParent()).getBottom() - ((View) view.getParent()).getTop());
		}
		int h = view.getTop();
		float to = Math.abs(root_height - h);
		TranslateAnimation animation = new TranslateAnimation(0, 0, to, 0);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setTag(CustomAudioPlayView.ShowPopStatus);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.setTag(CustomAudioPlayView.ShowPopStatus);
		view.startAnimation(animation);
	}

	/**
	 * True only when the tag equals the given status; the int is boxed to an Integer for the
	 * comparison, and a null tag gives false.
	 */
	private boolean checkViewTag(View view, int status) {
		if (view.getTag() != null && view.getTag().equals(status)) {
			return true;
		}
		return false;
	}


	/**
	 * Mirrors showMenu(). The list panel is hidden only when audioTrueLayoutIsShow reports it in
	 * place; outside complex mode it is dropped at once without animation.
	 */
	public void hideMenu() {
		Log.e("newCheck", "hideMenu");
		setWindowStatus(false);
		if (showAudioFloat) {
			stopFloatImageAnmi();
			hideMenu(float_image);
		} else {
			if (audioTrueLayoutIsShow()) {
				if (isComplex) {
					hideMenu(rl_show_audiotrue_layout);
				} else {
					rl_show_audiotrue_layout.setVisibility(View.GONE);
					rl_show_audiotrue_layout.setTag(CustomAudioPlayView.HidePopStatus);
				}
			}
			if (checkViewTag(rl_showtop_spotdisplay, CustomAudioPlayView.ShowPopStatus))
				hideMenu(rl_showtop_spotdisplay);

		}
	}

	/**
	 * Slides the view from its place down by the gap to the parent's bottom in 300 ms and makes it
	 * GONE at the end. The hidden tag is set right after the start, so checks see it hidden while
	 * it is still visible and moving.
	 */
	protected void hideMenu(final View view) {
		if (view == null) return;
		int root_height = 0;
		if (((View) view.getParent()).getTop() > ((View) view.getParent()).getBottom()) {
			root_height = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
		} else {
			root_height = Math.abs(((View) view.getParent()).getBottom() - ((View) view.getParent()).getTop());
		}
		int h = view.getTop();
		float form = Math.abs(root_height - h);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, form);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.setTag(CustomAudioPlayView.HidePopStatus);
			}
		});
		view.startAnimation(animation);
		view.setTag(CustomAudioPlayView.HidePopStatus);
	}


	/**
	 * Judges the list panel by its bottom margin: true when it equals the 5 dp, in pixels, that
	 * initView gives it.
	 */
	public boolean audioTrueLayoutIsShow() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams();
		int currentBottom = lp.bottomMargin;
		int bottom = DensityUtil.dip2px(parentContext, 5);
		if (bottom == currentBottom)
			return true;
		return false;
	}

	/**
	 * The float button's visibility follows showAudioFloat. In complex mode the top bar is lifted
	 * 110 dp plus 5 dp to sit above the list panel. The list is shown only if the window is open
	 * and not in float mode, and then the grid is rebuilt and the list reloaded. Otherwise the top
	 * bar drops to 5 dp and the list is hidden.
	 */
	public void resetLayoue(boolean isComplex) {
		if (!showAudioFloat)
			float_image.setVisibility(GONE);
		else
			float_image.setVisibility(VISIBLE);
		int bottom = DensityUtil.dip2px(parentContext, 5);
		if (isComplex && mCustomAudioPlayViewListener.canShowComplex()) {
			int h = DensityUtil.dip2px(parentContext, 110);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
			lp.setMargins(0, 0, 0, h + bottom);

			if (getWindowStatus() && !showAudioFloat)
				rl_show_audiotrue_layout.setVisibility(VISIBLE);
			// Done before the list is reloaded, since each item holder adds itself as a listener
			// on both players in its constructor.
			TtsService.getInstance().clearAllListenerNewModuleSpotViewHolderB();
			RingPlayer.getShareRingPlayer().clearAllListenerNewModuleSpotViewHolderB();
			gridLayoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);
			recyclerView_spot_ext.setLayoutManager(gridLayoutManager);
			loadExtendDataToList();

		} else {
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
			lp1.setMargins(0, 0, 0, bottom);
			rl_show_audiotrue_layout.setVisibility(GONE);
		}
	}

	/**
	 * Inflates both layouts into this view and pins them to the bottom: the top bar at 115 dp and
	 * the list at 5 dp, both GONE with null tags. It then adds a 45 dp float button centred at the
	 * bottom and registers with both players.
	 */
	private void initView(Context context) {
		//弹出电子导览
		parentContext = context;
		int bottom = DensityUtil.dip2px(parentContext, 5);
		int h = DensityUtil.dip2px(parentContext, 110);
		//电子导览
		View content = inflate(parentContext, R.layout.forguid_audio_play, this);
		if (content != null) {
			iv_close = (ImageView) findViewById(R.id.iv_close);
			iv_close.setOnClickListener(onClickListener);
			rl_showtop_spotdisplay = (RelativeLayout) findViewById(R.id.rl_showtop_spotdisplay);
			rl_showtop_spotdisplay.setTag(null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.setMargins(0, 0, 0, h + bottom);
			rl_showtop_spotdisplay.setVisibility(View.GONE);
			iv_play_audio_float = (ImageView) findViewById(R.id.iv_play_audio_float);
			iv_play_audio_float.setOnClickListener(onClickListener);
			audio_progressBar = (ProgressBar) findViewById(R.id.audio_progressBar);
			play_audiotime_new = (TextView) findViewById(R.id.play_audiotime_new);
			play_spotname = (MarqueeTextView) findViewById(R.id.play_spotname);
			imgTitle = (ImageView) findViewById(R.id.imgTitle);
		}
		//景点列表
		View contentExt = inflate(parentContext, R.layout.activity_audio_ture_layout, this);
		if (contentExt != null) {
			rl_show_audiotrue_layout = (RelativeLayout) findViewById(R.id.rl_show_audiotrue_layout);
			rl_show_audiotrue_layout.setTag(null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.setMargins(0, 0, 0, bottom);
			rl_show_audiotrue_layout.setVisibility(View.GONE);
			recyclerView_spot_ext = (RecyclerView) findViewById(R.id.recyclerView_spot_ext);
			//关闭条目变化动画
			((SimpleItemAnimator) recyclerView_spot_ext.getItemAnimator()).setSupportsChangeAnimations(false);
			float_image = new ImageView(parentContext);
			float_image.setTag(null);
			// A fixed id lets the shared click listener tell the float button apart in its switch.
			float_image.setId(float_image_id);
			float_image.setBackgroundResource(R.drawable.anim_guide_audioplay);
			float_image.setOnClickListener(onClickListener);
			float_image.setVisibility(View.GONE);
			int len = DensityUtil.dip2px(parentContext, 45);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(len, len);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(0, 0, 0, bottom);
			addView(float_image, params);
		}
		RingPlayer.getShareRingPlayer().addListener(this);
		MyApp.getInstance().getTtsService().addListener(this);
	}

	/**
	 * Must stay a final field with a constant initializer, because the click switch uses it as a
	 * case label.
	 */
	private final int float_image_id = 65673;

	/**
	 * One listener serves the play button, the float button and the close icon.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_play_audio_float:
					onPlayClick();
					break;
				// Leaves float mode and slides the panels back in; unlike showMenu(), the list
				// panel here does not ask canShowComplex.
				case float_image_id:
					Log.e(Tag, "float_image click");
					showAudioFloat = false;
					if (!checkViewTag(rl_showtop_spotdisplay, CustomAudioPlayView.ShowPopStatus)) {
						showMenu(rl_showtop_spotdisplay);
					}
					if (!checkViewTag(rl_show_audiotrue_layout, CustomAudioPlayView.ShowPopStatus) && isComplex) {
						showMenu(rl_show_audiotrue_layout);
					}
					stopFloatImageAnmi();
					hideMenu(float_image);
					break;
				// During playback with the float button allowed, both panels slide out and the
				// animated float button replaces them; isWindowStatus stays true, so
				// onSpeakProgress does not pop the panel back. Otherwise the whole panel closes.
				case R.id.iv_close:
					if (onTabClickListener != null)
						onTabClickListener.onTabClick(CustomAudioPlayView.CustomAudioPlayViewTag_Close);
					Log.e(Tag, "iv_close click");
					if (MyApp.isNowMediaPlaying() && isShowFloatPlayButton) {
						showAudioFloat = true;
						//隐藏弹出的操作按钮
						if (checkViewTag(rl_show_audiotrue_layout, CustomAudioPlayView.ShowPopStatus) && isComplex)
							hideMenu(rl_show_audiotrue_layout);
						if (checkViewTag(rl_showtop_spotdisplay, CustomAudioPlayView.ShowPopStatus))
							hideMenu(rl_showtop_spotdisplay);
						startFloatImageAnmi();
						showMenu(float_image);
					} else {
						hideMenu();
					}
					break;
				default:
					break;
			}

		}
	};

	public TourDataBase getiTourData() {
		return iTourData;
	}

	public void setiTourData(TourDataBase iTourData) {
		this.iTourData = iTourData;
	}

	/**
	 * Ignores null and the same tourId. Picks what the mini guide shows: the new tour by default,
	 * or the playing sub-item if it belongs to this tour. Otherwise, when sub-items exist, the
	 * tour's converted sub-item form is used. Example: a playing ComplexObject whose index in the
	 * new tour is -1 gives the tour's converted form, or the tour itself when it has no sub-items.
	 */
	public void setSelectTag(TourDataBase data) {
		if (data == null)
			return;
		if (iTourData != null && iTourData.getTourId() == data.getTourId())
			return;
		iTourData = data;
		Object lastPlayObject = iTourData;
		if (MyApp.isNowMediaPlaying()) {
			Object playObject = AudioPlayBase.getLastPlayObject();
			if (playObject instanceof TourDataBase) {
				// A different tour is playing, so a tour with sub-items is shown in its converted
				// form.
				if (!playObject.equals(iTourData) && iTourData.getComplexNum() > 0) {
					lastPlayObject = iTourData.convertToComplexObject();
				}
			} else if (playObject instanceof ComplexObject) {
				ComplexObject co = (ComplexObject) playObject;
				lastPlayObject = co;
				int index = iTourData.getComplexObjectIndex(co);
				if (index == -1) {
					if (iTourData.getComplexNum() > 0) {
						lastPlayObject = iTourData.convertToComplexObject();
					} else {
						lastPlayObject = iTourData;
					}
				}
			}
		}

		// Time and progress are reset through post so this may be called from a player callback
		// thread.
		play_audiotime_new.post(new Runnable() {
			@Override
			public void run() {
				play_audiotime_new.setText(AudioUtil.getDurationFormat(0));
			}
		});

		audio_progressBar.post(new Runnable() {
			@Override
			public void run() {
				audio_progressBar.setProgress(0);
			}
		});
		// Complex mode and spanCount are recomputed here before resetLayoue reads them.
		isComplex = false;
		spanCount = 0;
		if (iTourData.getComplexNum() > 0) {
			isComplex = true;
			spanCount = 1;
		}
		resetLayoue(isComplex);
		setMiniGuide(lastPlayObject);

	}

	/**
	 * Shows the cached bitmap at bmpPath if the file exists and decodes. Otherwise it shows the
	 * default picture and, for a 32-character md5, starts a download. The download callback only
	 * applies the image if iTourData still has the same tourId, so a late result for a previous
	 * tour is dropped.
	 */
	public void setImage(final int tourId, String md5, String bmpPath) {
		imgTitle.setImageBitmap(null);
		Bitmap bmp2 = null;
		if (bmpPath != null && new File(bmpPath).exists())
			bmp2 = mImageDownLoader.showCacheBitmap(bmpPath);
		if (bmp2 == null) {
			// Downloads are only started for a 32-character md5; any other value leaves the
			// default picture.
			if (md5 != null && md5.length() == 32) {
				ImageDownloadRunnable.startTask(tourId, md5, bmpPath, new ImageDownloadRunnable.OnImageDownloadListener() {
					@Override
					public void onDownloadFinish(final int tourId, final String md5String, final String savePath) {
						MyApp.saveLogAbsolute("tourId=" + tourId + " \tmd5=" + md5String + "\tsavePath=" + savePath, "aimage.log");
						//只处理当前景点的图片
						if (iTourData != null) {
							if (iTourData.getTourId() == tourId) {
								Bitmap bmp2 = null;
								if (savePath != null && new File(savePath).exists())
									bmp2 = mImageDownLoader.showCacheBitmap(savePath);
								if (bmp2 != null) {
									imgTitle.setVisibility(View.VISIBLE);
									final Bitmap useTmp = bmp2;
									imgTitle.post(new Runnable() {
										@Override
										public void run() {
											Log.e("ttdd", "imgTitle set image ");
											imgTitle.setImageBitmap(useTmp);
										}
									});
								} else
									Log.e("ttdd", "bmp2 is null ");
							} else
								Log.e("ttdd", "tourId != getTourId");
						} else
							Log.e("ttdd", "iTourData is null");
					}
				});
			}
			// The default picture is shown while the download runs; the callback replaces it
			// later.
			imgTitle.setImageResource(R.drawable.defaultpicture);
		} else {
			imgTitle.setVisibility(View.VISIBLE);
			imgTitle.setImageBitmap(bmp2);
		}
	}

	/**
	 * Ignored unless the download is for the current tour. It reloads the title image and
	 * refreshes the list row whose thumbnail path matches savePath, ignoring case; the last
	 * matching row wins. parentContext must be an Activity.
	 */
	public void imageDownEvent(final int tourId, final String savePath) {
		if (iTourData == null) return;
		if (iTourData.getTourId() == tourId) {
			final Activity _activity = (Activity) parentContext;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setImage(tourId, iTourData.thumb_md5, iTourData.getThumbPath());
					if (adapterExt != null && savePath != null) {
						int position = -1;
						for (int i = 0; i < listDataSource.size(); i++) {
							if (listDataSource.get(i).getComplexThumbPath().equalsIgnoreCase(savePath)) {
								position = i;
							}
						}
						if (position != -1) {
							adapterExt.notifyItemChanged(position);
						}
					}
				}
			});
		}
	}

	private TourDataBase clickObject = null;
	private ComplexObject clickComplexObject = null;

	/**
	 * Null is ignored. Both click fields are cleared first, so at most one of them is set for
	 * onPlayClick. Name and image are set on the UI thread; a tour's name gets its formatted
	 * distance appended when the distance is 0 or more. The button finally shows pause when the
	 * bound object is playing and play otherwise.
	 */
	public void setMiniGuide(Object clickBind) {
		if (clickBind == null)
			return;
		bind = clickBind;
		clickObject = null;
		clickComplexObject = null;
		if (bind != null) {
			if (bind instanceof TourDataBase) {
				clickObject = (TourDataBase) bind;
				if (clickObject != null) {
					Log.e(Tag, "TrueVoiceClick " + clickObject.getTourName());
					Activity _activity = (Activity) parentContext;
					_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int distance = clickObject.getToSelfDistance();
							String str = clickObject.getTourName();
							if (distance >= 0) {
								str = str + "(" + OtherUtil.FormatDistance(clickObject.getToSelfDistance()) + ")";
							}
							play_spotname.setText(str);
							setImage(clickObject.getTourId(), clickObject.thumb_md5, clickObject.getThumbPath());
						}
					});
				}
			} else if (bind instanceof ComplexObject) {
				clickComplexObject = (ComplexObject) bind;
				if (clickComplexObject != null) {
					Log.e(Tag, "setMiniGuide " + clickComplexObject.title);
					Activity _activity = (Activity) parentContext;
					_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							play_spotname.setText(clickComplexObject.title);
							setImage(clickComplexObject.getTourId(), clickComplexObject.thumb, clickComplexObject.getComplexThumbPath());
						}
					});
				}
			}
		}
		if (TtsService.getObjectIsPlayStatus(bind))
			miniGuideSetPauseStatus();
		else
			miniGuideSetPlayStatus();
	}

	//滑动到指定位置
	public void MoveToPosition(int n) {
		if (gridLayoutManager != null) {
			gridLayoutManager.scrollToPositionWithOffset(n, 0);
			gridLayoutManager.setStackFromEnd(true);
		}
	}

	/**
	 * Undoes the rotation that rotateImage accumulates during playback.
	 */
	public void stopRotation() {
		imgTitle.post(new Runnable() {
			@Override
			public void run() {
				imgTitle.setRotation(0);
			}
		});
	}

	/**
	 * Shows the play_over icon; posted so player callbacks on other threads can call it.
	 */
	public void miniGuideSetPlayStatus() {
		if (iv_play_audio_float == null) return;
		iv_play_audio_float.post(new Runnable() {
			@Override
			public void run() {
				iv_play_audio_float.setImageResource(R.drawable.play_over);
			}
		});
	}

	/**
	 * Shows the pause_over icon, used while the bound object is playing.
	 */
	public void miniGuideSetPauseStatus() {
		if (iv_play_audio_float == null) return;
		iv_play_audio_float.post(new Runnable() {
			@Override
			public void run() {
				iv_play_audio_float.setImageResource(R.drawable.pause_over);
			}
		});
	}

	/**
	 * Acts only for the bound object. It updates elapsed time and progress and turns the thumbnail
	 * 2 degrees per callback. It pops the panel when the listener allows it, media is playing and
	 * the window is marked closed.
	 */
	@Override
	public void onSpeakProgress(final AudioProcessInfo tmp) {
		Log.e(Tag, "onSpeakProgress   process=" + tmp.process + "   currentTime=" + tmp.currentTime + "   duration=" + tmp.duration);
		if (bind == null)
			return;
		if (TtsService.getObjectIsPlay(bind)) {
			play_audiotime_new.post(new Runnable() {
				@Override
				public void run() {
					play_audiotime_new.setText(AudioUtil.getDurationFormat(tmp.currentTime));
				}
			});
			audio_progressBar.post(new Runnable() {
				@Override
				public void run() {
					audio_progressBar.setProgress(tmp.process);
				}
			});
			rotateImage();
			if (mCustomAudioPlayViewListener != null && mCustomAudioPlayViewListener.canShowView() && MyApp.isNowMediaPlaying() && !getWindowStatus()) {
				post(new Runnable() {
					@Override
					public void run() {
						showMenu();
					}
				});
			}
		}

	}

	@Override
	public void onSpeakStop() {
		// Scheduled before the bind check, so a stop of any audio starts the 8 second close.
		delayedClosePlay();
		Log.e(Tag, "onSpeakStop");
		if (bind != null && TtsService.getObjectIsPlay(bind)) {
			miniGuideSetPlayStatus();
			if (audio_progressBar != null)
				audio_progressBar.post(new Runnable() {
					@Override
					public void run() {
						audio_progressBar.setProgress(0);
					}
				});
		}
	}

	/**
	 * Refreshes the token, which cancels a pending close, then resolves the tour of whatever is
	 * playing. A tour is used directly; a sub-item is looked up in allSpotCacheList by tourId. If
	 * no tour is found nothing changes. Otherwise the tour is selected and the playing object
	 * bound; in complex mode a tour start relays out the panel and a sub-item start is remembered
	 * for onPlayClick.
	 */
	@Override
	public void onSpeakStart(int length) {
		updateTimer("onSpeakStart");
		Object lastPlayObject = AudioPlayBase.getLastPlayObject();
		if (lastPlayObject == null)
			return;
		ITourData saveTourData = null;
		if (lastPlayObject instanceof ITourData) {
			final ITourData iTourData2 = (ITourData) lastPlayObject;
			saveTourData = iTourData2;
			MyApp.saveLogAbsolute("onSpeakStart=" + iTourData2.getTourName(), "aimage.log");
		} else if (lastPlayObject instanceof ComplexObject) {
			final ComplexObject complexObject2 = (ComplexObject) lastPlayObject;
			ITourData iTourData2 = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, complexObject2.getTourId());
			saveTourData = iTourData2;
			MyApp.saveLogAbsolute("onSpeakStart=" + complexObject2.title, "aimage.log");
		}
		isComplex = false;
		if (saveTourData == null)
			return;
		// Every ITourData reaching here is expected to be a TourDataBase, or the cast fails.
		setSelectTag((TourDataBase) saveTourData);
		if (bind != null) {
			setMiniGuide(lastPlayObject);
			if (saveTourData != null) {
				if (saveTourData.getComplexNum() > 0) {
					isComplex = true;
					if (lastPlayObject instanceof ITourData) {
						resetLayoue(isComplex);
					} else if (lastPlayObject instanceof ComplexObject) {
						clickComplexObject = (ComplexObject) lastPlayObject;
					}
				}
			}
		}
		Log.e(Tag, "onSpeakStart");
		if (bind != null && TtsService.getObjectIsPlay(bind)) {
			//重置一下播放器
			miniGuideSetPauseStatus();
			if (audio_progressBar != null)
				audio_progressBar.post(new Runnable() {
					@Override
					public void run() {
						audio_progressBar.setProgress(0);
					}
				});
		}
	}

	/**
	 * Refreshes the token and then schedules a new 8 second close, so a pause with no resume
	 * closes the panel.
	 */
	@Override
	public void onSpeakPause() {
		updateTimer("onSpeakPause");
		delayedClosePlay();
		Log.e(Tag, "onSpeakPause");
		if (bind != null && TtsService.getObjectIsPlay(bind))
			miniGuideSetPlayStatus();
	}

	/**
	 * Refreshing the token cancels the close scheduled by the pause.
	 */
	@Override
	public void onSpeakResumed() {
		updateTimer("onSpeakPause");
		Log.e(Tag, "onSpeakResumed");
		if (bind != null && TtsService.getObjectIsPlay(bind))
			miniGuideSetPauseStatus();
	}

	/**
	 * Only resets the icon; unlike stop and pause, no close is scheduled.
	 */
	@Override
	public void onSpeakError() {
		Log.e(Tag, "onSpeakError");
		if (bind != null && TtsService.getObjectIsPlay(bind))
			miniGuideSetPlayStatus();
	}


	/**
	 * If the bound object is neither playing nor in play status and this is the trial app, the
	 * bound item's audio path is checked with isPlayTrueVoice. When that returns true, the end
	 * dialog is shown and nothing plays. Otherwise a tour is resumed or started, a sub-item is
	 * played from its local file or downloaded first, and a playing object is paused.
	 */
	public void onPlayClick() {
		boolean newTtsObjectIsPlay = false;
		newTtsObjectIsPlay = TtsService.getObjectIsPlayStatus(bind);
		if (!newTtsObjectIsPlay && !TtsService.getObjectIsPlay(bind)) {
			if (OtherAppUtil.isTrialApp()) {
				String path = "";
				if (clickObject != null && clickObject.isAudioFlag()) {
					path = clickObject.getAudioPath();
				} else if (clickComplexObject != null) {
					path = clickComplexObject.getComplexAudioPath();
					ITourData data = clickComplexObject.isTourObject();
					if (data != null) {
						path = data.getAudioPath();
					}
				}
				// path stays empty when neither click field yields one, which skips the check.
				if (path.length() > 1) {
					boolean isplay = OtherAppUtil.isPlayTrueVoice(path);
					if (isplay) {
						AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
						return;
					}
				}
			}
		}
		TtsService tp = TtsService.getInstance();
		final ITourData lastPlayTourDatAtAllSpots = tp.getTourData();
		// Any current media is paused first. A tour is resumed when it equals TtsService's tour,
		// or, when that is null, the last played object; if resumeSpeak fails, it starts from the
		// beginning.
		if (!newTtsObjectIsPlay) {
			if (MyApp.isNowMediaPlaying()) {
				tp.pauseSpeak();
			}
			if (clickObject != null) {
				Object saveDataTemp = AudioPlayBase.getLastPlayObject();
				if (lastPlayTourDatAtAllSpots != null) {
					if (clickObject.equals(lastPlayTourDatAtAllSpots)) {
						if (!tp.resumeSpeak())
							tp.chooseStartPlay(clickObject, 0, 0);
					} else
						tp.chooseStartPlay(clickObject, 0, 0);
				} else {
					if (saveDataTemp != null) {
						if (clickObject.equals(saveDataTemp)) {
							if (!tp.resumeSpeak())
								tp.chooseStartPlay(clickObject, 0, 0);
						} else
							tp.chooseStartPlay(clickObject, 0, 0);
					} else
						tp.chooseStartPlay(clickObject, 0, 0);
				}

			} else if (clickComplexObject != null) {
				String path = clickComplexObject.getComplexAudioPath();
				ITourData data = clickComplexObject.isTourObject();
				if (data != null) {
					path = data.getAudioPath();
				}
				final File localFile = new File(path);
				if (localFile.exists()) {
					RingPlayer rp = RingPlayer.getShareRingPlayer();
					// Resumes only when this sub-item is the one recorded as playing and
					// RingPlayer reports it resumable; the fallback restarts at 0.
					if (TtsService.getObjectIsPlay(clickComplexObject) && rp.isResumd()) {
						if (!tp.resumeSpeak()) {
							AudioPlayBase.setLastComplexObject(clickComplexObject);
							rp.startPlayback(path, clickComplexObject.title, 0);
						}
					} else {
						// Recorded before playback so later clicks and the download callback can
						// match this item.
						AudioPlayBase.setLastComplexObject(clickComplexObject);
						rp.startPlayback(path, clickComplexObject.title, 0);
					}
					return;
				}
				//音频未下载时先下载再播放
				if (data != null) {
					audioDownloadPlay(data.getAudioUrl(), data.getAudioPath());
				} else {
					audioDownloadPlay(clickComplexObject.getComplexAudioUrl(), clickComplexObject.getComplexAudioPath());
				}
			}
		} else {
			// The bound object is already playing, so the click pauses it.
			tp.pauseSpeak();
		}
	}

	/*---------下载音频并播放------------*/
	private void audioDownloadPlay(String url, String savePath) {
		Toast.makeText(parentContext, OtherAppUtil.getLangStr("txt_audio_start"), Toast.LENGTH_LONG).show();
		new DownloadAsyncTask(url, savePath, null, new ServerConnectionReturn() {
			@Override
			public void ServerConnectionReturn(IOStatusObject _ioObject) {
				String filePath = _ioObject.savePath;
				if (_ioObject.getStatus() == 111) {
					ComplexObject complexObject = AudioPlayBase.getLastComplexObject();
					if (complexObject != null) {
						String path = complexObject.getComplexAudioPath();
						ITourData data = complexObject.isTourObject();
						if (data != null) {
							path = data.getAudioPath();
						}
						if (path.equalsIgnoreCase(filePath)) {
							RingPlayer rp = RingPlayer.getShareRingPlayer();
							// Starts at position 0 and reports the audio event for the file.
							rp.startPlayback(filePath, "", 0, 0);
							AudioPlayUtil mAudioPlayUtil = new AudioPlayUtil();
							mAudioPlayUtil.checkAndReportAudioEvent(filePath);
						}
					}
				} else
					Toast.makeText(parentContext, OtherAppUtil.getLangStr("server_error"), Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}

	/**
	 * Reads the current angle now and posts the new one; the angle is never wrapped, so 358
	 * becomes 360, then 362.
	 */
	private void rotateImage() {
		float currentRotateValue = imgTitle.getRotation() + 2;//spin button to rotate.
		final float fRotation = currentRotateValue;
		imgTitle.post(new Runnable() {
			@Override
			public void run() {
				imgTitle.setRotation(fRotation);
			}
		});
	}

	/**
	 * Rebuilds the list from the tour's complete data, skipping sub-items with media_type_id 2 or
	 * 5. If none remain it returns with the list left empty. Otherwise the tour's own converted
	 * entry goes first, so a tour with three sub-items, one of type 5, gives rows tour, a, b,
	 * labelled 1 to 3.
	 */
	private void loadExtendDataToList() {
		listDataSource.clear();
		if (iTourData == null) return;
		final ITourData complexTour = TourDataTool.getCompleteTourDataForId(iTourData.getTourId());
		if (complexTour != null) {
			List<ComplexObject> list = complexTour.getComplexList();
			for (int i = 0; i < list.size(); i++) {
				ComplexObject com = list.get(i);
				if (com.media_type_id == 2 || com.media_type_id == 5)
					continue;
				listDataSource.add(com);
			}
			if (listDataSource.size() <= 0)
				return;
			// The complete tour data is expected to be a TourDataBase, or the cast fails.
			TourDataBase tourDataBase = (TourDataBase) complexTour;
			if (tourDataBase != null) {
				ComplexObject complexObject = tourDataBase.convertToComplexObject();
				listDataSource.add(0, complexObject);
			}
			spanCount = 1;
			gridLayoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);
			recyclerView_spot_ext.setLayoutManager(gridLayoutManager);
		}
		// The adapter is made once over listDataSource; later reloads only need the posted notify.
		if (adapterExt == null) {
			adapterExt = new NewModuleSpotAdapter(listDataSource);
			if (adapterExt != null)
				recyclerView_spot_ext.setAdapter(adapterExt);
		}
		recyclerView_spot_ext.post(new Runnable() {
			@Override
			public void run() {
				adapterExt.notifyDataSetChanged();
			}
		});
	}

	public boolean getWindowStatus() {
		return isWindowStatus;
	}

	/**
	 * Synchronized with updateTimer; showMenu() and hideMenu() are the only callers shown.
	 */
	public synchronized void setWindowStatus(boolean windowStatus) {
		Log.e("newCheck", "setWindowStatus " + windowStatus);
		isWindowStatus = windowStatus;
	}

	/**
	 * 景点列表适配器
	 *
	 */
	public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The single view type returned for every position.
		 */
		private final int TYPE_B = 2;
		public List<ComplexObject> dataSource;

		public NewModuleSpotAdapter(List<ComplexObject> mPoiList) {
			dataSource = mPoiList;
		}

		@Override
		public int getItemCount() {
			return dataSource == null ? 0 : dataSource.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Log.e(Tag, "onBindViewHolder position=" + position);
			if (holder instanceof NewModuleSpotViewHolder) {
				NewModuleSpotViewHolder newSpotViewHolder = (NewModuleSpotViewHolder) holder;
				Object object = dataSource.get(position);
				if (object instanceof DownloadDataPackageObject) {
					// 下载
				} else if (object instanceof ComplexObject) {
					ComplexObject iTourData = (ComplexObject) object;
					newSpotViewHolder.setData(iTourData, position);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_adapter_ext_spot_new, parent, false);
			return new NewModuleSpotViewHolderB(view);
		}


		@Override
		public int getItemViewType(int position) {
			return TYPE_B;
		}

		/**
		 * Adds no members to NewModuleSpotViewHolder.
		 */
		public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {
			public NewModuleSpotViewHolderB(View itemView) {
				super(itemView);
			}
		}

		/**
		 * Listens to both players itself and highlights its row with selectedDrawable while its
		 * item plays. Its click goes through TrueVoiceClick.
		 */
		public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder implements AudioPlayBase.NewTtsStateChangedListener {
			public ImageView imageView;
			public TextView tv_name2;
			public ImageView lockImageView;
			public ComplexObject itemBind = null;
			public int index = -1;
			public CardView cardView;
			public LinearLayout ll_external;
			public Drawable selectedDrawable;

			public NewModuleSpotViewHolder(View itemView) {
				super(itemView);
				RingPlayer.getShareRingPlayer().addListener(this);
				MyApp.getInstance().getTtsService().addListener(this);
				//获取绘制的图形对象
				selectedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.drawable_view_adapter_ext_spot_selected);
				ll_external = (LinearLayout) itemView.findViewById(R.id.ll_external);
				cardView = (CardView) itemView.findViewById(R.id.cardView);
				cardView.setCardBackgroundColor(Color.WHITE);
				cardView.setRadius(DensityUtil.dip2px(itemView.getContext(), 2));
				cardView.setCardElevation(0f);
				imageView = (ImageView) itemView.findViewById(R.id.imageView);
				tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, so it matches the row currently
						// bound to this holder.
						int position = getLayoutPosition();
						TrueVoiceClick(position, dataSource.get(position));
					}
				});
			}

			/**
			 * The audio path is the tour's audio path when isTourObject returns a tour, else the
			 * sub-item's own path. isPlayTrueVoice is checked on every click, unlike onPlayClick,
			 * which checks it only for the trial app. A row not in play status is highlighted and
			 * bound to the mini guide. Current media is paused and the item recorded as last
			 * played, then it plays from file or, with a network, downloads first. A row already
			 * in play status is paused.
			 */
			public void TrueVoiceClick(int position, Object clickBind) {
				if (clickBind == null)
					return;
				if (clickBind instanceof ComplexObject) {
					final ComplexObject clickObject = (ComplexObject) clickBind;
					String path = clickObject.getComplexAudioPath();
					ITourData data = clickObject.isTourObject();
					if (data != null) {
						path = data.getAudioPath();
					}
					boolean isplay = OtherAppUtil.isPlayTrueVoice(path);
					if (isplay) {
						AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
						return;
					}
					if (!TtsService.getObjectIsPlayStatus(itemBind)) {
						setPlayStatus();
						Log.e(Tag, "TrueVoiceClick " + clickObject.title);
						setMiniGuide(clickBind);
						if (MyApp.isNowMediaPlaying()) {
							TtsService.getInstance().pauseSpeak();
						}
						// Clearing TtsService's tour makes onPlayClick compare a tour click with
						// the last played object instead.
						TtsService.getInstance().setTourData(null);
						AudioPlayBase.setLastComplexObject(clickObject);
						final File localFile = new File(path);
						if (localFile.exists()) {
							RingPlayer.getShareRingPlayer().startPlayback(path, "", 0, 0);
							//增加发送电子导览的事件
							AudioPlayUtil mAudioPlayUtil = new AudioPlayUtil();
							mAudioPlayUtil.checkAndReportAudioEvent(path);
							setMiniGuide(clickObject);
						} else {
							// A status of 0 leads to the no-network toast.
							if (MyApp.checkNetworkStatus() != 0) {
								if (data != null) {
									audioDownloadPlay(data.getAudioUrl(), path);
								} else {
									audioDownloadPlay(clickObject.getComplexAudioUrl(), path);
								}
							} else {
								Toast.makeText(parentContext, OtherAppUtil.getLangStr("no_network_play"), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						TtsService.getInstance().pauseSpeak();
					}
				}
			}

			/**
			 * Records the item and its position, sets the highlight and labels the row with a
			 * 1-based number, so position 0 with title X reads "1  X". It shows the cached
			 * thumbnail if the file exists. Otherwise it shows the default bitmap and, for a
			 * 32-character thumb, loads the image with the thumb as the view's tag.
			 */
			public void setData(ComplexObject iTourData, int position) {
				index = position;
				itemBind = iTourData;
				if (TtsService.getObjectIsPlayStatus(itemBind))
					setPauseStatus();
				else
					setPlayStatus();

				tv_name2.setVisibility(View.VISIBLE);
				tv_name2.setText((position + 1) + "" + "  " + iTourData.title);
				imageView.setImageBitmap(null);
				String thumbPath = iTourData.getComplexThumbPath();
				if (new File(thumbPath).exists()) {
					final Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(thumbPath);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				} else {
					imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
					if (iTourData.thumb != null && iTourData.thumb.length() == 32) {
						imageView.setTag(iTourData.thumb);
						final MyApp myApp = MyApp.getInstance();
						final String url = iTourData.thumb;
						myApp.loadMidImageUnlimted(url, imageView, new OnImageDownloadedReturn() {
							@Override
							public void onSuccess(final Bitmap bmp, final Object tag, final ImageView iv, boolean isLoadDefault) {
								// Holders are recycled, so the tag check drops a result whose view
								// has since been bound to another thumb.
								if (iv.getTag().equals(url)) {
									imageView.post(new Runnable() {
										@Override
										public void run() {
											imageView.setImageBitmap(bmp);
											AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
											aa.setFillAfter(true);
											aa.setDuration(200);
											imageView.startAnimation(aa);
										}
									});
								}
							}

							@Override
							public void onFailed() {
							}
						});
					}
				}
			}

			/**
			 * Runs on every progress tick for every holder, so all rows re-evaluate their
			 * highlight and only the playing item keeps it.
			 */
			@Override
			public void onSpeakProgress(AudioProcessInfo tmp) {
				ComplexObject object = itemBind;
				if (object != null && TtsService.getObjectIsPlay(object)) {
					Log.e("onSpeakProgress", "item onSpeakProgress  setPauseStatus " + tv_name2.getText());
					setPauseStatus();
				} else {
					Log.e("onSpeakProgress", "item onSpeakProgress setPlayStatus " + tv_name2.getText());
					setPlayStatus();
				}
			}

			@Override
			public void onSpeakPause() {
			}

			@Override
			public void onSpeakResumed() {
			}

			@Override
			public void onSpeakStop() {
				// The highlight is cleared only if this row's item is no longer reported as
				// playing.
				if (itemBind != null)
					if (!TtsService.getObjectIsPlay(itemBind))
						setPlayStatus();
			}

			@Override
			public void onSpeakStart(int length) {
				if (itemBind != null) {
					if (TtsService.getObjectIsPlay(itemBind))
						setPauseStatus();
					else
						setPlayStatus();
				}
			}

			@Override
			public void onSpeakError() {
				// The highlight is cleared only when this row's item is the one reported as
				// playing.
				if (itemBind != null)
					if (TtsService.getObjectIsPlay(itemBind))
						setPlayStatus();
			}

			/**
			 * Removes the highlight on the UI thread; setBackground needs API 16, with the older
			 * call below that.
			 */
			public void setPlayStatus() {
				ll_external.post(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ll_external.setBackground(null);
						} else {
							ll_external.setBackgroundDrawable(null);
						}
					}
				});
			}

			/**
			 * Puts the shared selected drawable behind the row on the UI thread.
			 */
			public void setPauseStatus() {
				ll_external.post(new Runnable() {
					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ll_external.setBackground(selectedDrawable);
						} else {
							ll_external.setBackgroundDrawable(selectedDrawable);
						}
					}
				});
			}
		}
	}
}
