/*
 * A RecyclerView adapter that does the inflation, the click wiring and the view lookup, leaving
 * subclasses only the layout id and the binding of one item. onCreateViewHolder inflates the
 * layout from getItemViewLayoutId and adds one click listener per holder. onBindViewHolder passes
 * each item to convert. BaseViewHolder caches views by id, and its chainable setters let convert
 * fill a row in one expression.
 */
package com.norvavan.avatar.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain RecyclerView adapter over a list: subclasses name the item layout and bind one item;
 * a tap on an item reaches the {@link OnItemClickListener} with the item and its position.
 * The list is used as given, so changes to it show after notifyDataSetChanged().
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context context, List<T> data) {
        mContext = context;
        // A null list becomes a new empty list. Any other list is the caller's own object, shared
        // with this adapter.
        mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * viewType comes from getItemViewType, which RecyclerView returns as 0 unless a subclass
     * overrides it.
     */
    protected abstract int getItemViewLayoutId(int viewType);

    /**
     * Called for every bind, including rebinds of reused holders, so it must set every view it
     * changes.
     */
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Out of range (for example -1, or size()) returns null instead of throwing.
     */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(getItemViewLayoutId(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        // Set once per holder at creation. The position is read at tap time because the holder is
        // reused for other items.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION covers a holder whose item was removed. The listener is read at tap
                // time, so one set after the rows exist still gets the taps.
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, mData.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The position comes from RecyclerView and is within 0 to getItemCount() - 1.
        convert(holder, mData.get(position), position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    /**
     * Finds the item's views by id once and keeps them.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * View ids mapped to views found under itemView. Ids that were not found are looked up
         * again on each call.
         */
        private final SparseArray<View> mViews = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked: asking for the wrong view type fails with ClassCastException
         * where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }

        /**
         * Each setter returns the holder, so calls can be chained.
         */
        public BaseViewHolder setText(int viewId, CharSequence text) {
            TextView view = getView(viewId);
            view.setText(text);
            return this;
        }

        public BaseViewHolder setTextColor(int viewId, int color) {
            TextView view = getView(viewId);
            view.setTextColor(color);
            return this;
        }

        public BaseViewHolder setVisible(int viewId, boolean visible) {
            // GONE, not INVISIBLE, so a hidden view takes no space in the row.
            getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public BaseViewHolder setBackgroundResource(int viewId, int resId) {
            getView(viewId).setBackgroundResource(resId);
            return this;
        }

        public BaseViewHolder setBackgroundColor(int viewId, int color) {
            getView(viewId).setBackgroundColor(color);
            return this;
        }
    }
}
