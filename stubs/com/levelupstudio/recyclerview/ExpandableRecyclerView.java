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

    public void a(ExpandableAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter.rows);
    }

    public void a(int groupPosition) {
        adapter.expanded.add(groupPosition);
        adapter.notifyDataSetChanged();
    }

    public void b(int groupPosition) {
        adapter.expanded.remove(groupPosition);
        adapter.notifyDataSetChanged();
    }

    public boolean a() {
        return ViewCompat.isLaidOut(this);
    }

    public static class c_2 extends RecyclerView.ViewHolder {
        public c_2(View itemView) {
            super(itemView);
        }
    }

    public abstract static class ExpandableAdapter {
        private final Set<Integer> expanded = new HashSet<>();
        private final RecyclerView.Adapter<c_2> rows = new RecyclerView.Adapter<c_2>() {
            @Override
            public int getItemCount() {
                int count = 0;
                for (int group = 0; group < a(); group++) {
                    count += 1 + childCount(group);
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                int[] row = locate(position);
                return row[1] < 0 ? a(row[0]) : a(row[0], row[1]);
            }

            @Override
            public long getItemId(int position) {
                int[] row = locate(position);
                return row[1] < 0 ? d(row[0]) : RecyclerView.NO_ID;
            }

            @Override
            public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
                return b(parent, viewType);
            }

            @Override
            public void onBindViewHolder(c_2 holder, int position) {
                int[] row = locate(position);
                if (row[1] < 0) {
                    a(holder, row[0]);
                } else {
                    a(holder, row[0], row[1]);
                }
            }
        };

        private int childCount(int groupPosition) {
            return expanded.contains(groupPosition) ? b(groupPosition) : 0;
        }

        /** Returns {group, child}, with child -1 for the group's own row. */
        private int[] locate(int position) {
            for (int group = 0; group < a(); group++) {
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

        protected abstract void a(c_2 holder, int groupPosition);

        protected abstract void a(c_2 holder, int groupPosition, int childPosition);

        protected abstract c_2 b(ViewGroup parent, int viewType);

        protected abstract int a(int groupPosition);

        protected abstract int a(int groupPosition, int childPosition);

        public abstract int b(int groupPosition);

        public abstract int a();

        public abstract long d(int groupPosition);
    }
}
