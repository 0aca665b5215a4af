/*
 * Shows downloaded tour records in a RecyclerView, newest first, and swaps to a centred message
 * when there are none. The fragment owns one list that the adapter reads directly.
 * setDownloadListObject, addNewItem and removeAData change that list in place, then notify the
 * adapter or call refreshDataSet to pick which view is visible. The views are built in code on the
 * first onCreateView only, and onViewCreated attaches a layout manager and a fresh adapter, so
 * addNewItem needs that to have run. When a listener was supplied, tapping a row opens
 * DetailActivity.
 */
package com.quarilia.sanyatourism.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.common.StringProcesser;
import com.quarilia.sanyatourism.total.fragment.MyFragment;
import com.quarilia.sanyatourism.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends MyFragment {
    private RecyclerView recyclerView;
    private DownloadAdapter downloadAdapter;
    private RelativeLayout relativeLayout;
    /**
     * Set once the view tree is built and never reset, so later onCreateView calls return the same
     * layout, and setDownloadListObject touches views only after this is true.
     */
    private boolean isViewCreated = false;
    private TextView tv_no_item;
    /**
     * Shared with DownloadAdapter by reference and kept in insertion order, oldest first, while
     * the adapter displays it reversed.
     */
    private List<DownloadDataBaseObject> listObjectList = new ArrayList<>();
    private OnRecyclerOnClickListener onRecyclerOnLongClickListener;

    public List<DownloadDataBaseObject> getListObjectList() {
        return listObjectList;
    }

    public void setDownloadListObject(List<DownloadDataBaseObject> downloadListObject) {
        // Cleared and refilled rather than reassigned, so the adapter, which holds this same list
        // object, sees the new contents. Before the view exists only the data is stored, and
        // onViewCreated shows it later.
        listObjectList.clear();
        listObjectList.addAll(downloadListObject);
        if (isViewCreated) {
            refreshDataSet();
        }
    }

    /**
     * Chooses between the list and the empty-state text by list size, changing visibility only
     * when it differs. The adapter is notified only on the non-empty branch.
     */
    private void refreshDataSet() {
        if (listObjectList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) recyclerView.setVisibility(View.VISIBLE);
            if (tv_no_item.getVisibility() != View.GONE) tv_no_item.setVisibility(View.GONE);
            Log.e("dev_log", "have data");
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        } else {
            if (recyclerView.getVisibility() != View.GONE) recyclerView.setVisibility(View.GONE);
            if (tv_no_item.getVisibility() != View.VISIBLE) tv_no_item.setVisibility(View.VISIBLE);
            Log.e("dev_log", "not have data");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnRecyclerOnLongClickListener(OnRecyclerOnClickListener onRecyclerOnLongClickListener) {
        this.onRecyclerOnLongClickListener = onRecyclerOnLongClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built on the first call only; later calls reuse the same RelativeLayout with
        // its children and their current visibility.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewParams);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The "not_item" string is used as a format, with the "download_ok" string filled into
            // it.
            tv_no_item.setText(String.format(OtherAppUtil.getLangStr("not_item"), OtherAppUtil.getLangStr("download_ok")));

            // The text is added after the RecyclerView, so the centred text sits on top of it in
            // the RelativeLayout.
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);

            isViewCreated = true;

        }
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A new adapter is made on every onViewCreated over the fragment's own list, so the data
        // outlives view recreation; refreshDataSet then sets the right visibility.
        downloadAdapter = new DownloadAdapter(recyclerView.getContext(), listObjectList, onRecyclerOnLongClickListener);
        recyclerView.setAdapter(downloadAdapter);
        refreshDataSet();

    }

    /**
     * Removes entries whose tour id and type both match, notifying the adapter by list index.
     * Exceptions inside the loop are swallowed. When the list ends up empty, the empty-state text
     * is shown.
     */
    public void removeAData(int tourId, int tourType) {
        try {
            for (int i = 0; i < listObjectList.size(); i++) {
                DownloadDataBaseObject object = listObjectList.get(i);
                if (object.tour_id == tourId && object.tour_type == tourType) {
                    listObjectList.remove(i);
                    downloadAdapter.notifyItemRemoved(i);
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
        if (listObjectList.size() == 0) {
            refreshDataSet();
        }
    }

    /**
     * Appends to the end of the list, which the reversed adapter shows at position 0, hence the
     * insert notification at 0 and the scroll to the top. Going from zero to one item also
     * switches from the empty text to the list. A null argument is ignored.
     */
    public void addNewItem(DownloadDataBaseObject downloadDataBaseObject) {
        if (downloadDataBaseObject != null) {
            int oldSize = listObjectList.size();
            listObjectList.add(downloadDataBaseObject);
            downloadAdapter.notifyItemInserted(0);
            recyclerView.smoothScrollToPosition(0);
            if (oldSize == 0 && listObjectList.size() > oldSize) {
                refreshDataSet();
            }
        }
    }

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        /**
         * The same list object as the fragment's listObjectList; the adapter only reads it.
         */
        private List<DownloadDataBaseObject> downloadListObjects;
        private Context context;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        public DownloadAdapter(Context context, List<DownloadDataBaseObject> downloadListObjects, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.downloadListObjects = downloadListObjects;
            this.context = context;
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
            // Stable IDs come from getItemId, so RecyclerView can match rows across
            // notifyDataSetChanged.
            this.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Packs type and id into one value: type 2 and id 37 give 200037. The IDs stay
            // distinct only while tour_id is between 0 and 99999.
            return downloadDataBaseObject.tour_type * 100000 + downloadDataBaseObject.tour_id;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_fragment_item, parent, false);
            return new DownloadViewHolder(view, onRecyclerOnClickListener);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            DownloadDataBaseObject dataBaseObject = getDownloadDataBaseObject(position);
            if (dataBaseObject != null) {
                holder.tv_name.setText(dataBaseObject.tour_name);
                String type;
                // Type 0 gets the city label and type 2 the scene label; any other type gets no
                // prefix.
                if (dataBaseObject.tour_type == 0) {
                    type = OtherAppUtil.getLangStr("city");
                } else if (dataBaseObject.tour_type == 2) {
                    type = OtherAppUtil.getLangStr("scene");
                } else {
                    type = "";
                }
                String sdata = "";
                String saudio = "";
                if (dataBaseObject.isDownloadData) {
                    sdata = type + OtherAppUtil.getLangStr("offline_data") + ":" + StringProcesser.processByte(Long.valueOf(dataBaseObject.dataDownloadLength));
                }
                if (dataBaseObject.isDownloadAudio) {
                    saudio = type + OtherAppUtil.getLangStr("audio_data") + ":" + StringProcesser.processByte(Long.valueOf(dataBaseObject.audioDownloadLength)) + "\t";
                }
                // The audio part comes first and ends in a tab, giving, for example,
                // "<type><audio_data>:<size>\t<type><offline_data>:<size>". Each part is empty
                // when its download flag is false, so with both flags false the text is blank.
                holder.tv_data.setText(saudio + sdata);
            }
        }

        @Override
        public int getItemCount() {
            return downloadListObjects.size();
        }

        /**
         * Maps adapter position p to list index size-1-p: with 5 items, position 0 reads index 4
         * and position 4 reads index 0. Returns null for a negative position or an empty list.
         */
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject object = null;
            if (position >= 0 && downloadListObjects.size() > 0) {
                // The list is shown in reverse order, newest item first
                position = Math.abs(position - (downloadListObjects.size() - 1));
                object = downloadListObjects.get(position);
            }
            return object;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;

            public DownloadViewHolder(View itemView, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                // With no listener supplied, neither the long-click nor the click handler is
                // attached, so the rows don't respond to touch.
                if (onRecyclerOnClickListener != null) {
                    ll_main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long clicks reach the listener only when the current app type is 2,
                            // but returning true consumes the event either way.
                            if (GlobalParam.getCurrentAppType() == 2) {
                                int position = getLayoutPosition();
                                onRecyclerOnClickListener.onRecyclerOnClick(position, getDownloadDataBaseObject(position));
                            }
                            return true;
                        }
                    });
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(getLayoutPosition());
                            // Opens DetailActivity with the item's id, type and name as extras.
                            // The item is found by mapping the layout position through the same
                            // reversal.
                            Intent intent = new Intent(v.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", downloadDataBaseObject.tour_id);
                            bundle.putInt("type", downloadDataBaseObject.tour_type);
                            bundle.putString("name", downloadDataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
    }

}
