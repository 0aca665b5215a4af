/*
 * Shows payment methods in a RecyclerView, one row per PaymentMethodObject with its icon and name,
 * and reports row taps to an optional listener by adapter position. The list is held by reference,
 * so a caller that changes it must notify the adapter.
 */
package com.quarilia.sanyatourism.pay.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.pay.object.PaymentMethodObject;

import java.util.List;

// 支付方式列表
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {
    private List<PaymentMethodObject> dataSource;
    /**
     * Optional; while it is null, taps are ignored.
     */
    private PaymentMethodOnClickListener listener;

    public PaymentMethodAdapter(List<PaymentMethodObject> dataSource) {
        this.dataSource = dataSource;
    }

    public void setPaymentMethodOnClickListener(PaymentMethodOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentMethodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(final PaymentMethodViewHolder holder, int position) {
        // icon_resid is passed straight to setImageResource, so it must be a valid drawable
        // resource id.
        PaymentMethodObject object = dataSource.get(position);
        holder.iv_icon.setImageResource(object.icon_resid);
        holder.tv_name.setText(object.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time with getAdapterPosition rather than
                    // captured at bind time, so it stays correct after moves. It can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    listener.onPaymentMethodItemOnClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Looks up the icon and name views once per inflated row, so rebinding needs no findViewById.
     */
    static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.pay_item_icon);
            tv_name = (TextView) itemView.findViewById(R.id.pay_item_name);
        }
    }

    public interface PaymentMethodOnClickListener {
        void onPaymentMethodItemOnClick(int position);
    }
}
