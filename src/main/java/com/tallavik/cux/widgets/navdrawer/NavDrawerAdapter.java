/*
 * Feeds navigation drawer rows to a RecyclerView from an ordered list of NavItem. Each row is
 * inflated from cux_nav_item through data binding and filled by handing its NavItem to
 * NavItemBinding. Selection is tracked twice: mSelectedIndex is the position to highlight when a
 * row is bound, and mLastSelected is the view that is highlighted now. A click reports the item's
 * id to the listener and, for focusable items, moves the highlight. setSelectedIndex does the same
 * from code.
 */
package com.tallavik.cux.widgets.navdrawer;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;

import java.util.ArrayList;

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {
    /**
     * The row view that is highlighted now; it is unhighlighted when another row takes the
     * highlight.
     */
    private View mLastSelected;
    /**
     * Defaults to 0, so the first row is highlighted on its first bind even if setSelectedIndex is
     * never called.
     */
    private int mSelectedIndex;
    private OnNavItemClickedListener mListener;

    private ArrayList<NavItem> mItems = new ArrayList<>();

    private static final int TYPE_ITEM = 0;

    public void setListener(OnNavItemClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Like the other list-changing methods here, this changes only mItems and calls no notify
     * method.
     */
    public void add(int id, int label) {
        // An icon of 0 makes NavItemBinding hide the row's icon.
        mItems.add(new NavItem(id, label, 0));
    }

    public void add(int id, int label, int icon) {
        mItems.add(new NavItem(id, label, icon));
    }

    public void addAtPosition(int id, int label, int position) {
        // This is ArrayList insertion: a position equal to the size appends, and a larger one
        // throws IndexOutOfBoundsException. For example, with 3 items, position 3 appends and
        // position 4 throws.
        mItems.add(position, new NavItem(id, label, 0));
    }

    public void addAtPosition(int id, int label, int icon, int position) {
        mItems.add(position, new NavItem(id, label, icon));
    }

    public void addCustom(NavItem item) {
        mItems.add(item);
    }

    public void addCustomAtPosition(NavItem item, int position) {
        mItems.add(position, item);
    }

    /**
     * Removes only the first item with this id. The break right after the removal stops the loop
     * from going on over the changed list, which would throw ConcurrentModificationException.
     */
    public void remove(int id) {
        for (NavItem item : mItems) {
            if (item.getId() == id) {
                mItems.remove(item);
                break;
            }
        }
    }

    public void removeAll() {
        mItems.clear();
    }

    public NavItem getItemById(int itemId) {
        for (NavItem item : mItems) {
            if (item.getId() == itemId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the index of the first item with this id, or -1 if there is none.
     */
    public int getItemPositionById(int itemId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == itemId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks the index, records it and requests a rebind of that row, whose onBindViewHolder then
     * highlights it. The listener is then given the item's id as if the row were clicked, even if
     * the item is not focusable.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= mItems.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Save correct index and update UI to check that this item is the default one
        mSelectedIndex = index;
        notifyItemChanged(index);

        if (mListener != null) {
            mListener.onNavItemClicked(mItems.get(index).getId());
        }
    }

    /**
     * Keeps at most one row highlighted by unhighlighting the previous view before highlighting
     * this one.
     */
    private void updateSelection(View view) {
        // We only want one item to be selected/highlighted
        // If there is last selected view, reset to false
        if (mLastSelected != null) {
            mLastSelected.setSelected(false);
        }

        // Update current view with selected = true to make it highlight on the UI
        view.setSelected(true);

        // Save current view as last selected for updating later
        mLastSelected = view;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so onCreateViewHolder ignores viewType and always uses
        // cux_nav_item.
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.cux_nav_item;

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        ViewDataBinding binder = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        ViewHolder holder = new ViewHolder(binder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NavItem navItem = mItems.get(position);
        // setData marks the binding dirty and schedules a rebind that writes the label and icon.
        holder.getBinder().setData(navItem);

        // If current item view is the default item, notify UI
        if (mSelectedIndex == position) {
            updateSelection(holder.itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ViewDataBinding mBinder;

        public ViewHolder(final ViewDataBinding binder) {
            super(binder.getRoot());
            mBinder = binder;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item's current adapter position when the click happens.
                    int position = getAdapterPosition();
                    NavItem item = mItems.get(position);

                    // The listener hears every click, but only focusable items also take the
                    // highlight.
                    if (mListener != null) {
                        mListener.onNavItemClicked(item.getId());
                    }

                    // Only manage selection on items that can be focused
                    if (item.isFocusable()) {
                        mSelectedIndex = position;
                        updateSelection(itemView);
                    }
                }
            });
        }

        public NavItemBinding getBinder() {
            // This cast relies on the cux_nav_item binding being a NavItemBinding.
            return (NavItemBinding) mBinder;
        }
    }
}
