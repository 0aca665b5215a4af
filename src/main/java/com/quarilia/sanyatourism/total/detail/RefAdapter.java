/*
 * Shows reference sources, one row per RefObject, as a source label followed by an underlined URL
 * taken from R.layout.view_ref. Tapping the URL opens WebViewActivity with that row's URL.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.RefObject;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.util.WebViewActivity;

import java.util.List;

public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {

    private List<RefObject> list;

    public RefAdapter(List<RefObject> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        RefObject refInfo = list.get(position);
        if (refInfo == null) {
            return;
        }
        String from = refInfo.name;
        // An empty name shows only the localized default label, and the URL view is not set in
        // this branch.
        if (from.isEmpty()) {
            holder.tv_title.setText(OtherAppUtil.getLangStr("default_ref"));
            return;
        }

        String url = refInfo.url;
        // The localized "from" prefix is added only when the name does not already contain it, so
        // it is never doubled; a name N is shown as the prefix, then N, then a colon and two
        // spaces.
        if (from.indexOf(OtherAppUtil.getLangStr("from")) == -1) {
            from = OtherAppUtil.getLangStr("from") + from;
        }

        holder.tv_title.setText(from + ":  ");
        // Wrapping the URL in <u> and passing it through Html.fromHtml gives it an underline.
        holder.tv_content.setText(Html.fromHtml("<u>" + url + "</u>"));
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ref, parent, false);
        return new RefViewHolder(inflatedView);
    }

    public class RefViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;
        public TextView tv_content;

        public RefViewHolder(View itemView) {
            super(itemView);
            this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            this.tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row's position at tap time, so the URL opened matches the row
                    // currently shown after views have been recycled.
                    int index = getLayoutPosition();
                    RefObject refInfo = list.get(index);
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    intent.putExtra("url", refInfo.url);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
