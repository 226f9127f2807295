/*
 * Loads the device's indicator-light settings, lets the user choose always on, always off or a
 * scheduled off window with a brightness level, and writes changed settings back. onStart runs the
 * inherited status check, and its success hook starts a retried read whose reply fills both the
 * working fields and their _orig copies and then moves the widgets. Widget listeners update the
 * working fields and call updateApplyStatus, which shows the apply button only while
 * isSettingsChanged finds a real difference. Apply, or saving from the leave dialog, posts a
 * retried write, and a successful write copies the working fields into the _orig fields. Once
 * retries run out, the content is shown disabled with a warning.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalAdvMonitor;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.service.local.response.LightControlGetResp;
import com.velvatec.libportal.service.local.response.LightTimeData;
import com.velvatec.libportal.service.local.response.TRPCResp;
import com.velvatec.libportal.service.local.response.TRPCRespStatus;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.view.common.TypefacedTextView;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import timber.log.Timber;

/**
 * Uses the handler, retry counter, activity, agent id and isDestroyed/mIsStop flags it inherits;
 * the read and write runnables share the single nRetryCount, each resetting it when started.
 */
public class IndicatorLightPage extends ConfigureInternetTypeBasePage {
    /**
     * Cleared only by the discard button of the leave dialog, so the back press that button sends
     * again passes through onBackPressed without a second prompt.
     */
    private boolean mCheckDataChangedOnBack = true;

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.always_on)
    RadioButton alwaysOn;
    @BindView(R.id.always_off)
    RadioButton alwaysOff;
    @BindView(R.id.turn_off_at_present_time)
    RadioButton turnOffAtPresentTime;
    @BindView(R.id.warning_feature_need_close_router)
    TypefacedTextView warningFeatureNeedCloseRouter;
    @BindView(R.id.end_time)
    TimePicker endTime;
    @BindView(R.id.start_time)
    TimePicker startTime;
    @BindView(R.id.start_time_label)
    TextView startTimeLabel;
    @BindView(R.id.duration_label)
    TextView durationLabel;
    @BindView(R.id.brightness_view)
    DiscreteSeekBar brightnessView;
    private PortalAdvMonitor mPortalAdvMonitor;

    /**
     * Each setting has a working value and an _orig value holding what was last loaded or saved.
     * The mode is two flags: on=true/off=false is always on, on=false/off=true is always off, and
     * both false is the scheduled off window.
     */
    private boolean bIsAlwaysOn = true;
    private boolean bIsAlwaysOn_orig = true;
    private boolean bIsAlwaysOff = false;
    private boolean bIsAlwaysOff_orig = false;
    /**
     * Brightness from a read is (100 - led_dimming) / 10, so a dimming of 0 to 100 maps to 10 down
     * to 0; a value of 0 is shown as always off.
     */
    private int mBrightness = 0;
    private int mBrightness_orig = 0;
    /**
     * Times are packed as hour * 100 + minutes, so 22:45 is 2245; start equal to end marks an
     * empty window that isSettingsChanged will not offer to save.
     */
    private int mStartTime = 0;
    private int mStartTime_orig = 0;
    private int mEndTime = 0;
    private int mEndTime_orig = 0;

    /**
     * Parses the device's four-digit time strings such as "0730"; in this class it is called only
     * inside a runOnUiThread block.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");

    /**
     * mPortalHelper is built from the portal currently selected in Config and is left null when
     * none is selected.
     */
    public static IndicatorLightPage newInstance(com.velvatec.portal.data.Portal portal) {
        IndicatorLightPage fragment = new IndicatorLightPage();
        fragment.mPortal = portal;

        Portal portalInfo = Config.getInstance().getSelectedPortal();
        if (portalInfo == null) {
            fragment.mPortalHelper = null;
        } else {
            fragment.mPortalHelper = PortalHelper.newInstance(portalInfo);
        }

        return fragment;
    }

    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Timber.i("[IndicatorLightPage] onCheckedChanged, checkedId : " + checkedId);

            // Each branch sets both mode flags together and refreshes the apply button; always off
            // also disables the brightness bar, because the write ignores brightness in that mode
            // and sends full dimming.
            switch (checkedId){
                case R.id.always_on:
                    enableTimePicker(View.GONE);
                    brightnessView.setEnabled(true);
                    bIsAlwaysOn = true;
                    bIsAlwaysOff = false;
                    updateApplyStatus();
                    break;
                case R.id.always_off:
                    enableTimePicker(View.GONE);
                    brightnessView.setEnabled(false);
                    bIsAlwaysOn = false;
                    bIsAlwaysOff = true;
                    updateApplyStatus();
                    break;
                case R.id.turn_off_at_present_time:
                    enableTimePicker(View.VISIBLE);
                    brightnessView.setEnabled(true);
                    bIsAlwaysOn = false;
                    bIsAlwaysOff = false;
                    updateApplyStatus();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_indictor_light, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // The apply button starts hidden; updateApplyStatus shows it later, once a setting differs
        // from its loaded value.
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.indicator_light_settings));
        mActivity.enableToolbarDarkStyle(false);

        // The controls stay hidden and disabled until the read succeeds and shows them enabled, or
        // fails and shows them disabled with the warning.
        setContentViewVisibility(View.INVISIBLE, false, false);

        // The time pickers and their labels appear only when the scheduled mode is chosen.
        enableTimePicker(View.GONE);

        // Must run before the minute values are set and read, because after it the minute picker
        // value is a quarter index from 0 to 3, not a minute.
        setTimePickerInterval(startTime);
        setTimePickerInterval(endTime);

        startTime.setCurrentHour(0);
        startTime.setCurrentMinute(0);
        startTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The minute argument is a quarter index, so hour 22 with index 3 gives 22 * 100 +
                // 3 * 15 = 2245.
                mStartTime = hourOfDay * 100 + minute * 15;
                updateApplyStatus();
            }
        });
        endTime.setCurrentHour(0);
        endTime.setCurrentMinute(0);
        endTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mEndTime = hourOfDay * 100 + minute * 15;
                updateApplyStatus();
            }
        });

        brightnessView.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Every change, including setProgress calls made while loading, goes through here,
                // so mBrightness always follows the bar.
                mBrightness = value;
                updateApplyStatus();
            }
        });

        // Right after creation every working field equals its _orig value, so this call leaves the
        // apply button hidden.
        updateApplyStatus();
        // Attached last, so the defaults set above do not run the mode listener; later
        // radioGroup.check calls from the load do run it.
        radioGroup.setOnCheckedChangeListener(IndicatorLightPage.this.listener);
        return rootView;
    }

    /**
     * Shows or hides the two time pickers and their labels together.
     */
    private void enableTimePicker(int visibility) {
        startTime.setVisibility(visibility);
        endTime.setVisibility(visibility);
        startTimeLabel.setVisibility(visibility);
        durationLabel.setVisibility(visibility);
    }

    // The minute picker shows quarter-hour steps; its value is the quarter index.
    private void setTimePickerInterval(TimePicker timePicker) {
        try{
            // Looks up the TimePicker's internal minute NumberPicker by the platform id name
            // "minute"; any failure is caught and logged, and the picker keeps its own range.
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // With a max of 3 the picker has four positions, labelled "00", "15", "30" and "45" by
            // the loop below.
            minutePicker.setMaxValue((60 / 15) - 1);
            List<String> displayedValues = new ArrayList<>();
            for(int i=0; i < 60; i += 15) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e){
            Timber.e("[IndicatorLightPage] setTimePickerInterval, fail, exception : " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start runs the status check again, and its success hook reloads the light
        // settings.
        getPortalStatus();
    }

    @Override
    protected boolean showGetStatusFailedDialog() {
        // Answers the base page with false; a failed status check is shown through
        // onGetStatusFailed below, which displays the controls disabled with the warning.
        return false;
    }

    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("[IndicatorLightPage] Apply settings.");
            // A press that arrives after the page is torn down is ignored, because the write would
            // touch unbound views.
            if (isDestroyed) {
                Timber.i("[IndicatorLightPage] page destroyed");
                return;
            }

            // The waiting dialog opens only when there is something to send; a press with no
            // change does nothing.
            if (isSettingsChanged()) {
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
                startsetLightSettings();
            }

        }
    };

    private void startsetLightSettings() {
        if (!isDestroyed) {
            // Three retries allow up to four write attempts, 5000 ms apart; removeCallbacks stops
            // a second press from queueing a duplicate run.
            nRetryCount = 3;
            mHandler.removeCallbacks(setLightSettingsRunnable);
            mHandler.post(setLightSettingsRunnable);
        }
    }

    private Runnable setLightSettingsRunnable = new Runnable() {

        @Override
        public void run() {
            LightControlGetResp param = new LightControlGetResp();
            // True for both fixed modes; always off is told apart from always on only by
            // led_dimming being 100.
            param.led_always_on = (bIsAlwaysOn || bIsAlwaysOff);

            // Only the scheduled mode sends an off window; the fixed modes leave led_off_time
            // unset.
            if (!bIsAlwaysOn && !bIsAlwaysOff) {
                LightTimeData lightTime = new LightTimeData();
                // Reads the pickers rather than mStartTime: hour 7 with quarter index 2 gives
                // "%02d%02d" of 7 and 30, that is "0730".
                lightTime.startTime = String.format("%02d%02d", startTime.getCurrentHour(), startTime.getCurrentMinute() * 15);
                lightTime.endTime = String.format("%02d%02d", endTime.getCurrentHour(), endTime.getCurrentMinute() * 15);
                param.led_off_time = lightTime;
            }

            if (bIsAlwaysOff) {
                param.led_dimming = 100;
            } else {
                // Inverse of the read formula: progress 7 gives 100 - 70 = 30.
                param.led_dimming = 100 - (brightnessView.getProgress() * 10);
            }

            mPortalHelper.setLightSettings(mAgentId, param, new Portal.OnDeliveryListener() {

                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[IndicatorLightPage] setLightSettings onSuccess, resp : " + resp);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Gson gson = Utils.createTypedGson();
                            // The callback's "success" only means a reply arrived; the reply's own
                            // Status must be 0, and anything else is retried.
                            LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                            if (setResp.Result.Status != 0) {
                                Timber.e("[IndicatorLightPage] setLightSettings onSuccess, resp fail.");
                                retry();
                            } else {
                                DialogUtils.dismiss();
                                Timber.i("[IndicatorLightPage] setLightSettings onSuccess, resp ok.");

                                // Makes the sent values the new baseline, so the following
                                // updateApplyStatus hides the apply button.
                                mBrightness_orig = mBrightness;
                                bIsAlwaysOff_orig = bIsAlwaysOff;
                                bIsAlwaysOn_orig = bIsAlwaysOn;
                                mStartTime_orig = mStartTime;
                                mEndTime_orig = mEndTime;
                                updateApplyStatus();
                            }
                        }
                    });
                }

                private void retry() {
                    Timber.i("[MacFilterPage] setMacFilter. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }

                            // With no retries left the error dialog is shown and the selected
                            // portal's SMDS channel is closed; otherwise the write runs again
                            // after 5000 ms.
                            if (nRetryCount <= 0) {
                                Timber.e("[MacFilterPage] setMacFilter fail.");
                                DialogUtils.dismiss();
                                DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.dialog_apply_settings_failed), "", null);

                                if (Config.getInstance().getSelectedPortal() != null) {
                                    Config.getInstance().getSelectedPortal().closeSmdsChannel();
                                }
                            } else {
                                nRetryCount--;
                                mHandler.postDelayed(setLightSettingsRunnable, 5000);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String err) {
                    Timber.e("[MacFilterPage] setMacFilter onFailure, err : " + err);
                    retry();
                }
            });
        }
    };

    @Override
    protected void onGetStatusDone() {
        // Reached when the inherited status check succeeds; the waiting dialog stays up until the
        // read finishes or gives up.
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        startGetLightSettings();
    }

    private void startGetLightSettings() {
        if (!isDestroyed) {
            // Ten retries allow up to eleven read attempts, 5000 ms apart.
            nRetryCount = 10;
            mHandler.removeCallbacks(getLightSettingsRunnable);
            mHandler.post(getLightSettingsRunnable);
        }
    }

    private Runnable getLightSettingsRunnable = new Runnable() {

        @Override
        public void run() {
            mPortalHelper.getLightSettings(mAgentId, new Portal.OnDeliveryListener() {

                @Override
                public void onSuccess(final String resp) {
                    Timber.i("[IndicatorLightPage] getLightSettings onSuccess, resp : " + resp);
                    // A reply that arrives after the page has stopped is dropped without a retry.
                    if (mIsStop) {
                        return;
                    }

                    Gson gson = Utils.createTypedGson();
                    final LocalMsgResp<TRPCResp<TRPCRespStatus<LightControlGetResp, Void>>> lightSettings = gson.fromJson(resp, Methods.LIGHT_CONTROL_CONFIG_GET_RESP_TYPE);
                    // Both the message-level Status and the nested RPC Status must be 0; a failure
                    // in either one is retried.
                    if ((lightSettings.Result.Status != 0) || (lightSettings.Result.RpcResp.Status != 0)) {
                        Timber.e("[IndicatorLightPage] getLightSettings onSuccess, resp fail.");
                        retry();
                    } else {
                        Timber.i("[IndicatorLightPage] getLightSettings onSuccess, resp ok.");
                        // The reply is parsed on the callback thread, but the widgets are updated
                        // on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogUtils.dismiss();
                                LightControlGetResp settings = lightSettings.Result.RpcResp.Resp;
                                // Worked example: led_dimming 30 gives (100 - 30) / 10 = 7. The
                                // _orig value is stored before setProgress so that the listener's
                                // updateApplyStatus sees no change.
                                mBrightness = (100 - settings.led_dimming) / 10;
                                mBrightness_orig = mBrightness;
                                // Brightness 0 leaves the bar where it is and selects always off
                                // below, ahead of the led_always_on flag.
                                if (mBrightness != 0) {
                                    brightnessView.setProgress(mBrightness);
                                }
                                // radioGroup.check runs the mode listener, which sets the same
                                // flags again and fixes the time picker and brightness enablement.
                                if (mBrightness == 0) {
                                    bIsAlwaysOff = true;
                                    bIsAlwaysOff_orig = bIsAlwaysOff;
                                    bIsAlwaysOn = false;
                                    bIsAlwaysOn_orig = bIsAlwaysOn;
                                    radioGroup.check(R.id.always_off);
                                } else if (settings.led_always_on) {
                                    bIsAlwaysOff = false;
                                    bIsAlwaysOff_orig = bIsAlwaysOff;
                                    bIsAlwaysOn = true;
                                    bIsAlwaysOn_orig = bIsAlwaysOn;
                                    radioGroup.check(R.id.always_on);
                                } else {
                                    bIsAlwaysOff = false;
                                    bIsAlwaysOff_orig = bIsAlwaysOff;
                                    bIsAlwaysOn = false;
                                    bIsAlwaysOn_orig = bIsAlwaysOn;
                                    radioGroup.check(R.id.turn_off_at_present_time);

                                    LightTimeData offTime = settings.led_off_time;
                                    // A scheduled reply with no off window, or a blank start,
                                    // leaves the pickers at 00:00 and the times at 0; the end time
                                    // is parsed only when a start time is present.
                                    if (offTime != null) {
                                        String strStartTime = offTime.startTime;
                                        String strEndTime = offTime.endTime;

                                        Timber.i("[IndicatorLightPage] getLightSettings strStartTime : " + strStartTime);
                                        Timber.i("[IndicatorLightPage] getLightSettings strEndTime : " + strEndTime);

                                        if (!StringUtils.isBlank(strStartTime)) {
                                            Date dStart = null;
                                            Date dEnd = null;

                                            try {
                                                // A string that does not parse is logged and
                                                // skipped, leaving that time unchanged.
                                                dStart = dateFormat.parse(strStartTime);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            if (dStart != null) {
                                                // "0730" parses to 7:30, giving mStartTime 730 and a
                                                // minute index of 30 / 15 = 2; the _orig value is
                                                // stored before the picker is moved.
                                                mStartTime = dStart.getHours() * 100 + dStart.getMinutes();
                                                mStartTime_orig = mStartTime;
                                                startTime.setCurrentHour(dStart.getHours());
                                                startTime.setCurrentMinute(dStart.getMinutes() / 15);
                                            }

                                            if (!StringUtils.isBlank(strEndTime)) {
                                                try {
                                                    dEnd = dateFormat.parse(strEndTime);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if (dEnd != null) {
                                                    mEndTime = dEnd.getHours() * 100 + dEnd.getMinutes();
                                                    mEndTime_orig = mEndTime;
                                                    endTime.setCurrentHour(dEnd.getHours());
                                                    endTime.setCurrentMinute(dEnd.getMinutes() / 15);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Shows the controls enabled once the loaded values are in place;
                                // this also dismisses the waiting dialog.
                                setContentViewVisibility(View.VISIBLE, true, false);
                            }
                        });
                    }
                }

                private void retry() {
                    Timber.i("[IndicatorLightPage] getLightSettings. Retry. nRetryCount : " + nRetryCount);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isDestroyed) {
                                return;
                            }

                            if (nRetryCount <= 0) {
                                Timber.e("[IndicatorLightPage] getLightSettings fail.");
                                DialogUtils.dismiss();
                                // Giving up shows the controls disabled with the warning, which
                                // also closes and clears the selected portal.
                                setContentViewVisibility(View.VISIBLE, false, true);
                            } else {
                                nRetryCount--;
                                mHandler.postDelayed(getLightSettingsRunnable, 5000);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final String err) {
                    Timber.e("[IndicatorLightPage] getLightSettings failure. Error: %s", err);
                    retry();
                }
            });
        }
    };

    @Override
    protected void onGetStatusFailed() {
        super.onGetStatusFailed();
        Timber.e("[IndicatorLightPage] get status fail.");
        // A failed status check shows the same disabled state and warning as a failed read.
        setContentViewVisibility(View.VISIBLE, false, true);
    }

    /**
     * Called after every edit and after each successful write, so the apply button always reflects
     * isSettingsChanged.
     */
    private void updateApplyStatus() {
        boolean isDataChanged = isSettingsChanged();
        if (isDataChanged) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    /**
     * A mode change counts unless the new mode is scheduled with an empty window. In an unchanged
     * fixed mode only brightness matters. An unchanged scheduled mode with equal start and end
     * never counts; otherwise a moved time or a new brightness does. Example: loaded 2200 to 0600,
     * end moved to 0700, so the result is true.
     */
    private boolean isSettingsChanged() {
        if ((bIsAlwaysOn != bIsAlwaysOn_orig) || (bIsAlwaysOff != bIsAlwaysOff_orig)) {
            return bIsAlwaysOn || bIsAlwaysOff || (mStartTime != mEndTime);
        } else if (bIsAlwaysOn || bIsAlwaysOff) {
            if (mBrightness != mBrightness_orig) {
                return true;
            } else {
                return false;
            }
        } else if (mStartTime == mEndTime) {
            return false;
        } else if ((mStartTime != mStartTime_orig) || (mEndTime != mEndTime_orig)) {
            return true;
        } else if (mBrightness != mBrightness_orig) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Closes any dialog before the views are unbound, and cancels the advertisement monitor
        // and its pending cancel task.
        DialogUtils.dismiss();

        if(mPortalAdvMonitor != null) {
            mPortalAdvMonitor.cancel();
        }

        mHandler.removeCallbacks(cancelPortalAdvMonitor);
        super.onDestroyView();
    }

    private void getPortalStatus() {
        DialogUtils.showWaiting(mActivity, getString(R.string.close_your_portal), false);
        // Sets the shared retry counter for the inherited getManagerStatus task before posting it.
        nRetryCount = 9;
        mHandler.post(getManagerStatus);
    }

    /**
     * Closes the waiting dialog, cancels mPortalAdvMonitor and shows the controls disabled with
     * the warning; it returns early once the page is destroyed.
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
     * The enable flag applies to all three options, but the brightness bar stays disabled in
     * always off even when the rest is enabled.
     */
    public void setContentViewVisibility(int visibility, boolean enable, boolean bWithWarning) {
        radioGroup.setVisibility(visibility);
        brightnessView.setVisibility(visibility);
        radioGroup.setEnabled(enable);
        alwaysOn.setEnabled(enable);
        alwaysOff.setEnabled(enable);
        turnOffAtPresentTime.setEnabled(enable);

        if (!enable || bIsAlwaysOff) {
            brightnessView.setEnabled(false);
        } else {
            brightnessView.setEnabled(true);
        }

        // Every call, whether success or failure, ends the waiting dialog.
        DialogUtils.dismiss();

        // The warning path also closes the selected portal's SMDS channel and clears the
        // selection, so a later status check needs a portal to be selected again.
        if (bWithWarning) {
            warningFeatureNeedCloseRouter.setVisibility(View.VISIBLE);
            if (Config.getInstance().getSelectedPortal() != null) {
                Config.getInstance().getSelectedPortal().closeSmdsChannel();
                Config.getInstance().setSelectedPortal(null);
            }
        }
    }

    /**
     * Returns false to keep the page while the leave dialog is open; the dialog then either saves
     * or calls back again with the check turned off.
     */
    @Override
    public boolean onBackPressed() {
        boolean bCanLeave = true;
        boolean isDataChagned = false;

        if (mCheckDataChangedOnBack) {
            isDataChagned = isSettingsChanged();
        }

        if (isDataChagned) {
            DialogUtils.showLeaveConfirmDialog(mActivity,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Changes are checked again because the values may have moved while
                            // the dialog was open; saving keeps the user on the page.
                            if (isSettingsChanged()) {
                                startsetLightSettings();
                                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Turning the check off before calling back means the next
                            // onBackPressed call returns true and the page closes.
                            mCheckDataChangedOnBack = false;
                            DialogUtils.dismiss();
                            mActivity.onBackPressed();
                        }
                    });

            bCanLeave = false;
        }
        return bCanLeave;
    }

    @Override
    protected boolean needBackToPairPage() {
        return false;
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }
}
