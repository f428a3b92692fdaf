// Stand-in for baseAdapter's com.zhy.adapter.recyclerview.MultiItemTypeAdapter: only the members the app calls.
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private OnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    // Wires the row's click and long click to the item click listener, if one is set.
    protected void setListener(final ViewHolder holder) {
        if (onItemClickListener == null) {
            return;
        }
        final OnItemClickListener listener = onItemClickListener;
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> listener.onItemLongClick(v, holder, holder.getAdapterPosition()));
    }
}
