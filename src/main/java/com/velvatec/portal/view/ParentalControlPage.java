/*
 * Lists the parental-control rules of one portal and turns the feature on or off through the cloud
 * service. On start the page fetches the rules, merges overnight pairs and drops adjacent
 * duplicates. It loads the device table from the local database once, and refreshPageView then
 * turns rules and devices into typed adapter rows. Flipping the switch while rules exist sends the
 * new state with the stored rules, then polls the cloud every three seconds until it reports that
 * state. The cloud callbacks share mRules, mEnabled, mParentalControlData and one retry counter,
 * and each one moves to the UI thread and checks isDestroyed before touching the page.
 */
package com.velvatec.portal.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.App;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.ParentalControlListObject;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.util.Mappings;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PutParentalControl;
import com.velvatec.portal.service.cloud.response.GetParentalResp;
import com.velvatec.portal.service.cloud.response.GetParentalRespData;
import com.velvatec.portal.service.cloud.response.ParentalControlRule;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.WeekdayTextUtil;
import com.velvatec.portal.view.adapter.ParentalControlAdapter;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Fragment page that also serves as its adapter's click listener, receiving the state switch
 * toggle and row taps.
 */
public class ParentalControlPage extends PageBase implements ParentalControlAdapter.ItemClickListener{

    @BindView(R.id.parental_control_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private ParentalControlAdapter mAdapter;
    /**
     * Row list handed to the adapter when it is built; refreshPageView clears and refills this
     * same list and then notifies the adapter, so the list is never replaced.
     */
    private List<ParentalControlListObject> mListObjects ;
    /**
     * Main-thread handler used for the three-second delays before and between state confirmation
     * polls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Merged, deduplicated rules sorted by device name, exactly as listed on the page; null until
     * the first successful fetch.
     */
    private List<ParentalControlRule> mRules;
    /**
     * Devices from the local database, loaded once by UpdateItemAsyncTask and reused on later
     * refreshes.
     */
    private List<ItemDevice> mDeviceList;
    /**
     * Retry budget shared by getData, updateState and confirmState; it is set to 3 in onStart and
     * onSwitchChanged and to 20 before confirmation, and each failed attempt decrements it until
     * it reaches zero.
     */
    protected int nRetryCount = 3;
    /**
     * Set only through newInstance; its redmac keys every cloud request and every response lookup.
     */
    private Portal mPortal;
    /**
     * Feature state shown on the page; it comes from the server but is forced off when the server
     * returns no rules.
     */
    private boolean mEnabled = false;
    /**
     * Last server data for this portal. updateState sends its rules back, so it must be set before
     * a toggle reaches the cloud; that holds because such a toggle needs a non-empty mRules, which
     * is only built from this data.
     */
    private GetParentalRespData mParentalControlData =null;

    /**
     * Patterns for displaying times; the 24-hour one is also used to parse the rule times the
     * server sends.
     */
    private static String TIME_FORMAT_12_HOUR = "hh:mm a";
    private static String TIME_FORMAT_24_HOUR = "HH:mm";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parental_control, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        String title = getString(R.string.parental_control);
        // The toolbar shows the page title in its light style, with the apply button hidden.
        mActivity.enableToolbar(true, 1, title);
        mActivity.enableToolbarDarkStyle(false);
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Until data arrives, the list holds only a single type 0 row, the state switch row.
        mListObjects = new ArrayList<>();
        ParentalControlListObject listObject = new ParentalControlListObject();
        listObject.setType(0);
        mListObjects.add(listObject);
        mAdapter = new ParentalControlAdapter(getContext(), mListObjects);
        mAdapter.setClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch budget is reset on every start, so each visit gets four attempts: the first
        // call plus three retries.
        nRetryCount = 3;
        getData();
    }

