/*
 * Shows and edits the router's MAC filter: it reads the rule and entry list through PortalHelper,
 * shows each entry as a table row with a switch, and writes back the allow or block rule with only
 * the switched-on entries. On start a status check runs; onGetStatusDone loads stored devices from
 * the Room database once, then getMacFilterRunnable fills mMacList and a deep-copied baseline
 * mMacList_orig. Row taps, the allow/block radio and the add dialog edit mMacList and bIsAllowAll,
 * and updateApplyStatus compares them with the baseline to show or hide the apply button. Applying
 * posts setMacFilterRunnable, which resets the baseline on success. Reads and writes retry every
 * five seconds on the shared nRetryCount, and a failed status check or exhausted read leaves the
 * controls disabled with a warning and closes the portal's SMDS channel.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.MacFilterGetResp;
import com.velvatec.libportal.service.local.response.MacFilterListObj;
import com.velvatec.libportal.service.local.response.TRPCResp;
import com.velvatec.libportal.service.local.response.TRPCRespStatus;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.App;
import com.velvatec.portal.Config;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.Validator;
import com.velvatec.portal.view.common.TypefacedButton;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.velvatec.portal.view.control.ToolbarView;
import com.velvatec.portal.view.tableview.TableViewAdapter;
import com.velvatec.portal.view.tableview.model.Cell;
import com.velvatec.portal.view.tableview.model.ColumnHeader;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Uses fields and hooks inherited from ConfigureInternetTypeBasePage, such as mHandler,
 * nRetryCount, isDestroyed, mIsStop, mAgentId and mActivity. nRetryCount is one counter shared by
 * the status poll, the read and the write, and each starter resets it before posting its runnable.
 */
public class MacFilterPage extends ConfigureInternetTypeBasePage {

