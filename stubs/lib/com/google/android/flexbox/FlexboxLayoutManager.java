/*
 * Stand-in for com.google.android.flexbox.FlexboxLayoutManager and its LayoutParams (Flexbox
 * 1.0.0), which is not served here. It is not the real library, but a small working replacement:
 * items are laid out left to right in rows that wrap (when the wrap is WRAP), free space in a row
 * goes to its items by their flex grow, and items sit at the top of their row (STRETCH makes them
 * as tall as the row). Rows always run left to right, whatever direction is set. Every item is
 * laid out, and the list does not scroll: the app's list is as tall as its content.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexWrap = FlexWrap.WRAP;
    private int alignItems = AlignItems.STRETCH;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
    }

    public void setFlexWrap(int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    public void setAlignItems(int alignItems) {
        if (this.alignItems != alignItems) {
            this.alignItems = alignItems;
            requestLayout();
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof LayoutParams)
            return new LayoutParams((LayoutParams) lp);
        if (lp instanceof RecyclerView.LayoutParams)
            return new LayoutParams((RecyclerView.LayoutParams) lp);
        if (lp instanceof ViewGroup.MarginLayoutParams)
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0)
            return;

        boolean boundedWidth = getWidthMode() != View.MeasureSpec.UNSPECIFIED;
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        boolean wrap = flexWrap == FlexWrap.WRAP && boundedWidth;

        List<List<View>> lines = new ArrayList<>();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        for (int position = 0; position < itemCount; position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (wrap && !line.isEmpty() && lineWidth + width > available) {
                lines.add(line);
                line = new ArrayList<>();
                lineWidth = 0;
            }
            line.add(child);
            lineWidth += width;
        }
        lines.add(line);

        int[] lineHeights = new int[lines.size()];
        for (int l = 0; l < lines.size(); l++) {
            List<View> row = lines.get(l);
            if (boundedWidth)
                grow(row, available);
            int lineHeight = 0;
            for (View child : row)
                lineHeight = Math.max(lineHeight, outerHeight(child));
            if (alignItems == AlignItems.STRETCH) {
                for (View child : row) {
                    if (outerHeight(child) != lineHeight)
                        measureExactly(child, outerWidth(child), lineHeight);
                }
            }
            lineHeights[l] = lineHeight;
        }

        int top = getPaddingTop();
        for (int l = 0; l < lines.size(); l++) {
            int left = getPaddingLeft();
            for (View child : lines.get(l)) {
                int width = outerWidth(child);
                layoutDecoratedWithMargins(child, left, top, left + width, top + outerHeight(child));
                left += width;
            }
            top += lineHeights[l];
        }
    }

    /**
     * Shares the row's free width among its items in proportion to their flex grow.
     */
    private void grow(List<View> row, int available) {
        int used = 0;
        float totalGrow = 0f;
        for (View child : row) {
            used += outerWidth(child);
            totalGrow += flexGrow(child);
        }
        int free = available - used;
        if (free <= 0 || totalGrow <= 0f)
            return;
        float growSoFar = 0f;
        int givenSoFar = 0;
        for (View child : row) {
            float grow = flexGrow(child);
            if (grow <= 0f)
                continue;
            growSoFar += grow;
            int share = Math.round(free * growSoFar / totalGrow) - givenSoFar;
            givenSoFar += share;
            measureExactly(child, outerWidth(child) + share, outerHeight(child));
        }
    }

    private float flexGrow(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).getFlexGrow() : 0f;
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    private void measureExactly(View child, int outerWidth, int outerHeight) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int insetWidth = getDecoratedMeasuredWidth(child) - child.getMeasuredWidth();
        int insetHeight = getDecoratedMeasuredHeight(child) - child.getMeasuredHeight();
        int width = Math.max(0, outerWidth - lp.leftMargin - lp.rightMargin - insetWidth);
        int height = Math.max(0, outerHeight - lp.topMargin - lp.bottomMargin - insetHeight);
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        private float flexGrow = 0f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((RecyclerView.LayoutParams) source);
            flexGrow = source.flexGrow;
        }

        public float getFlexGrow() {
            return flexGrow;
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }
    }
}
