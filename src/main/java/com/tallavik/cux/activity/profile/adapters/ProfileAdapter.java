/*
 * Feeds a RecyclerView from a list of profile rows, choosing each row's layout by its runtime
 * class. ProfileSignOut rows get the footer layout, ProfileEmailItem rows get the email layout,
 * and every other ProfileListItem gets the standard layout. addRow appends one row at a time and
 * clear removes them all, each with the matching change notification so the list animates
 * correctly. Resend and sign-out clicks from the view holders go to the single listener, which is
 * read at click time, so it can be set or replaced after holders already exist.
 */
package com.tallavik.cux.activity.profile.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.profile.databinding.ProfileEmailItem;
import com.tallavik.cux.activity.profile.databinding.ProfileListItem;
import com.tallavik.cux.activity.profile.databinding.ProfileSignOut;
import com.tallavik.cux.databinding.ViewProfileBinding;
import com.tallavik.cux.databinding.ViewProfileEmailBinding;
import com.tallavik.cux.databinding.ViewProfileFooterBinding;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; its order is the on-screen order, and its size is the item count.
     */
    private List<ProfileListItem> mRows = new ArrayList<>();

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SIGNOUT = 2;
    private static final int TYPE_EMAIL = 3;

    private OnProfileItemClickedListener mListener;

    public void setListener(OnProfileItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * The size is captured before clearing, because it is zero afterwards; with 5 rows this
     * notifies removal of positions 0 through 4.
     */
    public void clear() {
        int count= mRows.size();
        mRows.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addRow(ProfileListItem profileListItem) {
        mRows.add(profileListItem);
        // The new row's position is the last index, so adding a third row notifies insertion at 2.
        notifyItemInserted(mRows.size() - 1);
    }

    @Override
    public int getItemViewType(int position){
        // Sign-out is checked before email; any row that is neither subclass, including a plain
        // ProfileListItem, maps to TYPE_ITEM.
        return isPositionSignOut(position) ? TYPE_SIGNOUT : (isPositionEmail(position) ? TYPE_EMAIL : TYPE_ITEM);
    }

    private boolean isPositionSignOut(int position) {
        // The bounds check makes positions past the end report false instead of throwing, so such
        // positions resolve to TYPE_ITEM.
        return position < mRows.size() && mRows.get(position) instanceof ProfileSignOut;
    }

    private boolean isPositionEmail(int position) {
        return position < mRows.size() && mRows.get(position) instanceof ProfileEmailItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType){

        RecyclerView.ViewHolder result = null;
        // getItemViewType yields only these three values, and each inflates its own layout without
        // attaching it to the parent.
        switch (viewType) {
            case TYPE_ITEM:
                ViewProfileBinding profileBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.cux_view_profile, parent,
                        false);
                result = new ProfileViewHolder(profileBinding);
                break;
            case TYPE_SIGNOUT:
                ViewProfileFooterBinding footerBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.cux_view_profile_footer, parent,
                        false);
                result = new FooterViewHolder(footerBinding);
                break;
            case TYPE_EMAIL:
                ViewProfileEmailBinding emailBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.cux_view_profile_email, parent,
                        false);
                result = new EmailViewHolder(emailBinding);
                break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because the holder was created for the same view type; sign-out rows fall
        // through with no data set on their binding.
        switch(getItemViewType(position)) {
            case TYPE_ITEM:
            ((ProfileViewHolder)holder).getBinder().setData(mRows.get(position));
            break;
            case TYPE_EMAIL:
                ((EmailViewHolder)holder).getBinder().setData(mRows.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Holder for standard rows; its resend button reports to the adapter's current listener.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        private ViewProfileBinding mBinder;

        public ProfileViewHolder(ViewProfileBinding binder) {
            super(binder.getRoot());
            mBinder = binder;
            mBinder.profileResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onResendButtonClicked();
                    }
                }
            });
        }

        public ViewProfileBinding getBinder() {
            return mBinder;
        }
    }

    /**
     * Holder for email rows; it wires its own resend button to the same listener callback as
     * standard rows.
     */
    public class EmailViewHolder extends RecyclerView.ViewHolder {
        private ViewProfileEmailBinding mBinder;

        public EmailViewHolder(ViewProfileEmailBinding binder) {
            super(binder.getRoot());
            mBinder = binder;
            mBinder.profileResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onResendButtonClicked();
                    }
                }
            });
        }

        public ViewProfileEmailBinding getBinder() {
            return mBinder;
        }
    }

    /**
     * Holder for the sign-out footer; its button reports onSignOutClicked.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ViewProfileFooterBinding mBinder;

        public FooterViewHolder(ViewProfileFooterBinding binder) {
            super(binder.getRoot());
            mBinder = binder;
            mBinder.profileSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSignOutClicked();
                    }
                }
            });
        }

        public ViewProfileFooterBinding getBinder() {
            return mBinder;
        }
    }


    /**
     * Receives clicks from every row of the adapter; both resend buttons share one callback.
     */
    public interface OnProfileItemClickedListener{
        void onSignOutClicked();
        void onResendButtonClicked();
    }
}
