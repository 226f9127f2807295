/*
 * Shows the list of marketing items held in IntentServiceNewsLetter.items as checkboxes and
 * reports the user's choices to the host activity, which must implement OnAgreeActions.
 * onCreateView binds the list when items are already loaded. Otherwise it shows a progress bar
 * while the service runs, or asks the host to offer a retry when the service is not running. Two
 * broadcast receivers are registered only between onResume and onPause: one shows the progress
 * bar, the other binds the loaded items once the fetch completes. Each checkbox change writes into
 * the shared item and calls checkAllItems, which rebuilds a JSON summary and enables or disables
 * the host's next step.
 */
package com.tallavik.cux.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.model.MarketingItem;
import com.tallavik.cux.services.IntentServiceNewsLetter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContactPermissionAccept extends Fragment
{
    /**
     * Action for the refresh receiver. A broadcast with this action only shows the progress bar;
     * loading itself ends with the completion broadcast.
     */
    public static String KEY_FILTER_REFRESH = "com.tallavik.cux.fragment.FragmentContactPermissionAccept";

    private BroadcastReceiver refresh = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            progress.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Tint for an unchecked checkbox; a checked one uses R.color.accent.
     */
    private static int grey = Color.parseColor("#555555");
    private View thisView;
    private RecyclerView recyclerView;
    private MarketingAdatper adapter;
    private OnAgreeActions mListener;
    private ProgressBar progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);;
        // The cast throws ClassCastException unless the host context implements OnAgreeActions, so
        // mListener is non-null after attach.
        mListener = (OnAgreeActions) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();;
        if(mListener != null)
        {
            mListener.onPageId(1);
        }
        // The completion receiver only hears broadcasts carrying exactly this action string. Both
        // receivers are unregistered in onPause, so broadcasts sent while the page is paused are
        // missed.
        getContext().registerReceiver(completeReceiver,new IntentFilter("com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE"));
        getContext().registerReceiver(refresh,new IntentFilter(KEY_FILTER_REFRESH));
        // Re-runs the check on return to the page so the host's next-button state matches the
        // current checkboxes.
        if(recyclerView.getAdapter() != null)
        {
            checkAllItems();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getContext().unregisterReceiver(completeReceiver);
        getContext().unregisterReceiver(refresh);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        thisView = inflater.inflate(R.layout.cux_contact_permission_gdpr2, null);
        progress = (ProgressBar) thisView.findViewById(R.id.progress);
        recyclerView = (RecyclerView) thisView.findViewById(R.id.recyclerView);
        // The list is laid out in full inside the page, so it never scrolls itself
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {

            public boolean canScrollVertically(){
                return false;
            }
            public boolean canScrollHorizontally(){
                return false;
            }

        });

        // Three cases. If items are already loaded they are bound at once. If nothing is loaded
        // and the service is not running, the host is asked to offer a retry. If the service is
        // running, the progress bar is shown and completeReceiver finishes the job.
        if(IntentServiceNewsLetter.items != null)
        {
            adapter = new MarketingAdatper(IntentServiceNewsLetter.items);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            if(!IntentServiceNewsLetter.isRunning)
            {
                if(mListener != null)
                {
                    mListener.showRetryFetch();
                }
            }
            else
            {
                progress.setVisibility(View.VISIBLE);
            }
        }
        return thisView;
    }

    /**
     * Posts its work with runOnUiThread before touching views. A null items list after completion
     * means the fetch produced nothing, so the host is asked to offer a retry instead of binding
     * an empty list.
     */
    BroadcastReceiver completeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progress.setVisibility(View.GONE);
                    if(IntentServiceNewsLetter.items != null)
                    {
                        adapter = new MarketingAdatper(IntentServiceNewsLetter.items);
                        recyclerView.setAdapter(adapter);
                    }
                    else
                    {
                        if(mListener != null)
                        {
                            mListener.showRetryFetch();
                        }
                    }
                }
            });
        }
    };

    private class MarketingViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title, description;
        public AppCompatCheckBox checkBox;
        /**
         * Null until the holder is first bound, which is why the checkbox listener guards it.
         */
        public MarketingItem item;

        public MarketingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(item != null) {
                        // The change is written straight into the MarketingItem, which is the same
                        // object held in the static list, so the choice survives scrolling and is
                        // what checkAllItems reads.
                        item.checked = isChecked;
                    }
                    if(isChecked)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                        } else {
                            buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                        }
                    }
                    else
                    {
                        buttonView.setButtonTintList(ColorStateList.valueOf(grey));
                    }
                    // Every toggle, including ones caused by setChecked during binding, recomputes
                    // the summary and the host's next-button state.
                    checkAllItems();
                }
            });
            description.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
        }

        /**
         * Field initialisers run before the constructor body, so this listener already exists when
         * the constructor attaches it. Tapping the title or description toggles the checkbox,
         * which then goes through the same change listener.
         */
        private View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkBox.setChecked(!checkBox.isChecked());
            }
        };

    }

    /**
     * Builds {"apps":[{"app_name":id,"check":1 or 0},...]} from every item. For example, with
     * items a checked and b unchecked it sends
     * {"apps":[{"app_name":a,"check":1},{"app_name":b,"check":0}]} to onEnableNext. If no item is
     * checked, including an empty list, it calls onDisableNext instead. It does nothing while no
     * adapter is set.
     */
    private void checkAllItems()
    {
        if(adapter != null)
        {
            boolean hasChecked = false;
            JSONObject root = new JSONObject();
            JSONArray jar = new JSONArray();
            for (MarketingItem thisItem : adapter.getItems())
            {
                JSONObject thisJson = new JSONObject();
                try
                {
                    thisJson.put("app_name",thisItem.id);
                    thisJson.put("check",thisItem.checked?1:0);
                    jar.put(thisJson);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if(thisItem.checked)
                {
                    hasChecked = true;
                }
            }
            try
            {
                root.put("apps",jar);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            if(hasChecked)
            {
                mListener.onEnableNext(root);
            }
            else
            {
                mListener.onDisableNext();
            }
        }
    }

    private class MarketingAdatper extends RecyclerView.Adapter<MarketingViewHolder>
    {
        private ArrayList<MarketingItem> items;

        public MarketingAdatper()
        {
            items = new ArrayList<>();
        }

        public MarketingAdatper(ArrayList<MarketingItem> data)
        {
            // Keeps the caller's list itself rather than a copy, so edits to items are visible to
            // everyone holding that list.
            items = data;
        }
        public ArrayList<MarketingItem> getItems()
        {
            return items;
        }
        /**
         * Replaces the backing list and redraws all rows.
         */
        public void setValues(ArrayList<MarketingItem> data)
        {
            items = data;
            notifyDataSetChanged();
        }

        @Override
        public MarketingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new MarketingViewHolder(getLayoutInflater().inflate(R.layout.cux_gdpr_contact_permission_item,parent,false));
        }

        @Override
        public void onBindViewHolder(MarketingViewHolder holder, int position)
        {
            MarketingItem thisItem = items.get(position);
            holder.title.setText(thisItem.title);
            holder.description.setText(thisItem.description);
            // setChecked runs before holder.item is updated, so any change callback from this call
            // is applied to the item the holder showed previously, or skipped if it had none.
            holder.checkBox.setChecked(thisItem.checked);
            holder.item = thisItem;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    /**
     * The host's hooks: onPageId reports this page as 1, onEnableNext receives the JSON summary,
     * and showRetryFetch is called when no items are available.
     */
    public interface OnAgreeActions
    {
        void showRetryFetch();
        void onEnableNext(JSONObject jsonObject);
        void onDisableNext();
        void onPageId(int pageid);
    }
}
