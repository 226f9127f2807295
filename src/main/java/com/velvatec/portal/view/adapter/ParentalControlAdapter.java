/*
 * Shows a list of parental-control entries in a RecyclerView, choosing each row's layout from the
 * entry's type: 0 is a header with an on/off switch, 1 a section header, 2 an empty-state row and
 * 3 a device-style item. onBindViewHolder dispatches on the holder class, and it dims rows whose
 * entry is not enabled. The holders send user actions to the one ItemClickListener set through
 * setClickListener. Switch changes go to onSwitchChanged, and taps on an item row go to
 * onItemSelected with the row's adapter position. The list is kept as passed in, so callers who
 * change it must notify the adapter themselves.
 */
package com.velvatec.portal.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.data.ParentalControlListObject;
import com.razer.wifi.R;

import java.util.List;

import timber.log.Timber;

public class ParentalControlAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Read by position for both the view type and the bound data, so getItemViewType and
     * onBindViewHolder must see the same list state.
     */
    private List<ParentalControlListObject> mListObjects;
    /**
     * May stay null, so every holder checks it at event time rather than at creation, and a
     * listener set after binding still receives events.
     */
    private ItemClickListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ParentalControlAdapter(Context context, List<ParentalControlListObject> modeObjects) {
        mContext = context;
        mListObjects = modeObjects;
    }

    public void setClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // viewType is the entry's getType() value, and only 0 to 3 have a case here; any other
        // value leaves viewHolder null when it is returned.
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.parental_control_header, parent, false);
                viewHolder = new SwitchViewHolder(view);
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.adapter_device, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.parental_control_section_header, parent, false);
                viewHolder = new SectionHeaderViewHolder(view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.parental_control_no_rule_item, parent, false);
                viewHolder = new NoRuleViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // NoRuleViewHolder matches none of the branches, so type-2 rows bind nothing and show
        // their layout as inflated.
        ParentalControlListObject asyncListObject = mListObjects.get(position);
        if (holder instanceof SwitchViewHolder) {
            bindSwitchView(asyncListObject, (SwitchViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindItemView(asyncListObject, (ItemViewHolder) holder);
        } else if (holder instanceof SectionHeaderViewHolder) {
            bindSectionHeaderView(asyncListObject, (SectionHeaderViewHolder) holder);
        }
    }

    private void bindItemView(ParentalControlListObject listObject, ItemViewHolder deviceViewHolder) {

        deviceViewHolder.iv_icon.setImageResource(listObject.getTypeIcon());
        deviceViewHolder.tv_name.setText(listObject.getTitle());
        deviceViewHolder.tv_owner.setText(listObject.getSubTitle());
        // INVISIBLE, not GONE, so the icon's space stays reserved and device rows keep the same
        // alignment.
        deviceViewHolder.iv_razer.setVisibility(View.INVISIBLE);

        // The text is cleared in the blank case as well, because a recycled holder would otherwise
        // keep a previous row's duration.
        if (!StringUtils.isBlank(listObject.getDuration())) {
            deviceViewHolder.tv_time.setText(listObject.getDuration());
            deviceViewHolder.tv_time.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.tv_time.setText("");
            deviceViewHolder.tv_time.setVisibility(View.GONE);
        }

        // A disabled entry draws its icon and all three texts at half opacity (0.5f); an enabled
        // one draws them at full opacity (1.0f).
        deviceViewHolder.iv_icon.setAlpha(listObject.isEnabled() ? 1.0f : 0.5f);
        deviceViewHolder.tv_name.setAlpha(listObject.isEnabled() ? 1.0f : 0.5f);
        deviceViewHolder.tv_owner.setAlpha(listObject.isEnabled() ? 1.0f : 0.5f);
        deviceViewHolder.tv_time.setAlpha(listObject.isEnabled() ? 1.0f : 0.5f);

    }

    private void bindSectionHeaderView(ParentalControlListObject listObject, SectionHeaderViewHolder headerViewHolder) {
        Timber.i("[ParentalControlPage] bindSwitchView, listObject.isEnabled() : " + listObject.isEnabled());
        // Section headers are dimmed the same way as item rows, so a disabled state greys out the
        // whole list below the switch.
        headerViewHolder.mText.setAlpha(listObject.isEnabled() ? 1f : 0.5f);
    }

    private void bindSwitchView(ParentalControlListObject listObject, SwitchViewHolder headerViewHolder) {
        Timber.i("[ParentalControlPage] bindSwitchView, listObject.isEnabled() : " + listObject.isEnabled());
        // CompoundButton.setChecked fires the listener attached in SwitchViewHolder whenever the
        // checked state actually changes, so a rebind with a different isEnabled value also
        // reaches onSwitchChanged.
        headerViewHolder.mSwitch.setChecked(listObject.isEnabled());
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type serves as the RecyclerView view type, which ties the entry types to
        // the cases in onCreateViewHolder.
        int viewType = mListObjects.get(position).getType();
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mListObjects.size();
    }

    /**
     * Callbacks from the rows; pos is the adapter position at click time and isChecked is the
     * switch's new state.
     */
    public interface ItemClickListener {
        void onItemSelected(int pos);

        void onSwitchChanged(boolean isChecked);
    }

    private class SwitchViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat mSwitch;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mSwitch = (SwitchCompat) itemView.findViewById(R.id.parental_control_enabled_switch);
            // The listener is attached once, when the holder is created, and it survives recycling
            // because only setChecked changes between binds.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null) {
                        Timber.i("[ParentalControlPage] call onSwitchChanged, isChecked : " + isChecked);
                        mListener.onSwitchChanged(isChecked);
                    }
                }
            });
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_owner;
        TextView tv_time;
        ImageView iv_icon;
        ImageView iv_razer;

        public ItemViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_owner = (TextView) view.findViewById(R.id.tv_owner);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_razer = (ImageView) view.findViewById(R.id.iv_razer);
            View layout = view.findViewById(R.id.rl_item_device);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getAdapterPosition is read when the click happens, so the value follows
                        // inserts and removals, and it is RecyclerView.NO_POSITION (-1) if the row
                        // is mid-layout change.
                        mListener.onItemSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mText;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holds no view references, because the empty-state row has nothing to bind.
     */
    private class NoRuleViewHolder extends RecyclerView.ViewHolder {

        public NoRuleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
