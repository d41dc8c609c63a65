/*
 * Generic RecyclerView adapter over a caller-supplied list: subclasses give a layout id per view
 * type and fill each row in onBindItem, while the adapter inflates rows into its own ViewHolder
 * and wires click and long-click callbacks. Listeners are registered by view id into two
 * adapter-wide sparse arrays. On every bind, bindHolder hands those arrays to the holder before
 * onBindItem runs, and the holder attaches itself as the click handler to each matching child
 * view. On a tap, the holder looks up the listener by the view's id, or by the reserved item id
 * for the row itself, and reports the holder, view and position.
 */
package com.dalvatec.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linfaxin.recyclerview.R;

import java.util.List;

public abstract class BaseAdapter2<T> extends RecyclerView.Adapter{

    /**
     * Kept by reference, not copied, so getItemCount and binding see whatever the caller's list
     * holds at that moment.
     */
    private final List<T> mData;

    public BaseAdapter2(List<T> data){
        mData = data;
    }

    /**
     * viewType is whatever getItemViewType reports, which is 0 unless a subclass overrides it; the
     * layout is inflated without being attached to the parent.
     */
    protected abstract int getLayoutId(int viewType);

    public ViewHolder createHolder(ViewGroup parent, int viewType){
        return ViewHolder.create(parent, getLayoutId(viewType));
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Keyed by view id; item-wide listeners use R.id.dalvatec_adapter_item. Both arrays are
     * created on first registration and handed by reference to every bound holder.
     */
    private SparseArray<OnItemClickListener> mClickListeners;
    private SparseArray<OnItemLongClickListener> mLongClickListeners;
    /**
     * Registering the same viewId again replaces the earlier listener. Holders only pick up new
     * registrations at their next bind, because listeners are attached inside bindHolder.
     */
    public void setOnChildClickListener(int viewId, OnItemClickListener listener){
        if(mClickListeners == null) mClickListeners = new SparseArray<>();
        mClickListeners.put(viewId, listener);
    }
    public void setOnChildLongClickListener(int viewId, OnItemLongClickListener listener){
        if(mLongClickListeners == null) mLongClickListeners = new SparseArray<>();
        mLongClickListeners.put(viewId, listener);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        setOnChildClickListener(R.id.dalvatec_adapter_item, listener);
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        setOnChildLongClickListener(R.id.dalvatec_adapter_item, listener);
    }

    /**
     * Listeners are wired on every bind, before onBindItem, so a recycled holder also gets
     * listeners added after it was created, and a subclass can still replace a child's handler
     * inside onBindItem.
     */
    public void bindHolder(ViewHolder holder, int position) {
        holder.bindListeners(mClickListeners, mLongClickListeners);
        onBindItem(holder, position);
    }

    protected abstract void onBindItem(ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createHolder, so an override of createHolder
        // must still return this ViewHolder type.
        bindHolder((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener{
        void onItemClick(ViewHolder holder, View view, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(ViewHolder holder, View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final SparseArray<View> mViews;

        /**
         * Private, so create is the only way to build one from outside this class.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            mViews = new SparseArray<>();
        }

        public static ViewHolder create(ViewGroup parent, int layoutId){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        /**
         * Looks the child up once and caches it by id. A miss stores null, which reads back as a
         * miss, so absent ids are searched again on each call. The cast is unchecked, so a wrong
         * type fails at the caller with ClassCastException.
         */
        public <T extends View> T getView(int id){
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (T) view;
        }

        /**
         * Holds the adapter's arrays by reference, so onClick sees listeners registered later. If
         * no view in the row carries the reserved item id, the row's itemView gets the handler
         * instead. For example, with listeners for the item id and for one child id, both the
         * child and itemView get this holder as their click handler.
         */
        void bindListeners(SparseArray<OnItemClickListener> clickListeners, SparseArray<OnItemLongClickListener> longClickListeners) {
            mClickListeners = clickListeners;
            mLongClickListeners = longClickListeners;
            if(clickListeners != null){
                int id;
                View view;
                for(int i=0; i<clickListeners.size(); i++){
                    id = clickListeners.keyAt(i);
                    view = getView(id);
                    if(view != null) {
                        view.setOnClickListener(this);
                    }else if(id == R.id.dalvatec_adapter_item){
                        itemView.setOnClickListener(this);
                    }
                }
            }

            if(longClickListeners != null){
                int id;
                View view;
                for(int i=0; i<longClickListeners.size(); i++){
                    id = longClickListeners.keyAt(i);
                    view = getView(id);
                    if(view != null) {
                        view.setOnLongClickListener(this);
                    }else if(id == R.id.dalvatec_adapter_item){
                        itemView.setOnLongClickListener(this);
                    }
                }
            }

        }

        private SparseArray<OnItemClickListener> mClickListeners;
        private SparseArray<OnItemLongClickListener> mLongClickListeners;

        @Override
        public void onClick(View v) {
            if(mClickListeners != null){
                // The row itself maps to the reserved item id whatever its own id is, so a tap on
                // the row finds the item-wide listener.
                final int id = v == itemView ? R.id.dalvatec_adapter_item : v.getId();
                OnItemClickListener listener = mClickListeners.get(id);
                if(listener != null){
                    listener.onItemClick(this, v, getPosition());
                    return;
                }
            }
            // Reached when no listener is found, for instance one registered as null. The holder
            // detaches itself so the view stops forwarding taps until the next bind wires it
            // again.
            v.setOnClickListener(null);
        }

        @Override
        public boolean onLongClick(View v) {
            if(mLongClickListeners != null){
                final int id = v == itemView ? R.id.dalvatec_adapter_item : v.getId();
                OnItemLongClickListener listener = mLongClickListeners.get(id);
                if(listener != null){
                    listener.onItemLongClick(this, v, getPosition());
                    // Returning true consumes the long press, so the platform sends no click after
                    // it.
                    return true;
                }
            }
            v.setOnLongClickListener(null);
            return false;
        }
    }
}
