/*
 * RecyclerView adapter over a caller-supplied list of AccountModel rows, each showing razerId,
 * email and an avatar, with a highlighted background when selected. The list is changed in place
 * by addAccount, removeAccount and clear, each followed by the matching change notification.
 * Selection lives in each model's selected flag. Row taps and menu-button taps are forwarded to
 * the fragment's listener.
 */
package com.tallavik.cux.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.cux.R;

import java.util.List;

public class AccountRecyclerView extends RecyclerView.Adapter<AccountRecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor is used directly, so changes made here also change the
     * caller's list.
     */
    private final List<AccountModel>
                                                mValues;
    private final AccountListFragment.OnListFragmentInteractionListener
                                                mListener;

    public AccountRecyclerView(List<AccountModel> items, AccountListFragment.OnListFragmentInteractionListener listener)
    {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_accountitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final AccountModel model =   mValues.get(position);
        holder.mItem = model;

        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_single_choice, new String[]{"Remove"}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(v.getContext(),R.string.remove_account_singular, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        holder.mIdView.setText(model.razerId);
        holder.mContentView.setText(model.email);
        String avatarUrl = model.avatarUrl;
        // Rows whose avatar URL is null or empty show the bundled profile picture resource
        // instead.
        if(TextUtils.isEmpty(avatarUrl)){
            holder.mAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.profile_pic));
        }else{
            holder.mAvatar.setImageURI(avatarUrl);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
        // Because row views are recycled, both branches reset the background and menu alpha: a
        // selected row gets the dark background and a fully opaque menu, others none and 0.5
        // alpha.
        if(model.selected)
        {
            holder.mView.setBackgroundResource(R.drawable.selectable_dark_bg);
            holder.menu.setAlpha(1.0f);
        }else{
            holder.mView.setBackgroundResource(0);
            holder.menu.setAlpha(0.5f);
        }
        // Reports the tapped view and the row's current model to the listener.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface that the menu of
                    // this item has been opened.
                    mListener.onListMenuOpen(v, holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the first model flagged selected, or null when none is.
     */
    public AccountModel getSelectedIAccount(){
        for(AccountModel thisAccount: mValues){
            if(thisAccount.selected) {
                return thisAccount;
            }
        }
        return null;
    }
    /**
     * Matches by email rather than object identity, so a model from an earlier list can reselect
     * its counterpart; only the first match is flagged and other flags are left as they are.
     */
    public void setSelected(AccountModel model) {
        int ctr=0;
        for(AccountModel thisAccount: mValues){
            if(thisAccount.email.equals(model.email)) {
                thisAccount.selected = true;
                notifyItemChanged(ctr);
                break;
            }
            ctr++;
        }
    }
    /**
     * Clears every selected flag, redrawing each cleared row, then flags the given model. indexOf
     * compares identity because AccountModel does not override equals, so a model not in the list
     * is flagged but no row is redrawn for it.
     */
    public void selected(AccountModel model)
    {
        int ctr =0;

        for(AccountModel thisAccount: mValues){
            if (thisAccount.selected) {
                thisAccount.selected = false;
                notifyItemChanged(ctr);
            }
            ctr++;
        }
        model.selected = true;
        int index = mValues.indexOf(model);
        if(index>-1){
            notifyItemChanged(index);
        }
    }

    /**
     * Uses the same identity match as indexOf; a model not in the list is ignored.
     */
    public void removeAccount(AccountModel model) {
        int indexOf = mValues.indexOf(model);
        if(indexOf >-1){
            mValues.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }

    public void addAccount(AccountModel model) {
        // The insert position is the size before adding, i.e. the new last index: with 2 rows the
        // new one is at position 2.
        final int positionStart = mValues.size();
        mValues.add(model);
        notifyItemInserted(positionStart);
    }

    /**
     * Empties the list with one full refresh instead of per-item removals.
     */
    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views; menu is the row's remove button, and mItem is rebound on every bind so
     * the click handlers read the current model.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final SimpleDraweeView mAvatar;
        public final ImageButton menu;

        public AccountModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
            mAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            menu = (ImageButton) view.findViewById(R.id.remove);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
