/*
 * A fragment page that edits one device's parental-control time rule on a portal, or shows an
 * existing rule read-only so it can be removed. The chosen days and the start and stop times live
 * in the calendars, date snapshots and day widget, and the apply button or the leave dialog starts
 * a three-stage cloud chain. getRules fetches the current list into mRules and appends the new
 * rule or rules, saveRules sends the whole list, and confirmRule polls until the server reports
 * the expected rule count, then opens the parental control page. All three stages share
 * nRetryCount, and each stage resets it before it starts.
 */
package com.velvatec.portal.view;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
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
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;
import com.stackandroid.weekdayswidget.customview.WeekdaysWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Runs in one of two modes chosen by the factory used: new-rule mode, where days and times can be
 * edited, and remove mode, where everything is locked and only the bottom bar's remove button
 * acts.
 */
public class ParentalControlEditPage extends PageBase {

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_owner)
    TextView tvOwner;
    @BindView(R.id.iv_razer)
    ImageView ivRazer;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.end_time)
    TextView endTime;
    @BindView(R.id.daysWidget)
    WeekdaysWidget daysWidget;
    @BindView(R.id.bottom_bar)
    LinearLayout bottomBar;

    /**
     * Used with Locale.US for the time strings sent to and parsed from the cloud, and with the
     * default locale for display when the system uses 24-hour time.
     */
    private static String TIME_FORMAT_24_HOUR = "HH:mm";
    /**
     * Used only for display, when the system is set to 12-hour time.
     */
    private static String TIME_FORMAT_12_HOUR = "hh:mm a";

    /**
     * Main-thread handler that runs the 3-second delayed steps between saving and confirming, and
     * between confirm polls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the hour and minute are ever set, by the factories and the time pickers; the date,
     * seconds and milliseconds stay whatever getInstance or parsing produced.
     */
    Calendar calendarStart = Calendar.getInstance();
    Calendar calendarEnd = Calendar.getInstance();

    /**
     * Shared by getRules, saveRules and confirmRule; a stage fails for good once it is at zero
     * when a retry is asked for, so a value of 3 allows four attempts in all.
     */
    protected int nRetryCount = 3;

    /**
     * Cleared when the user picks discard in the leave dialog, so the repeated back press passes
     * without a second prompt.
     */
    private boolean mCheckDataChangedOnBack = true;

    /**
     * The full rule list sent to the cloud: seeded from the caller's list in remove mode, and
     * cleared and refilled from the server in getRules.
     */
    private ArrayList<ParentalControlRule> mRules = new ArrayList<ParentalControlRule>();
    private Portal mPortal;
    private ItemDevice mItemDevice;
    /**
     * Snapshots of the calendars, taken when the view is created and after each time pick; the
     * split check and the cloud strings are built from these.
     */
    private Date newStartDate;
    private Date newEndDate;
    /**
     * Calendar day constants that preselect days in the widget when the view is built.
     */
    private int[] mSelectedDays;
    private boolean mIsRemoveRule = false;
    private ParentalControlRule mRule;
    /**
     * Holds the latest rule data fetched for this portal by getRules or confirmRule.
     */
    private GetParentalRespData mParentalResp = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parental_control_edit_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        String pageName = getString(R.string.parental_control);

        // Shows the page title, and hides the save button until updateApplyButton finds at least
        // one selected day.
        mActivity.enableToolbar(true, 1, pageName);
        mActivity.enableToolbarDarkStyle(false);
        mActivity.showApplyButton(false, getString(R.string.save), null);

        // The device header is filled only when a device was given to the factory.
        if (mItemDevice != null) {
            ivIcon.setImageResource(Mappings.getDeviceIcon(mItemDevice.getShowType(), mItemDevice.getModel(), mItemDevice.getVendor()));
            tvName.setText(TextUtils.isEmpty(mItemDevice.getShowName()) ? getContext().getString(R.string.gen_unknown) : mItemDevice.getShowName());
            tvOwner.setText(Mappings.getDeviceTypeName(mItemDevice.getShowType()));
            ivRazer.setVisibility(mItemDevice.isShowLogo() ? View.VISIBLE : View.INVISIBLE);
        }


        // Takes the first snapshots so that onResume and a save without touching the pickers still
        // have times to use.
        newStartDate = calendarStart.getTime();
        newEndDate = calendarEnd.getTime();
        startTime.setText(getDateFormat(true).format(calendarStart.getTime()));
        endTime.setText(getDateFormat(true).format(calendarEnd.getTime()));

        // Changing the days is the only edit that can enable or disable save here; time picks call
        // updateApplyButton themselves.
        daysWidget.setDaySelectionChangedListener(new WeekdaysWidget.DaySelectionChangedListener() {
            @Override
            public void onDaySelectionChanged(List<Integer> selectedDays) {
                Timber.i("[ParentalControlEditPage] daysWidget onDaySelectionChanged");
                updateApplyButton();
            }
        });

        daysWidget.setSelectedDays(mSelectedDays);
        // Remove mode locks the days and shows the bottom bar that holds the remove button.
        daysWidget.setEditable(!mIsRemoveRule);
        bottomBar.setVisibility(mIsRemoveRule ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reformats from the snapshots on each resume, so a change to the system 12/24-hour
        // setting shows up when the page comes back.
        startTime.setText(getDateFormat(true).format(newStartDate.getTime()));
        endTime.setText(getDateFormat(true).format(newEndDate.getTime()));
    }

    /**
     * Returns true when back may go ahead, and false while the leave dialog is up. "Changed" means
     * only that at least one day is selected and start is before end; it is not compared with the
     * starting values. A fresh page with Monday and 00:00 to 23:59 therefore always prompts, while
     * an overnight range such as 22:00 to 06:00 does not, because its start is later than its end.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsRemoveRule) {
            Timber.i("[ParentalControlEditPage] onBackPressed, remove rule mode, skip");
            return true;
        }

        boolean isDataChanged = false;
        if (mCheckDataChangedOnBack) {
            if (isWeekdayAvailable() && isTimeDuringAvailable()) {
                isDataChanged = true;
            }
        }

        if (isDataChanged) {
            DialogUtils.showLeaveConfirmDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving from the dialog takes the same path as the toolbar save button.
                    mApplyButtonListener.onPress();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCheckDataChangedOnBack = false;
                    // Repeats the back press now that the flag is off, so this method returns true
                    // and the page closes.
                    mActivity.onBackPressed();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * New-rule mode: Monday only, 00:00 to 23:59, editable. Fields are set directly on the new
     * instance before it is attached.
     */
    public static PageBase newInstance(Portal portal, ItemDevice itemDevice) {
        PageBase fragment = new ParentalControlEditPage();
        ((ParentalControlEditPage)fragment).mPortal = portal;
        ((ParentalControlEditPage)fragment).mItemDevice = itemDevice;
        ((ParentalControlEditPage)fragment).mSelectedDays = new int[] {Calendar.MONDAY};
        ((ParentalControlEditPage)fragment).calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        ((ParentalControlEditPage)fragment).calendarStart.set(Calendar.MINUTE, 0);
        ((ParentalControlEditPage)fragment).calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
        ((ParentalControlEditPage)fragment).calendarEnd.set(Calendar.MINUTE, 59);
        ((ParentalControlEditPage)fragment).mIsRemoveRule = false;
        return fragment;
    }

    /**
     * Remove mode for an existing rule. The caller's full list is copied into mRules so that
     * removal can drop the given rule and save the rest.
     */
    public static PageBase newInstance(Portal portal, ItemDevice itemDevice, ParentalControlRule rule,
                                       List<ParentalControlRule> rules) {
        PageBase fragment = new ParentalControlEditPage();
        ((ParentalControlEditPage)fragment).mPortal = portal;
        ((ParentalControlEditPage)fragment).mItemDevice = itemDevice;
        ((ParentalControlEditPage)fragment).mSelectedDays = WeekdayTextUtil.textToWeekdays(rule.Weekdays);
        // The false branch of getDateFormat never calls getContext, so this parse works before the
        // fragment is attached. If a time string does not match "HH:mm", the stack trace is
        // printed and that calendar keeps the current time.
        try {
            ((ParentalControlEditPage)fragment).calendarStart.setTime(((ParentalControlEditPage)fragment).getDateFormat(false).parse(rule.StartTime));
            ((ParentalControlEditPage)fragment).calendarEnd.setTime(((ParentalControlEditPage)fragment).getDateFormat(false).parse(rule.StopTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((ParentalControlEditPage)fragment).mIsRemoveRule = true;
        ((ParentalControlEditPage)fragment).mRule = rule;
        ((ParentalControlEditPage)fragment).mRules.addAll(rules);
        return fragment;
    }

    /**
     * true gives the display format, which follows the device's 12/24-hour setting and default
     * locale; false gives the fixed cloud format. For example, 21:30 shows as "09:30 PM" in a
     * 12-hour English locale but is sent as "21:30".
     */
    private SimpleDateFormat getDateFormat(boolean useSystemTime) {
        return useSystemTime ? new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? TIME_FORMAT_24_HOUR : TIME_FORMAT_12_HOUR, Locale.getDefault()) :
                new SimpleDateFormat(TIME_FORMAT_24_HOUR, Locale.US);

    }

    /**
     * Saves only when at least one day is selected; times are not checked, because reversed times
     * are handled by splitting in getRules.
     */
    private ToolbarView.ApplyButtonListener mApplyButtonListener = new ToolbarView.ApplyButtonListener() {
        @Override
        public void onPress() {
            Timber.i("[ParentalControlEditPage] Apply settings.");

            // Guards against a press from the leave dialog arriving after the page has been torn
            // down.
            if (isDestroyed) {
                Timber.i("[ParentalControlEditPage] page destroyed");
                return;
            }

            if (isWeekdayAvailable()) {

                // Save Parental Control
                applyRule();
                DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);
            }
        }
    };

    /**
     * Remove mode leaves the save button hidden; otherwise only day selection decides whether it
     * is shown.
     */
    private void updateApplyButton() {

        Timber.i("[ParentalControlEditPage] updateApplyButton");

        if (mIsRemoveRule) {
            Timber.i("[ParentalControlEditPage] updateApplyButton, remove rule mode, skip");
            return;
        }

        boolean isDataAvailable = isWeekdayAvailable();

        Timber.i("[ParentalControlEditPage] updateApplyButton, isDataAvailable : " + isDataAvailable);

        if (isDataAvailable) {
            mActivity.showApplyButton(true, mApplyButtonListener);
        } else {
            mActivity.showApplyButton(false, null);
        }
    }

    private boolean isWeekdayAvailable() {
        return daysWidget.getSelectedDays().size() > 0;
    }

    private boolean isTimeDuringAvailable() {
        // Compares the whole calendars, so the date and seconds take part as well as the hour and
        // minute; in new-rule mode both calendars come from the same moment, so in practice the
        // hour and minute decide.
        return calendarStart.compareTo(calendarEnd) < 0;
    }

    /**
     * Opens a time picker prefilled from the matching calendar and in the system's 12/24-hour
     * style. On confirm it updates the calendar, its snapshot and the label, then rechecks the
     * save button.
     */
    @OnClick({R.id.start_time_layout, R.id.end_time_layout})
    public void onClick(View view) {
        if (mIsRemoveRule) {
            Timber.i("[ParentalControlEditPage] onClick time layout, remove rule mode, skip");
            return;
        }

        int hour, minute;
        switch (view.getId()) {
            case R.id.start_time_layout:
                hour = calendarStart.get(Calendar.HOUR_OF_DAY);
                minute = calendarStart.get(Calendar.MINUTE);
                new TimePickerDialog(mActivity, R.style.TimePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendarStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendarStart.set(Calendar.MINUTE, minute);

                        newStartDate = calendarStart.getTime();
                        String timeText = getDateFormat(true).format(calendarStart.getTime());
                        startTime.setText(timeText);

                        updateApplyButton();
                    }
                }, hour, minute, DateFormat.is24HourFormat(getContext())).show();

                break;
            case R.id.end_time_layout:
                hour = calendarEnd.get(Calendar.HOUR_OF_DAY);
                minute = calendarEnd.get(Calendar.MINUTE);
                new TimePickerDialog(mActivity, R.style.TimePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendarEnd.set(Calendar.MINUTE, minute);

                        newEndDate = calendarEnd.getTime();
                        String timeText = getDateFormat(true).format(calendarEnd.getTime());
                        endTime.setText(timeText);

                        updateApplyButton();
                    }
                }, hour, minute, DateFormat.is24HourFormat(getContext())).show();

                break;
        }
    }

    /**
     * Fetches the server's current list before saving, so the new rule is appended to the latest
     * rules rather than replacing them.
     */
    private void applyRule() {

        nRetryCount = 3;

        getRules();
    }

    /**
     * Maps each Calendar day constant to text, drops blank results and joins the rest with single
     * spaces in list order; an empty list gives an empty string.
     */
    private String getWeekdays(List<Integer> selectedDays) {
        StringBuffer res = new StringBuffer();
        for (int weekday :
                selectedDays) {
            String strWeekday = WeekdayTextUtil.getWeekdayText(weekday);
            if (!StringUtils.isBlank(strWeekday)) {
                res.append(strWeekday).append(" ");
            }
        }

        String result = res.toString().trim();
        return result;
    }

    /**
     * On success, mRules is rebuilt from the server. If the response or this portal's data is
     * missing, mRules stays empty and only the new rule or rules are sent.
     */
    private void getRules() {
        CloudSvc.getInstance().getParentalControl(mPortal.getRedmac(), new CloudSvc.OnResultListener<GetParentalResp>() {
            @Override
            public void onSuccess(int status, final GetParentalResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // After teardown the waiting dialog is closed and nothing is saved.
                        if (isDestroyed) {
                            DialogUtils.dismiss();
                        } else {

                            mRules.clear();
                            if (result != null && result.getData(mPortal.getRedmac()) != null) {
                                mParentalResp = result.getData(mPortal.getRedmac());

                                ParentalControlRule[] rules = mParentalResp.getRules();
                                for (ParentalControlRule rule :
                                        rules) {
                                    Timber.i("[ParentalControlEditPage] ############");
                                    Timber.i("[ParentalControlEditPage] DeviceName : " + rule.DeviceName);
                                    Timber.i("[ParentalControlEditPage] SrcMac : " + rule.SrcMac);
                                    Timber.i("[ParentalControlEditPage] StartTime : " + rule.StartTime);
                                    Timber.i("[ParentalControlEditPage] StopTime : " + rule.StopTime);
                                    Timber.i("[ParentalControlEditPage] Weekdays : " + rule.Weekdays);
                                    Timber.i("[ParentalControlEditPage] ############\n");

                                    mRules.add(rule);
                                }
                            }

                            // A range crossing midnight is split into two rules
                            boolean willSplit = newEndDate.getTime() < newStartDate.getTime();

                            ParentalControlRule firstRule = new ParentalControlRule();
                            // Puts a colon after every two characters and keeps the first 17,
                            // which assumes a bare 12-character MAC. For example, "AABBCCDDEEFF"
                            // becomes "AA:BB:CC:DD:EE:FF:", then "aa:bb:cc:dd:ee:ff".
                            firstRule.SrcMac = mItemDevice.getMac().replaceAll("(.{2})", "$1:").substring(0, 17).toLowerCase();
                            firstRule.DeviceName = TextUtils.isEmpty(mItemDevice.getShowName()) ? getContext().getString(R.string.gen_unknown) : mItemDevice.getShowName();
                            firstRule.StartTime = getDateFormat(false).format(newStartDate.getTime());
                            firstRule.StopTime = getDateFormat(false).format(newEndDate.getTime());
                            // Weekday text comes from the widget's current selection, not from
                            // mSelectedDays.
                            firstRule.Weekdays = getWeekdays(daysWidget.getSelectedDays());

                            if (willSplit) {
                                firstRule.StopTime = "23:59";
                            }

                            mRules.add(firstRule);

                            if (willSplit) {
                                ParentalControlRule secondRule = new ParentalControlRule();
                                secondRule.SrcMac = mItemDevice.getMac().replaceAll("(.{2})", "$1:").substring(0, 17).toLowerCase();
                                secondRule.DeviceName = TextUtils.isEmpty(mItemDevice.getShowName()) ? getContext().getString(R.string.gen_unknown) : mItemDevice.getShowName();
                                secondRule.StartTime = "00:00";
                                secondRule.StopTime = getDateFormat(false).format(newEndDate.getTime());
                                // The second half of a split rule falls on the day after each
                                // selected day.
                                secondRule.Weekdays = getDaysAfterSelectedWeekdays(daysWidget.getSelectedDays());

                                Timber.i("[ParentalControlEditPage] getRules - secondRule.Weekdays: " + secondRule.Weekdays);

                                mRules.add(secondRule);
                            }

                            // Save rules
                            nRetryCount = 3;

                            // Saves against the first access point's MAC, so the portal must have
                            // at least one access point.
                            saveRules(mPortal.getRedmac(), ((AccessPoint) mPortal.getAccessPoints().get(0)).getApMac());
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[ParentalControlEditPage] getRules failure.");

                retry();
            }

            // Each retry re-runs the whole fetch at once, with no delay; when retries run out it
            // closes the waiting dialog and shows a network error.
            private void retry() {

                Timber.i("[ParentalControlEditPage] getRules. Retry.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }

                        if (nRetryCount <= 0) {
                            Timber.e("[ParentalControlEditPage] getRules failure, Retry fail.");
                            DialogUtils.dismiss();
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                    getString(R.string.check_network), "", null);
                        } else {
                            nRetryCount--;
                            getRules();
                        }
                    }
                });
            }
        });

    }

    /**
     * Moves each Calendar day constant (SUNDAY is 1 to SATURDAY is 7) one day forward, with
     * Saturday wrapping to Sunday, then sorts by constant. For example, Monday and Saturday (2, 7)
     * become 3 and 1, sorted to 1 and 3, and come out as Sunday then Tuesday.
     */
    private String getDaysAfterSelectedWeekdays(List<Integer> selectedDays) {

        List<Integer> newSelectedDays = new ArrayList<>();
        for (int day :
                selectedDays) {
            if (day == Calendar.SUNDAY) {
                newSelectedDays.add(Calendar.MONDAY);
            } else if (day == Calendar.SATURDAY) {
                newSelectedDays.add(Calendar.SUNDAY);
            } else{
                newSelectedDays.add(++day);
            }
        }

        Collections.sort(newSelectedDays);

        return getWeekdays(newSelectedDays);
    }

    /**
     * Sends the whole of mRules as the device's full rule set. If the manager id or AP MAC is
     * blank, it closes the waiting dialog and stops without any message.
     */
    private void saveRules(final String managerId, final String apmac) {
        if (StringUtils.isBlank(managerId) || StringUtils.isBlank(apmac)) {
            Timber.e("[ParentalControlEditPage] saveRules, managerId or apmac is null.");
            DialogUtils.dismiss();
            return;
        }

        PutParentalControl req = new PutParentalControl();
        req.apid = apmac;
        req.state = true;
        req.ManagerId = managerId;
        ParentalControlRule[] rules = mRules.toArray(new ParentalControlRule[mRules.size()]);
        req.setRules(rules);

        // An empty list, for example after removing the last rule, is sent with state false.
        if (mRules.size() <= 0) {
            req.state = false;
        }

        CloudSvc.getInstance().updateParentalControl(req, new CloudSvc.OnResultListener<RespBase>() {
            @Override
            public void onSuccess(int status, RespBase result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isDestroyed) {
                            return;
                        }

                        // Waits 3 seconds before checking the result, then gives confirmRule 20
                        // retries of its own.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Confirm rule.
                                nRetryCount = 20;
                                // The expected count is taken from mRules as it was sent, which
                                // covers both added and removed rules.
                                confirmRule(mRules.size());
                            }
                        }, 3000);
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[ParentalControlEditPage] saveRules failure.");
                retry();
            }

            // Re-sends the same request at once; after the retries are used up it shows the
            // network error.
            private void retry() {

                Timber.i("[ParentalControlEditPage] saveRules. Retry.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isDestroyed) {
                            return;
                        }

                        if (nRetryCount <= 0) {
                            Timber.e("[ParentalControlEditPage] saveRules failure, Retry fail.");
                            DialogUtils.dismiss();
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                    getString(R.string.check_network), "", null);
                        } else {
                            nRetryCount--;
                            saveRules(managerId, apmac);
                        }
                    }
                });
            }
        });
    }

    /**
     * Success is judged only by the number of rules the server returns matching nRuleCount, not by
     * their contents. A match closes the waiting dialog and opens the parental control page.
     */
    private void confirmRule(final int nRuleCount) {
        CloudSvc.getInstance().getParentalControl(mPortal.getRedmac(), new CloudSvc.OnResultListener<GetParentalResp>() {
            @Override
            public void onSuccess(int status, final GetParentalResp result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isDestroyed) {
                            DialogUtils.dismiss();
                        } else {
                            int ruleCount = 0;
                            if (result != null && result.getData(mPortal.getRedmac()) != null) {
                                mParentalResp = result.getData(mPortal.getRedmac());

                                ParentalControlRule[] rules = mParentalResp.getRules();
                                ruleCount = rules.length;
                            }

                            if (nRuleCount == ruleCount) {
                                DialogUtils.dismiss();
                                PageController.toParentalControlPage(mActivity, mPortal);
                            } else {
                                retry();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int status, RespBase resp) {
                Timber.e("[ParentalControlEditPage] confirmRule failure.");
                retry();
            }

            // Both a count mismatch and a failed request come here. Each poll is 3 seconds apart,
            // so with 20 retries it polls up to 21 times before showing the network error.
            private void retry() {

                Timber.i("[ParentalControlEditPage] confirmRule. Retry.");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isDestroyed) {
                            return;
                        }

                        if (nRetryCount <= 0) {
                            Timber.e("[ParentalControlEditPage] confirmRule failure, Retry fail.");
                            DialogUtils.dismiss();
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error),
                                    getString(R.string.check_network), "", null);
                        } else {
                            nRetryCount--;

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    confirmRule(nRuleCount);
                                }
                            }, 3000);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the device information page for the raw MAC of the device given to the factory, so
     * that device must be non-null.
     */
    @OnClick(R.id.tv_owner)
    public void onClick_Device_Detail() {
        PageController.toDeviceInformationPage(mActivity, mItemDevice.getMac());
    }

    /**
     * After the user confirms, the rule is dropped from the list seeded by the remove-mode
     * factory, and that list is saved directly without fetching the server's current rules first.
     * Cancel does nothing.
     */
    @OnClick(R.id.bt_remove_device)
    public void onClick_Remove_Device() {
        DialogUtils.showConfirmDialog(mActivity,
                getString(R.string.parental_control_remove_device_title),
                getString(R.string.parental_control_remove_device_desc),
                getString(R.string.parental_control_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogUtils.showWaiting(mActivity, getString(R.string.gen_saving), false);

                        mRules.remove(mRule);
                        // Resets the counter because this path skips getRules and goes straight to
                        // saveRules.
                        nRetryCount = 3;
                        saveRules(mPortal.getRedmac(), ((AccessPoint) mPortal.getAccessPoints().get(0)).getApMac());
                    }
                },
                getString(R.string.parental_control_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }
}
