/*
 * Lists Portal objects and tracks at most one selected portal, which it marks with a check icon.
 * Tapping a row calls setSelectedPortal, which refreshes the old and new rows and reports the old
 * position to OnSelectedChangeListener. appendItem adds portals but skips one whose name is
 * already present. Two tests of sameness are used. The rows to refresh are found with
 * list.indexOf, which relies on equals, while the check mark is drawn by comparing Bluetooth
 * device addresses.
 */
package com.velvatec.portal.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatec.libcore.StringUtils;
import com.velvatec.libportal.Portal;
import com.velvatec.portal.helper.AppUtils;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PortalAdapter extends RecyclerView.Adapter {
    private static final String TAG = PortalAdapter.class.getSimpleName();

    /**
     * Never null after construction, because both the constructor and appendItem replace null with
     * an empty list.
     */
    private List<Portal> list;
    private Portal selectedPortal;
    private OnSelectedChangeListener mListener;

    /**
     * With nothing selected, oldPos stays 0, so row 0 is refreshed. A previous selection no longer
     * in the list gives indexOf -1. For example, with the selection at row 2 and a tap on row 4,
     * rows 2 and 4 are refreshed and the listener gets 2, not 4.
     */
    public void setSelectedPortal(Portal portal) {
        int oldPos = 0;
        if (selectedPortal != null)
            oldPos = list.indexOf(selectedPortal);
        selectedPortal = portal;
        notifyItemChanged(oldPos);
        // Passing null clears the selection, so only the old row is redrawn.
        if (selectedPortal != null) {
            int newPos = list.indexOf(portal);
            notifyItemChanged(newPos);
        }
        if (mListener != null) {
            mListener.onSelectedChange(oldPos);
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.mListener = listener;
    }

    public Portal getSelectedPortal() {
        // Falls back to the first portal without storing it, so the getter can return a portal
        // whose row shows no check mark.
        if (selectedPortal == null && list != null && list.size() > 0) {
            return list.get(0);
        }

        return selectedPortal;
    }

    public PortalAdapter(List<Portal> list) {
        this.list = list;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
    }

    public void appendItem(Portal item) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // A portal counts as present when an existing portal has the same name.
        boolean existed = false;
        // A linear scan by name; for example, appending a second portal named like an existing one
        // changes nothing and triggers no refresh.
        for (Portal portal : list) {
            if (portal.getName().equals(item.getName())) {
                existed = true;
                break;
            }
        }

        if (!existed) {
            list.add(item);
            // Redraws every row rather than only the appended one.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the root's XML layout params, so full-width params
        // are set explicitly below.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_portal, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        PersonViewHolder holder = new PersonViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        // Remembered so that onClick can look up the portal this holder last showed.
        holder.position = i;

        Portal item = list.get(i);
        String name = item.getName();
        // String.replace changes every occurrence, and it does so only for portals not owned by
        // the user.
        if (!item.isOwned()) {
            name = name.replace("Portal", "Razer Sila");
        }

        StringBuffer buffer = new StringBuffer(name);
        // An owned portal named exactly "User's network" (case ignored) gets its display id
        // appended, giving "User's network (<id>)". If building the id throws, the error is logged
        // and the text appended before the failure is kept.
        if (item.isOwned()) {
            try {
                if (!StringUtils.isBlank(buffer.toString()) && "User's network".equalsIgnoreCase(buffer.toString())) {
                    buffer.append(" (");
                    String portalId = AppUtils.getPortalIdForDisplay(item);
                    buffer.append(portalId);
                    buffer.append(")");
                }
            } catch (Exception e) {
                Timber.e("generate portal display name error, e : " + e);
            }

        }

        holder.name.setText(buffer);
        holder.owned.setVisibility(item.isOwned() ? View.VISIBLE : View.GONE);
        // Reset on every bind because holders are recycled; the check is then shown only when the
        // test below passes.
        holder.selected.setVisibility(View.INVISIBLE);
        // The selection matches on a case-insensitive Bluetooth address, so a portal without a
        // Bluetooth device never shows the check mark.
        if (selectedPortal != null && item.getBluetoothDevice() != null && selectedPortal.getBluetoothDevice() != null) {
            if (item.getBluetoothDevice().getAddress().equalsIgnoreCase(selectedPortal.getBluetoothDevice().getAddress())) {
                holder.selected.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public View rootView;
        public int position;
        public ImageView owned;
        public ImageView selected;

        public PersonViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.portal_name);
            rootView = itemView.findViewById(R.id.view_container);
            owned = (ImageView) itemView.findViewById(R.id.own_icon);
            selected = (ImageView) itemView.findViewById(R.id.check_icon);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the index stored at bind time, not the holder's current adapter position.
            setSelectedPortal(list.get(position));
        }
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(int oldPos);
    }
}
