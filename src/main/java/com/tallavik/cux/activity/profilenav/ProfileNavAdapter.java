/*
 * Feeds a RecyclerView from the ordered list mNavItems, picking one of several data-binding row
 * layouts for each item from its runtime class. getItemViewType turns an item's class into an int
 * code, onCreateViewHolder inflates the matching layout and wraps its binding in a holder, and
 * onBindViewHolder works out the code again for the position, casts both holder and item, and
 * pushes data and listeners into the views. The mutating methods change the list and then send the
 * matching notify call so the RecyclerView redraws only the affected rows. An id of -1 means "no
 * id"; any other id must be unique among the items when an item is added.
 */
package com.tallavik.cux.activity.profilenav;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItem;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemHeader;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemHeaderBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIcon;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemLeftIconBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRazerIdWebsite;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRazerIdWebsiteBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRightIcon;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemRightIconBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSignout;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSignoutBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSpacer;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSpacerBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitle;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleRightText;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSubtitleRightTextBinding;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSwitch;
import com.tallavik.cux.activity.profilenav.databinding.ProfileNavItemSwitchBinding;

import java.util.ArrayList;

/**
 * Binds items to views in RecyclerView.
 * Also provides methods for adding and removing items.
 */
public class ProfileNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes shared by the three adapter callbacks; a new row kind needs a code here plus
     * a case in getItemViewType, onCreateViewHolder and onBindViewHolder, or its rows get no
     * holder or no data.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SUBTITLE = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_SPACER = 3;
    private static final int TYPE_SIGNOUT = 4;
    private static final int TYPE_SWITCH = 5;
    private static final int TYPE_NORMAL_RIGHT_ICON = 6;
    private static final int TYPE_NORMAL_LEFT_ICON = 7;
    private static final int TYPE_RAZERID_WEBSITE = 8;
    private static final int TYPE_3_TEXT = 9;
    private static final int TYPE_CUSTOM_OFFSET = 100;

    /**
     * Display order equals list order. The field is public, so code that edits it directly must
     * send its own notify calls; the adapter's methods below do this themselves.
     */
    public ArrayList<ProfileNavItem> mNavItems = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0..size-1; a null
        // entry falls through to TYPE_NORMAL.
        ProfileNavItem navItem = mNavItems.get(position);
        if (navItem != null) {
            // The instanceof tests run in order and the first match wins, so an item whose class
            // passes several tests gets the earliest one; any class matching none, including a
            // plain ProfileNavItem, becomes TYPE_NORMAL.
            if (navItem instanceof ProfileNavItemRightIcon) {
                return TYPE_NORMAL_RIGHT_ICON;
            } else if (navItem instanceof ProfileNavItemLeftIcon) {
                return TYPE_NORMAL_LEFT_ICON;
            } else if (navItem instanceof ProfileNavItemSubtitle && !(navItem instanceof ProfileNavItemSwitch)) {
                return TYPE_SUBTITLE;
            } else if (navItem instanceof ProfileNavItemHeader) {
                return TYPE_HEADER;
            } else if (navItem instanceof ProfileNavItemSpacer) {
                return TYPE_SPACER;
            } else if (navItem instanceof ProfileNavItemSignout) {
                return TYPE_SIGNOUT;
            } else if (navItem instanceof ProfileNavItemSwitch) {
                return TYPE_SWITCH;
            } else if (navItem instanceof ProfileNavItemRazerIdWebsite) {
                return TYPE_RAZERID_WEBSITE;
            } else if (navItem instanceof ProfileNavItemSubtitleRightText) {
                return TYPE_3_TEXT;
            }
            return TYPE_NORMAL;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the codes getItemViewType can return have cases; any other viewType leaves this
        // null and null is returned.
        RecyclerView.ViewHolder newViewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_NORMAL:
                // attachToRoot is false because the RecyclerView attaches the row view itself; the
                // parent is still passed so the layout's params are resolved against it.
                ProfileNavItemBinding normalItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item, parent, false);
                newViewHolder = new NormalViewHolder(normalItemBinding);
                break;
            case TYPE_NORMAL_LEFT_ICON:
                ProfileNavItemLeftIconBinding normalItemBindingLEFT = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_left_small_icon, parent, false);
                newViewHolder = new LeftIconViewHolder(normalItemBindingLEFT);
                break;
            case TYPE_NORMAL_RIGHT_ICON:
                ProfileNavItemRightIconBinding normalItemBindingRIGHT = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_right_icon, parent, false);
                newViewHolder = new RightIconViewHolder(normalItemBindingRIGHT);
                break;
            case TYPE_SUBTITLE:
                ProfileNavItemSubtitleBinding subtitleItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_subtitle, parent, false);
                newViewHolder = new SubtitleViewHolder(subtitleItemBinding);
                break;
            case TYPE_HEADER:
                ProfileNavItemHeaderBinding headerItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_header, parent, false);
                newViewHolder = new HeaderViewHolder(headerItemBinding);
                break;
            case TYPE_SPACER:
                ProfileNavItemSpacerBinding spacerItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_spacer, parent, false);
                newViewHolder = new SpacerViewHolder(spacerItemBinding);
                break;
            case TYPE_SIGNOUT:
                ProfileNavItemSignoutBinding signoutItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_signout, parent, false);
                newViewHolder = new SignoutViewHolder(signoutItemBinding);
                break;
            case TYPE_SWITCH:
                ProfileNavItemSwitchBinding switchItemBinding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_switch, parent, false);
                newViewHolder = new SwitchViewHolder(switchItemBinding);
                break;
            case TYPE_RAZERID_WEBSITE:
                ProfileNavItemRazerIdWebsiteBinding binding = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_razer_id_website, parent, false);
                newViewHolder = new RazerIdWebsiteHolder(binding);
                break;
            case TYPE_3_TEXT:
                ProfileNavItemSubtitleRightTextBinding threetext = DataBindingUtil.inflate(inflater, R.layout.cux_profile_nav_item_subtitle_right_text, parent, false);
                newViewHolder = new ThreeTextViewHolder(threetext);
                break;
        }
        return newViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileNavItem item = mNavItems.get(position);
        // The type is derived again from the item rather than read from the holder; the casts
        // below rely on it matching the code the holder was created for, which holds while the
        // list entry at this position is unchanged.
        switch (getItemViewType(position)) {
            // Holders are recycled, so every bind sets the listener even when it is null,
            // replacing whatever the previous item at this holder had installed.
            case TYPE_NORMAL:
                ((NormalViewHolder) holder).mBinding.setData(item);
                ((NormalViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            case TYPE_NORMAL_LEFT_ICON:
                ((LeftIconViewHolder) holder).mBinding.setData((ProfileNavItemLeftIcon) item);
                ((LeftIconViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            case TYPE_NORMAL_RIGHT_ICON:
                ((RightIconViewHolder) holder).mBinding.setData((ProfileNavItemRightIcon) item);
                ((RightIconViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            case TYPE_SUBTITLE:
                ((SubtitleViewHolder) holder).mBinding.setData((ProfileNavItemSubtitle) item);
                ((SubtitleViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            // Header rows only get data and no click listener.
            case TYPE_HEADER:
                ((HeaderViewHolder) holder).mBinding.setData(item);
                break;
            case TYPE_SPACER:
                ((SpacerViewHolder) holder).mBinding.setData((ProfileNavItemSpacer) item);
                break;
            // The sign-out row gets no data binding, only the item's click listener on its
            // container.
            case TYPE_SIGNOUT:
                ((SignoutViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            // All switch state is reset first (switch clickable, no row listener, no check
            // listener) so a recycled holder keeps nothing from its previous item before the
            // item's own listeners are applied.
            case TYPE_SWITCH:
                ((SwitchViewHolder) holder).mBinding.setData((ProfileNavItemSwitch) item);
                ((SwitchViewHolder) holder).mBinding.profileNavItemSwitch.setClickable(true);
                ((SwitchViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(null);
                ((SwitchViewHolder) holder).mBinding.profileNavItemSwitch.setOnCheckedChangeListener(null);
                // With a row listener, the switch stops taking touches itself and a tap anywhere
                // on the row goes to the item's listener.
                if (item.getListener() != null) {
                    ((SwitchViewHolder) holder).mBinding.profileNavItemSwitch.setClickable(false);
                    ((SwitchViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                }
                // A check listener is applied after the row listener and makes the switch
                // clickable again; with both set, the row and the switch each respond. With
                // neither, the switch stays clickable with no listener.
                if (((ProfileNavItemSwitch) item).getCheckListener() != null) {
                    ((SwitchViewHolder) holder).mBinding.profileNavItemSwitch.setClickable(true);
                    ((SwitchViewHolder) holder).mBinding.profileNavItemSwitch.setOnCheckedChangeListener(((ProfileNavItemSwitch) item).getCheckListener());
                }
                break;
            case TYPE_RAZERID_WEBSITE:
                // This row gets no data binding; only its gotoRazerID view receives the item's
                // listener.
                ProfileNavItemRazerIdWebsiteBinding binding = ((RazerIdWebsiteHolder) holder).mBinding;
                binding.gotoRazerID.setOnClickListener(((ProfileNavItemRazerIdWebsite) item).getListener());
                break;
            case TYPE_3_TEXT:
                ((ThreeTextViewHolder) holder).mBinding.setData((ProfileNavItemSubtitleRightText) item);
                ((ThreeTextViewHolder) holder).mBinding.profileNavItemContainer.setOnClickListener(item.getListener());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mNavItems.size();
    }

    /**
     * The size is read before clearing so the notification covers every removed row, for example 5
     * items give notifyItemRangeRemoved(0, 5); an empty list sends a range of 0.
     */
    public void clear() {
        int size = mNavItems.size();
        mNavItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(ProfileNavItem newItem) {
        // Ids of -1 skip the uniqueness scan, so any number of items may share -1. The scan is
        // linear over all items and throws before the list is touched, so a duplicate leaves the
        // adapter unchanged. A null newItem throws NullPointerException on getId.
        if (newItem.getId() != -1) {
            for (ProfileNavItem item : mNavItems) {
                if (item.getId() == newItem.getId())
                    throw new IllegalArgumentException("Adding ProfileNavItem failed - ID already in use.");
            }
        }
        mNavItems.add(newItem);
        // After add the new item sits at size - 1, for example the fourth item lands at index 3
        // and row 3 is announced.
        notifyItemInserted(mNavItems.size() - 1);
    }

    public void addItemAt(int index, ProfileNavItem newItem) {
        // The same duplicate-id rule as addItem applies before the insert.
        if (newItem.getId() != -1) {
            for (ProfileNavItem item : mNavItems) {
                if (item.getId() == newItem.getId())
                    throw new IllegalArgumentException("Adding ProfileNavItem failed - ID already in use.");
            }
        }
        // Valid indexes run from 0 to size inclusive; outside that ArrayList throws before any
        // notification is sent. Rows after index shift down by one.
        mNavItems.add(index, newItem);
        notifyItemInserted(index);
    }

    public ProfileNavItem getItemById(int itemId) {
        // -1 is rejected because many items may carry it, so a lookup by it would not identify one
        // item.
        if (itemId == -1)
            throw new IllegalArgumentException("Trying to get item with default ID.");
        // The first item with a matching id is returned, and null when none matches.
        for (ProfileNavItem item : mNavItems) {
            if (item.getId() == itemId) return item;
        }
        return null;
    }

    public int getItemPositionById(int itemId) {
        // Unlike getItemById this accepts -1 and then returns the position of the first item with
        // id -1. When nothing matches it returns -1, which callers must check before passing the
        // result to removeItem.
        for (int i = 0; i < mNavItems.size(); i++) {
            if (mNavItems.get(i).getId() == itemId) return i;
        }
        return -1;
    }

    public void removeItem(int index) {
        // Removal is by position, not id; pair it with getItemPositionById. An out-of-range index
        // throws before notifyItemRemoved runs.
        mNavItems.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Each holder keeps the binding it was built from so onBindViewHolder can reach the bound
     * views and set data without looking them up again.
     */
    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemSwitchBinding mBinding;

        public SwitchViewHolder(ProfileNavItemSwitchBinding binding) {
            // The binding's root view becomes the holder's itemView, which is what the
            // RecyclerView lays out and recycles.
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemSwitchBinding getBinding() {
            return mBinding;
        }
    }

    private class SignoutViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemSignoutBinding mBinding;

        public SignoutViewHolder(ProfileNavItemSignoutBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemSignoutBinding getBinding() {
            return mBinding;
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemSpacerBinding mBinding;

        public SpacerViewHolder(ProfileNavItemSpacerBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemSpacerBinding getBinding() {
            return mBinding;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemHeaderBinding mBinding;

        public HeaderViewHolder(ProfileNavItemHeaderBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemHeaderBinding getBinding() {
            return mBinding;
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemSubtitleBinding mBinding;

        public SubtitleViewHolder(ProfileNavItemSubtitleBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemSubtitleBinding getBinding() {
            return mBinding;
        }
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemBinding mBinding;

        public NormalViewHolder(ProfileNavItemBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemBinding getBinding() {
            return mBinding;
        }
    }

    private class RightIconViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemRightIconBinding mBinding;

        public RightIconViewHolder(ProfileNavItemRightIconBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemRightIconBinding getBinding() {
            return mBinding;
        }
    }

    private class ThreeTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field has package access rather than private, unlike the other holders;
         * onBindViewHolder reads it directly either way.
         */
        ProfileNavItemSubtitleRightTextBinding mBinding;

        public ThreeTextViewHolder(ProfileNavItemSubtitleRightTextBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemSubtitleRightTextBinding getBinding() {
            return mBinding;
        }
    }

    private class LeftIconViewHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemLeftIconBinding mBinding;

        public LeftIconViewHolder(ProfileNavItemLeftIconBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemLeftIconBinding getBinding() {
            return mBinding;
        }
    }

    /**
     * This holder is public while the others are private, so code outside the adapter can name its
     * type; its binding is set up for the single gotoRazerID click target.
     */
    public class RazerIdWebsiteHolder extends RecyclerView.ViewHolder {
        private ProfileNavItemRazerIdWebsiteBinding mBinding;

        public RazerIdWebsiteHolder(ProfileNavItemRazerIdWebsiteBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        public ProfileNavItemRazerIdWebsiteBinding getBinding() {
            return mBinding;
        }
    }
}
