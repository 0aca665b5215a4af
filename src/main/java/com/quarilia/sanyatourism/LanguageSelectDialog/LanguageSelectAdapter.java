/*
 * Binds a list of String arrays to the rows of the RecyclerView inside LanguageSelectDialog,
 * showing element 0 of each array as the row text. A row tap reads the dialog's current selection,
 * passes the tapped position to the listener (the dialog itself, which stores it and dismisses),
 * and then rebinds both the previous row and the new row.
 */
package com.quarilia.sanyatourism.LanguageSelectDialog;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.util.List;

public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.LanguageSelectViewHolder> {
    /**
     * Only element 0 of each array is read. getItemCount returns this list's size, so the list
     * must be non-null when the RecyclerView queries it.
     */
    private List<String[]> stringList;
    /**
     * Read on each click to get the previously selected position.
     */
    private LanguageSelectDialog languageSelectDialog;

    public interface OnItemSelectedListener {
        void onClick(int select_position);
    }

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public LanguageSelectAdapter(List<String[]> stringList, LanguageSelectDialog languageSelectDialog) {
        this.stringList = stringList;
        this.languageSelectDialog = languageSelectDialog;
    }

    @Override
    public LanguageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language_select, parent, false);
        return new LanguageSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageSelectViewHolder holder, int position) {
        // Every row is bound the same way: the selection marker is hidden and the text colour is
        // fixed, whatever the stored selection. This also replaces the text the view holder set
        // when it was created.
        holder.tv_title.setText(stringList.get(position)[0]);
        holder.view_is_selected.setVisibility(View.GONE);
        holder.tv_title.setTextColor(Color.parseColor("#7a7057"));
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    class LanguageSelectViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public View view_is_selected;

        public LanguageSelectViewHolder(View itemView) {
            super(itemView);
            view_is_selected = itemView.findViewById(R.id.view_is_selected);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_title.setText(OtherAppUtil.getLangStr("txt_language_select_dialog"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click does nothing, and neither row is refreshed.
                    if (listener != null) {
                        //旧选择
                        int old_select = languageSelectDialog.getSelectPosition();
                        //新选择
                        int new_select = LanguageSelectViewHolder.this.getLayoutPosition();

                        // Both positions are read before the listener runs, so old_select holds
                        // the dialog's value from before this click.
                        listener.onClick(LanguageSelectViewHolder.this.getLayoutPosition());
                        //选项改变
                        LanguageSelectAdapter.this.notifyItemChanged(old_select);
                        // Rebinding both rows refreshes the old choice and the new one.
                        LanguageSelectAdapter.this.notifyItemChanged(new_select);
                    }
                }
            });
        }
    }
}
