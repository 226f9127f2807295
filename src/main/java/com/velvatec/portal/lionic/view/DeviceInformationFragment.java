/*
 * Shows one network device, found by its MAC in the local Room database, and lets the user rename
 * it, change its type or priority, forget it, or open its live traffic page. UpdateViewAsyncTask
 * loads the device into the shared itemDevice field and fills the views. Each edit runs through
 * SyncConfigAsyncTask, which patches the server first and then mirrors the change into the local
 * row and the header views. The type and priority pickers share one dialog field, the icon and
 * name lists, and the lastPosition, lastChoose and lastName selection fields with
 * DialogChooseAdapter.
 */
package com.velvatec.portal.lionic.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.service.SyncDataAsyncTask;
import com.velvatec.portal.lionic.service.SyncDataAsyncTaskCallback;
import com.velvatec.portal.lionic.util.CommonUtil;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.Mappings;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Most actions read itemDevice, so they expect UpdateViewAsyncTask to have filled it before any
 * row or button is tapped.
 */
public class DeviceInformationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * MAC passed in through the arguments bundle; it is both the database lookup key and the
     * identity sent in every patch.
     */
    private String deviceMac;
    /**
     * Cached copy of the database row, replaced on each reload and edited in place after a
     * successful patch.
     */
    private ItemDevice itemDevice;

    /**
     * Holds at most one open dialog, so hideAlertDialog can close whatever is showing before
     * another opens or the fragment dies.
     */
    private Dialog dialog;
    /**
     * Radio button and name label of the currently selected row, kept so that a new selection can
     * uncheck and recolor the previous row.
     */
    private RadioButton lastChoose;
    private TextView lastName;
    /**
     * Index of the selected row in nameList; it is -1 when the current value is not in the list,
     * and it is what the Save buttons read.
     */
    private int lastPosition;

    /**
     * Localized priority labels; a device's customizedPriority is used directly as an index into
     * this array.
     */
    private String[] priorityArray;
    /**
     * Reused by both pickers and handed by reference to DialogChooseAdapter, so each picker clears
     * and refills them before it builds its adapter.
     */
    private List<Drawable> iconList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();

    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_owner;
    private ImageView iv_razer;
    private TextView tv_info_name;
    private TextView tv_info_type;
    private TextView tv_info_priority;
    private TextView tv_info_os;
    private TextView tv_info_brand;
    private TextView tv_info_model;
    private TextView tv_info_ip_address;
    private TextView tv_info_mac_address;
    private Button b_real_traffic;
    private Button b_forget_device;

    // Required empty public constructor
    public DeviceInformationFragment() {
    }

    /**
     * Only this factory stores the MAC, and onCreate reads the arguments without a null check, so
     * the fragment must be created here.
     */
    public static DeviceInformationFragment newInstance(String deviceMac) {
        DeviceInformationFragment fragment = new DeviceInformationFragment();
        Bundle args = new Bundle();
        args.putString("deviceMac", deviceMac);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceMac = getArguments().getString("deviceMac");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_information, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity.enableToolbar(true, 1, getString(R.string.title_device_information));
        mActivity.enableToolbarDarkStyle(false);

        RelativeLayout rl_info_name = (RelativeLayout) view.findViewById(R.id.rl_info_name);
        rl_info_name.setOnClickListener(this);
        RelativeLayout rl_info_type = (RelativeLayout) view.findViewById(R.id.rl_info_type);
        rl_info_type.setOnClickListener(this);
        RelativeLayout rl_info_priority = (RelativeLayout) view.findViewById(R.id.rl_info_priority);
        rl_info_priority.setOnClickListener(this);

        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_owner = (TextView) view.findViewById(R.id.tv_owner);
        iv_razer = (ImageView) view.findViewById(R.id.iv_razer);
        tv_info_name = (TextView) view.findViewById(R.id.tv_info_name);
        tv_info_type = (TextView) view.findViewById(R.id.tv_info_type);
        tv_info_priority = (TextView) view.findViewById(R.id.tv_info_priority);
        tv_info_os = (TextView) view.findViewById(R.id.tv_info_os);
        tv_info_brand = (TextView) view.findViewById(R.id.tv_info_brand);
        tv_info_model = (TextView) view.findViewById(R.id.tv_info_model);
        tv_info_ip_address = (TextView) view.findViewById(R.id.tv_info_ip_address);
        tv_info_mac_address = (TextView) view.findViewById(R.id.tv_info_mac_address);
        b_real_traffic = (Button) view.findViewById(R.id.b_real_traffic);
        b_real_traffic.setOnClickListener(this);
        b_forget_device = (Button) view.findViewById(R.id.b_forget_device);
        b_forget_device.setOnClickListener(this);

        final SwipeRefreshLayout srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        srl_refresh.setEnabled(true);
        srl_refresh.setColorSchemeResources(R.color.color_subtitle, R.color.color_subtitle,
                R.color.color_subtitle, R.color.color_subtitle);
        // A pull first syncs data from the network, and only a successful sync reloads the device
        // from the database into the views.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtil.isNetworkAvailable(getActivity())) {
                    Timber.tag("LIONIC_SILA").d("Status: onRefresh");
                    new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
                        @Override
                        public void callBack(APIResult result) {
                            if (result.isSuccess()) {
                                new UpdateViewAsyncTask().execute();
                            }
                        }
                    }, true, false).execute();
                } else {
                    ErrorHandle.handle(mActivity, getString(R.string.err_network_failed), getClass().getSimpleName());
                }
                // Runs right after the sync is started, so the spinner goes away at once rather
                // than when the sync finishes.
                srl_refresh.setRefreshing(false);
            }
        });

        final ScrollView scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        // Pull to refresh is only allowed while the scroll view is at its top, so dragging down
        // inside scrolled content scrolls back up instead of starting a refresh.
        scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver
                .OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                srl_refresh.setEnabled(scroll_view.getScrollY() == 0);
            }
        });

        // Loaded here so that both the priority picker and every view update can index it.
        priorityArray = getResources().getStringArray(R.array.device_priority);
    }

    @Override
    protected void updateView() {
        // Any reload request goes to the same background database read that the swipe refresh
        // uses.
        new UpdateViewAsyncTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses an open dialog along with the fragment, so no dialog window outlives the
        // screen that owns it.
        hideAlertDialog();
    }

    public void hideAlertDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Closes any earlier dialog first, because the dialog field can track only one of them.
        hideAlertDialog();

        LayoutInflater inflater = LayoutInflater.from(context);
        switch (v.getId()) {
            case R.id.rl_info_name:
                final View inputView = inflater.inflate(R.layout.dialog_input, new LinearLayout(context));
                final EditText et_input = (EditText) inputView.findViewById(R.id.et_input);

                // Prefills the editor with the current name and puts the cursor after it; with an
                // empty name the field starts blank.
                String oldInput = (String) tv_name.getText();
                if (!TextUtils.isEmpty(oldInput)) {
                    et_input.setText(oldInput);
                    et_input.setSelection(oldInput.length());
                }

                dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.title_edit_name)
                        .setView(inputView)
                        .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                Timber.tag("LIONIC_SILA").d("Result: name = " + et_input.getText());
                                hideAlertDialog();
                                // The raw text is sent, and SyncConfigAsyncTask rejects an empty
                                // string before any network call.
                                new SyncConfigAsyncTask(SyncConfig.SYNC_NAME)
                                        .execute(et_input.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.gen_cancel, null)
                        .setCancelable(false)
                        .create();
                dialog.show();

                break;
            case R.id.rl_info_type:
                // Fixed type keys; the key itself is sent to the server, while the dialog shows
                // localized names and icons mapped from each key.
                final List<String> deviceTypeList = Arrays.asList(
                        "Computer", "Camera", "Game Console", "General Device",
                        "Media Player", "Razer Laptop", "Razer Phone", "Smart Phone",
                        "TV", "Tablet","IP Camera");

                nameList.clear();
                for (String type : deviceTypeList) {
                    nameList.add(getString(Mappings.getDeviceTypeName(type)));
                }

                iconList.clear();
                for (String type : deviceTypeList) {
                    iconList.add(ContextCompat.getDrawable(context,
                            Mappings.getDeviceIcon(type, null, null)));
                }

                // Preselects the device's current type by comparing localized names; if its name
                // is not in the list, lastPosition becomes -1 and no row starts checked.
                lastPosition = nameList.indexOf(
                        getString(Mappings.getDeviceTypeName(itemDevice.getShowType())));

                View chooseView = inflater.inflate(R.layout.dialog_choose, new LinearLayout(context));
                // Type 0 tells the adapter to show each row's icon.
                DialogChooseAdapter typeAdapter = new DialogChooseAdapter(iconList, nameList, 0);
                RecyclerView rv_choose = (RecyclerView) chooseView.findViewById(R.id.rv_choose);
                rv_choose.setAdapter(typeAdapter);
                rv_choose.setHasFixedSize(true);
                rv_choose.setLayoutManager(new LinearLayoutManager(context));
                rv_choose.setNestedScrollingEnabled(false);
                rv_choose.setItemAnimator(new DefaultItemAnimator());
                // A row tap fires the radio button's and the label's click handlers, then moves
                // lastPosition. The handlers compare against the old lastPosition to decide
                // whether to uncheck the previous row, so the order matters.
                rv_choose.addOnItemTouchListener(
                        new RecylerViewItemClickListener(context, rv_choose,
                                new RecylerViewItemClickListener.ClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        Timber.tag("LIONIC_SILA").d("Status: OnClick = " + position);

                                        view.findViewById(R.id.rb_choose).callOnClick();
                                        view.findViewById(R.id.tv_name).callOnClick();
                                        lastPosition = position;
                                    }

                                    @Override
                                    public void onLongClick(View view, int position) {
                                    }
                                }));

                dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.title_choose_device_type)
                        .setView(chooseView)
                        .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // With nothing chosen, which is the -1 case, Save only closes the
                                // dialog and sends nothing.
                                if (lastPosition < 0) {
                                    hideAlertDialog();
                                    return;
                                }
                                Timber.tag("LIONIC_SILA").d("Result: Choose = " +
                                        deviceTypeList.get(lastPosition));
                                hideAlertDialog();
                                // The English key at the chosen index is sent, for example index 8
                                // sends "TV" whatever the display language.
                                new SyncConfigAsyncTask(SyncConfig.SYNC_TYPE)
                                        .execute(deviceTypeList.get(lastPosition));
                            }
                        })
                        .setNegativeButton(R.string.gen_cancel, null)
                        .setCancelable(false)
                        .create();
                dialog.show();

                break;
            case R.id.rl_info_priority:
                iconList.clear();
                nameList.clear();
                nameList.addAll(Arrays.asList(priorityArray));
                for (String type : nameList) {
                    iconList.add(ContextCompat.getDrawable(context,
                            Mappings.getPriorityIcon(type)));
                }

                // Normally equals customizedPriority, for example a priority of 2 gives index 2,
                // unless an earlier array entry has the same text, because indexOf returns the
                // first match.
                lastPosition = nameList.indexOf(priorityArray[itemDevice.getCustomizedPriority()]);

                View priorityView = inflater.inflate(R.layout.dialog_choose, new LinearLayout(context));
                // Type 1 hides the icons and shows a description on the first row.
                DialogChooseAdapter priorityAdapter = new DialogChooseAdapter(iconList, nameList, 1);
                RecyclerView rv_priority = (RecyclerView) priorityView.findViewById(R.id.rv_choose);
                rv_priority.setAdapter(priorityAdapter);
                rv_priority.setHasFixedSize(true);
                rv_priority.setLayoutManager(new LinearLayoutManager(context));
                rv_priority.setNestedScrollingEnabled(false);
                rv_priority.setItemAnimator(new DefaultItemAnimator());
                rv_priority.addOnItemTouchListener(
                        new RecylerViewItemClickListener(context, rv_priority,
                                new RecylerViewItemClickListener.ClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        Timber.tag("LIONIC_SILA").d("Status: OnClick = " + position);

                                        view.findViewById(R.id.rb_choose).callOnClick();
                                        view.findViewById(R.id.tv_name).callOnClick();
                                        lastPosition = position;
                                    }

                                    @Override
                                    public void onLongClick(View view, int position) {
                                    }
                                }));

                dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.title_choose_device_priority)
                        .setView(priorityView)
                        .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                Timber.tag("LIONIC_SILA").d("Result: Choose = " +
                                        nameList.get(lastPosition));
                                hideAlertDialog();
                                // The index is sent as the priority value, so "2" is parsed back
                                // to 2 and later shown as priorityArray[2].
                                new SyncConfigAsyncTask(SyncConfig.SYNC_PRIORITY)
                                        .execute(String.valueOf(lastPosition));
                            }
                        })
                        .setNegativeButton(R.string.gen_cancel, null)
                        .setCancelable(false)
                        .create();
                dialog.show();

                break;
            case R.id.b_real_traffic:
                PageController.toTrafficRealTimePage(mActivity, itemDevice.getMac());
                break;
            case R.id.b_forget_device:
                // Forgetting sends the current Unix time in seconds as the deletion time; the view
                // is not touched until the task's result arrives.
                new SyncConfigAsyncTask(SyncConfig.SYNC_FORGET)
                        .execute(String.valueOf(System.currentTimeMillis() / 1000));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Lists either device types or priorities. Selection state lives in the fragment's fields, so
     * only one picker's selection can be tracked at a time.
     */
    class DialogChooseAdapter extends RecyclerView.Adapter<DialogChooseAdapter.ChooseViewHolder> {
        List<Drawable> iconList;
        List<String> nameList;
        /**
         * 0 for device types with icons; any other value for priorities, with icons hidden and a
         * description on row 0.
         */
        int type;

        DialogChooseAdapter(List<Drawable> iconList, List<String> nameList, int type) {
            this.iconList = iconList;
            this.nameList = nameList;
            this.type = type;
        }

        class ChooseViewHolder extends RecyclerView.ViewHolder {
            RadioButton rb_choose;
            ImageView iv_icon;
            TextView tv_name;

            RelativeLayout rl_desc;
            TextView tv_desc;

            ChooseViewHolder(View view) {
                super(view);

                rb_choose = (RadioButton) view.findViewById(R.id.rb_choose);
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                rl_desc = (RelativeLayout) view.findViewById(R.id.rl_desc);
                tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            }
        }

        @Override
        public ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // Both branches inflate the same row layout; the type only changes how rows are bound.
            if (type == 0) {
                view = inflater.inflate(R.layout.adapter_choose, parent, false);
            } else {
                view = inflater.inflate(R.layout.adapter_choose, parent, false);
            }

            DialogChooseAdapter.ChooseViewHolder holder = new DialogChooseAdapter.ChooseViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ChooseViewHolder holder, final int position) {
            // Records the views of the preselected row as it is bound, so that the first tap on
            // another row can uncheck it.
            if (position == lastPosition) {
                lastChoose = holder.rb_choose;
                lastName = holder.tv_name;
            }
            holder.rb_choose.setChecked(position == lastPosition);
            // The position is kept in the tag so the shared click handlers know which row they
            // belong to.
            holder.rb_choose.setTag(position);
            holder.rb_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb_choose = (RadioButton) v;
                    rb_choose.setChecked(true);

                    int thePosition = (int) v.getTag();
                    // Unchecks the old row only when a different row was tapped; tapping the
                    // selected row leaves it checked.
                    if (lastChoose != null && lastPosition != thePosition) {
                        lastChoose.setChecked(false);
                    }
                    lastChoose = (RadioButton) v;
                }
            });

            holder.tv_name.setText(nameList.get(position));
            holder.tv_name.setTextColor(getResources().getColor(position == lastPosition ?
                    R.color.color_text_button_primary : R.color.color_text_button_primary));
            holder.tv_name.setTag(position);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv_name = (TextView) v;
                    tv_name.setTextColor(getResources().getColor(R.color.color_text_button_primary));

                    int thePosition = (int) v.getTag();
                    if (lastName != null && lastPosition != thePosition) {
                        lastName.setTextColor(getResources().getColor(R.color.color_text_button_primary));
                    }
                    lastName = (TextView) v;
                }
            });

            // Device types show the icon at the same index as the name. Priorities hide it, and
            // only the first priority row reveals the description block.
            if (type == 0) {
                holder.iv_icon.setImageDrawable(iconList.get(position));
            } else {
                holder.iv_icon.setVisibility(View.GONE);

                // For Priority
                if (position == 0) {
                    holder.tv_desc.setText(R.string.device_priority_desc);
                    holder.rl_desc.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }
    }

    class UpdateViewAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The Room query runs off the main thread; with an empty MAC the lookup is skipped and
            // itemDevice keeps its previous value.
            if (!TextUtils.isEmpty(deviceMac)) {
                LCRoomDatabase db = App.get().getDB();
                itemDevice = db.itemDeviceDao().getByMac(deviceMac);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();

            // Leaves the views as they were when no row matches the MAC.
            if (itemDevice != null) {
                iv_icon.setImageResource(Mappings.getDeviceIcon(itemDevice.getShowType(),
                        itemDevice.getModel(), itemDevice.getVendor()));
                tv_name.setText(itemDevice.getShowName());
                tv_owner.setText(Mappings.getDeviceTypeName(itemDevice.getShowType()));
                iv_razer.setVisibility(itemDevice.isShowLogo() ? View.VISIBLE : View.INVISIBLE);

                tv_info_name.setText(itemDevice.getShowName());
                tv_info_type.setText(Mappings.getDeviceTypeName(itemDevice.getShowType()));
                tv_info_priority.setText(priorityArray[itemDevice.getCustomizedPriority()]);
                tv_info_os.setText(itemDevice.getOs());
                tv_info_brand.setText(itemDevice.getVendor());
                tv_info_model.setText(itemDevice.getModel());
                tv_info_ip_address.setText(itemDevice.getIpv4());
                // Inserts a colon after every two characters and cuts the trailing one off. For
                // example "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6:" and then its first 17
                // characters. This expects at least 12 characters.
                tv_info_mac_address.setText(
                        itemDevice.getMac().replaceAll("(.{2})", "$1:").substring(0, 17));

                long currentTimestamp = System.currentTimeMillis() / 1000;
                // A device idle for more than 90 seconds counts as gone. With lastActive 1000 and
                // now 1100, the difference is 100, which is over 90, so Forget is shown and live
                // traffic is hidden.
                if (currentTimestamp - itemDevice.getLastActive() > 90) {
                    b_forget_device.setVisibility(View.VISIBLE);
                    b_real_traffic.setVisibility(View.GONE);
                } else {
                    b_forget_device.setVisibility(View.GONE);
                    b_real_traffic.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Selects the single field that a SyncConfigAsyncTask patches and how its result is applied.
     */
    enum SyncConfig {
        SYNC_FORGET,
        SYNC_NAME,
        SYNC_TYPE,
        SYNC_PRIORITY
    }

    class SyncConfigAsyncTask extends AsyncTask<String, Void, APIResult> {

        private SyncConfig syncConfig;

        SyncConfigAsyncTask(SyncConfig syncConfig) {
            this.syncConfig = syncConfig;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected APIResult doInBackground(String... contents) {
            APIResult result;
            // Expects exactly one non-empty string; anything else fails with code -1 before any
            // network or database access.
            if (contents == null || contents.length != 1 || TextUtils.isEmpty(contents[0])) {
                result = new APIResult(-1, null, "Failed: Contents is null");
                return result;
            }

            // The patch object carries only the MAC and the one field being changed, leaving the
            // cached itemDevice untouched until the server accepts the change.
            ItemDevice newItemDevice = new ItemDevice(itemDevice.getMac());
            if (syncConfig == SyncConfig.SYNC_FORGET) {
                newItemDevice.setDeletedAt(Long.parseLong(contents[0]));
            } else if (syncConfig == SyncConfig.SYNC_NAME) {
                newItemDevice.setNickName(contents[0]);
            } else if (syncConfig == SyncConfig.SYNC_TYPE) {
                newItemDevice.setCustomizedType(contents[0]);
            } else if (syncConfig == SyncConfig.SYNC_PRIORITY) {
                newItemDevice.setCustomizedPriority(Integer.valueOf(contents[0]));
            }

            // The box record saved in shared preferences supplies the serial number that the patch
            // call needs; when it is missing or fails to parse, the task fails locally.
            String itemBoxStr = SharedPrefMgr.loadSharedPref(
                    context, "SpfsBoxItem", null, "SpfsCategory");
            if (TextUtils.isEmpty(itemBoxStr)) {
                result = new APIResult(-1, null, "Failed: ItemBox is null");
                return result;
            }

            ItemBox itemBox = (new Gson()).fromJson(itemBoxStr, ItemBox.class);
            if (itemBox == null) {
                result = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
                return result;
            }

            // The server goes first; the local database changes only after it reports success.
            result = APIService.patchDeviceInfo(context, itemBox.getSsn(), newItemDevice);
            if (result.isSuccess()) {
                // A forgotten device is deleted locally. Any other change is applied to the cached
                // itemDevice with the same value sent to the server and then written back as a
                // one-item update.
                if (syncConfig == SyncConfig.SYNC_FORGET) {
                    App.get().getDB().itemDeviceDao().deleteByMac(itemDevice.getMac());
                } else {
                    if (syncConfig == SyncConfig.SYNC_NAME) {
                        itemDevice.setNickName(contents[0]);
                    } else if (syncConfig == SyncConfig.SYNC_TYPE) {
                        itemDevice.setCustomizedType(contents[0]);
                    } else if (syncConfig == SyncConfig.SYNC_PRIORITY) {
                        itemDevice.setCustomizedPriority(Integer.valueOf(contents[0]));
                    }

                    List<ItemDevice> itemDeviceList = new ArrayList<>();
                    itemDeviceList.add(itemDevice);
                    App.get().getDB().itemDeviceDao().update(itemDeviceList);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(APIResult result) {
            super.onPostExecute(result);
            hideProgressDialog();

            // Failures are reported through ErrorHandle and leave the screen unchanged.
            if (!result.isSuccess()) {
                ErrorHandle.handle(mActivity, result,
                        context.getString(R.string.err_upload_failed), getClass().getSimpleName());
                return;
            }

            // After a successful forget, the device no longer exists, so the fragment leaves
            // through the activity's back handling.
            if (syncConfig == SyncConfig.SYNC_FORGET) {
                mActivity.onBackPressed();
                return;
            }

            // Only the name, type and priority views are refreshed, since those are the fields
            // these patches can change.
            iv_icon.setImageResource(Mappings.getDeviceIcon(itemDevice.getShowType(),
                    itemDevice.getModel(), itemDevice.getVendor()));
            tv_name.setText(itemDevice.getShowName());
            tv_owner.setText(Mappings.getDeviceTypeName(itemDevice.getShowType()));
            iv_razer.setVisibility(itemDevice.isShowLogo() ? View.VISIBLE : View.INVISIBLE);

            tv_info_name.setText(itemDevice.getShowName());
            tv_info_type.setText(Mappings.getDeviceTypeName(itemDevice.getShowType()));
            tv_info_priority.setText(priorityArray[itemDevice.getCustomizedPriority()]);
        }
    }
}
