package com.obvalia.haowen.app.views.gdxz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;

/**
 * Picker wheel: a RecyclerView (vertical LinearLayoutManager set by the caller) that is
 * visibleItemNumber rows tall (a fixed layout height is split among them), snaps a row into the
 * middle, draws a line above and below the middle row and reports the middle row to the
 * adapter's OnScrollListener when it comes to rest.
 */
public class ScrollPickerView extends RecyclerView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean firstReported;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    private ScrollPickerAdapter<?> pickerAdapter() {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) adapter : null;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        firstReported = false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter != null) {
            // A fixed height is shared by the visible rows; otherwise the rows keep their height.
            int rows = Math.max(1, adapter.getVisibleItemNumber());
            if (MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
                adapter.setItemHeight(MeasureSpec.getSize(heightSpec) / rows);
            }
            heightSpec = MeasureSpec.makeMeasureSpec(adapter.getItemHeight() * rows, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!firstReported && getChildCount() > 0) {
            firstReported = true;
            reportCenterItem();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportCenterItem();
        }
    }

    /** Passes the row nearest the middle to the adapter's listener. */
    private void reportCenterItem() {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || adapter.getOnScrollListener() == null) {
            return;
        }
        float center = getHeight() / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getTop() + child.getBottom()) / 2f - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        if (best != null) {
            adapter.getOnScrollListener().onScrolled(best);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null) {
            return;
        }
        linePaint.setColor(adapter.getDivideLineColor());
        float top = (getHeight() - adapter.getItemHeight()) / 2f;
        float bottom = top + adapter.getItemHeight();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
