// Stand-in for the cn.blankapp library (no registry serves it): an adapter over view holders.
package cn.blankapp.widget;

import android.view.View;
import android.view.ViewGroup;

import cn.blankapp.annotation.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class ListAdapter<VH extends ListAdapter.ViewHolder, Data> extends android.widget.BaseAdapter {

    private final List<Data> mData = new ArrayList<Data>();
    private final WeakHashMap<View, VH> mHolders = new WeakHashMap<View, VH>();

    public static class ViewHolder {
        public final View itemView;
        private int mPosition = -1;

        /**
         * Fills the @ViewById fields of the subclass from itemView.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
            ViewInjector.inject(this, itemView);
        }

        /**
         * The position of the latest bind.
         */
        public int getPosition() {
            return mPosition;
        }
    }

    public List<Data> getData() {
        return mData;
    }

    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Data getItem(int position) {
        List<Data> data = getData();
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = convertView == null ? null : mHolders.get(convertView);
        if (holder == null) {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            mHolders.put(holder.itemView, holder);
        }
        ((ViewHolder) holder).mPosition = position;
        onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
