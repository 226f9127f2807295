/*
 * Feeds a RecyclerView from an ordered list of AccountItem objects, picking one of seven row kinds
 * per item from the item's runtime class. getItemViewType maps each item to a type constant, and
 * onCreateViewHolder inflates the matching data-binding layout into a holder. onBindViewHolder
 * then works out the type again for the position, casts the holder back and pushes the item into
 * its binding along with any click listener. The list in mListItems is the only state: removeItem
 * and addItem change it and send change notices, while the lookup methods search it by ID or
 * index. Editable and long rows report taps through their item's AccountItemEditableListener with
 * the row's current adapter position.
 */
package com.tallavik.cux.activity.account;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.account.databinding.AccountItem;
import com.tallavik.cux.activity.account.databinding.AccountItemBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemButton;
import com.tallavik.cux.activity.account.databinding.AccountItemButtonBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemEditable;
import com.tallavik.cux.activity.account.databinding.AccountItemHeader;
import com.tallavik.cux.activity.account.databinding.AccountItemHeaderBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemLong;
import com.tallavik.cux.activity.account.databinding.AccountItemLongBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemSpacer;
import com.tallavik.cux.activity.account.databinding.AccountItemSpacerBinding;
import com.tallavik.cux.activity.account.databinding.AccountItemSubtitle;
import com.tallavik.cux.activity.account.databinding.AccountItemSubtitleBinding;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Row kinds returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; each constant needs a case in both switches.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SUBTITLE = 2;
    private static final int TYPE_EDITABLE = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_SPACER = 5;
    private static final int TYPE_BUTTON = 6;

    /**
     * Backing list, in display order. It is public, so changes made straight on it skip the notify
     * calls that removeItem and addItem make.
     */
    public ArrayList<AccountItem> mListItems;

    public AccountAdapter()
    {
        mListItems = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position)
    {
        AccountItem item = mListItems.get(position);

        // Checks run top to bottom and the first match wins, so an item that matches more than one
        // class takes the earliest type. An AccountItemEditable that is also an AccountItemLong is
        // kept out of TYPE_EDITABLE and lands on TYPE_LONG. Any item matching none of the classes
        // becomes TYPE_NORMAL.
        return (item instanceof AccountItemHeader) ? TYPE_HEADER :
               (item instanceof AccountItemSubtitle) ? TYPE_SUBTITLE :
               (item instanceof AccountItemSpacer) ? TYPE_SPACER :
               (item instanceof AccountItemButton) ? TYPE_BUTTON :
               (item instanceof AccountItemEditable && !(item instanceof AccountItemLong)) ? TYPE_EDITABLE :
               (item instanceof AccountItemLong) ? TYPE_LONG : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null only for a viewType outside the seven constants; every value getItemViewType
        // returns has a case below.
        RecyclerView.ViewHolder vh = null;

        // Inflating from the parent's context keeps its theme. attachToRoot is false in every case
        // because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case TYPE_NORMAL:
                AccountItemBinding normalBinding = DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item,
                        parent,
                        false);
                vh = new NormalViewHolder(normalBinding);
                break;
            case TYPE_HEADER:
                AccountItemHeaderBinding headerBinding =  DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item_header,
                        parent,
                        false);
                vh = new HeaderViewHolder(headerBinding);
                break;
            case TYPE_SUBTITLE:
                AccountItemSubtitleBinding subtitleBinding =  DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item_subtitle,
                        parent,
                        false);
                vh = new SubtitleViewHolder(subtitleBinding);
                break;
            case TYPE_EDITABLE:
                // Editable rows reuse the plain row layout and binding; they differ from
                // TYPE_NORMAL only by the container click handler set in onBindViewHolder.
                AccountItemBinding editableBinding =  DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item,
                        parent,
                        false);
                vh = new EditableViewHolder(editableBinding);
                break;
            case TYPE_LONG:
                AccountItemLongBinding textViewBinding =  DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item_long_text,
                        parent,
                        false);
                vh = new LongViewHolder(textViewBinding);
                break;
            case TYPE_SPACER:
                AccountItemSpacerBinding spacerBinding =  DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item_spacer,
                        parent,
                        false);
                vh = new SpacerViewHolder(spacerBinding);
                break;
            case TYPE_BUTTON:
                AccountItemButtonBinding buttonBinding = DataBindingUtil.inflate(inflater,
                        R.layout.cux_account_item_button,
                        parent,
                        false);
                vh = new ButtonViewHolder(buttonBinding);
                break;

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final AccountItem item = mListItems.get(position);

        // The type is worked out again from the same item, so it matches the type the holder was
        // created for and each cast below holds.
        switch (getItemViewType(position))
        {
            case TYPE_HEADER:
                HeaderViewHolder hholder = (HeaderViewHolder) holder;
                hholder.getBinding().setData(item);
                break;
            case TYPE_NORMAL:
                NormalViewHolder nholder = (NormalViewHolder) holder;
                nholder.getBinding().setData(item);
                break;
            case TYPE_SUBTITLE:
                final SubtitleViewHolder sholder = (SubtitleViewHolder) holder;
                final AccountItemSubtitle s = (AccountItemSubtitle) item;
                sholder.getBinding().setData(s);
                // The item's own listener is set even when it is null, which clears a listener
                // left on a recycled row.
                sholder.root.setOnClickListener(s.mOnClickListener);
                break;
            case TYPE_EDITABLE:
                EditableViewHolder eholder = (EditableViewHolder) holder;
                eholder.getBinding().setData(item);
                // The listener is looked up on each click, not at bind time, so a listener set on
                // the item after binding is still used, and a missing one makes the tap do
                // nothing. The position is read at click time through getAdapterPosition, so it
                // reflects inserts and removals made since the row was bound.
                eholder.getBinding().accountItemContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (((AccountItemEditable)item).getListener() != null)
                            ((AccountItemEditable)item).getListener().onEditRequested(holder.getAdapterPosition());
                    }
                });
                break;
            case TYPE_LONG:
                LongViewHolder tholder = (LongViewHolder) holder;
                tholder.getBinding().setData(item);
                // Same click pattern as the editable row, reading the listener through an
                // AccountItemLong cast.
                tholder.getBinding().accountItemContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (((AccountItemLong)item).getListener() != null)
                            ((AccountItemLong)item).getListener().onEditRequested(holder.getAdapterPosition());
                    }
                });
                break;
            case TYPE_SPACER:
                SpacerViewHolder pholder = (SpacerViewHolder) holder;
                AccountItemSpacer spacer = (AccountItemSpacer) item;
                pholder.getBinding().setData(spacer);
                break;
            case TYPE_BUTTON:
                ButtonViewHolder bholder = (ButtonViewHolder) holder;
                bholder.getBinding().setData(item);
                // The button listener is assigned when the item carries one, and cleared otherwise.
                if (((AccountItemButton)item).getListener() != null)
                {
                    bholder.getBinding().accountItemInnerButton.setOnClickListener(((AccountItemButton)item).getListener());
                }
                else
                {
                    // Holders are recycled, so without this a button row reused for an item with
                    // no listener would still fire the previous item's listener.
                    bholder.getBinding().accountItemInnerButton.setOnClickListener(null);
                }
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return mListItems.size();
    }

    /**
     * Removes by index and announces only that one removal; a position outside 0..size-1 makes the
     * list throw IndexOutOfBoundsException before any notice is sent.
     */
    public void removeItem(int position)
    {
        mListItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at the given index, with -1 meaning append. The duplicate check runs first and
     * throws before the list changes. Items with DEFAULT_ID are not checked, so any number of them
     * can coexist. Example: with IDs 5 and 7 present, adding ID 7 throws, while adding ID -1 does
     * not.
     */
    public void addItem(AccountItem newItem, int positon)
    {
        if (newItem.getId() != AccountItem.DEFAULT_ID)
        {
            for (AccountItem item : mListItems)
            {
                if (item.getId() == newItem.getId())
                    throw new IllegalArgumentException("Adding AccountItem failed - ID already in use.");
            }
        }

        // Example: with 3 items, -1 becomes 3 and the item goes at the end; any other index
        // outside 0..size makes add throw.
        if (positon == -1)
            positon = mListItems.size();

        mListItems.add(positon, newItem);
        notifyItemInserted(positon);
        notifyDataSetChanged();
    }

    /**
     * On an empty list size()-1 is -1, which the two-argument overload turns into an append at
     * index 0, so a first item still goes in. With 4 items the new one lands at index 3, pushing
     * the old last item to index 4.
     */
    public void addItem(AccountItem newItem)
    {
        // this places it before the last item in the adapter
        addItem(newItem, mListItems.size() - 1);
    }

    /**
     * Returns the first item whose ID matches, or null when none does. DEFAULT_ID is refused with
     * IllegalArgumentException, since addItem lets any number of items share it.
     */
    public AccountItem getItemById(int itemId)
    {
        if (itemId == AccountItem.DEFAULT_ID)
            throw new IllegalArgumentException("Trying to get item with default ID.");

        for (AccountItem item : mListItems)
        {
            if (item.getId() == itemId)
                return item;
        }

        return null;
    }

    /**
     * Gives back the first item with the specified ID.
     *
     * -1 If not found
     *
     * 0+ Otherwise
     */
    public int getItemPositionById(int itemId)
    {
        // Unlike getItemById, this does not refuse DEFAULT_ID, so passing -1 yields the index of
        // the first item created without an ID.
        for (int i = 0; i < mListItems.size(); i++)
        {
            if (mListItems.get(i).getId() == itemId)
                return i;
        }

        return -1;
    }

    /**
     * Out-of-range positions, including RecyclerView.NO_POSITION (-1), give null instead of an
     * exception.
     */
    public AccountItem getItemByPosition(int itemPosition)
    {
        if (itemPosition >= 0 && itemPosition < mListItems.size())
            return mListItems.get(itemPosition);
        else
            return null;
    }

    /**
     * Holds the binding for a plain row so onBindViewHolder can set its data; the binding's root
     * is the view that RecyclerView recycles.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemBinding mBinding;

        public NormalViewHolder(AccountItemBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemBinding getBinding()
        {
            return mBinding;
        }
    }

    /**
     * Carries the header row binding for TYPE_HEADER.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemHeaderBinding mBinding;

        public HeaderViewHolder(AccountItemHeaderBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemHeaderBinding getBinding()
        {
            return mBinding;
        }
    }

    /**
     * Carries the button row binding, whose inner button gets the item's listener on bind.
     */
    private class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemButtonBinding mBinding;

        public ButtonViewHolder(AccountItemButtonBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemButtonBinding getBinding()
        {
            return mBinding;
        }
    }

    /**
     * Wraps the plain row binding for TYPE_EDITABLE rows, whose container gets a click handler on
     * bind.
     */
    private class EditableViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemBinding mBinding;

        public EditableViewHolder(AccountItemBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemBinding getBinding()
        {
            return mBinding;
        }
    }

    private class LongViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemLongBinding mBinding;

        public LongViewHolder(AccountItemLongBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemLongBinding getBinding()
        {
            return mBinding;
        }
    }

    /**
     * Besides the binding, keeps the root view, which onBindViewHolder uses as the click target,
     * and a direct reference to the subtext view found by ID.
     */
    private class SubtitleViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemSubtitleBinding mBinding;
        public View root;
        public TextView subTitle;

        public SubtitleViewHolder(AccountItemSubtitleBinding binding)
        {
            super(binding.getRoot());
            root = binding.getRoot();
            subTitle = (TextView) root.findViewById(R.id.account_item_subtext);
            mBinding = binding;
        }

        public AccountItemSubtitleBinding getBinding()
        {
            return mBinding;
        }
    }

    /**
     * Carries the spacer row binding for TYPE_SPACER.
     */
    private class SpacerViewHolder extends RecyclerView.ViewHolder
    {
        private AccountItemSpacerBinding mBinding;

        public SpacerViewHolder(AccountItemSpacerBinding binding)
        {
            super(binding.getRoot());
            mBinding = binding;
        }

        public AccountItemSpacerBinding getBinding()
        {
            return mBinding;
        }
    }
}
