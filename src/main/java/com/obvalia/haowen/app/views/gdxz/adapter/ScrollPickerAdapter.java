package com.obvalia.haowen.app.views.gdxz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the picker wheel (views.gdxz.view.ScrollPickerView). The data is padded with
 * selectedItemOffset empty rows at each end, so every real item can stand in the middle row.
 * Each real row's tag is its data item; padding rows have a null tag.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.PickerHolder> {

    /** Gets the middle row when scrolling settles, and once after the first layout. */
    public interface OnScrollListener {
        void onScrolled(View currentItemView);
    }

    /** Makes the rows: a centred TextView showing getText(item), tagged with the item. */
    public abstract static class ViewProvider<T> {

        protected abstract String getText(T item);

        public View onCreateView(ViewGroup parent, int itemHeight) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(0xff333333);
            tv.setSingleLine(true);
            return tv;
        }

        public void onBindView(View view, T item) {
            ((TextView) view).setText(item == null ? "" : getText(item));
            view.setTag(item);
        }
    }

    static class PickerHolder extends RecyclerView.ViewHolder {
        PickerHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<T> dataList = new ArrayList<>();
    private int itemHeight;
    private int selectedItemOffset = 1;
    private int visibleItemNumber = 3;
    private int divideLineColor = 0xffd7d7d7;
    private ViewProvider<T> viewProvider;
    private OnScrollListener onScrollListener;

    private ScrollPickerAdapter(Context context) {
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public PickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PickerHolder(viewProvider.onCreateView(parent, itemHeight));
    }

    @Override
    public void onBindViewHolder(@NonNull PickerHolder holder, int position) {
        int index = position - selectedItemOffset;
        T item = index >= 0 && index < dataList.size() ? dataList.get(index) : null;
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp.height != itemHeight) {
            lp.height = itemHeight;
            holder.itemView.setLayoutParams(lp);
        }
        viewProvider.onBindView(holder.itemView, item);
    }

    @Override
    public int getItemCount() {
        return dataList.size() + 2 * selectedItemOffset;
    }

    /** Row height in px: 44dp unless the wheel's own height fixes it (height / visibleItemNumber). */
    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getVisibleItemNumber() {
        return visibleItemNumber;
    }

    public int getDivideLineColor() {
        return divideLineColor;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public static class ScrollPickerAdapterBuilder<T> {

        private final ScrollPickerAdapter<T> adapter;

        public ScrollPickerAdapterBuilder(Context context) {
            adapter = new ScrollPickerAdapter<>(context);
        }

        public ScrollPickerAdapterBuilder<T> setDataList(List<? extends T> list) {
            adapter.dataList.clear();
            if (list != null) {
                adapter.dataList.addAll(list);
            }
            return this;
        }

        /** Number of empty rows before the first and after the last item. */
        public ScrollPickerAdapterBuilder<T> selectedItemOffset(int offset) {
            adapter.selectedItemOffset = offset;
            return this;
        }

        /** Height of the wheel, in rows. */
        public ScrollPickerAdapterBuilder<T> visibleItemNumber(int number) {
            adapter.visibleItemNumber = number;
            return this;
        }

        /** Colour of the two lines around the middle row, e.g. "#ffd7d7d7". */
        public ScrollPickerAdapterBuilder<T> setDivideLineColor(String color) {
            adapter.divideLineColor = Color.parseColor(color);
            return this;
        }

        /** null keeps the default rows, which show String.valueOf(item). */
        public ScrollPickerAdapterBuilder<T> setItemViewProvider(ViewProvider<T> provider) {
            adapter.viewProvider = provider;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnScrolledListener(OnScrollListener listener) {
            adapter.onScrollListener = listener;
            return this;
        }

        public ScrollPickerAdapter<T> build() {
            if (adapter.viewProvider == null) {
                adapter.viewProvider = new ViewProvider<T>() {
                    @Override
                    protected String getText(T item) {
                        return String.valueOf(item);
                    }
                };
            }
            return adapter;
        }
    }
}