    /**
     * Builds the PortalHelper once, from whichever portal Config has selected at creation. With
     * none selected, mPortalHelper stays null, and this page does not pick up later changes to the
     * selection.
     */
    public static MacFilterPage newInstance(com.velvatec.portal.data.Portal portal) {
        MacFilterPage fragment = new MacFilterPage();
        fragment.mPortal = portal;
        Portal portalObject = Config.getInstance().getSelectedPortal();
        if (portalObject == null) {
            fragment.mPortalHelper = null;
        }
        else {
            fragment.mPortalHelper = PortalHelper.newInstance(portalObject);
        }

        return fragment;
    }

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.tableview)
    TableView tableView;
    @BindView(R.id.button_1)
    TypefacedButton button1;
    @BindView(R.id.allow_all)
    RadioButton allowAll;
    @BindView(R.id.block_all)
    RadioButton blockAll;
    @BindView(R.id.warning_feature_need_close_router)
    TypefacedTextView warningFeatureNeedCloseRouter;


    private TableViewAdapter adapter;

    /**
     * Column order matches the headers added in loadHeaderData: device name, MAC, then the allow
     * or block switch.
     */
    public static final int DEVICE_NAME_COLUMN_INDEX = 0;
    public static final int DEVICE_MAC_COLUMN_INDEX = 1;
    public static final int DEVICE_POLICY_COLUMN_INDEX = 2;
    /**
     * Number of Cell objects created per row; each cell wraps the whole MacFilter entry rather
     * than a single column value.
     */
    public static final int COLUMN_COUNT = 1;

    /**
     * The leave option of the back-confirm dialog clears this flag.
     */
    private boolean mCheckDataChangedOnBack = true;
    private final String STATUS_PROCESS_DONE = "done";

    private PortalAdvMonitor mPortalAdvMonitor;

    /**
     * Baseline copy of the list as last read from or written to the router. It is null until the
     * first successful read, which makes isDataChanged report no change.
     */
    private ArrayList<MacFilter> mMacList_orig = null;
    /**
     * Working list edited by the user. Its indexes match table rows, since rows are only appended
     * at the end or rebuilt in list order.
     */
    private final ArrayList<MacFilter> mMacList = new ArrayList<>();
    /**
     * bIsAllowAll is the mode being edited (true sends rule allow, false sends block); the _orig
     * value is the baseline it is compared against.
     */
    private boolean bIsAllowAll_orig = true;
    private boolean bIsAllowAll = true;
    /**
     * Devices read from the local Room database, used by MacFilter.getShowName to find a
     * friendlier name. It is null until UpdateItemAsyncTask has run and is reused after that.
     */
    private List<ItemDevice> mDeviceList;


    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }


    /**
     * onCreateView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_mac_filter, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.mac_filter));
        mActivity.enableToolbarDarkStyle(false);

        // Controls stay hidden and disabled until the filter has been read. Later calls make them
        // visible, either enabled on success or disabled with the warning on failure.
        setContentViewVisibility(View.INVISIBLE, false, false);

        // Create TableView Adapter
        adapter = new TableViewAdapter(getContext());
        tableView.setAdapter(adapter);
        tableView.setIgnoreSelectionColors(true);
        tableView.setTableViewListener(tableViewListener);

        loadHeaderData();

        return rootView;
    }

    // Load header data to adapter
    private void loadHeaderData() {

        // Rebuilt on creation and after every mode change, so the third header reads allow or
        // block to match bIsAllowAll.
        ArrayList<ColumnHeader> mColumnHeaderList = new ArrayList<>();
        mColumnHeaderList.add(new ColumnHeader(mActivity.getString(R.string.table_header_device_name)));
        mColumnHeaderList.add(new ColumnHeader(mActivity.getString(R.string.table_header_mac)));
        if (bIsAllowAll)
            mColumnHeaderList.add(new ColumnHeader(mActivity.getString(R.string.table_header_allow)));
        else
            mColumnHeaderList.add(new ColumnHeader(mActivity.getString(R.string.table_header_block)));

        adapter.setColumnHeaderItems(mColumnHeaderList);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start re-reads the status and then the filter, so a successful reload replaces the
        // list and any unapplied edits.
        getPortalStatus();
    }

    @Override
    protected boolean showGetStatusFailedDialog(){
        // Returns false for the base class's failure-dialog hook; onGetStatusFailed below reports
        // the failure with the inline warning.
        return false;
    }

    @OnClick({R.id.button_1})
    public void onClick() {
        Timber.i("[MacFilterPage] Add exception button, onClick");

        // Opens the add dialog. Its OK button stays disabled until macFiltetTextWatcher sees a
        // valid host name and MAC, so the OK handler can take the trimmed text as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_header_add_mac_filter);
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_mac_filter, null);
        editDeviceName = (EditText) view.findViewById(R.id.device_name_edit);
        editMac = (EditText) view.findViewById(R.id.mac_addr_edit);
        editDeviceName.addTextChangedListener(macFiltetTextWatcher);
        editMac.addTextChangedListener(macFiltetTextWatcher);
        builder.setView(view);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.i("[MacFilterPage] click ok.");

                        String strDeviceName, strMac;
                        strDeviceName = editDeviceName.getText().toString().trim();
                        strMac = editMac.getText().toString().trim();
                        Timber.i("[MacFilterPage] input DeviceName : " + strDeviceName);
                        Timber.i("[MacFilterPage] input Mac : " + strMac);

                        MacFilter macFilter = new MacFilter();
                        macFilter.strDeviceName = strDeviceName;
                        macFilter.strMac = strMac;
                        // New entries start switched on, so the device joins the list that is
                        // sent: allowed in allow mode, blocked in block mode.
                        macFilter.bSwitchOn = true;

                        mMacList.add(macFilter);
                        if (mMacList.size() > 0) {
                            List<Cell> cellList = new ArrayList<>();
                            for (int j = 0; j < COLUMN_COUNT; j++) {
                                Cell cell = new Cell(macFilter);
                                cellList.add(cell);
                            }
                            // Appending at index size - 1 keeps table row i paired with
                            // mMacList.get(i), which onCellClicked depends on when toggling.
                            adapter.addRow(mMacList.size() - 1, null, cellList);

                            // The list is now longer than the baseline, so once a baseline exists
                            // the apply button appears.
                            updateApplyStatus();
                        }
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.i("[MacFilterPage] click cancel.");
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button can only be reached after the dialog is shown, so it is captured here
                // for the text watcher. It starts disabled and dimmed because both fields are
                // empty.
                btnPositive = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setEnabled(false);
                btnPositive.setAlpha(0.4f);
            }
        });
        dialog.show();
    }

    private void modeSwitch() {
        // Flips the mode and inverts every entry so each device keeps the same effective access.
        // Only switched-on entries are sent, so a device that is on in allow mode (allowed)
        // becomes off in block mode (not in the block list, still allowed).
        bIsAllowAll = !bIsAllowAll;
        loadHeaderData();

        for (MacFilter macFiler : mMacList) {
            macFiler.setSwitchOn(!macFiler.getSwitchOn());
        }
        if (mMacList.size() > 0) {
            // Redraws only when there are rows; loadHeaderData has already replaced the header.
            adapter.notifyDataSetChanged();
        }
    }

    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Timber.i("[IndicatorLightPage] onCheckedChanged, checkedId : " + checkedId);
            // Acts only when the checked button differs from bIsAllowAll, so radioGroup.check
            // calls made while loading, which already match the mode, do not invert the entries a
            // second time.
            switch (checkedId){
                case R.id.allow_all:
                    if (!bIsAllowAll) {
                        modeSwitch();
                        updateApplyStatus();
                    }
                    break;
                case R.id.block_all:
                    if (bIsAllowAll) {
                        modeSwitch();
                        updateApplyStatus();
                    }
                    break;
            }
        }
    };


    /**
     * set mac filter
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("[MacFilterPage] Apply settings.");

            if (isDestroyed) {
                Timber.i("[MacFilterPage] page destroyed");
                return;
            }

            // Does nothing when nothing differs from the baseline. Otherwise the write is queued
            // and a saving dialog covers the page until a success or the final retry dismisses it.
            if (isDataChanged()) {
                startsetMacFilter();
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
            }
        }
    };

    private void startsetMacFilter() {
        if (!isDestroyed) {
            // Three retries after the first try: failures count 3, 2, 1, 0, and the fourth
            // failure, seen at 0, shows the error. That gives at most four writes, five seconds
            // apart.
            nRetryCount = 3;
            // Removing a pending post first keeps repeated applies from queuing two writes at
            // once.
            mHandler.removeCallbacks(setMacFilterRunnable);
            mHandler.post(setMacFilterRunnable);
        }
    }

    private Runnable setMacFilterRunnable = new Runnable() {
        @Override
        public void run() {
            PortalHelper.MacFilterParam param = new PortalHelper.MacFilterParam();

            if (bIsAllowAll)
                param.FilterRule = "allow";
            else
                param.FilterRule = "block";

            param.FilterList = new ArrayList<>();
            // Only switched-on entries are sent; switched-off ones are left out of the list rather
            // than sent with a flag.
            for (MacFilter macFilter : mMacList) {
                if (macFilter.getSwitchOn()) {
                    com.velvatec.libportal.service.local.response.MacFilterListObj newMacObj = new com.velvatec.libportal.service.local.response.MacFilterListObj();
                    newMacObj.HostName = macFilter.getDeviceName();
                    newMacObj.MAC = macFilter.getMac();
                    param.FilterList.add(newMacObj);
                }
            }

            mPortalHelper.setMacFilter(mAgentId, param, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[MacFilterPage] setMacFilter onSuccess, resp : " + resp);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = Utils.createTypedGson();
                            // Parsed on the UI thread. Status 0 in the outer result means the
                            // write was accepted; any other value goes to retry.
                            LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);

                            if (setResp.Result.Status == 0) {
                                DialogUtils.dismiss();

                                Timber.i("[MacFilterPage] setMacFilter onSuccess, resp ok.");

                                bIsAllowAll_orig = bIsAllowAll;

                                // Deep copies through the copy constructor, so later toggles on
                                // mMacList do not also change the baseline; updateApplyStatus then
                                // hides the apply button.
                                mMacList_orig = new ArrayList<>(mMacList.size());

                                MacFilterPage.MacFilter origMacFilter = null;
                                for (MacFilter macFilter : mMacList) {
                                    origMacFilter = new MacFilterPage.MacFilter(macFilter);
                                    mMacList_orig.add(origMacFilter);
                                }
                                updateApplyStatus();
                            }
                            else {
                                Timber.e("[MacFilterPage] setMacFilter onSuccess, resp fail.");
                                retry();
                            }
                        }
                    });
                }

                private void retry() {
                    Timber.i("[MacFilterPage] setMacFilter. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                // Runs on the UI thread and does nothing once the page is
                                // destroyed. With retries exhausted it reports the error and
                                // closes the portal's SMDS channel; otherwise it posts the write
                                // again after 5000 ms.
                                if (nRetryCount <= 0) {
                                    Timber.e("[MacFilterPage] setMacFilter fail.");
                                    DialogUtils.dismiss();
                                    DialogUtils.showInfoDialog(mActivity,
                                            getString(R.string.dialog_title_error),
                                            getString(R.string.dialog_apply_settings_failed),
                                            "",
                                            null);

                                    if (Config.getInstance().getSelectedPortal() != null) {
                                        Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                    }
                                }
                                else {
                                    nRetryCount--;
                                    mHandler.postDelayed(setMacFilterRunnable, 5000);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[MacFilterPage] setMacFilter onFailure, err : " + err);
                    retry();
                }
            });
        }
    };

    /**
     * get mac filter
     */
    private void startGetMacFilter() {
        if (!isDestroyed) {
            // Ten retries after the first request, so up to eleven reads, five seconds apart,
            // before the warning is shown.
            nRetryCount = 10;
            mHandler.removeCallbacks(getMacFilterRunnable);
            mHandler.post(getMacFilterRunnable);
        }
    }

    private Runnable getMacFilterRunnable = new Runnable() {
        @Override
        public void run() {
            mPortalHelper.getMacFilter(mAgentId, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[MacFilterPage] getMacFilter onSuccess, resp : " + resp);

                    // A response that arrives after the page stopped is dropped without a retry;
                    // the next onStart starts a new status check.
                    if (mIsStop)
                        return;

                    Gson gson = Utils.createTypedGson();
                    LocalMsgResp<TRPCResp<TRPCRespStatus<MacFilterGetResp, Void>>> macFilter
                            = gson.fromJson(resp, Methods.MAC_FILTER_CONFIG_GET_RESP_TYPE);

                    // Both the transport result and the RPC status must be 0; either one failing
                    // counts as a failed attempt.
                    if (macFilter.Result.Status == 0 && macFilter.Result.RpcResp.Status == 0) {

                        Timber.i("[MacFilterPage] getMacFilter onSuccess, resp ok.");

                        // The filter content is used only when the response status is done, in any
                        // letter case. Other statuses are retried like a failure.
                        if (STATUS_PROCESS_DONE.equalsIgnoreCase(macFilter.Result.RpcResp.Resp.Status)) {

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismiss();

                                    int nWidth = tableView.getWidth();
                                    // Three equal columns: a 900 px table gives 300 px each.
                                    adapter.setColumnWidth(nWidth / 3);

                                    // Any FilterRule other than block, in any letter case, is
                                    // treated as allow, including a missing one, since
                                    // equalsIgnoreCase(null) is false.
                                    bIsAllowAll = true;
                                    if (MacFilter.BLOCK_MODE.equalsIgnoreCase(macFilter.Result.RpcResp.Resp.FilterRule)) {
                                        bIsAllowAll = false;
                                    }

                                    loadHeaderData();

                                    // On reloads the check listener is already attached, but
                                    // bIsAllowAll already matches the checked button, so the
                                    // listener does nothing.
                                    if (bIsAllowAll)
                                        radioGroup.check(R.id.allow_all);
                                    else
                                        radioGroup.check(R.id.block_all);

                                    List<MacFilterListObj> macList = macFilter.Result.RpcResp.Resp.FilterList;
                                    mMacList.clear();
                                    MacFilter newFilter;
                                    for (MacFilterListObj obj : macList) {
                                        newFilter = new MacFilter();
                                        newFilter.strDeviceName = obj.HostName;
                                        newFilter.strMac = obj.MAC;
                                        newFilter.strDisplayName = obj.DisplayName;
                                        // An entry starts switched on only when its Flag is mc;
                                        // every other flag loads as off.
                                        newFilter.bSwitchOn = false;
                                        if (MacFilter.DEVICE_STATUS_CONNECTING.equalsIgnoreCase(obj.Flag)) {
                                            newFilter.bSwitchOn = true;
                                        }

                                        // In block mode, entries flagged attdev are left out of
                                        // the working list. Only listed entries are sent, so they
                                        // are also left out of any later write.
                                        if (!bIsAllowAll) {
                                            if (MacFilter.DEVICE_STATUS_ATTACHING_LAN.equalsIgnoreCase(obj.Flag)) {
                                                continue;
                                            }
                                        }

                                        mMacList.add(newFilter);
                                    }


                                    bIsAllowAll_orig = bIsAllowAll;

                                    // The baseline is taken after the list is filtered, so skipped
                                    // entries do not count as changes.
                                    mMacList_orig = new ArrayList<>(mMacList.size());

                                    MacFilter origMacFilter = null;
                                    for (MacFilter macFilter : mMacList) {
                                        origMacFilter = new MacFilter(macFilter);
                                        mMacList_orig.add(origMacFilter);
                                    }

                                    // With no entries the cells are not replaced; the header and
                                    // mode still update.
                                    if (mMacList != null && mMacList.size() > 0) {

                                        List<List<Cell>> cellRows = new ArrayList<>();
                                        // Create Cells for rows
                                        for (int i = 0; i < mMacList.size(); i++) {

                                            MacFilter macObj = mMacList.get(i);

                                            List<Cell> cellList = new ArrayList<>();
                                            for (int j = 0; j < COLUMN_COUNT; j++) {
                                                Cell cell = new Cell(macObj);

                                                cellList.add(cell);
                                            }

                                            cellRows.add(cellList);
                                        }

                                        adapter.setCellItems(cellRows);
                                    }


                                    // Attached after the radio has been set from the router, so
                                    // from here on user changes go through modeSwitch.
                                    radioGroup.setOnCheckedChangeListener(listener);
                                    setContentViewVisibility(View.VISIBLE, true, false);
                                }
                            });
                        }
                        else {
                            retry();
                            Timber.e("[MacFilterPage] getMacFilter, status : " + macFilter.Result.RpcResp.Resp.Status);
                        }
                    }
                    else {
                        Timber.e("[MacFilterPage] getMacFilter onSuccess, resp fail.");
                        retry();
                    }

                }

                private void retry() {

                    Timber.i("[MacFilterPage] getMacFilter. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed) {
                                if (nRetryCount <= 0) {
                                    Timber.e("[MacFilterPage] getMacFilter fail.");
                                    DialogUtils.dismiss();

                                    // With retries exhausted, the content shows disabled with the
                                    // warning, which also drops the selected portal.
                                    setContentViewVisibility(View.VISIBLE, false, true);
                                }
                                else {
                                    nRetryCount--;
                                    mHandler.postDelayed(getMacFilterRunnable, 5000);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[MacFilterPage] getMacFilter failure. Error: %s", err);
                    retry();
                }
            });
        }
    };

    @Override
    protected void onGetStatusDone() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);

        // Device names are loaded from the database only the first time; later status completions
        // go straight to reading the filter.
        if (mDeviceList == null) {
            new UpdateItemAsyncTask().execute();
        }
        else {
            startGetMacFilter();
        }
    }

    /**
     * Reads every stored device off the UI thread, then starts the filter read from onPostExecute
     * on the UI thread, so getShowName has the list before any rows exist.
     */
    class UpdateItemAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Timber.i("[MacFilterPage][UpdateItemAsyncTask] onPreExecute");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Timber.i("[MacFilterPage][UpdateItemAsyncTask] doInBackground");

            LCRoomDatabase lcRoomDatabase = App.get().getDB();
            mDeviceList = lcRoomDatabase.itemDeviceDao().getAll();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Timber.i("[MacFilterPage][UpdateItemAsyncTask] onPostExecute");

            super.onPostExecute(aVoid);

            startGetMacFilter();
        }
    }

    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed) {
                DialogUtils.dismiss();
                mPortalAdvMonitor.cancel();

                setContentViewVisibility(View.VISIBLE, false, true);
            }
        }
    };

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();

        Timber.e("[MacFilterPage] get status fail.");

        // Shows the controls disabled with the warning, which closes the portal's SMDS channel and
        // clears the selection.
        setContentViewVisibility(View.VISIBLE, false, true);
    }

    /**
     * Called after every edit and after each successful save. The apply button is shown with
     * mApplyButtonListener only while isDataChanged is true.
     */
    private void updateApplyStatus() {
        boolean isDataChanged = isDataChanged();

        // Change apply button appearance
        if (isDataChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    /**
     * Data counts as changed when the mode differs, the entry count differs, or a switch state
     * differs at the same index; names and MACs are not compared. Example: baseline [on, off] and
     * current [on, on] gives true at index 1. Before the first load the baseline is null and the
     * result is false.
     */
    private boolean isDataChanged() {
        boolean isDataChanged = true;

        if (mMacList == null || mMacList_orig == null) {
            isDataChanged = false;
        }
        else {

            if ((bIsAllowAll_orig == bIsAllowAll) && (mMacList.size() == mMacList_orig.size())) {
                MacFilter tempMacFilter = null;
                MacFilter origMacFilter = null;
                for (int index = 0; index < mMacList.size(); index ++) {
                    tempMacFilter = mMacList.get(index);
                    origMacFilter = mMacList_orig.get(index);

                    if (tempMacFilter.getSwitchOn() != origMacFilter.getSwitchOn()) {
                        isDataChanged = true;
                        return isDataChanged;
                    }
                }

                isDataChanged = false;
            }
        }

        return isDataChanged;
    }

    @Override
    public void onDestroyView() {
        // Closes any waiting or info dialog, and cancels the monitor if one exists, before the
        // view goes away.
        DialogUtils.dismiss();

        if (mPortalAdvMonitor != null) {
            mPortalAdvMonitor.cancel();
        }

        mHandler.removeCallbacks(cancelPortalAdvMonitor);

        super.onDestroyView();
    }

    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        // Nine retries for the status poll; startGetMacFilter later resets the same counter to 10.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    private com.evrencoskun.tableview.listener.ITableViewListener tableViewListener =
                            new com.evrencoskun.tableview.listener.ITableViewListener() {
        @Override
        public void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {

            Timber.i("[MacFilterPage] onCellClicked, column : " + column + ", row : " + row);

            MacFilter macFiler;
            // Rows outside the list are ignored, but the table is redrawn and the apply state
            // rechecked either way.
            if (row < mMacList.size()) {
                // Toggle the switch of the clicked row
                macFiler = mMacList.get(row);
                macFiler.setSwitchOn(!macFiler.getSwitchOn());
        }

            adapter.notifyDataSetChanged();

            updateApplyStatus();
        }

        @Override
        public void onCellLongPressed(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
            Timber.i("[MacFilterPage] onCellLongPressed, column : " + column + ", row : " + row);
        }

        @Override
        public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            Timber.i("[MacFilterPage] onColumnHeaderClicked, column : " + column);
        }

        @Override
        public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            Timber.i("[MacFilterPage] onColumnHeaderLongPressed, column : " + column);
        }

        @Override
        public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            Timber.i("[MacFilterPage] onRowHeaderClicked, row : " + row);
        }

        @Override
        public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            Timber.i("[MacFilterPage] onRowHeaderLongPressed, row : " + row);
        }
    };

    /**
     * Inner, non-static class so getShowName can read the page's mDeviceList. bSwitchOn marks
     * whether the entry is sent in the next write.
     */
    public class MacFilter {
        String strDeviceName;
        String strMac;
        Boolean bSwitchOn;
        String strDisplayName;

        public MacFilter() {
        }

        /**
         * Field-by-field copy used to build the baseline in mMacList_orig.
         */
        public MacFilter(MacFilter macFilter) {
            this.strDeviceName = macFilter.strDeviceName;
            this.strMac = macFilter.strMac;
            this.bSwitchOn = macFilter.bSwitchOn;
            this.strDisplayName = macFilter.strDisplayName;
        }

        /**
         * Picks the display name in three steps: a non-blank name from the stored device with the
         * same MAC, then the router's DisplayName, then the host name. A matching stored device
         * with a blank name stops the search and falls through to DisplayName.
         */
        public String getShowName() {

            if (mDeviceList != null && mDeviceList.size() > 0) {
                ItemDevice itemDevice = null;
                String mac = null;
                for (Iterator<ItemDevice> it = mDeviceList.iterator(); it.hasNext();) {
                    itemDevice = it.next();
                    // Stored MACs are colon-formatted before comparing: a colon goes after each
                    // pair and the trailing one is cut, so a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6.
                    // Stored values need at least 12 characters, or substring(0,17) throws.
                    mac = itemDevice.getMac().replaceAll("(.{2})", "$1:").substring(0,17);
                    if (strMac.equalsIgnoreCase(mac)) {
                        String showName = itemDevice.getShowName();
                        if (!StringUtils.isBlank(showName))
                            return showName;
                        else
                            break;
                    }
                }
            }

            if (!StringUtils.isBlank(strDisplayName)) {
                return strDisplayName;
            }

            return strDeviceName;
        }

        public String getDeviceName() {

            return strDeviceName;
        }

        public String getMac() {

            return strMac;
        }

        public Boolean getSwitchOn() {
            return bSwitchOn;
        }

        public void setSwitchOn(Boolean switchOn) {
            bSwitchOn = switchOn;
        }

        public static final String BLOCK_MODE = "block";
        /**
         * Router Flag values: mc marks entries loaded as switched on, and attdev marks entries
         * dropped in block mode.
         */
        public static final String DEVICE_STATUS_CONNECTING = "mc";
        public static final String DEVICE_STATUS_ATTACHING_LAN = "attdev";
    }

    private TextWatcher macFiltetTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-checks both fields on every change to either field and enables the OK button at
            // full opacity only when both pass.
            if (isDeviceNameAndMacValidate()) {
                btnPositive.setEnabled(true);
                btnPositive.setAlpha(1f);
            } else {
                btnPositive.setEnabled(false);
                btnPositive.setAlpha(0.4f);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    EditText editDeviceName;
    EditText editMac;
    Button btnPositive;

    /**
     * Both fields must be non-empty after trimming and pass Validator's MAC and host-name checks.
     * A name of only spaces passes the raw length test but fails after the trim.
     */
    private boolean isDeviceNameAndMacValidate() {
        boolean valid = false;
        if (editDeviceName != null && editMac != null
                && (editDeviceName.getText().length() > 0) && (editMac.getText().length() > 0)) {

            String strDeviceName, strMac;
            strDeviceName = editDeviceName.getText().toString().trim();
            strMac = editMac.getText().toString().trim();

            if (strDeviceName.length() > 0 && strMac.length() > 0) {

                if (Validator.validateMac(strMac) && Validator.validateHostName(strDeviceName)) {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * visible applies to the radio group, table and add button; enable also covers both radio
     * buttons. Any open dialog is dismissed in every case.
     */
    public void setContentViewVisibility(int visible, boolean enable, boolean bWithWarning){

        radioGroup.setVisibility(visible);
        tableView.setVisibility(visible);
        button1.setVisibility(visible);

        radioGroup.setEnabled(enable);
        tableView.setEnabled(enable);
        button1.setEnabled(enable);
        allowAll.setEnabled(enable);
        blockAll.setEnabled(enable);

        DialogUtils.dismiss();

        // This method shows the warning but never hides it. It also closes the selected portal's
        // SMDS channel and clears the selection, so Config has no selected portal afterwards.
        if (bWithWarning){
            warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);
            if (Config.getInstance().getSelectedPortal() != null) {
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                Config.getInstance().setSelectedPortal(null);
            }
        }
    }

    /**
     * Returns false to hold the page while the leave dialog is open. The save choice runs the
     * apply listener; the leave choice clears mCheckDataChangedOnBack and re-enters back
     * navigation, so this method then returns true without asking again.
     */
    @Override
    public boolean onBackPressed() {
        boolean allowBack = true;

        boolean isDataChanged = false;
        if (mCheckDataChangedOnBack) {
            isDataChanged = isDataChanged();
        }

        if (isDataChanged) {
            DialogUtils.showLeaveConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mApplyButtonListener.onPress();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCheckDataChangedOnBack = false;
                            mActivity.onBackPressed();
                        }
                    });
            allowBack = false;
        }
        return allowBack;
    }

    @Override
    protected boolean needBackToPairPage() {
        return false;
    }
}
