/*
 * Lists the devices stored in the local database under "online" and "offline" headers. Tapping a
 * device opens its information page, or in parental-control picker mode opens the parental-control
 * edit page for an online device only. onResume starts a SyncDataAsyncTask whose successful
 * callback runs UpdateViewAsyncTask; that task reads every device off the main thread, splits them
 * by last-activity age and replaces the adapter's rows. onStop cancels the sync task, and taps and
 * pull-to-refresh do nothing while that task is absent or updating. The base class's syncViewData
 * and updateView are emptied, so BaseFragment's own resume-time sync does not run here.
 */
package com.velvatec.portal.lionic.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatec.portal.App;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.service.SyncDataAsyncTask;
import com.velvatec.portal.lionic.service.SyncDataAsyncTaskCallback;
import com.velvatec.portal.lionic.util.CommonUtil;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.Mappings;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DeviceFragment extends BaseFragment {

    /**
     * Catches IndexOutOfBoundsException thrown during a layout pass and prints it, so that pass is
     * dropped instead of crashing the page.
     */
    class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

        public RecyclerViewNoBugLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each instance collects rows in its own list, so a new instance is executed for every reload;
     * the waiting dialog spans the whole load.
     */
    class UpdateViewAsyncTask extends AsyncTask<Void, Void, Integer> {
        // The rows are built here on the worker thread and handed to the adapter on the main thread.
        private final List<ItemDevice> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // onlineCount is a fragment field written here on the worker thread and read on the
            // main thread by binding and clicks. Resetting it first leaves it at 0 when no device
            // is online.
            onlineCount = 0;
            // Times are compared in epoch seconds. A device is offline once more than 90 seconds
            // have passed: with now 1000, lastActive 905 gives 95 (offline) and 910 gives 90
            // (online).
            long curTime = System.currentTimeMillis() / 1000;
            LCRoomDatabase lcRoomDatabase = App.get().getDB();
            List<ItemDevice> itemDeviceList = lcRoomDatabase.itemDeviceDao().getAll();
            List<ItemDevice> onlineList = new ArrayList<>();
            List<ItemDevice> offlineList = new ArrayList<>();
            for (ItemDevice itemDevice : itemDeviceList) {
                if (curTime - itemDevice.getLastActive() > 90L) {
                    offlineList.add(itemDevice);
                } else {
                    onlineList.add(itemDevice);
                }
            }
            // A group's header is added only when the group has devices. With online devices the
            // rows read [online header, online devices, offline header, offline devices], so
            // online devices sit at positions 1 to onlineCount. The picker's "position <
            // onlineCount + 1" test depends on this layout.
            if (onlineList.size() > 0) {
                onlineCount = onlineList.size();
                // Order within a group comes from ItemDevice's own compareTo.
                Collections.sort(onlineList);
                // Header rows are recognised by the adapter only through an empty getMac(), which
                // these rows built with a null first argument rely on.
                rows.add(new ItemDevice(null, getString(R.string.device_online)));
                rows.addAll(onlineList);
            }
            if (offlineList.size() > 0) {
                Collections.sort(offlineList);
                rows.add(new ItemDevice(null, getString(R.string.device_offline)));
                rows.addAll(offlineList);
            }

            // The result is the number of devices, not rows, so 0 means the database held none and
            // displayResult shows the "no device" text.
            return itemDeviceList.size();
        }

        @Override
        protected void onPostExecute(Integer size) {
            super.onPostExecute(size);
            hideProgressDialog();
            // The dialog is hidden, list or message visibility is chosen, and then the adapter's
            // rows are replaced wholesale with a full data-set refresh.
            displayResult(size, false);
            contentAdapter.clear();
            contentAdapter.addItems(rows);
            contentAdapter.notifyDataSetChanged();
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_desc;

        TitleViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            // Title rows use the subtitle colour and hide their description line.
            tv_title.setTextColor(getResources().getColor(R.color.color_subtitle));

            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_desc.setVisibility(View.GONE);
        }

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_owner;
        TextView tv_time;
        ImageView iv_razer;

        DeviceViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_owner = itemView.findViewById(R.id.tv_owner);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_razer = itemView.findViewById(R.id.iv_razer);
        }

    }

    class DevicesFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ItemDevice> itemDeviceList = new ArrayList<>();

        void addItem(ItemDevice itemDevice) {
            itemDeviceList.add(itemDevice);
        }

        void addItems(List<ItemDevice> itemDeviceList) {
            this.itemDeviceList.addAll(itemDeviceList);
        }

        public ItemDevice getItem(int position) {
            return itemDeviceList.get(position);
        }

        public void clear() {
            itemDeviceList.clear();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header (empty or null MAC); type 1 is a device. onCreateViewHolder and
            // onBindViewHolder switch on the same values.
            return TextUtils.isEmpty(itemDeviceList.get(position).getMac()) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case 0:
                    viewHolder = new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_title, parent, false));
                    break;
                default:
                    viewHolder = new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemDevice itemDevice = itemDeviceList.get(position);
            switch (viewHolder.getItemViewType()) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                    titleViewHolder.tv_title.setText(itemDevice.getShowName());
                    break;
                default:
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
                    if (mIsParentalControlPicker) {
                        // In picker mode, rows past the online group are drawn at half opacity,
                        // using the same position rule as the click handler.
                        deviceViewHolder.itemView.setAlpha(position < onlineCount + 1 ? 1.0f : 0.5f);
                    }
                    deviceViewHolder.iv_icon.setImageResource(Mappings.getDeviceIcon(itemDevice.getShowType(), itemDevice.getModel(), itemDevice.getVendor()));
                    deviceViewHolder.tv_name.setText(TextUtils.isEmpty(itemDevice.getShowName()) ? context.getString(R.string.gen_unknown) : itemDevice.getShowName());
                    deviceViewHolder.tv_owner.setText(Mappings.getDeviceTypeName(itemDevice.getShowType()));
                    deviceViewHolder.iv_razer.setVisibility(itemDevice.isShowLogo() ? View.VISIBLE : View.INVISIBLE);

                    // Age is recomputed at bind time, so a row loaded into the online group can
                    // still show an age label once more than 90 seconds have passed since its last
                    // activity.
                    long curTime = System.currentTimeMillis() / 1000;
                    if (curTime - itemDevice.getLastActive() > 90L) {
                        deviceViewHolder.tv_time.setVisibility(View.VISIBLE);
                        long difTime = (System.currentTimeMillis() / 1000) - itemDevice.getLastActive();
                        // The largest whole unit wins, with the singular string for exactly 1. For
                        // example, 7500 seconds gives 0 days and 2 hours, so the label uses
                        // time_desc_hours with "2". Past 90 seconds, min is at least 1, so a label
                        // is normally set.
                        long days = TimeUnit.SECONDS.toDays(difTime);
                        long hour = TimeUnit.SECONDS.toHours(difTime);
                        long min = TimeUnit.SECONDS.toMinutes(difTime);
                        String timeDesc = "";
                        if (days > 0){
                            timeDesc = context.getString(days > 1 ? R.string.time_desc_days : R.string.time_desc_day, String.valueOf(days));
                        } else if (hour > 0){
                            timeDesc = context.getString(hour > 1 ? R.string.time_desc_hours : R.string.time_desc_hour, String.valueOf(hour));
                        } else if (min > 0){
                            timeDesc = context.getString(min > 1 ? R.string.time_desc_mins : R.string.time_desc_min, String.valueOf(min));
                        }
                        deviceViewHolder.tv_time.setText(timeDesc);
                    } else {
                        deviceViewHolder.tv_time.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemDeviceList.size();
        }
    }

    private RelativeLayout rl_has_device;
    private TextView tv_no_device;

    private DevicesFragmentAdapter contentAdapter;

    /**
     * Set only through newInstance; the picker flag switches click handling, row dimming and back
     * handling, and mPortal is passed to the parental-control edit page.
     */
    private boolean mIsParentalControlPicker = false;
    private Portal mPortal;
    /**
     * Non-null from startUpdate until stopUpdate; its presence and isUpdating state gate taps and
     * pull-to-refresh.
     */
    private SyncDataAsyncTask syncDataAsyncTask;

    /**
     * Number of online devices from the last load, used as the boundary of the online group in the
     * row list.
     */
    private int onlineCount = 0;

    public static DeviceFragment newInstance(boolean isParentalControlPicker, Portal portal) {
        DeviceFragment fragment = new DeviceFragment();
        fragment.mIsParentalControlPicker = isParentalControlPicker;
        fragment.mPortal = portal;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity.enableToolbar(true, 1, getString(R.string.title_devices));
        mActivity.enableToolbarDarkStyle(false);
        rl_has_device = view.findViewById(R.id.rl_has_device);
        tv_no_device = view.findViewById(R.id.tv_no_device);

        contentAdapter = new DevicesFragmentAdapter();
        RecyclerView rv_content = view.findViewById(R.id.rv_content);
        rv_content.setAdapter(contentAdapter);
        rv_content.setHasFixedSize(true);
        rv_content.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        rv_content.setNestedScrollingEnabled(false);
        rv_content.setItemAnimator(new DefaultItemAnimator());
        // Outside landscape, a default divider is added in addition to the custom drawable divider
        // added below.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rv_content.addItemDecoration(new DividerItemDecoration(context, getResources().getConfiguration().orientation));
        }
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(context, R.drawable.drawable_background_native_with_border_smoke);
        horizontalDecoration.setDrawable(horizontalDivider);
        rv_content.addItemDecoration(horizontalDecoration);
        rv_content.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_content, new RecylerViewItemClickListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Timber.tag("LIONIC_SILA").d("Status: onClick = " + position);
                // not support header
                if (TextUtils.isEmpty(contentAdapter.getItem(position).getMac()) || syncDataAsyncTask == null || syncDataAsyncTask.isUpdating())
                    return;
                // With 2 online devices, positions 1 and 2 open the edit page; position 3, the
                // offline header, and every later row only log. The sync task is cancelled before
                // leaving the page.
                if (mIsParentalControlPicker) {
                    if (position < onlineCount + 1) {
                        stopUpdate();
                        PageController.toParentalControlEditPage(mActivity, mPortal, contentAdapter.getItem(position));
                    } else {
                        Timber.tag("LIONIC_SILA").d("Status: onClick, item is offline.");
                    }
                }
                else{
                    stopUpdate();
                    PageController.toDeviceInformationPage(mActivity, contentAdapter.getItem(position).getMac());
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        final SwipeRefreshLayout srl_refresh = view.findViewById(R.id.srl_refresh);
        srl_refresh.setEnabled(true);
        srl_refresh.setColorSchemeResources(R.color.color_subtitle, R.color.color_subtitle, R.color.color_subtitle, R.color.color_subtitle);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtil.isNetworkAvailable(getActivity())){
                    // A manual refresh runs only while a periodic task exists and is idle. It
                    // stops that task, runs a one-off sync, and restarts the periodic task when
                    // that sync finishes, whether or not it succeeded, unless the page has left
                    // the screen meanwhile; onResume restarts it then.
                    if (syncDataAsyncTask != null && !syncDataAsyncTask.isUpdating()) {
                        stopUpdate();
                        Timber.tag("LIONIC_SILA").d("Status: onRefresh");
                        new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
                            @Override
                            public void callBack(APIResult apiResult) {
                                if (isResumed()) {
                                    startUpdate();
                                }
                                if (apiResult.isSuccess()) {
                                    new UpdateViewAsyncTask().execute();
                                }
                            }
                        }, true, false).execute();
                    }
                }
                else{
                    ErrorHandle.handle(mActivity, getString(R.string.err_network_failed), getClass().getSimpleName());
                }
                // The spinner is cleared right away in every branch, not when the refresh sync
                // finishes.
                srl_refresh.setRefreshing(false);
            }
        });
        // Set up scroll view's on scroll change listener.
        final ScrollView scroll_view = view.findViewById(R.id.scroll_view);
        scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Update swipe refresh layout status based on scroll position.
                srl_refresh.setEnabled(scroll_view.getScrollY() == 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume reaches the emptied syncViewData, so the update shown here comes only
        // from startUpdate.
        startUpdate();
    }

    /**
     * Emptied so the minute-based sync in BaseFragment never runs for this page.
     */
    @Override
    protected void syncViewData() {
    }

    @Override
    protected void updateView() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here means no sync callback starts a reload while the page is hidden;
        // onResume starts a new task.
        stopUpdate();
    }

    @Override
    public boolean onBackPressed() {
        // In picker mode the press is left unhandled here. Otherwise it navigates to the admin
        // home page for the network matching the configured bda.
        if (mIsParentalControlPicker)
            return true;
        else {
            Config config = Config.getInstance();
            Network network = config.getNetworks().getNetworkByBda(config.getbda());
            PageController.toAdminHomePage(mActivity, network);
            return false;
        }
    }

    private void startUpdate() {
        // Because stopUpdate nulls the field, a fresh task is always built below. An AsyncTask can
        // be executed only once, so reusing an old instance would throw.
        stopUpdate();
        if (syncDataAsyncTask == null) {
            syncDataAsyncTask = new SyncDataAsyncTask(getActivity(), new SyncDataAsyncTaskCallback() {
                @Override
                public void callBack(APIResult apiResult) {
                    if (apiResult.isSuccess()) {
                        // The thread-pool executor lets this load run beside the sync task instead
                        // of queueing on the default serial executor, as the refresh path's plain
                        // execute does.
                        new UpdateViewAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // A failed sync hides the list and shows the error text.
                        displayResult(0, true);
                    }
                }
            }, true, true);
        }
        syncDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopUpdate() {
        if (syncDataAsyncTask != null) {
            // cancel(true) may interrupt the task's worker thread; nulling the field makes taps
            // and refresh do nothing until startUpdate runs again.
            syncDataAsyncTask.cancel(true);
            syncDataAsyncTask = null;
        }
    }

    /**
     * An error takes precedence; otherwise a count above 0 shows the list and 0 shows the "no
     * device" text.
     */
    private void displayResult(int deviceCount, boolean hasError) {
        if (hasError) {
            tv_no_device.setText(R.string.error_device);
            tv_no_device.setVisibility(View.VISIBLE);
            rl_has_device.setVisibility(View.GONE);
        } else if (deviceCount > 0) {
            tv_no_device.setVisibility(View.GONE);
            rl_has_device.setVisibility(View.VISIBLE);
        } else {
            tv_no_device.setText(R.string.no_device);
            tv_no_device.setVisibility(View.VISIBLE);
            rl_has_device.setVisibility(View.GONE);
        }
    }
}