    /**
     * Fetches the portal's parental-control data and rebuilds mRules from it. The waiting dialog
     * stays up until a success or the final failed retry.
     */
    private void getData() {
        DialogUtils.showWaiting(mActivity, false);
        CloudSvc.getInstance().getParentalControl(mPortal.getRedmac(), new CloudSvc.OnResultListener<GetParentalResp>() {
            @Override
            public void onSuccess(int status, final GetParentalResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss();
                        // The dialog is dismissed before the isDestroyed check, so it closes even
                        // when the page is gone.
                        if (!isDestroyed) {
                            // A missing response, or no entry for this portal, leaves mRules and
                            // mEnabled as they were, and the page is still redrawn below.
                            if (result != null && result.getData(mPortal.getRedmac()) != null) {
                                mParentalControlData = result.getData(mPortal.getRedmac());
                                mEnabled = mParentalControlData.state;
                                ParentalControlRule[] rules = mParentalControlData.getRules();

                                // Arrays.asList wraps the returned array, so sorting by SrcMac
                                // reorders that array itself and places each device's rules next
                                // to each other.
                                List<ParentalControlRule> ruleList = Arrays.asList(rules);
                                Collections.sort(ruleList, new Comparator<ParentalControlRule>() {
                                    @Override
                                    public int compare(ParentalControlRule lhs, ParentalControlRule rhs) {
                                        return lhs.SrcMac.compareTo(rhs.SrcMac);
                                    }
                                });

                                // Each group is keyed by the index of its first rule; for example,
                                // rules sorted as A, A, B give keys 0 and 2. A new group opens
                                // whenever the MAC differs, ignoring case, from the previous
                                // rule's MAC.
                                Map<Integer, List<ParentalControlRule>> mapRules = new HashMap<>();
                                List<ParentalControlRule> itemRules = new ArrayList<>();
                                String oldMacAddress = "";
                                int nListSize = ruleList.size();
                                for (int nIndex = 0; nIndex < nListSize; nIndex++) {
                                    ParentalControlRule rule = ruleList.get(nIndex);
                                    if (!oldMacAddress.equalsIgnoreCase(rule.SrcMac)) {
                                        itemRules = new ArrayList<>();
                                        mapRules.put(nIndex, itemRules);
                                        oldMacAddress = rule.SrcMac;
                                    }
                                    // Rules flagged while merging the rule before them are left
                                    // out of their group, so only the merged rule is shown.
                                    if (rule.isSubRule) {
                                        continue;
                                    }
                                    // Only the next rule in sorted order, and only for the same
                                    // device, is checked for the overnight merge. That rule is then flagged before the loop
                                    // reaches it.
                                    if (nListSize > nIndex + 1 && rule.SrcMac.equalsIgnoreCase(ruleList.get(nIndex + 1).SrcMac)) {
                                        checkAndMergeRule(rule, ruleList.get(nIndex + 1));
                                    }
                                    itemRules.add(rule);
                                }

                                // Groups come out in HashMap order, which is not defined. A rule
                                // is dropped when its MAC, start, stop and weekday text equal,
                                // ignoring case, those of the rule visited just before it. Across
                                // a group boundary the MAC part always differs, so only neighbours
                                // within one device's group can be dropped.
                                List<ParentalControlRule> newRules = new ArrayList<>();
                                String oldItemKey = "";
                                for (List<ParentalControlRule> rules1 : mapRules.values()) {
                                    for (ParentalControlRule ruleItem : rules1) {
                                        String itemKey = ruleItem.SrcMac + "_" + ruleItem.StartTime + "-" + ruleItem.StopTime + "_" + ruleItem.Weekdays;
                                        if (!oldItemKey.equalsIgnoreCase(itemKey)) {
                                            newRules.add(ruleItem);
                                        }
                                        oldItemKey = itemKey;
                                    }
                                }

                                // The final display order is by device name, compared
                                // case-sensitively.
                                Collections.sort(newRules, new Comparator<ParentalControlRule>() {
                                    @Override
                                    public int compare(ParentalControlRule lhs, ParentalControlRule rhs) {
                                        return lhs.DeviceName.compareTo(rhs.DeviceName);
                                    }
                                });
                                mRules = newRules;
                                // With no rules the feature is shown as off, whatever state the
                                // server sent.
                                if (mRules.size() <= 0) {
                                    mEnabled = false;
                                }
                            }

                            // Devices are read from the database only on the first successful
                            // fetch; later fetches reuse the cached list.
                            if (mDeviceList == null) {
                                new UpdateItemAsyncTask().execute();
                            }else {
                                refreshPageView();
                            }
                        }
                    }

                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.i("[ParentalControlPage] getData failure.");
                retry();
            }

            // Runs on the UI thread and does nothing once the page is destroyed. With the budget
            // at 3, a request that always fails is called three more times before the error dialog
            // replaces the waiting dialog.
            private void retry() {
                Timber.i("[ParentalControlPage] getData. Retry.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed) {
                            if (nRetryCount <= 0) {
                                Timber.e("[ParentalControlPage] getData failure, Retry fail.");
                                DialogUtils.dismiss();
                                DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.check_network), "", null);
                            } else {
                                nRetryCount--;
                                getData();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins a rule ending at 23:59 with the same device's next rule starting at 00:00 when the
     * second rule runs on the day after each of the first rule's days. For example, 22:00–23:59
     * followed by 00:00–06:00 on the following days becomes one rule from 22:00 to 06:00, and the
     * second rule is flagged isSubRule so getData skips it. The weekdays are compared as text, so
     * they must match getWeekdays' output apart from case. Any other pair is left untouched.
     */
    private void checkAndMergeRule(ParentalControlRule firstRule, ParentalControlRule secRule) {
        if (firstRule == null || secRule == null || !firstRule.StopTime.equalsIgnoreCase("23:59") || !secRule.StartTime.equalsIgnoreCase("00:00")) {
            return;
        }
        String strNextWeekdays = getDaysAfterSelectedWeekdays(WeekdayTextUtil.textToWeekdaysKey(firstRule.Weekdays));
        if (secRule.Weekdays.equalsIgnoreCase(strNextWeekdays)) {
            firstRule.StopTime = secRule.StopTime;
            secRule.isSubRule = true;
        }
    }

    /**
     * Moves each day number forward by one, with 7 wrapping to 1, and then sorts them. For
     * example, days 6 and 7 become 7 and 1, sorted to 1 and 7, before being converted to text.
     */
    private String getDaysAfterSelectedWeekdays(List<Integer> selectedDays) {
        List<Integer> newSelectedDays = new ArrayList<>();
        for (int day : selectedDays) {
            if (day == 1) {
                newSelectedDays.add(2);
            } else if (day == 7) {
                newSelectedDays.add(1);
            } else {
                newSelectedDays.add(day + 1);
            }
        }
        Collections.sort(newSelectedDays);
        return getWeekdays(newSelectedDays);
    }

    /**
     * Joins each day's text with single spaces and skips days whose text is blank; an empty list
     * gives an empty string.
     */
    private String getWeekdays(List<Integer> selectedDays) {
        StringBuffer res = new StringBuffer();
        for (int weekday : selectedDays) {
            String strWeekday = WeekdayTextUtil.getWeekdayText(weekday);
            if (StringUtils.isBlank(strWeekday)) {
                continue;
            }
            res.append(strWeekday).append(" ");
        }
        String result = res.toString().trim();
        return result;
    }

    /**
     * Loads all stored devices off the main thread; onPostExecute then dismisses the waiting
     * dialog and runs refreshPageView on the main thread.
     */
    class UpdateItemAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Timber.i("[ParentalControlPage][UpdateItemAsyncTask] onPreExecute");
            super.onPreExecute();
            DialogUtils.showWaiting(mActivity, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Timber.i("[ParentalControlPage][UpdateItemAsyncTask] doInBackground");
            LCRoomDatabase lcRoomDatabase = App.get().getDB();
            mDeviceList = lcRoomDatabase.itemDeviceDao().getAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Timber.i("[ParentalControlPage][UpdateItemAsyncTask] onPostExecute");
            super.onPostExecute(aVoid);
            DialogUtils.dismiss();
            refreshPageView();
        }
    }

    /**
     * true gives a display format that follows the device's 12- or 24-hour setting in the default
     * locale; false gives the fixed 24-hour US-locale format that rule times are parsed with. Each
     * call builds a new instance.
     */
    private SimpleDateFormat getDateFormat(boolean isCurrentFormat) {
        if (isCurrentFormat) {
            return new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? TIME_FORMAT_24_HOUR : TIME_FORMAT_12_HOUR, Locale.getDefault());
        } else {
            return new SimpleDateFormat(TIME_FORMAT_24_HOUR, Locale.US);
        }
    }

    /**
     * Converts a rule time such as "23:59" into display form, for example 11:59 with a
     * locale-dependent PM marker on a 12-hour device. A string that cannot be parsed yields an
     * empty string after its stack trace is printed.
     */
    private String getTimeFromString(String time) {
        String newTime = "";
        try {
            Date date = getDateFormat(false).parse(time);
            newTime = getDateFormat(true).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    /**
     * Rebuilds every row from mEnabled, mRules and mDeviceList. A type 0 state row always comes
     * first. When rules exist, a type 1 header and one type 3 row per rule follow. With no rules,
     * the header and a type 2 row appear only while the feature is enabled, so a disabled page
     * shows only the switch.
     */
    private void refreshPageView() {
        Timber.i("[ParentalControlPage] refreshPageView");
        mListObjects.clear();
        ParentalControlListObject statelistObject = new ParentalControlListObject();
        statelistObject.setType(0);
        statelistObject.setEnabled(mEnabled);
        mListObjects.add(statelistObject);

        if (mRules == null || mRules.size() < 1) {
            if (mEnabled) {
                ParentalControlListObject sectionHeaderObject = new ParentalControlListObject();
                sectionHeaderObject.setType(1);
                sectionHeaderObject.setEnabled(mEnabled);
                mListObjects.add(sectionHeaderObject);
                ParentalControlListObject listObject = new ParentalControlListObject();
                listObject.setType(2);
                listObject.setEnabled(mEnabled);
                mListObjects.add(listObject);
            }
        } else {
            ParentalControlListObject sectionHeaderObject = new ParentalControlListObject();
            sectionHeaderObject.setType(1);
            sectionHeaderObject.setEnabled(mEnabled);
            mListObjects.add(sectionHeaderObject);
            for (ParentalControlRule rule : mRules) {
                String redmac = rule.SrcMac;
                ItemDevice device = null;
                for (ItemDevice itemDevice : mDeviceList) {
                    // The stored device MAC is compared after a colon is added after every two
                    // characters and the result is cut to 17 characters, so twelve characters
                    // become six colon-separated pairs. The comparison with SrcMac ignores case.
                    if (redmac.equalsIgnoreCase(itemDevice.getMac().replaceAll("(.{2})", "$1:").substring(0, 17))) {
                        device = itemDevice;
                        break;
                    }
                }
                ParentalControlListObject listObject = new ParentalControlListObject();
                listObject.setType(3);
                // A matched device supplies its icon, its shown name (or the unknown label) and
                // the device object that onItemSelected needs to open the editor. An unmatched
                // rule falls back to a generic icon and the rule's device name.
                if (device != null) {
                    listObject.setTypeIcon(Mappings.getDeviceIcon(device.getShowType(), device.getModel(), device.getVendor()));
                    listObject.setTitle(TextUtils.isEmpty(device.getShowName()) ? getContext().getString(R.string.gen_unknown) : device.getShowName());
                    listObject.setItemDevice(device);
                } else {
                    listObject.setTypeIcon(R.drawable.ic_dev_general_device);
                    listObject.setTitle(rule.DeviceName);
                }
                listObject.setDuration(getTimeFromString(rule.StartTime) + " - " +  getTimeFromString(rule.StopTime));
                listObject.setRule(rule);
                listObject.setSubTitle(WeekdayTextUtil.weekdaytoShortString(rule.Weekdays));
                listObject.setEnabled(mEnabled);
                mListObjects.add(listObject);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The add button shows only while the feature is enabled and fewer than 15 rules exist; a
        // null rule list counts as fewer.
        if (mEnabled && (mRules == null || mRules.size() < 15)) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        updateApplyButton();
    }

    /**
     * Back always goes to the portal settings of the network that matches the configured bda, and
     * it returns false.
     */
    @Override
    public boolean onBackPressed() {
        Config config = Config.getInstance();
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toPortalSettingsPage(mActivity, network);
        return false;
    }

    /**
     * The portal is kept in a field of the new fragment, not in an arguments Bundle.
     */
    public static PageBase newInstance(Portal portal) {
        ParentalControlPage fragment = new ParentalControlPage();
        fragment.mPortal = portal;
        return fragment;
    }

    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {

        }
    };

    private void updateApplyButton() {
    }

    /**
     * Only a real change does anything. With rules present, the change goes to the cloud, and
     * mEnabled keeps its old value until confirmState sees the new state. Without rules, the
     * change is applied only on the page and no request is sent.
     */
    @Override
    public void onSwitchChanged(boolean checked) {
        Timber.i("[ParentalControlPage] onSwitchChanged checked : " + checked);
        if (mEnabled != checked) {
            if (mRules != null && mRules.size() > 0) {
                nRetryCount = 3;
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
                updateState(checked);
            } else {
                mEnabled = checked;
                refreshPageView();
            }
        }
    }

    /**
     * Taps are ignored while the feature is disabled or when the position is past the end of the
     * list. Only type 3 rows with a matched device open the editor, which also receives the whole
     * rule list.
     */
    @Override
    public void onItemSelected(int position) {
        Timber.i("[ParentalControlPage] onItemSelected position : " + position);
        if (!mEnabled) {
            Timber.i("[ParentalControlPage] onItemSelected, state is disable, skip.");
        }else if (position < mListObjects.size()) {
            ParentalControlListObject object = mListObjects.get(position);
            if (object.getType() == 3 && object.getItemDevice() != null) {
                PageController.toParentalControlEditPage(mActivity, mPortal, object.getItemDevice(), object.getRule(),mRules);
            } else {
                Timber.i("[ParentalControlPage] type is not rule type or item device is null.");
            }
        }
    }

    @OnClick(R.id.fab)
    public void onClick() {
        Timber.i("[ParentalControlPage] fab onClick");
        PageController.toParentalControlPickerPage(mActivity, mPortal);
    }

    /**
     * Sends the new state, with the first access point's MAC as apid and the portal's redmac as
     * ManagerId. On success it waits three seconds, sets a budget of 20 and starts confirmState.
     * Each failure retries at once while the budget lasts. When the budget runs out, the page is
     * redrawn with the unchanged mEnabled and an error dialog is shown.
     */
    private void updateState(final boolean bState) {
        PutParentalControl req = new PutParentalControl();
        req.state = bState;
        req.apid = mPortal.getAccessPoints().get(0).getApMac();
        req.ManagerId = mPortal.getRedmac();
        // getRules parses the cloud's rules again, so they are sent without getData's merge.
        ParentalControlRule[] rulesArray = mParentalControlData.getRules();
        req.setRules(rulesArray);
       CloudSvc.getInstance().updateParentalControl(req, new CloudSvc.OnResultListener<RespBase>() {
           @Override
           public void onSuccess(int status, RespBase result) {
               mActivity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // If the page is gone, the dialog is closed and no confirmation runs.
                       if (isDestroyed) {
                           DialogUtils.dismiss();
                       }else {
                           mHandler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   nRetryCount = 20;
                                   confirmState(bState);
                               }
                           },3000);
                       }
                   }
               });
           }

           @Override
           public void onError(int status, RespBase resp) {
               Timber.i("[ParentalControlEditPage] updateState failure.");
               retry();
           }

           private void retry() {
               Timber.i("[ParentalControlEditPage] updateState. Retry.");
               mActivity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (isDestroyed) return;
                       boolean bError = false;
                       if (nRetryCount <= 0) {
                           bError = true;
                       } else {
                           nRetryCount--;
                           updateState(bState);
                       }
                       if (bError) {
                           Timber.e("[ParentalControlEditPage] updateState failure, Retry fail.");
                           DialogUtils.dismiss();
                           refreshPageView();
                           DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.check_network), "", null);
                       }
                   }
               });
           }
        });
    }

    /**
     * Polls the cloud until it reports bState. A match dismisses the dialog, stores bState in
     * mEnabled and redraws the page. A null response, missing data or a different state counts as
     * a failure and retries after three seconds. With the budget of 20, giving up takes about a
     * minute of delays plus request time; the page is then redrawn with the old state and an error
     * dialog is shown.
     */
    private void confirmState(final boolean bState) {
        CloudSvc.getInstance().getParentalControl(mPortal.getRedmac(), new CloudSvc.OnResultListener<GetParentalResp>() {
            @Override
            public void onSuccess(int status, GetParentalResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            DialogUtils.dismiss();
                        }else {
                            if (result != null && result.getData(mPortal.getRedmac()) != null) {
                                // The fresh data replaces mParentalControlData, so the next toggle
                                // sends these rules; mRules is not rebuilt here.
                                mParentalControlData = result.getData(mPortal.getRedmac());
                                if (mParentalControlData.state == bState) {
                                    DialogUtils.dismiss();
                                    mEnabled = bState;
                                    refreshPageView();
                                    return;
                                }
                            }
                            retry();
                        }
                    }
                });
            }

            private void retry() {
                Timber.i("[ParentalControlPage] confirmState. Retry.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) return;
                        boolean bError = false;
                        if (nRetryCount <= 0) {
                            bError = true;
                        } else {
                            nRetryCount--;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    confirmState(bState);
                                }
                            },3000);
                        }
                        if (bError) {
                            Timber.e("[ParentalControlPage] confirmState failure, Retry fail.");
                            DialogUtils.dismiss();
                            refreshPageView();
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.check_network), "", null);
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.i("[ParentalControlPage] confirmState failure.");
                retry();
            }
        });
    }
}
