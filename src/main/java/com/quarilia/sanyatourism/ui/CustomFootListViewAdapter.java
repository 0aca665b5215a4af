/*
 * Feeds a list view whose entries are either section headers, an empty-state placeholder, or trace
 * line rows, chosen per position by the entry's adapter type. The constructor inflates the two
 * header views and the placeholder once and sets their localized text, and getView hands back
 * those same instances whenever their type comes up. Row views are recycled through a ViewHolder
 * stored in the view's tag. Each row then fills its cover image, texts and formatted totals from
 * the TraceLine. Delete and share taps on a row reach the OnFootListClickListener with the row's
 * position and a click type.
 */
package com.quarilia.sanyatourism.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.RoundedImageView;
import com.quarilia.sanyatourism.trace.DateUtil;
import com.quarilia.sanyatourism.trace.TraceLine;
import com.quarilia.sanyatourism.trace.TraceLineAdapterObject;

import java.text.DecimalFormat;
import java.util.List;

public class CustomFootListViewAdapter extends BaseAdapter {
    /**
     * Remember our context so we can use it when constructing views.
     */
    private Context mContext;
    /**
     * May be null: getCount then reports 0 and getItem returns null, but getView indexes it
     * directly and expects a non-null list.
     */
    final List<TraceLineAdapterObject> dataSource;
    private LayoutInflater mInflater;
    /**
     * Inflated with no parent and shared: the same View object is returned for every position of
     * its type.
     */
    public View layoutEmpty;
    View layoutTitle;
    View layoutNetworkTitle;

    /**
     * May be null; buttonListener checks it before dispatching.
     */
    final OnFootListClickListener listener;

    public interface OnFootListClickListener {
        public static final int SHARE_CLICK = 1;
        public static final int EDIT_CLICK = 2;
        public static final int DELETE_CLICK = 3;

        /**
         * position is the adapter position captured when the row was last bound.
         */
        void onClick(int position, int clickType);
    }


    /**
     * Inflates the empty layout and two title layouts up front; the title TextViews are
     * null-checked before their localized text is set.
     */
    public CustomFootListViewAdapter(Context c, List<TraceLineAdapterObject> data, OnFootListClickListener onFootListClickListener) {
        this.listener = onFootListClickListener;
        mContext = c;
        dataSource = data;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutEmpty = mInflater.inflate(R.layout.showfootlistitem_empty, null);
        TextView tv_gotoaddfoot = layoutEmpty.findViewById(R.id.gotoaddfoot);
        tv_gotoaddfoot.setText(OtherAppUtil.getLangStr("gotoaddfoot"));
        layoutTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView tv_myfootstep =  layoutTitle.findViewById(R.id.tv_myfootstep);
        if(tv_myfootstep!= null){
            tv_myfootstep.setText(OtherAppUtil.getLangStr("myfootline"));
        }
        layoutNetworkTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView networkTv_myfootstep =  layoutNetworkTitle.findViewById(R.id.tv_myfootstep);
        if(networkTv_myfootstep!= null){
            networkTv_myfootstep.setText(OtherAppUtil.getLangStr("network_footline"));
        }
        // Called so the downloader singleton exists before any row asks it for a cached bitmap.
        ImageDownLoader.getInstance();//初始化

    }

    public int getCount() {
        if(dataSource == null)
            return 0;
        return dataSource.size();
    }

    // get data from current position;
    public Object getItem(int position) {
        if(dataSource== null)
            return null;

        if(position < 0 || position >= dataSource.size())
            return null;

        return dataSource.get(position);
    }

