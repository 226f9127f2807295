/* Stand-in for the TableView library; not that library. Holds a table's column headers and rows of cells, and
 * makes and binds the view holder of each; the TableView shows them again whenever the items change. CH, RH and
 * C are the column header, row header and cell item types; row headers are taken but not shown. */
package com.evrencoskun.tableview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {

    private final DataSetObservable observable = new DataSetObservable();
    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<List<C>> cellItems = new ArrayList<>();

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent);

    public abstract void onBindColumnHeaderViewHolder(RecyclerView.ViewHolder holder, CH columnHeaderItem,
            int column);

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent);

    public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, C cellItem, int column, int row);

    public List<CH> getColumnHeaderItems() {
        return columnHeaderItems;
    }

    public void setColumnHeaderItems(List<CH> columnHeaderItems) {
        this.columnHeaderItems = new ArrayList<>(columnHeaderItems);
        notifyDataSetChanged();
    }

    /** The rows, each a list of its cells from the first column on. */
    public List<List<C>> getCellItems() {
        return cellItems;
    }

    public void setCellItems(List<List<C>> cellItems) {
        this.cellItems = new ArrayList<>(cellItems);
        notifyDataSetChanged();
    }

    public void addRow(int row, RH rowHeaderItem, List<C> cells) {
        cellItems.add(row, cells);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
