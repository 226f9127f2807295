/* Stand-in for the TableView library; not that library. Shows its adapter's column headers in a row above the
 * rows of cells, which scroll; it shows them again when the adapter's items change. While enabled, a tap or long
 * press on a header or cell goes to the listener. It marks no selection, so it draws no selection colours. */
package com.evrencoskun.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.List;

public class TableView extends LinearLayout {

    private final LinearLayout header;
    private final LinearLayout rows;
    private AbstractTableAdapter<?, ?, ?> adapter;
    private ITableViewListener listener;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                show(TableView.this.adapter);
            }
        });
        show(adapter);
    }

    /**
     * An empty body: this stub marks no selection, so there are no selection colours to ignore,
     * unlike the library, where a tap selects cells and this setting stops that selection from
     * recolouring them.
     */
    public void setIgnoreSelectionColors(boolean ignoreSelectionColors) {
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    /**
     * Every header and cell view is built and bound anew on each change, and none is reused; the
     * library instead shows them through RecyclerViews, which bind only the items on screen.
     */
    private <CH, C> void show(AbstractTableAdapter<CH, ?, C> adapter) {
        header.removeAllViews();
        rows.removeAllViews();
        List<CH> columnHeaders = adapter.getColumnHeaderItems();
        for (int column = 0; column < columnHeaders.size(); column++) {
            RecyclerView.ViewHolder holder = adapter.onCreateColumnHeaderViewHolder(header);
            adapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            report(holder, column, -1);
            header.addView(holder.itemView);
        }
        List<List<C>> cells = adapter.getCellItems();
        for (int row = 0; row < cells.size(); row++) {
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < cells.get(row).size(); column++) {
                RecyclerView.ViewHolder holder = adapter.onCreateCellViewHolder(rowView);
                adapter.onBindCellViewHolder(holder, cells.get(row).get(column), column, row);
                report(holder, column, row);
                rowView.addView(holder.itemView);
            }
            rows.addView(rowView);
        }
    }

    /** Sends taps and long presses on a cell, or on a column header (row -1), to the listener. */
    private void report(final RecyclerView.ViewHolder holder, final int column, final int row) {
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled() || listener == null) {
                    return;
                }
                if (row < 0) {
                    listener.onColumnHeaderClicked(holder, column);
                } else {
                    listener.onCellClicked(holder, column, row);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isEnabled() || listener == null) {
                    return false;
                }
                if (row < 0) {
                    listener.onColumnHeaderLongPressed(holder, column);
                } else {
                    listener.onCellLongPressed(holder, column, row);
                }
                return true;
            }
        });
    }
}
