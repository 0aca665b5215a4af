/*
 * Lists activation codes with their expiry date, status label and a share button, built from
 * SerialNumberObject entries such as those made by DataUtil.getCodes. Share taps go to an optional
 * listener with the row's adapter position, which the listener maps back into its own list.
 */
package com.quarilia.sanyatourism.pay.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.SerialNumberObject;

import java.util.List;

// 激活码列表；未使用的码可以分享
public class ShowSerialNumberAdapter extends RecyclerView.Adapter<ShowSerialNumberAdapter.SerialNumberViewHolder> {
    private List<SerialNumberObject> dataSource;
    private ShowSerialNumberAdapterListener listener;

    public ShowSerialNumberAdapter(List<SerialNumberObject> dataSource) {
        this.dataSource = dataSource;
    }

    public void setShowSerialNumberAdapterListener(ShowSerialNumberAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public SerialNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SerialNumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_item_serial_number, parent, false));
    }

    @Override
    public void onBindViewHolder(final SerialNumberViewHolder holder, int position) {
        SerialNumberObject code = dataSource.get(position);
        holder.tv_serial_number.setText(code.serialNumber);
        holder.tv_exp_date.setText(code.strExpDate);
        // The status label is computed ahead of time in the object: used codes carry a localized
        // text and unused ones an empty string, so binding does no lookup.
        holder.tv_status.setText(code.strStatusLabel);
        holder.btn_share.setText(OtherAppUtil.getLangStr("txt_share"));
        // INVISIBLE rather than GONE keeps the button's space, so used and unused rows line up.
        // Visibility is set on every bind because holders are recycled.
        holder.btn_share.setVisibility(code.isUsed ? View.INVISIBLE : View.VISIBLE);
        holder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at tap time so the index follows moves; it is RecyclerView.NO_POSITION
                    // if the row is being removed.
                    listener.onShareButtonPress(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    static class SerialNumberViewHolder extends RecyclerView.ViewHolder {
        TextView tv_serial_number;
        TextView tv_exp_date;
        TextView tv_status;
        Button btn_share;

        SerialNumberViewHolder(View itemView) {
            super(itemView);
            tv_serial_number = (TextView) itemView.findViewById(R.id.pay_item_serial_number);
            tv_exp_date = (TextView) itemView.findViewById(R.id.pay_item_exp_date);
            tv_status = (TextView) itemView.findViewById(R.id.pay_item_status);
            btn_share = (Button) itemView.findViewById(R.id.pay_item_share);
        }
    }

    public interface ShowSerialNumberAdapterListener {
        void onShareButtonPress(int index);
    }
}
