/*
 * Binds a list of comments into RecyclerView rows. Each row shows the author's name, a formatted
 * timestamp, the comment text and a round avatar. The avatar starts as a default drawable and is
 * replaced when MyApp's head-image download succeeds. Row clicks reach the registered
 * OnRecyclerOnClickListener only while canPress is true. setPress and notifiISLogin rebind every
 * row after changing that flag or the cached logged-in user. getDataSetCount gives a null-tolerant
 * size that subclasses can use to cap the row count.
 */
package com.quarilia.sanyatourism.total.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.model.CommentObject;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;
import com.quarilia.sanyatourism.total.model.UserObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<CommentObject> commentObjectList;
    private Drawable defaultDrawable;
    /**
     * Off by default, so rows get no click handler until setPress(true) is called and the rows are
     * rebound.
     */
    private boolean canPress = false;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    /**
     * Captured at construction and refreshed by notifiISLogin once a user is logged in.
     */
    private UserObject userObject;
    private SimpleDateFormat simpleDateFormat;

    public CommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        this.activity = activity;
        this.commentObjectList = commentObjectList;
        // The ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        defaultDrawable = activity.getResources().getDrawable(R.drawable.btn_user_userdefault);
        userObject = MyApp.getInstance().getUserObject();
        // Renders hour:minute:second, then three spaces, then month-day-year, using the device's
        // default locale.
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss   MM-dd-yyyy", Locale.getDefault());
    }

    public void setPress(boolean canPress) {
        this.canPress = canPress;
        try {
            // Rebinding every row is what attaches the click handlers in onBindViewHolder; any
            // exception thrown by the refresh is ignored.
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public boolean isCanPress() {
        return canPress;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    public int getDataSetCount() {
        // Returns 0 for a null or empty list instead of calling size on null.
        return commentObjectList != null && commentObjectList.size() > 0 ? commentObjectList.size() : 0;
    }

    public void notifiISLogin() {
        // When no user is logged in, the cached user stays unchanged and no rebind happens.
        if (MyApp.getInstance().isLogin()) {
            userObject = MyApp.getInstance().getUserObject();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        // Blanks the avatar and texts so a reused holder shows nothing stale before its next bind.
        if (holder.iv_head_image.getTag() != null) {
            holder.iv_head_image.setImageBitmap(null);
        }
        holder.tv_name.setText("");
        holder.tv_time.setText("");
        holder.tv_desc.setText("");
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_comment_view, viewGroup, false);
        return new CommentViewHolder(view, onRecyclerOnClickListener);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentObject commentObject = commentObjectList.get(position);
        // Reset to the default avatar first, because this holder may still show an earlier row's
        // image until the download returns.
        holder.iv_head_image.setImageDrawable(defaultDrawable);
        holder.tv_desc.setText(commentObject.getComment_desc());
        // The Date constructor reads getTime as milliseconds since the epoch.
        holder.tv_time.setText(simpleDateFormat.format(new Date(commentObject.getTime())));
        holder.tv_name.setText(commentObject.getUser_name());
        // A user id of 18 shows the localized guest label in place of the stored name.
        if (commentObject.getUser_id() == 18) {
            holder.tv_name.setText(OtherAppUtil.getLangStr("guest"));
        }
        // The tag records which user this view is now waiting for; the download callback compares
        // against it.
        holder.iv_head_image.setTag(commentObject.getUser_id());
        MyApp.getInstance().downloadHeadImage(commentObject.getUser_id(), holder.iv_head_image, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, final Object tag, final ImageView iv, boolean isCached) {
                // If the holder was rebound to another user before the download finished, the tag
                // no longer matches and the late bitmap is dropped.
                if (iv.getTag().equals(commentObject.getUser_id()) && holder.iv_head_image.equals(iv)) {
                    // The view update is posted through the Activity's UI thread, where Android
                    // requires view changes.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bmp));
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }
        });
        if (canPress && onRecyclerOnClickListener != null) {
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position and comment captured when this row was bound.
                    onRecyclerOnClickListener.onRecyclerOnClick(position, commentObject);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return commentObjectList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the row's views after one lookup, so each bind avoids repeated findViewById calls.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public OnRecyclerOnClickListener onRecyclerOnClickListener;
        public LinearLayout ll_main;
        public TextView tv_name, tv_desc, tv_time;
        public ImageView iv_head_image;

        public CommentViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_head_image = (ImageView) itemView.findViewById(R.id.iv_head_image);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }
    }
}
