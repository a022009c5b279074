// Stand-in for the levelupstudio ExpandableRecyclerView library: a RecyclerView that lists groups
// and shows the children of each expanded group under it.
package com.levelupstudio.recyclerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class ExpandableRecyclerView extends RecyclerView {
    private ExpandableAdapter adapter;

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandableAdapter(ExpandableAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter.rows);
    }

    public void expandGroup(int groupPosition) {
        adapter.expanded.add(groupPosition);
        adapter.notifyDataSetChanged();
    }

    public void collapseGroup(int groupPosition) {
        adapter.expanded.remove(groupPosition);
        adapter.notifyDataSetChanged();
    }

    public boolean isFirstLayoutPassed() {
        return ViewCompat.isLaidOut(this);
    }

    public static class ExpandableViewHolder extends RecyclerView.ViewHolder {
        public ExpandableViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class ExpandableAdapter {
        private final Set<Integer> expanded = new HashSet<>();
        private final RecyclerView.Adapter<ExpandableViewHolder> rows = new RecyclerView.Adapter<ExpandableViewHolder>() {
            @Override
            public int getItemCount() {
                int count = 0;
                for (int group = 0; group < getGroupCount(); group++) {
                    count += 1 + childCount(group);
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                int[] row = locate(position);
                return row[1] < 0 ? getGroupViewType(row[0]) : getChildViewType(row[0], row[1]);
            }

            @Override
            public long getItemId(int position) {
                int[] row = locate(position);
                return row[1] < 0 ? getGroupId(row[0]) : RecyclerView.NO_ID;
            }

            @Override
            public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return onCreateExpandableViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ExpandableViewHolder holder, int position) {
                int[] row = locate(position);
                if (row[1] < 0) {
                    onBindGroupView(holder, row[0]);
                } else {
                    onBindChildView(holder, row[0], row[1]);
                }
            }
        };

        private int childCount(int groupPosition) {
            return expanded.contains(groupPosition) ? getChildrenCount(groupPosition) : 0;
        }

        /** Returns {group, child}, with child -1 for the group's own row. */
        private int[] locate(int position) {
            for (int group = 0; group < getGroupCount(); group++) {
                if (position == 0) {
                    return new int[] {group, -1};
                }
                position--;
                int children = childCount(group);
                if (position < children) {
                    return new int[] {group, position};
                }
                position -= children;
            }
            throw new IndexOutOfBoundsException("No row at " + position);
        }

        public void notifyDataSetChanged() {
            rows.notifyDataSetChanged();
        }

        protected abstract void onBindGroupView(ExpandableViewHolder holder, int groupPosition);

        protected abstract void onBindChildView(ExpandableViewHolder holder, int groupPosition, int childPosition);

        protected abstract ExpandableViewHolder onCreateExpandableViewHolder(ViewGroup parent, int viewType);

        protected abstract int getGroupViewType(int groupPosition);

        protected abstract int getChildViewType(int groupPosition, int childPosition);

        public abstract int getChildrenCount(int groupPosition);

        public abstract int getGroupCount();

        public abstract long getGroupId(int groupPosition);
    }
}