    /**
     * The id is just the position, so ids are not stable if the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Row image height is screen width divided by dRatio, e.g. a width of 1080 with a dRatio
        // of 2 gives 540.
        int disw = DefinitionAdv.getScreenWidth();
        int disExpser = (int)(disw/DefinitionAdv.dRatio);

        View finalView;
        TraceLineAdapterObject tlao = dataSource.get(position);
        // Types 99 and 100 pick the two title views, and 101 picks the empty placeholder; any
        // other type is a trace row.
        if(tlao.getAdapterType() == 99) {
            finalView = layoutTitle;
        }
        else if(tlao.getAdapterType() == 100) {
            finalView = layoutNetworkTitle;
        }
        else if(tlao.getAdapterType() == 101) {
            // The placeholder is resized on every call to the same width and height as a row
            // image.
            RelativeLayout rl_ifempty = layoutEmpty.findViewById(R.id.ifempty);
            if(rl_ifempty != null){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(disw, disExpser);
                rl_ifempty.setLayoutParams(lp);
            }

            finalView = layoutEmpty;
        }
        else {
            ViewHolder holder = null;

            // A recycled view can be one of the shared header views, whose tag is null, so a fresh
            // row is inflated instead of reusing it.
            if (convertView != null) {
                // get the view's holder;
                holder = (ViewHolder) convertView.getTag();
            }
            // not initialize yet, initialize it;
            if (holder == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.showfootlistitemv2, null);
                holder.mimageView = convertView
                        .findViewById(R.id.iv_ico);
                holder.tvTitle = convertView.findViewById(R.id.tv_spot_tile);
                holder.alltime = convertView.findViewById(R.id.tv_spot_time);
                holder.alldistance = convertView.findViewById(R.id.tv_spot_distance);
                holder.systime = convertView.findViewById(R.id.systime);
                holder.footplacename = convertView.findViewById(R.id.footplacename);
                holder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
                holder.ivUser_icon = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
                holder.btn_share = (ImageView) convertView.findViewById(R.id.btn_share);
                // Sets the image container's size only at inflation; recycled rows keep it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(disw, disExpser);
                holder.rl_image.setLayoutParams(lp);
                // associate the holder with the view;
                convertView.setTag(holder);
            }
            TraceLine tData = tlao.getTraceLine();
            String picurl = tData.getFrontCoverPath();
            // New listeners on every bind so the captured position matches the row now shown.
            holder.btn_delete.setOnClickListener(new buttonListener(position));
            holder.btn_share.setOnClickListener(new buttonListener(position));
            Bitmap mbit = null;
            // Only a bitmap already in the downloader's cache is used here; no download happens on
            // this path.
            if(picurl != null) {
                Log.e("HHEE","foot picpath:" + picurl);
                ImageDownLoader mDownLoader = ImageDownLoader.getInstance();//初始化
                mbit = mDownLoader.showCacheBitmap(picurl);
            }

            if (mbit != null) {
                holder.mimageView.setImageBitmap(mbit);
            } else {
                // Without a cached bitmap the cover placeholder is shown, and type 103 rows also
                // call setUrl with the cover's URL and path and a loading drawable.
                holder.mimageView.setImageResource(R.drawable.cover2);
                if(tlao.getAdapterType() == 103)
                    holder.mimageView.setUrl(tData.getFrontCoverUrl(),tData.getFrontCoverPath(),R.drawable.def_load);
            }
            holder.tvTitle.setText(tData.getLineTitle());
            holder.ivUser_icon.setImageBitmap(tData.getFrontIcon(mContext));
            String systimeStr = DateUtil.gettimetake(tData.getTimer());
            holder.systime.setText(systimeStr);
            String dist = FormatDistance(tData.getSumDist());
            // The total timer is in milliseconds and is converted to whole seconds before
            // formatting.
            String time = FormatDuration_foot((int) (tData.getSumTimer() / 1000));
            holder.alltime.setText(time);
            holder.alldistance.setText(dist);
            // Uses the TraceLine's own FormatDistance, not this adapter's method.
            holder.footplacename.setText(tData.FormatDistance());

            finalView = convertView;
        }
        return finalView;
    }

    private class ViewHolder {
        private RoundedImageView mimageView;
        private TextView tvTitle;
        private TextView alltime;
        private TextView alldistance;
        private TextView systime;
        private TextView footplacename;
        private RelativeLayout rl_image;
        private ImageView ivUser_icon;
        private ImageView btn_delete;
        private ImageView btn_share;
    }


    /**
     * Distances of 1000 or more are divided by 1000 and shown with up to two decimals plus the
     * "spot_dist_km" string, e.g. 1534 gives "1.53"; smaller values keep their own number with the
     * "spot_dist_mi" string, e.g. 850.5 gives "850.5".
     */
    public String FormatDistance(float distance) {
        DecimalFormat df = new DecimalFormat("0.##");
        String strDistance = "";
        if (distance >= 1000) {
            strDistance = df.format(distance / 1000) + OtherAppUtil.getLangStr("spot_dist_km");
        }else {
            strDistance = df.format(distance) + OtherAppUtil.getLangStr("spot_dist_mi");
        }
        return strDistance;
    }

    /**
     * An input of at least 3600 seconds is shown in fractional hours, e.g. 5400 gives "1.5" plus
     * the "hour" string; shorter ones in fractional minutes, e.g. 90 gives "1.5" plus the "minute"
     * string and 0 gives "0".
     */
    public String FormatDuration_foot(int second ) { // second
        int hour = (int) second / (60 * 60);
        int minute = (int) (second % (60 * 60)) / 60;
        int min_second = (int) (second % (3600)) % 60;
        if (hour > 0) {
            return new DecimalFormat("0.##").format(second / 3600f) + OtherAppUtil.getLangStr("hour");
        } else {
            return new DecimalFormat("0.##").format(second / 60f) + OtherAppUtil.getLangStr("minute");
        }
    }

    /**
     * One instance per button per bind, holding the position it was bound to.
     */
    class buttonListener implements View.OnClickListener {
        private int position;

        public buttonListener(int position) {
            this.position = position;
        }


        /**
         * Maps the tapped view's id to a click type; any other id leaves type at -1 and nothing is
         * dispatched.
         */
        public void onClick(View v) {
            int type = -1;
            int id = v.getId();
            if (id == R.id.btn_share) {
                type = OnFootListClickListener.SHARE_CLICK;
            } else if (id == R.id.btn_delete) {
                type = OnFootListClickListener.DELETE_CLICK;
            }
            if(type > 0){
                if(listener != null)
                    listener.onClick(position, type);
            }
        }

    }

}
