/*
 * Base RecyclerView adapter over a list of items. Every row inflates the same layout into a
 * CommonAdapter ViewHolder, and binding passes the item at that position to the subclass's
 * convert.
 */
package com.aldatra.weex.yktApp.CommonAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list, one layout for every row; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    /**
     * The list is held by reference, not copied, so after changing it the caller must notify the
     * adapter.
     */
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return mDatas == null ? 0 : mDatas.size();
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
