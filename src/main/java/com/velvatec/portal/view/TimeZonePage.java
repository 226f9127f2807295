/*
 * Loads the router's current time zone through the portal helper, shows it in a spinner of known
 * zones, and lets the user apply another zone or pick the one matching the phone. The flow starts
 * in onStart, which queries the manager status; onGetStatusDone then starts the time-zone read,
 * and onGetStatusFailed shows the warning instead. A successful read stores the router's name,
 * code and section id and selects the matching spinner row. Each selection refreshes the apply and
 * sync controls. Reads and writes run as runnables on mHandler that share nRetryCount and repost
 * themselves every 5 seconds until the count runs out.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetResp;
import com.velvatec.libportal.service.local.response.AgentSystemConfigGetRespStatusPropsInfoData;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.TimeZoneObj;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.TimeZoneUtil;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class TimeZonePage extends ConfigureInternetTypeBasePage{

    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.sync_section)
    LinearLayout syncSection;
    @BindView(R.id.already_sync)
    TextView alreadySync;
    @BindView(R.id.warning_feature_need_close_router)
    TypefacedTextView warningFeatureNeedCloseRouter;

    /**
     * Last known router values: the zone code, the zone name and the key of the Infos entry they
     * came from. They stay null until a read succeeds and are replaced after a successful write.
     */
    private String mTimeZone;
    private String mTz_name;
    private String mTimeZoneSectionId;

    private PortalAdvMonitor mPortalAdvMonitor;
    /**
     * Cleared when the user chooses to leave without saving, so the repeated onBackPressed call
     * lets the page close instead of asking again.
     */
    private boolean mCheckDataChangedOnBack = true;

    /**
     * Loaded in onCreateView; its indexes are the spinner positions used by every lookup below.
     */
    private TimeZoneObj timeZones[];

    public TimeZonePage() {

    }

    /**
     * mPortalHelper is left null when no portal is selected in Config.
     */
    public static TimeZonePage newInstance(com.velvatec.portal.data.Portal portal) {
        TimeZonePage fragment = new TimeZonePage();
        fragment.mPortal = portal;

        Portal pinsPortal = Config.getInstance().getSelectedPortal();
        if (pinsPortal == null) {
            fragment.mPortalHelper = null;
        } else {
            fragment.mPortalHelper = PortalHelper.newInstance(pinsPortal);
        }

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_timezone, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.current_device_time_zone));
        mActivity.enableToolbarDarkStyle(false);

        // Keeps the controls hidden and disabled until the zone is read; a disabled spinner makes
        // updateSyncButton skip its check.
        setContentViewVisibility(View.INVISIBLE, false, false);

        timeZones = TimeZoneUtil.getTimeZoneList(mActivity.getResources());
        TimeZoneArrayAdapter adapter = new TimeZoneArrayAdapter(timeZones);

        Timber.i("[TimeZonePage] SPINNER TITLE "+spinner.getPrompt());

        spinner.setAdapter(adapter);

        // Fires both for user picks and for the setSelection calls made after a read or a sync
        // tap, so the buttons are refreshed either way.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Timber.i("[TimeZonePage] onItemSelected, position : " + position);

                //adjust spinner text color
                TextView text = (TextView) view.findViewById(R.id.spinner_text);
                text.setTextColor(getResources().getColorStateList(R.color.spinner_color_state));

                updateApplyStatus();
                updateSyncButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        getPortalStatus();
    }

    @Override
    protected boolean showGetStatusFailedDialog() {
        return false;
    }

    /**
     * Starts a save only if the selection differs from the stored router zone, and does nothing
     * once the page is destroyed.
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("[TimeZonePage] Apply settings.");

            if (isDestroyed) {
                Timber.i("[TimeZonePage] page destroyed");
                return;
            }

            if (isTimeZoneChanged()) {
                startsetTimeZone();
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
            }
        }
    };

    /**
     * Reads the spinner position on every attempt, so a retry sends whatever is selected at that
     * moment. It uses the section id from the last read. A Status of 0 stores the sent values, so
     * isTimeZoneChanged becomes false and updateApplyStatus hides the apply button.
     */
    private Runnable setTimeZoneRunnable = new Runnable() {
        @Override
        public void run() {
            int position = spinner.getSelectedItemPosition();
            final TimeZoneObj selTimeZone = timeZones[position];

            PortalHelper.TimeZoneParam  param = new PortalHelper.TimeZoneParam();
            param.sectionId = mTimeZoneSectionId;
            param.tz_name = selTimeZone.Value;
            param.timezone = selTimeZone.Code;

            DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);

            mPortalHelper.setTimeZone(mAgentId, param, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[TimeZonePage] setTimeZone onSuccess, resp : " + resp);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = Utils.createTypedGson();
                            LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                            // A nonzero Status is treated like a delivery failure. The dialog is
                            // still dismissed and the apply state refreshed here, while retry
                            // reposts on the UI thread.
                            if (setResp.Result.Status != 0) {
                                Timber.e("[TimeZonePage] setTimeZone onSuccess, resp fail.");
                                retry();
                            } else {
                                Timber.i("[TimeZonePage] setTimeZone onSuccess, resp ok.");

                                mTz_name = selTimeZone.Value;
                                mTimeZone = selTimeZone.Code;
                            }

                            DialogUtils.dismiss();

                            updateApplyStatus();
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[TimeZonePage] setTimeZone onFailure, err : " + err);

                    retry();
                }

                // Runs on the UI thread. With the budget of 3 set by startsetTimeZone, it allows 3
                // retries after the first send, 4 attempts in all. When the budget is gone, it
                // shows the error dialog and closes the SMDS channel of the selected portal.
                private void retry() {
                    Timber.i("[TimeZonePage] setTimeZone. Retry. nRetryCount : "+nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }

                            if (nRetryCount <= 0) {
                                Timber.e("[TimeZonePage] setTimeZone fail.");

                                DialogUtils.dismiss();

                                DialogUtils.showInfoDialog(mActivity,
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_apply_settings_failed),"",null);

                                if (Config.getInstance().getSelectedPortal() != null) {
                                    Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                }

                            } else {
                                nRetryCount--;
                                mHandler.postDelayed(setTimeZoneRunnable, 5000);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * The read succeeds only when both the outer Status and the RPC Status are 0. Any other
     * result, or a delivery failure, goes to retry.
     */
    private Runnable getTimeZoneRunnable = new Runnable() {
        @Override
        public void run() {
            mPortalHelper.getTimeZone(mAgentId, new Portal.OnDeliveryListener() {
                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[TimeZonePage] getTimeZone onSuccess, resp : " + resp);

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the page has stopped, the response is dropped without a retry.
                            if (mIsStop) {
                                return;
                            }
                            Gson gson = Utils.createTypedGson();
                            LocalMsgResp<AgentSystemConfigGetResp> timezone = gson.fromJson(resp,
                                    Methods.AGENT_SYSTEM_CONFIG_GET_RESP_TYPE);
                            if (timezone.Result.Status == 0 && timezone.Result.RpcResp.Status == 0) {
                                DialogUtils.dismiss();

                                // Takes the first entry with a non-blank TimeZone, in the map's
                                // iteration order. Its key becomes the section id sent back by
                                // setTimeZoneRunnable.
                                Map<String, AgentSystemConfigGetRespStatusPropsInfoData> infos = timezone.Result.RpcResp.Props.Infos;
                                Iterator<Map.Entry<String, AgentSystemConfigGetRespStatusPropsInfoData>> iterator = infos.entrySet().iterator();
                                while(iterator.hasNext()){
                                    Map.Entry<String, AgentSystemConfigGetRespStatusPropsInfoData> pair = iterator.next();

                                    if (!StringUtils.isBlank(pair.getValue().TimeZone)) {
                                        mTimeZone = pair.getValue().TimeZone;
                                        mTz_name = pair.getValue().TZ_Name;
                                        mTimeZoneSectionId = pair.getKey();
                                        break;
                                    }
                                }

                                // Matches on name when one is present and falls back to the code
                                // otherwise, ignoring case. The result stays -1 when nothing
                                // matches.
                                int selected_index = -1;
                                if (mTz_name != null || mTimeZone != null) {
                                    for (int index = 0; index < timeZones.length; ++index) {
                                        TimeZoneObj timeZone = timeZones[index];

                                        if (!StringUtils.isBlank(mTz_name)) {
                                            if (mTz_name.equalsIgnoreCase(timeZone.Value)) {
                                                selected_index = index;
                                                break;
                                            }
                                        } else {
                                            if (mTimeZone.equalsIgnoreCase(timeZone.Code)) {
                                                selected_index = index;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Enables the spinner before setSelection so that
                                // updateSyncButton, reached through the selection listener, does
                                // not skip its check.
                                setContentViewVisibility(View.VISIBLE, true, false);
                                if (selected_index != -1) {
                                    spinner.setSelection(selected_index);
                                } else {
                                    // With no matching row there is no selection to trigger the
                                    // listener, so the controls are refreshed directly.
                                    updateApplyStatus();
                                    updateSyncButton();
                                }
                            } else {
                                Timber.e("[TimeZonePage] getTimeZone onSuccess, resp fail.");

                                retry();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    Timber.e("[TimeZonePage] getTimeZone onFailure, err : " + err);

                    retry();
                }

                // Same scheme as the write retry, but with a budget of 10 set in startGetTimeZone.
                // When the budget is gone, the content is shown disabled with the warning.
                private void retry() {
                    Timber.i("[TimeZonePage] getTimeZone. Retry. nRetryCount : "+nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }

                            if (nRetryCount <= 0) {
                                Timber.e("[TimeZonePage] getTimeZone fail.");

                                DialogUtils.dismiss();

                                setContentViewVisibility(View.VISIBLE, false, true);
                            } else {
                                nRetryCount--;
                                mHandler.postDelayed(getTimeZoneRunnable, 5000);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Resets the write budget and removes any queued write, so only one write chain is pending at
     * a time.
     */
    private void startsetTimeZone() {
        if (isDestroyed) {
            return;
        }

        nRetryCount = 3;

        mHandler.removeCallbacks(setTimeZoneRunnable);
        mHandler.post(setTimeZoneRunnable);
    }

    @Override
    protected boolean needBackToPairPage() {
        return false;
    }

    /**
     * Called once the inherited status query succeeds; the waiting dialog stays up until the read
     * ends.
     */
    @Override
    protected void onGetStatusDone() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);

        startGetTimeZone();
    }

    /**
     * Gives the read 10 retries, and removes any queued read before posting so that reads are not
     * doubled.
     */
    private void startGetTimeZone() {
        if (isDestroyed) {
            return;
        }

        nRetryCount = 10;

        mHandler.removeCallbacks(getTimeZoneRunnable);
        mHandler.post(getTimeZoneRunnable);
    }

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();

        Timber.e("[TimeZonePage] get status fail.");

        setContentViewVisibility(View.VISIBLE, false, true);
    }

    private void updateApplyStatus() {
        boolean isDataChanged = isTimeZoneChanged();

        if (isDataChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    /**
     * Disables the sync section and shows the "already synced" label when the selected row is the
     * device's zone. Otherwise it enables the section and hides the label.
     */
    private void updateSyncButton() {
        //check if spinner is ready
        if(!spinner.isEnabled()){
            Timber.i("[TimeZonePage] updateSyncButton, spinner is disable, skip.");
            return;
        }
        //compare the selection with device's current time zone
        int nSelectedPos = spinner.getSelectedItemPosition();
        int nDeviceTimeZoneIndex = getDeviceTimeZoneIndex();

        if (nSelectedPos == nDeviceTimeZoneIndex) {
            syncSection.setEnabled(false);
            alreadySync.setVisibility(View.VISIBLE);
        } else {
            syncSection.setEnabled(true);
            alreadySync.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false until a read has stored router values. It compares by name when the stored
     * name is non-blank, else by code, ignoring case. For example, a stored name that differs from
     * the selected Value returns true.
     */
    private boolean isTimeZoneChanged() {
        boolean isDataChanged = false;

        if (mTz_name != null || mTimeZone != null) {
            int position = spinner.getSelectedItemPosition();
            final TimeZoneObj selTimeZone = timeZones[position];

            if (!StringUtils.isBlank(mTz_name)) {
                if (!mTz_name.equalsIgnoreCase(selTimeZone.Value)) {
                    isDataChanged = true;
                }
            } else {
                if (!mTimeZone.equalsIgnoreCase(selTimeZone.Code)) {
                    isDataChanged = true;
                }
            }
        }

        return isDataChanged;
    }

    /**
     * Dismisses any dialog and cancels the monitor. It also removes the queued
     * cancelPortalAdvMonitor runnable, which would otherwise touch the views after they are gone.
     */
    @Override
    public void onDestroyView() {
        DialogUtils.dismiss();

        if (mPortalAdvMonitor != null) {
            mPortalAdvMonitor.cancel();
        }

        mHandler.removeCallbacks(cancelPortalAdvMonitor);
        super.onDestroyView();
    }

    /**
     * Posts the inherited getManagerStatus runnable; its result comes back through onGetStatusDone
     * or onGetStatusFailed.
     */
    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);

        mHandler.post(getManagerStatus);
    }

    /**
     * Always dismisses the waiting dialog. With bShowWarning set, it also closes the selected
     * portal's SMDS channel and clears the selected portal in Config.
     */
    public void setContentViewVisibility(int nVisibility, boolean enabled, boolean bShowWarning) {
        spinner.setVisibility(nVisibility);
        syncSection.setVisibility(nVisibility);

        spinner.setEnabled(enabled);
        syncSection.setEnabled(enabled);

        DialogUtils.dismiss();

        if (bShowWarning) {
            warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);

            if (Config.getInstance().getSelectedPortal() != null) {
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                Config.getInstance().setSelectedPortal(null);
            }
        }
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }

    /**
     * Returns false to keep the page open while the selection is unsaved. In the dialog, the first
     * button runs the apply path, and the second clears mCheckDataChangedOnBack and repeats the
     * back action, which then returns true.
     */
    @Override
    public boolean onBackPressed() {
        boolean isDataChanged = false;
        if (mCheckDataChangedOnBack) {
            isDataChanged = isTimeZoneChanged();
        }

        boolean canLeave = true;
        if (isDataChanged) {
            DialogUtils.showLeaveConfirmDialog(mActivity,
                    new DialogInterface.OnClickListener() {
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

            canLeave = false;
        }

        return canLeave;
    }

    /**
     * Dismisses the dialog, cancels mPortalAdvMonitor and shows the content disabled with the
     * warning, unless the page is destroyed.
     */
    private Runnable cancelPortalAdvMonitor = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) {
                return;
            }

            DialogUtils.dismiss();

            mPortalAdvMonitor.cancel();

            setContentViewVisibility(View.VISIBLE, false, true);
        }
    };

    /**
     * Selects the device's zone in the spinner; the selection listener then updates the apply and
     * sync controls. If no row matches, only an error is logged.
     */
    @OnClick(R.id.sync)
    public void onClick() { //sync with device time zone

        Timber.i("[TimeZonePage] onClick sync");
        //get device's current time zone
        int nDeviceTimeZone = getDeviceTimeZoneIndex();
        Timber.i("[TimeZonePage] onClick sync, nDeviceTimeZone : " + nDeviceTimeZone);
        if (nDeviceTimeZone != -1) {
            //make spinner select device's time zone
            spinner.setSelection(nDeviceTimeZone);
        } else {
            Timber.e("[TimeZonePage] can't find matched time zone.");
        }

    }

    /**
     * First matches the device's zone ID with underscores turned into spaces against Value, so
     * "America/New_York" matches "America/New York". If that fails, it takes the first row whose
     * Java zone has the same raw offset. This ignores daylight saving, and since
     * TimeZone.getTimeZone returns GMT for unknown IDs, an unknown Value counts as offset 0.
     * Returns -1 if both passes fail.
     */
    private int getDeviceTimeZoneIndex() {
        // get device's current time zone
        String currentTz = TimeZone.getDefault().getID();
        Timber.i("[TimeZonePage] getDeviceTimeZoneIndex, currentTz = " + currentTz);
        currentTz = currentTz.replace("_", " ");
        int nDeviceTimeZoneIndex = -1;
        for (int index = 0; index < timeZones.length; ++index) {
            TimeZoneObj timeZone = timeZones[index];
            if (currentTz.equalsIgnoreCase(timeZone.Value)) {
                nDeviceTimeZoneIndex = index;
                break;
            }
        }

        //no match by name, so use the raw offset to match a similar JAVA timezone
        if (nDeviceTimeZoneIndex == -1) {
            int deviceOffset = TimeZone.getDefault().getRawOffset();
            for (int index = 0; index < timeZones.length; ++index) {

                String tz = timeZones[index].Value;
                TimeZone javaTz = TimeZone.getTimeZone(tz.replace(" ", "_"));

                int timeZoneOffset = javaTz.getRawOffset();

                if (deviceOffset == timeZoneOffset) {
                    nDeviceTimeZoneIndex = index;
                    break;
                }
            }
        }

        return nDeviceTimeZoneIndex;
    }

    /**
     * Spinner adapter over the timeZones array that shows each entry's Text. Its views come from
     * the inflater of ThemedSpinnerAdapter.Helper, so the drop-down theme set on the spinner
     * applies.
     */
    class TimeZoneArrayAdapter extends BaseAdapter implements ThemedSpinnerAdapter {
        private TimeZoneObj[] mList;
        private LayoutInflater mLayInf;

        private final ThemedSpinnerAdapter.Helper mDropDownHelper;

        public TimeZoneArrayAdapter(TimeZoneObj[] list) {
            mDropDownHelper = new ThemedSpinnerAdapter.Helper(mActivity);
            mList = list;

            mLayInf = mDropDownHelper.getDropDownViewInflater();
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; positions, not ids, are used throughout the page.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView. BaseAdapter's default
            // drop-down view also comes from here.
            View view = mLayInf.inflate(R.layout.simple_spinner, parent, false);
            TextView spinner_text = (TextView) view.findViewById(R.id.spinner_text);

            spinner_text.setText(mList[position].Text);

            return view;
        }

        @Override
        public void setDropDownViewTheme(@Nullable Resources.Theme theme) {
            mDropDownHelper.setDropDownViewTheme(theme);
        }

        @Nullable
        @Override
        public Resources.Theme getDropDownViewTheme() {
            return mDropDownHelper.getDropDownViewTheme();
        }
    }

}
