/* Stand-in for the TableView library; not that library. Positions count from 0. */
package com.evrencoskun.tableview.listener;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface ITableViewListener {

    void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row);

    void onCellLongPressed(@NonNull RecyclerView.ViewHolder cellView, int column, int row);

    void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int column);

    void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder columnHeaderView, int column);

    /** Never called here: this table shows no row headers. */
    void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row);

    /** Never called here: this table shows no row headers. */
    void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int row);
}
