// Stand-in for XRecyclerView (com.jcodecraeer, not served): a RecyclerView with a refresh call and
// load-more when the last row is reached; no pull header or footer views.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener listener;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == SCROLL_STATE_IDLE) loadMoreIfAtEnd();
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) loadingMore = false;
    }

    /**
     * Calls onRefresh at once with no pull header shown; another call is ignored until
     * refreshComplete.
     */
    public void refresh() {
        if (listener != null && !refreshing) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** Asks for the next page when the last row shows and no load is running. */
    public void loadMoreIfAtEnd() {
        LayoutManager lm = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, load more here;
        // with StaggeredGridLayoutManager this stub never calls onLoadMore, whereas XRecyclerView
        // handles it.
        if (listener == null || !loadingMoreEnabled || refreshing || loadingMore || adapter == null
                || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (adapter.getItemCount() > 0 && last >= adapter.getItemCount() - 1) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
