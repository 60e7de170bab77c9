package com.talvirex.takenmate.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over sections: each section is a header, its items, and an optional
 * footer. Subclasses describe the sections and build and bind the three kinds of rows; the flat
 * positions are worked out here and refreshed on every notify call.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    private int[] sectionForPosition;
    private int[] positionWithinSection;
    private boolean[] isHeader;
    private boolean[] isFooter;
    private int count = 0;
    private boolean positionsDirty = true;

    public SectionedAdapter() {
        super();
        registerAdapterDataObserver(new SectionDataObserver());
    }

    @Override
    public int getItemCount() {
        ensureIndices();
        return count;
    }

    private void setupIndices() {
        count = countItems();
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];

        int index = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            setPosition(index++, true, false, s, 0);
            int children = getChildCount(s);
            for (int i = 0; i < children; i++) {
                setPosition(index++, false, false, s, i);
            }
            if (hasFooter(s)) {
                setPosition(index++, false, true, s, 0);
            }
        }
        positionsDirty = false;
    }

    private int countItems() {
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            total += 1 + getChildCount(s) + (hasFooter(s) ? 1 : 0);
        }
        return total;
    }

    private void setPosition(int index, boolean header, boolean footer, int section, int position) {
        isHeader[index] = header;
        isFooter[index] = footer;
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
    }

    private void ensureIndices() {
        if (positionsDirty) {
            setupIndices();
        }
    }

    @Override
    public int getItemViewType(int position) {
        ensureIndices();
        if (isHeader[position]) {
            return TYPE_SECTION_HEADER;
        } else if (isFooter[position]) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return newHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return newFooterViewHolder(parent, viewType);
        }
        return newItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ensureIndices();
        int section = sectionForPosition[position];
        if (isHeader[position]) {
            bindHeaderHolder(holder, section);
        } else if (isFooter[position]) {
            bindFooterHolder(holder, section);
        } else {
            bindItemHolder(holder, section, positionWithinSection[position]);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getChildCount(int section);

    protected abstract boolean hasFooter(int section);

    protected abstract RecyclerView.ViewHolder newHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder newItemViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder newFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int section, int position);

    protected abstract void bindFooterHolder(RecyclerView.ViewHolder holder, int section);

    private class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            positionsDirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            positionsDirty = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            positionsDirty = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            positionsDirty = true;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            positionsDirty = true;
        }
    }
}
