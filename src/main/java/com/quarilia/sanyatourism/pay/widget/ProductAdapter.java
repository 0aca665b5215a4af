/*
 * Lists purchasable products as single-choice radio rows, each with a price and an optional
 * struck-through original price. The row at selectedPosition is checked; a tap moves the
 * selection, redraws all rows and notifies the listener. dataSourceOriginal is matched to
 * dataSource by index.
 */
package com.quarilia.sanyatourism.pay.widget;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.pay.object.Biz_content;

import java.util.List;

// 商品列表，单选；有原价列表时，价格不同则显示划掉的原价
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private List<Biz_content> dataSource;
    /**
     * Optional and index-aligned with dataSource; when it is null, no original prices are shown.
     */
    private List<Biz_content> dataSourceOriginal;
    private ProductOnClickListener listener;
    /**
     * Starts at 0, so the first product is checked before any tap.
     */
    private int selectedPosition = 0;

    public ProductAdapter(List<Biz_content> dataSource) {
        this(dataSource, null);
    }

    public ProductAdapter(List<Biz_content> dataSource, List<Biz_content> dataSourceOriginal) {
        this.dataSource = dataSource;
        this.dataSourceOriginal = dataSourceOriginal;
    }

    public void setProductOnClickListener(ProductOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        Biz_content product = dataSource.get(position);
        holder.rb_product.setText(product.getBody());
        // The checked state is set on every bind because a recycled row keeps the state of the row
        // it showed before.
        holder.rb_product.setChecked(position == selectedPosition);
        holder.tv_price.setText(product.getTotal_amount() + OtherAppUtil.getMoneyUnit());
        String original = null;
        // Example: a price of "9.9" with an original of "19.9" shows "19.9" plus the money unit,
        // struck through. Equal amount strings, or no entry at this index, hide the view with
        // GONE.
        if (dataSourceOriginal != null && position < dataSourceOriginal.size()
                && !TextUtils.equals(dataSourceOriginal.get(position).getTotal_amount(), product.getTotal_amount())) {
            original = dataSourceOriginal.get(position).getTotal_amount() + OtherAppUtil.getMoneyUnit();
        }
        holder.tv_original_price.setText(original);
        holder.tv_original_price.setVisibility(original == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full notifyDataSetChanged rebinds every row, which clears the radio that was
                // checked before.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onProductItemOnClick(selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        RadioButton rb_product;
        TextView tv_price;
        TextView tv_original_price;

        ProductViewHolder(View itemView) {
            super(itemView);
            rb_product = (RadioButton) itemView.findViewById(R.id.pay_item_product);
            tv_price = (TextView) itemView.findViewById(R.id.pay_item_price);
            tv_original_price = (TextView) itemView.findViewById(R.id.pay_item_original_price);
            // The strike-through flag is added once, when the holder is created, and every product
            // row keeps it.
            tv_original_price.setPaintFlags(tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public interface ProductOnClickListener {
        void onProductItemOnClick(int position);
    }
}
