/*
 * Feeds a list view with a footprint timeline built from TraceAction entries. The list has an
 * optional map row at the top when isCoord is set, one row per entry, and a fixed bottom row with
 * add and return-to-top buttons. getView picks the row kind from the adapter position, then binds
 * each entry's thumbnail, note, time, spot label and audio state. It also attaches buttonListener
 * instances that turn clicks into a broadcast carrying the data index and an Item_* event type.
 * With the map row present, data sits at position minus one, and getView, the listeners and
 * deletion all apply that offset. The iPosition field is shared between the listeners and getView
 * so one row's add-footprint panel stays open across redraws.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.ShowFootPrint_SdkMap;
import com.quarilia.sanyatourism.happytour.utils.AudioUtil;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.ImageUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.RingPlayer;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.service.NetWorkTools;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TraceAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomFootLineAdapter extends BaseAdapter {
	/**
	 * The adapter's own list of entries; the constructor and resetData clear it and add the given
	 * list's elements, so later changes to the caller's list structure do not show here.
	 */
	final List<TraceAction> dataSource = new ArrayList<TraceAction>();
	/**
	 * Key passed to the TraceAction path lookups, the footprint folder and the remote image URL,
	 * tying every row to one line.
	 */
	final String lineMd5;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * When true, rows hide the delete button, and a picture missing from the cache is loaded from
	 * the share URL into a placeholder sized from its stored dimensions.
	 */
	final boolean dataType;

	/**
	 * When true, adapter position 0 is the map row and every data row is shifted down by one.
	 */
	final boolean isCoord;// 是否是坐标系的
	/**
	 * Format string taken from the language table; getView fills it with an entry's spot tag.
	 */
	String sAgeFormat = "";

	public CustomFootLineAdapter(Context context,
			List<TraceAction> list, String lineMd5,
			boolean dataType, boolean isCoord) {
		this.mContext = context;
		this.dataSource.clear();
		this.dataSource.addAll(list);
		Log.e("lineimg", "dataSource.size()=" + dataSource.size());
		this.dataType = dataType;
		this.isCoord = isCoord;
		this.lineMd5 = lineMd5;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService("layout_inflater");

		// The map and bottom rows are inflated once here, and getView returns these same View
		// instances for those positions on every call.
		layoutMap = mInflater.inflate(R.layout.foot_list_item_2, null);
		layoutBottom = mInflater.inflate(R.layout.foot_list_item_bottom, null);
		TextView tv_totop = (TextView) layoutBottom
				.findViewById(R.id.return_to_top);
		tv_totop.setText(OtherAppUtil.getLangStr("return_to_top"));

		sAgeFormat = OtherAppUtil.getLangStr("tv_periphery");
	}

	/**
	 * Does not call notifyDataSetChanged, so the list is not redrawn by this call.
	 */
	public void resetData(List<TraceAction> data) {
		this.dataSource.clear();
		this.dataSource.addAll(data);
	}

	/**
	 * Row count is the entries plus the bottom row, plus the map row when isCoord is set. For
	 * example, 5 entries give 7 rows with the map and 6 without.
	 */
	public int getCount() {
		if (dataSource == null)
			return 0;
		if (isCoord)
			return 1 + dataSource.size() + 1;
		else
			return 1 + dataSource.size();
	}

	public Object getItem(int position) {
		if (dataSource == null)
			return null;
		// Indexes dataSource with the given value as is, without removing the map offset; any
		// value outside 0..size-1 gives null.
		if (0 <= position && position < dataSource.size())
			return dataSource.get(position);
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Converts an adapter position to a data index, clamping at zero, so with isCoord both
	 * position 0 (the map) and position 1 give index 0.
	 */
	public int getPos(int position) {
		int index = position;
		if (isCoord)
			index = index - 1;// 地图占了一个
		if (index < 0)
			index = 0;
		return index;
	}

	/**
	 * Same conversion without the clamp, so with isCoord the map row yields -1.
	 */
	public int getDataPos(int position) {
		int index = position;
		if (isCoord)
			index = index - 1;// 地图占了一个
		return index;
	}

	/**
	 * Holds one row's child views. Data rows fill every field except ll_totop, and the bottom row
	 * fills only the add buttons, top area and panels. The map row stores its go button in
	 * img_audio.
	 */
	private class ViewHolder {
		private ImageView img_delete;
		private LinearLayout ll_totop, ll_addfoot_detail;
		private ImageView img_exchange_prev;
		private ImageView img_exchange_next;
		private ImageView img_rotate;
		private ImageView img_add_foot;
		private ImageView img_add_note;
		private ImageView img_add_photo;
		private ImageView img_add_record;

		private RoundedImageView img_icon;
		private TextView tv_timer;
		private TextView tv_note;
		private ImageView img_audio;
		private RelativeLayout rl_toparea;
		private TextView tv_audio_info;
		private RelativeLayout layout_audio;
	}

	/**
	 * Length in milliseconds of the collapse animation.
	 */
	static final int ANIMATION_DURATION = 200;

	/**
	 * Inflates a fresh data row and looks up its children into a new ViewHolder. It tags the
	 * buttons with their Item_* values and stores the holder as the row's tag, so getView can read
	 * it back on reuse.
	 */
	public View CreateView() {
		ViewHolder ckb = new ViewHolder();
		View tabView = mInflater.inflate(R.layout.foot_list_item, null);

		ckb.img_icon = (RoundedImageView) tabView.findViewById(R.id.img_icon);

		ckb.ll_addfoot_detail = (LinearLayout) tabView
				.findViewById(R.id.ll_addfoot_detail);
		ckb.tv_note = (TextView) tabView.findViewById(R.id.tv_note);
		ckb.tv_note.setHint(OtherAppUtil.getLangStr("txt_click_input_text"));
		ckb.tv_timer = (TextView) tabView.findViewById(R.id.tv_timer);

		ckb.img_delete = (ImageView) tabView.findViewById(R.id.img_delete);
		ckb.img_exchange_next = (ImageView) tabView
				.findViewById(R.id.img_exchange_next);
		ckb.img_exchange_prev = (ImageView) tabView
				.findViewById(R.id.img_exchange_prev);
		ckb.img_rotate = (ImageView) tabView.findViewById(R.id.img_rotate);
		ckb.img_add_foot = (ImageView) tabView.findViewById(R.id.img_add_foot);
		ckb.img_add_note = (ImageView) tabView.findViewById(R.id.img_add_note);
		ckb.img_add_photo = (ImageView) tabView
				.findViewById(R.id.img_add_photo);
		ckb.img_add_record = (ImageView) tabView
				.findViewById(R.id.img_add_record);
		ckb.img_audio = (ImageView) tabView.findViewById(R.id.img_audio);
		ckb.tv_audio_info = (TextView) tabView.findViewById(R.id.tv_audio_info);
		ckb.layout_audio = (RelativeLayout) tabView
				.findViewById(R.id.layout_audio);

		ckb.rl_toparea = (RelativeLayout) tabView.findViewById(R.id.rl_toparea);

		ckb.img_icon.setTag(Item_ImageView);
		ckb.img_delete.setTag(Item_Delete);
		ckb.img_exchange_prev.setTag(Item_exchange_prev);
		ckb.img_exchange_next.setTag(Item_exchange_next);
		ckb.img_audio.setTag(Item_Play);
		ckb.img_rotate.setTag(Item_Rotate);
		ckb.img_add_foot.setTag(Item_Add_Foot);
		ckb.img_add_note.setTag(Item_Add_Note);
		ckb.img_add_photo.setTag(Item_Add_Photo);
		ckb.img_add_record.setTag(Item_Add_Record);

		tabView.setTag(ckb);
		return tabView;
	}

	/**
	 * Click handler bound to one holder and one adapter position; getView makes a new instance on
	 * every bind so the captured position matches the row currently shown.
	 */
	class buttonListener implements OnClickListener {

		private ViewHolder mViewHolder;
		private int position;

		public buttonListener(ViewHolder holder, int position) {
			this.position = position;
			this.mViewHolder = holder;
		}

		public void onClick(View v) {

			int c_e = -1;
			int cId = v.getId();
			// Maps the clicked view's id, not its tag, to an event type; ids not listed leave c_e
			// at -1 and the click is ignored. The add-footprint button reports Item_add_foot,
			// while the Item_Add_Foot value is only set as its tag.
			switch (cId) {
			case R.id.img_add_foot:
				c_e = Item_add_foot;
				Log.e("refreshme", "img_add_foot\u3000iPosition = " + iPosition);
				// The panel is toggled directly on this row's views; getView repeats the same
				// choice from iPosition on the next redraw.
				mViewHolder.ll_addfoot_detail.setVisibility(View.VISIBLE);
				mViewHolder.img_add_foot.setVisibility(View.GONE);
				break;
			case R.id.img_add_note:
				c_e = Item_Add_Note;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.img_add_photo:
				c_e = Item_Add_Photo;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.img_add_record:
				c_e = Item_Add_Record;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_toparea:
				c_e = Item_toparea;
				mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
				mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
				break;
			case R.id.img_icon:
				c_e = Item_ImageView;
				break;
			case R.id.tv_note:
				c_e = Item_Modify;
				break;
			case R.id.img_exchange_prev:
				c_e = Item_exchange_prev;
				break;
			case R.id.img_exchange_next:
				c_e = Item_exchange_next;
				break;
			case R.id.img_audio:
				c_e = Item_Play;
				break;
			case R.id.img_rotate:
				c_e = Item_Rotate;
				break;
			}
			// Only opening the add panel records this row; any other handled click clears the
			// record, so the next redraw shows the panel on this row or on none.
			if (c_e == Item_add_foot) {
				iPosition = position;
			} else {
				iPosition = -1;
			}
			if (c_e != -1) {
				// The event index is the data index. For the bottom row it equals
				// dataSource.size(), one past the last entry, for example 4 with four entries.
				int pos_ = position;
				if (isCoord)
					pos_ = pos_ - 1;
				// 向主页发送消息
				Intent intent = new Intent("WEB_INTERFACE_EVNET");
				// The broadcast carries type 1015, the data index and the event type as extras.
				intent.putExtra("WEBINFTERFACE_TYPE", 1015);
				intent.putExtra("FOOT_LINE_EVENT_ID", pos_);
				Log.e("test", "OnClickListener FOOT_LINE_EVENT_ID "+pos_);
				intent.putExtra("FOOT_LINE_EVENT_TYPE", c_e);
				MyApp.getInstance().sendBroadcast(intent);

				// Swaps the icon ahead of playback: pause when the entry's audio is not what
				// RingPlayer is playing, play when it already is. The size check skips the bottom
				// row's index.
				if (c_e == Item_Play) {// 播放音乐
					if (pos_ < dataSource.size()) {
						TraceAction m_data = dataSource.get(pos_);
						String sKey = m_data.getActionAudioPath(lineMd5);
						if (!RingPlayer.getShareRingPlayer().currentPlayPath
								.equalsIgnoreCase(sKey)) {
							mViewHolder.img_audio
									.setImageResource(R.drawable.re_pause);
						} else {
							mViewHolder.img_audio
									.setImageResource(R.drawable.re_play);
						}
					}
				}

			}
		}

	}

	/**
	 * Receives the bottom row's return-to-top press and the map row's go press; both clicks do
	 * nothing while it is null.
	 */
	public TopButtonPressListener listener;
	public interface TopButtonPressListener {
		public void onTopButtonPress();

		public void gotoMap();
	}

	public interface OnFootLineClickListener {
		void onClick(int index, int type);
	}

	View layoutMap;
	View layoutBottom;

	/**
	 * Event types sent as FOOT_LINE_EVENT_TYPE and also set as view tags in CreateView and the
	 * bottom row.
	 */
	static public final int Item_Add_Foot = 1107;
	static public final int Item_Add_Note = 1108;
	static public final int Item_Add_Photo = 1109;
	static public final int Item_Add_Record = 1110;

	static public final int Item_exchange_prev = 1111;
	static public final int Item_exchange_next = 1112;
	static public final int Item_toparea = 1113;
	static public final int Item_add_foot = 1114;
	public static final int Item_Delete = 1102;
	public static final int Item_Modify = 1103;
	public static final int Item_ImageView = 1104;
	public static final int Item_Play = 1105;
	public static final int Item_Rotate = 1106;
	/**
	 * Adapter position whose add-footprint panel is open, or -1 for none; buttonListener writes it
	 * and getView reads it.
	 */
	int iPosition = -1;

	public View getView(int position, View convertView, ViewGroup parent) {

		// Screen width, used to size a picture placeholder before its image arrives.
		int wz_ = DefinitionAdv.getScreenWidth();
		Log.e("ShowFootPrint_SdkMap", "  position  "+position);
		Log.e("refreshme", "  position  "+position+"   iposition  "+iPosition);
		// Map row: reuses the single layoutMap view and wires its go button to the listener's
		// gotoMap.
		if (isCoord && position == 0) {
			Log.e("ShowFootPrint_SdkMap", " isCoord&&position==0 ");
			View vm = layoutMap;
			ViewHolder et = new ViewHolder();
			et.img_audio = (ImageView) vm.findViewById(R.id.img_go);
			vm.setTag(et);
			et.img_audio.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.gotoMap();
					}
				}
			});
			return vm;
		} else if (position == getCount() - 1) {
			Log.e("refreshme", " ===========> position==getCount()-1 ");
			View vm = layoutBottom;
			ViewHolder et = new ViewHolder();
			vm.setTag(et);
			et.img_add_foot = (ImageView) vm.findViewById(R.id.img_add_foot);
			et.img_add_note = (ImageView) vm.findViewById(R.id.img_add_note);
			et.img_add_photo = (ImageView) vm.findViewById(R.id.img_add_photo);
			et.img_add_record = (ImageView) vm
					.findViewById(R.id.img_add_record);
			et.ll_totop = (LinearLayout) vm.findViewById(R.id.ll_totop);
			et.rl_toparea = (RelativeLayout) vm.findViewById(R.id.rl_toparea);
			et.ll_addfoot_detail = (LinearLayout) vm
					.findViewById(R.id.ll_addfoot_detail);

			et.img_add_foot.setTag(Item_Add_Foot);
			et.img_add_note.setTag(Item_Add_Note);
			et.img_add_photo.setTag(Item_Add_Photo);
			et.img_add_record.setTag(Item_Add_Record);

			et.img_add_foot.setOnClickListener(new buttonListener(et, position));
			et.img_add_note.setOnClickListener(new buttonListener(et, position));
			et.img_add_photo
					.setOnClickListener(new buttonListener(et, position));
			et.img_add_record.setOnClickListener(new buttonListener(et,
					position));
			et.rl_toparea.setOnClickListener(new buttonListener(et, position));

			et.ll_totop.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onTopButtonPress();
					}
				}
			});
			// Restores the add panel state from iPosition, because the same bottom view is
			// returned on every call.
			if (position == iPosition) {
				Log.e("refreshme", "====");
				et.img_add_foot.setVisibility(View.INVISIBLE);
				et.ll_addfoot_detail.setVisibility(View.VISIBLE);
			} else {
				Log.e("refreshme", "not ====");
				et.img_add_foot.setVisibility(View.VISIBLE);
				Log.e("refreshme", "not ==== 2");
				et.ll_addfoot_detail.setVisibility(View.INVISIBLE);
				Log.e("refreshme", "not ====3 ");
			}
			return vm;
		} else {
			ViewHolder ekb;
			if (convertView == null) {
				Log.e("ShowFootPrint_SdkMap", " CreateView\u3002\u3002\u3002s");
				convertView = CreateView();
				ekb = (ViewHolder) convertView.getTag();
			} else {
				ekb = (ViewHolder) convertView.getTag();
				// A recycled map or bottom view lacks the data-row children, so a new row is
				// inflated instead of reusing it.
				if (convertView == layoutMap || convertView == layoutBottom) {
					Log.e("ShowFootPrint_SdkMap", " convertView==layoutMap ");

					convertView = CreateView();
					ekb = (ViewHolder) convertView.getTag();
				}
			}

			// Listeners are replaced on each bind because recycled rows move between positions.
			ekb.img_icon.setOnClickListener(new buttonListener(ekb, position));
			ekb.img_delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Deletion goes straight to deleteCell with the adapter position, without any
					// broadcast.
					deleteCell(position);
				}
			});
			ekb.img_exchange_prev.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_exchange_next.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_rotate
					.setOnClickListener(new buttonListener(ekb, position));
			ekb.img_add_foot.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_add_note.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_add_photo.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_add_record.setOnClickListener(new buttonListener(ekb,
					position));
			ekb.img_audio.setOnClickListener(new buttonListener(ekb, position));
			ekb.tv_note.setOnClickListener(new buttonListener(ekb, position));
			ekb.rl_toparea.setOnClickListener(new buttonListener(ekb, position));

			int pos = position;
			if (isCoord) {
				pos = pos - 1;
			}
			// Data index for this row; with the map row, position 1 reads entry 0.
			TraceAction m_data = dataSource.get(pos);
			// Rotate shows only for entries of type 0 or below.
			if (m_data.getType() > 0) {
				ekb.img_rotate.setVisibility(View.INVISIBLE);
			} else {
				ekb.img_rotate.setVisibility(View.VISIBLE);
			}
			// Default audio key from the entry; place entries replace it below with a path in the
			// footprint folder.
			String audioKey = m_data.getActionAudioPath(lineMd5);
			if (position == iPosition) {
				ekb.img_add_foot.setVisibility(View.INVISIBLE);
				ekb.ll_addfoot_detail.setVisibility(View.VISIBLE);
			} else {
				ekb.img_add_foot.setVisibility(View.VISIBLE);
				ekb.ll_addfoot_detail.setVisibility(View.INVISIBLE);
			}

			// Resets the icon and audio area first, since a recycled row may still hold the
			// previous entry's image and state.
			ekb.img_icon.setVisibility(View.VISIBLE);
			ekb.img_icon.setImageBitmap(null);
			ekb.img_icon.setImageHeight(0);
			ekb.layout_audio.setVisibility(View.GONE);

			// Delete is set invisible when dataType is set.
			if (dataType == true)
				ekb.img_delete.setVisibility(View.INVISIBLE);

			ekb.img_exchange_next.setEnabled(true);
			ekb.img_exchange_prev.setEnabled(true);
			// Reordering is disabled at the ends: prev on the first entry and next on the last, so
			// a single entry disables both.
			if (pos == 0)
				ekb.img_exchange_prev.setEnabled(false);
			if (pos == (dataSource.size() - 1))
				ekb.img_exchange_next.setEnabled(false);

			Bitmap bm = null;
			// Pictures, type 0: the audio area appears only when a recording timestamp is set.
			if (m_data.getType() == 0) {// picture
				if (m_data.getRecordTimeStamp() != 0) {
					ekb.layout_audio.setVisibility(View.VISIBLE);
				}
				String imagesKey = m_data.getActionImagePath(lineMd5);
				bm = ImageDownLoader.getInstance().showCacheBitmap(imagesKey,true, false);
				
				if (bm != null) {
					// Crops the cached bitmap with its shorter side as both target width and
					// height; for example, an 800 by 600 bitmap passes 600 and 600.
					int minSide = Math.min(bm.getWidth(), bm.getHeight());
					bm = ImageUtil.cutBitmap(bm, minSide, minSide, false);
				}
				
				if (bm != null) {
					ekb.img_icon.setVisibility(View.VISIBLE);
					ekb.img_icon.setImageBitmap(bm);
				} else {
					if (dataType == true) {
						ekb.img_icon.setVisibility(View.VISIBLE);

						int loadImg = R.drawable.def_load;
						// Scales the placeholder to screen width while keeping the stored ratio;
						// for example, width 1080 with a 4000 by 3000 image gives height 810. The
						// checks keep a zero width out of the division.
						if (m_data.getImageWidth() >= 1
								&& m_data.getImageHeight() >= 1) {
							ekb.img_icon.setImageWidth(wz_);
							ekb.img_icon.setImageHeight(wz_
									* m_data.getImageHeight()
									/ m_data.getImageWidth());
						}
						// Entries taller than they are wide get the second loading drawable.
						if (m_data.getImageWidth() < m_data.getImageHeight()) {
							loadImg = R.drawable.def_load2;
						}

						// The remote file is named by the line key and the entry timestamp under
						// the share URL; setUrl also receives the cache key.
						String urls = NetWorkTools.getShareUrl()
								+ lineMd5
								+ "/"
								+ m_data.getTimeStamp()
								+ ".jpg";
						ekb.img_icon.setUrl(urls, imagesKey,
								loadImg);
					}
				}
			} else if (m_data.getType() == 1) {// place
				// Place entries always show the audio area and use a .amr file named by timestamp
				// in the line's footprint folder.
				ekb.layout_audio.setVisibility(View.VISIBLE);
				audioKey = DefinitionAdv.getFootfolder(lineMd5)
						+ m_data.getTimeStamp() + ".amr";
				bm = BitmapFactory.decodeResource(MyApp.getInstance()
						.getResources(), R.drawable.icon_place_holder);
				ekb.img_icon.setImageBitmap(bm);
			} else if (m_data.getType() == 2) {// note
				bm = BitmapFactory.decodeResource(MyApp.getInstance()
						.getResources(), R.drawable.icon_text_holder);
				ekb.img_icon.setImageBitmap(bm);
			}

			// Pause icon only when RingPlayer's current path matches, ignoring case, and its state
			// is 1; otherwise the play icon.
			if (RingPlayer.getShareRingPlayer().currentPlayPath
					.equalsIgnoreCase(audioKey)
					&& RingPlayer.getShareRingPlayer().state() == 1) {
				ekb.img_audio.setImageResource(R.drawable.re_pause);
			} else {
				ekb.img_audio.setImageResource(R.drawable.re_play);
			}

			// Duration is read only when the audio area is visible, so rows without audio show
			// empty text.
			if (ekb.layout_audio.getVisibility() == View.VISIBLE) {
				int iDuration = AudioUtil.getAudioDuration(audioKey);
				ekb.tv_audio_info.setText(AudioUtil.getDurationFormat(iDuration));
			} else {
				ekb.tv_audio_info.setText("");
			}

			String sNote = m_data.getActionNote();
			ekb.tv_note.setText(sNote);

			String sSnap = DateUtil.getFootLineTimeSimpleString(m_data
					.getTimeStamp());
			// Tags equal to DefSpotTag or NoFindSpotTag, compared ignoring case, mean no spot, and
			// the time is shown alone.
			if (!m_data.getSpotTag()
					.equalsIgnoreCase("DefSpotTag")
					&& !m_data.getSpotTag().equalsIgnoreCase(
							"NoFindSpotTag")) {
				String spotName = String.format(sAgeFormat,
						m_data.getSpotTag());
				// Formatted names of 10 or more characters are cut to their first 9; for example,
				// a 12-character result keeps 9.
				if (spotName.length() >= 10)
					spotName = spotName.substring(0, 9);
				sSnap = sSnap.concat(" ");
				sSnap = sSnap.concat(spotName);
			}

			ekb.tv_timer.setText(sSnap);
			Log.e("refreshme", "position=" + position + " iPosition="
					+ iPosition);
			return convertView;

		}
	}

	public void setTopButtonPressListener(TopButtonPressListener onclick) {
		listener = onclick;
	}

	/**
	 * Distances of 1000 or more are divided by 1000 and shown with up to two decimals, so 1234.5
	 * gives 1.23 plus the km label. Smaller values keep their number, so 850.456 gives 850.46 with
	 * the other label.
	 */
	public String FormatDistance(float distance) {
		DecimalFormat df = new DecimalFormat("0.##");
		String sRet = "";
		if (distance >= 1000) {
			sRet = df.format(distance / 1000)
					+ OtherAppUtil.getLangStr("spot_dist_km");
		} else {
			sRet = df.format(distance)
					+ OtherAppUtil.getLangStr("spot_dist_mi");
		}
		return sRet;
	}

	/**
	 * Splits seconds into hours, minutes and seconds and joins two of them with a dot. For
	 * example, 3900 gives hours 1 and minutes 5, so "1.5" plus the hour label, and 125 gives "2.5"
	 * plus the minute label.
	 */
	public String FormatDuration_foot(int duration) {
		int hd = duration / 3600;
		int md = (duration % 3600) / 60;
		int sd = duration % 60;
		if (hd > 0) {
			return hd + "." + md + OtherAppUtil.getLangStr("hour");
		}
		return md + "." + sd + OtherAppUtil.getLangStr("minute");
	}

	/**
	 * Converts the adapter position to a data index, removes the entry here and through
	 * ShowFootPrint_SdkMap, then refreshes the list. The index must point at an entry, or
	 * ArrayList.remove throws.
	 */
	private void deleteCell(final int index) {
		int indexData = index;
		if (isCoord)
			indexData = indexData - 1;
		this.dataSource.remove(indexData);
		ShowFootPrint_SdkMap.deleteItemOnly(indexData);
		Log.e("deleteCell", "deleteCell index= " + index);
		Log.e("deleteCell", "deleteCell indexData= " + indexData);
		this.notifyDataSetChanged();
	}

	/**
	 * Animated variant: the data index is computed and the entry is removed in the collapse
	 * animation's end callback.
	 */
	private void deleteCell(final View v, final int index) {

		collapse(v, new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				int indexData = index;
				if (isCoord)
					indexData = indexData - 1;
				CustomFootLineAdapter.this.dataSource.remove(indexData);
				ShowFootPrint_SdkMap.deleteItemOnly(indexData);
				ViewHolder ekb = (ViewHolder) v.getTag();
				Log.e("deleteCell", "deleteCell index= " + index);
				Log.e("deleteCell", "deleteCell indexData= " + indexData);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}

		});

	}

	/**
	 * Shrinks the view's height linearly from its measured height to zero over ANIMATION_DURATION
	 * and hides it at the end; for example, 300 px at time 0.5 gives 150. The listener, when
	 * given, is attached before the animation starts.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
					Log.e("test", "View.GONE called ok");
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
					Log.e("deleteCell", "View.GONE called no ");
				}

			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};
		if (al != null)
			anim.setAnimationListener(al);
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);

	}
}
