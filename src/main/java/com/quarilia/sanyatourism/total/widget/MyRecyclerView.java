/*
 * RecyclerView that calls loadMore once when a downward scroll shows the last item. It then
 * ignores further scrolls until loadFinish clears isLoading.
 */
package com.quarilia.sanyatourism.total.widget;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * @Description 滑到底部时加载更多的 RecyclerView
 */
public class MyRecyclerView extends RecyclerView {

    private onLoadMoreListener loadMoreListener;
    private boolean isLoading;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    //加载完成，可以再次加载
    public void loadFinish(Object object) {
        isLoading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The check is skipped for upward or zero scrolls, while a load is running, when there is
        // no listener, or when the layout manager is not linear.
        if (dy <= 0 || isLoading || loadMoreListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // With 20 items, loading starts as soon as position 19 is visible.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            isLoading = true;
            loadMoreListener.loadMore();
        }
    }

    public interface onLoadMoreListener {
        void loadMore();
    }
}
