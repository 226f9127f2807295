/*
 * Feeds the table view library with header and cell views built in code, with no layout files:
 * each header is one TextView, and each cell is a horizontal row of name, MAC and checkbox filled
 * from the cell's MacFilter. The width stored by setColumnWidth is applied at bind time to the
 * header text and to each of the row's three views, so header and row columns line up.
 */
package com.velvatec.portal.view.tableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvatec.portal.view.MacFilterPage;
import com.velvatec.portal.view.tableview.model.Cell;
import com.velvatec.portal.view.tableview.model.ColumnHeader;

/**
 * Adapter of the MAC filter table. Each header is one caption; each row's single cell spans the
 * three header columns (name, MAC, switch), each column as wide as setColumnWidth says.
 */
public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, Object, Cell> {

    private final Context mContext;
    /**
     * Stays WRAP_CONTENT until setColumnWidth runs, so by default each header and each row view is
     * as wide as its own content.
     */
    private int mColumnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public TableViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Rebinding every holder through notifyDataSetChanged is what makes the new width reach views
     * already on screen; the value is a LayoutParams width in pixels.
     */
    public void setColumnWidth(int width) {
        mColumnWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent) {
        return new ColumnHeaderViewHolder(new TextView(mContext));
    }

    @Override
    public void onBindColumnHeaderViewHolder(RecyclerView.ViewHolder holder, ColumnHeader columnHeaderItem, int column) {
        // The cast holds because onCreateColumnHeaderViewHolder creates only
        // ColumnHeaderViewHolder.
        TextView title = ((ColumnHeaderViewHolder) holder).title;
        title.setText(columnHeaderItem.getTitle());
        title.setLayoutParams(new ViewGroup.LayoutParams(mColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent) {
        return new CellViewHolder(new LinearLayout(mContext));
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, Cell cellItem, int column, int row) {
        CellViewHolder cellHolder = (CellViewHolder) holder;
        MacFilterPage.MacFilter macFilter = cellItem.getMacFilter();
        cellHolder.name.setText(macFilter.getShowName());
        cellHolder.mac.setText(macFilter.getMac());
        // Boolean.TRUE.equals turns a null switch state into unchecked instead of failing on
        // unboxing.
        cellHolder.switchOn.setChecked(Boolean.TRUE.equals(macFilter.getSwitchOn()));
        // One LayoutParams object serves all three views, giving each the same width so they sit
        // under the three header columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        cellHolder.name.setLayoutParams(params);
        cellHolder.mac.setLayoutParams(params);
        cellHolder.switchOn.setLayoutParams(params);
    }

    static class ColumnHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ColumnHeaderViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }

    static class CellViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mac;
        final CheckBox switchOn;

        CellViewHolder(LinearLayout itemView) {
            super(itemView);
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            name = new TextView(itemView.getContext());
            mac = new TextView(itemView.getContext());
            switchOn = new CheckBox(itemView.getContext());
            // A tap on the row toggles the entry, so the box itself takes no clicks.
            switchOn.setClickable(false);
            switchOn.setFocusable(false);
            itemView.addView(name);
            itemView.addView(mac);
            itemView.addView(switchOn);
        }
    }
}
