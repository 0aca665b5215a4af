/*
 * Shows a popup listing photo albums, one row per key of the album-to-pictures map, with the album
 * name, its picture count and a cover taken from its first picture. Each call to show() rebuilds
 * the rows from the map, scrolls to the highlighted row and places the popup just above showView.
 * Covers come from a bitmap cache shared with the caller, and a cache miss starts a
 * LoadImageAsyncTask that is given the adapter. Tapping a row passes the album key to OnSelect and
 * dismisses the popup. The highlighted row follows nowSelectPos, which only refreshNowSelectPos
 * changes.
 */
package com.quarilia.sanyatourism.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示相册列表
 */

public class SelectAlbumPopupWindow extends PopupWindow {
    /**
     * Maps each album key to its picture paths. It is read on every refresh, so changes the caller
     * makes show up at the next show().
     */
    private Map<String, List<String>> dataSource;
    private Context context;
    private RecyclerView recyclerView;
    private Bitmap defaultPicture;//默认图片
    private List<AlbumObject> data;
    /**
     * Shared with the caller and keyed by picture URL; each row looks up its cover here before
     * starting a load.
     */
    private Map<String, Bitmap> bitmapCacheMap;
    private View showView;
    private int screenWidth;
    /**
     * Index of the row drawn with the selection marker; clicking a row does not change it.
     */
    private int nowSelectPos;
    private Activity activity;
    private OnSelect onSelect;
    private SelectAlbumPopupWindowAdapter selectAlbumPopupWindowAdapter;

    /**
     * Turns a caller-side index into a row index by adding one, and maps Integer.MAX_VALUE to row
     * 0; for example, 2 becomes 3. The special case also keeps MAX_VALUE + 1 from wrapping to a
     * negative number.
     */
    public void refreshNowSelectPos(int oldSelectPos) {
        if (oldSelectPos == Integer.MAX_VALUE) {
            nowSelectPos = 0;
        } else {
            nowSelectPos = oldSelectPos + 1;
        }
    }


    public SelectAlbumPopupWindow(Map<String, List<String>> dataSource, View showView, Activity activity,
                                  Map<String, Bitmap> bitmapCacheMap, Bitmap defaultPicture, int screenWidth, OnSelect onSelect) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.showView = showView;
        this.context = showView.getContext();
        this.defaultPicture = defaultPicture;
        this.bitmapCacheMap = bitmapCacheMap;
        this.screenWidth = screenWidth;
        this.onSelect = onSelect;
        View view = View.inflate(context, R.layout.popupwindow_selectalbum, null);
        setContentView(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        data = new ArrayList<>();
        selectAlbumPopupWindowAdapter = new SelectAlbumPopupWindowAdapter();
        recyclerView.setAdapter(selectAlbumPopupWindowAdapter);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is a third of the full screen height, for example 640 px on a 1920 px display.
        setHeight(getScreentHeight() / 3);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * Rebuilds the rows from the map, and each list needs at least one entry because its first
     * item is the cover. The all-pictures key, compared against the localized string, is held back
     * and placed first. Names containing CAMERA or PICTURE in any case are pushed to the front, so
     * among them the one iterated last ends up nearest the top, and all other names are appended.
     * For example, iterating DCIM/Camera, Pictures, Download, all gives [all, Pictures,
     * DCIM/Camera, Download].
     */
    private void refresh() {
        data.clear();
        AlbumObject albumObjectAll = null;
        for (String key : dataSource.keySet()) {
            List<String> list = dataSource.get(key);
            AlbumObject albumObject = new AlbumObject();
            albumObject.path = key;
            albumObject.firstPictureUrl = list.get(0);
            albumObject.count = list.size();
            if (key.equals(OtherAppUtil.getLangStr("all_pictures"))) {
                albumObjectAll = albumObject;
            } else if (key.toUpperCase().contains("CAMERA")) {
                data.add(0, albumObject);
            } else if (key.toUpperCase().contains("PICTURE")) {
                data.add(0, albumObject);
            } else {
                data.add(albumObject);
            }
        }
        if (albumObjectAll != null) {
            data.add(0, albumObjectAll);
        }
        selectAlbumPopupWindowAdapter.notifyDataSetChanged();
    }

    public void show() {
        refresh();
        // Scrolls before showing so the highlighted row is in view; the position must lie within
        // the rebuilt list.
        recyclerView.smoothScrollToPosition(nowSelectPos);
        int[] location = new int[2];
        showView.getLocationOnScreen(location);
        // With BOTTOM gravity the y offset counts up from the screen bottom, so the popup's bottom
        // edge lands at showView's top. For example, a 1920 px screen with showView's top at 1700
        // gives y = 220.
        showAtLocation(showView, Gravity.BOTTOM, 0, getScreentHeight() - location[1]);
    }

    class SelectAlbumPopupWindowAdapter extends RecyclerView.Adapter<SelectAlbumPopupWindowAdapter.SelectAlbumPopupWindowViewHolder> {

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(SelectAlbumPopupWindowViewHolder holder, int position) {
            // Reset first so a recycled row does not keep the previous album's cover while its own
            // cover loads.
            holder.imageView.setImageBitmap(defaultPicture);
            AlbumObject obj = data.get(position);
            holder.tv_name.setText(obj.path);
            holder.tv_count.setText(String.valueOf(obj.count));
            if (nowSelectPos == position) {
                holder.view_selected.setVisibility(View.VISIBLE);
            } else {
                holder.view_selected.setVisibility(View.GONE);
            }
            Bitmap bitmap = bitmapCacheMap.get(obj.firstPictureUrl);
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // On a cache miss or a recycled bitmap the default picture stays shown, and a load
                // task is started with this row's position and the adapter.
                new LoadImageAsyncTask(obj.firstPictureUrl, position, screenWidth, bitmapCacheMap, selectAlbumPopupWindowAdapter).execute();
            }
        }

        @Override
        public SelectAlbumPopupWindowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_selectalbumpopupwindow, parent, false);
            return new SelectAlbumPopupWindowViewHolder(v);
        }

        public class SelectAlbumPopupWindowViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView tv_name;
            public TextView tv_count;
            public View view_selected;

            public SelectAlbumPopupWindowViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_count = itemView.findViewById(R.id.tv_count);
                view_selected = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position indexes the same data list the adapter binds from.
                        int pos = getLayoutPosition();
                        // Without a listener the tap is ignored and the popup stays open.
                        if (onSelect != null) {
                            AlbumObject obj = data.get(pos);
                            onSelect.onselect(obj.path);
                            dismiss();
                        }
                    }
                });
            }
        }
    }


    class AlbumObject {
        public String path;
        public String firstPictureUrl;
        public int count;
    }


    /**
     * Starts from the DisplayMetrics height, which can leave out system bars, then asks for the
     * raw or real height by reflection. It calls getRawHeight on API 14 to 16 and getRealSize on
     * 17 and up. Any reflection failure is swallowed and the metrics value is returned.
     */
    private int getScreentHeight() {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.heightPixels;
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                width = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }

        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.y;
            } catch (Exception e) {
            }
        }
        return width;
    }

    public interface OnSelect {
        void onselect(String path);
    }
}
