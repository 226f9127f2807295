/*
 * Lists a box's traffic priority settings in one RecyclerView: five category priorities, an entry
 * to the per-app priority page, and the recently active devices, each section headed by a title
 * row that also works as a reset link. UpdateViewAsyncTask builds the rows from the box JSON kept
 * in shared preferences and from the device database, then hands them to
 * TrafficManagementPriorityFragmentAdapter. Taps open choice dialogs backed by
 * DialogChooseAdapter, and the choice goes to SyncConfigAsyncTask, which patches the box or a
 * device through APIService and, on success, updates the cached box, the database and the rows.
 * The inner classes all share the fragment fields itemBox, defaultList, priorityArray, isChanged
 * and the dialog selection state, so onViewCreated must set priorityArray and defaultList before
 * any rows are built or bound.
 */
package com.velvatec.portal.lionic.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.velvatec.portal.lionic.item.ItemAppPriority;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.item.ItemPriority;
import com.velvatec.portal.lionic.service.SyncDataAsyncTask;
import com.velvatec.portal.lionic.service.SyncDataAsyncTaskCallback;
import com.velvatec.portal.lionic.util.CommonUtil;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.Mappings;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * The row list has a fixed layout that other code indexes directly: 0 is the category title, 1 to
 * 5 are game, streaming, normal, file and p2p, 6 is the application title, 7 is the application
 * row, 8 is the device title, and the online devices follow from 9. SyncConfigAsyncTask reads rows
 * 1 to 5 by index, so any change to this order must be made there too.
 */
public class TrafficManagementPriorityFragment extends BaseFragment {

    /**
     * These values are stored in the priority field of title rows to say which section a title
     * heads. The click handler and onBindViewHolder switch on them to decide what a reset covers
     * and how the title is coloured.
     */
    public static final int TITLE_CATEGORY = 0;
    public static final int TITLE_APPLICATION = 1;
    public static final int TITLE_DEVICE = 2;

    /**
     * These are both the RecyclerView view types and the adapterType stored in each
     * PriorityObject, so getItemViewType can return adapterType unchanged.
     */
    public static final int ITEM_VIEW_TYPE_TITLE = 0;
    public static final int ITEM_VIEW_TYPE_CATEGORY = 1;
    public static final int ITEM_VIEW_TYPE_APPLICATION = 2;
    public static final int ITEM_VIEW_TYPE_DEVICE = 3;

    /**
     * Passed to the toolbar whenever the apply button is shown. It is assigned near the end of
     * onViewCreated, but the reset button reads it only at click time, after that assignment has
     * run.
     */
    private ToolbarView.ApplyButtonListener applyButtonListener;

    /**
     * Priority labels loaded from resources. A category or device priority value is used directly
     * as an index here, so every priority that gets bound must lie between 0 and length - 1.
     */
    private String[] priorityArray;
    /**
     * True only after the reset button is pressed and before the pending reset is either uploaded
     * with actions 0 to 2 or discarded. Category and device edits made through dialogs upload at
     * once and never set it.
     */
    private boolean isChanged;
    private Button b_reset;

    /**
     * The one dialog the fragment tracks. Each new dialog overwrites it, so hideAlertDialog can
     * close only the most recently created one.
     */
    private Dialog dialog;
    /**
     * The radio button and label of the row currently chosen in the choice dialog.
     * DialogChooseAdapter records them on bind so that a tap on another row can uncheck the old
     * radio button.
     */
    private RadioButton lastChoose;
    private TextView lastName;

    /**
     * Index of the chosen entry within the choice dialog's list, not a priority value. In the
     * category dialog it is one less than the priority because that list skips the first label; in
     * the device dialog it equals the priority.
     */
    private int lastPosition;
    /**
     * Default rows for the first six list positions: the category title plus the five categories
     * with their default priorities. It is compared against adapter rows and only ever handed out
     * as copies, so it never changes after onViewCreated.
     */
    private List<PriorityObject> defaultList;

    private TrafficManagementPriorityFragmentAdapter trafficManagementPriorityFragmentAdapter;
    private DialogChooseAdapter dialogChooseAdapter;
    /**
     * The box as last read from shared preferences by UpdateViewAsyncTask. Its ssn addresses every
     * patch, and after each successful patch it is updated and saved back, so the next rebuild
     * reflects the change.
     */
    private ItemBox itemBox;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_traffic_management_priority, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The apply button starts hidden and is shown only by the reset button, because only a
        // reset leaves changes waiting for upload.
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.network_traffic_priority_settings));
        mActivity.enableToolbarDarkStyle(false);

        // Initialization RecyclerView Adapter
        trafficManagementPriorityFragmentAdapter = new TrafficManagementPriorityFragmentAdapter();

        // Setting RecyclerView
        final RecyclerView rv_content = view.findViewById(R.id.rv_content);
        rv_content.setAdapter(trafficManagementPriorityFragmentAdapter);
        // Row changes go through notifyDataSetChanged and not through size changes of the view
        // itself, so the RecyclerView can keep a fixed size.
        rv_content.setHasFixedSize(true);
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        // The list sits inside the ScrollView set up further down, so that view does the scrolling
        // and the RecyclerView does not take part in nested scrolling.
        rv_content.setNestedScrollingEnabled(false);
        rv_content.setItemAnimator(new DefaultItemAnimator());

        // The configuration orientation is passed as the divider orientation. In portrait that
        // value is 1, the same as DividerItemDecoration.VERTICAL, while in landscape this extra
        // divider is skipped and only the drawable divider below is drawn.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rv_content.addItemDecoration(new DividerItemDecoration(context, getResources().getConfiguration().orientation));
        }

        // Setting divider of RecyclerView
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // This second divider draws every row gap with a bordered drawable in place of the theme's
        // default line.
        Drawable horizontalDivider = ContextCompat.getDrawable(context, R.drawable.drawable_background_native_with_border_smoke);
        horizontalDecoration.setDrawable(horizontalDivider);
        rv_content.addItemDecoration(horizontalDecoration);

        // A single touch listener serves every row and branches on the tapped row's adapter type.
        // The position it receives indexes the adapter's list directly.
        rv_content.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_content, new RecylerViewItemClickListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {
                Timber.tag("LIONIC_SILA").d("Status: onClick = %d", position);

                final PriorityObject priorityObject = trafficManagementPriorityFragmentAdapter.getItem(position);
                switch (priorityObject.getAdapterType()) {
                    case ITEM_VIEW_TYPE_CATEGORY: {
                        // A new adapter is made for each dialog so that no entries carry over from
                        // a previous one. The clear call then runs on a list that is already
                        // empty.
                        dialogChooseAdapter = new DialogChooseAdapter();
                        dialogChooseAdapter.clear();
                        dialogChooseAdapter.addItems(Arrays.asList(priorityArray).subList(1, priorityArray.length));
                        // Worked example: a category with priority 3 has label priorityArray[3],
                        // which sits at index 2 of the shortened list, so lastPosition starts at 2
                        // and its radio button shows as checked. If the label is absent, indexOf
                        // gives -1 and no row starts checked.
                        lastPosition = dialogChooseAdapter.getItems().indexOf(priorityArray[priorityObject.getPriority()]);

                        final View dialogView = LayoutInflater.from(context).
                                inflate(R.layout.dialog_choose, new LinearLayout(context));

                        final RecyclerView rv_choose = dialogView.findViewById(R.id.rv_choose);
                        rv_choose.setAdapter(dialogChooseAdapter);
                        rv_choose.setHasFixedSize(true);
                        rv_choose.setLayoutManager(new LinearLayoutManager(context));
                        rv_choose.setNestedScrollingEnabled(false);
                        rv_choose.setItemAnimator(new DefaultItemAnimator());

                        rv_choose.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_choose, new RecylerViewItemClickListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Timber.tag("LIONIC_SILA").d("Status: OnClick in dialog = %d", position);
                                // Invokes the row's own radio and label click handlers, so a tap
                                // anywhere on the row acts like a tap on the radio button. Those
                                // handlers compare the tapped position with the old lastPosition
                                // to decide whether to uncheck the previous row, so lastPosition
                                // may only be updated after they return.
                                view.findViewById(R.id.rb_choose).callOnClick();
                                view.findViewById(R.id.tv_name).callOnClick();

                                lastPosition = position;
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                        // The dialog cannot be cancelled by tapping outside it. Cancel closes it
                        // without changes, and OK uploads the new category priority at once,
                        // separately from any reset waiting behind isChanged.
                        dialog = new android.app.AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                .setTitle(priorityObject.getName())
                                .setView(dialogView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Timber.tag("LIONIC_SILA").d("Result: Choose = %s", dialogChooseAdapter.getItem(lastPosition));

                                        // The choice dialog is dismissed before the upload starts
                                        // because SyncConfigAsyncTask shows its own progress
                                        // dialog.
                                        hideAlertDialog();

                                        // The dialog list skips the first priority entry
                                        new SyncConfigAsyncTask(3, position, lastPosition + 1).execute();
                                    }
                                })
                                .setNegativeButton(R.string.gen_cancel, null)
                                .setCancelable(false)
                                .create();

                        //-- Display Dialog --//
                        dialog.show();

                        break;
                    }

                    // Opens the per-app priority page. If a category reset is waiting, the user
                    // first chooses to save it, which uploads and then navigates on success, or to
                    // discard it and navigate at once.
                    case ITEM_VIEW_TYPE_APPLICATION:
                        if (isChanged) {
                            dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                    .setTitle(R.string.gen_save_title)
                                    .setMessage(R.string.gen_save_desc)
                                    .setPositiveButton(R.string.gen_save_positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Timber.tag("LIONIC_SILA").d("Status: Saved");

                                            // isChanged is cleared by the upload once it succeeds.
                                            new SyncConfigAsyncTask(2, -1, -1).execute();
                                        }
                                    })
                                    .setNegativeButton(R.string.gen_save_negative, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Timber.tag("LIONIC_SILA").d("Status: Unsaved");

                                            // Discarding only clears the flag. No upload is made,
                                            // and the rows keep whatever values they show until
                                            // the next rebuild.
                                            isChanged = false;
                                            PageController.toTrafficPriorityAppPage(mActivity);
                                        }
                                    })
                                    .setCancelable(false)
                                    .create();

                            //-- Display Dialog --//
                            dialog.show();
                        } else {
                            PageController.toTrafficPriorityAppPage(mActivity);
                        }
                        break;

                    case ITEM_VIEW_TYPE_DEVICE: {
                        dialogChooseAdapter = new DialogChooseAdapter();
                        dialogChooseAdapter.clear();
                        // The device dialog offers every label, so lastPosition and the priority
                        // value share the same index, unlike the category dialog.
                        dialogChooseAdapter.addItems(Arrays.asList(priorityArray));
                        // Worked example: a device with priority 0 looks up priorityArray[0],
                        // which is at index 0, so the first entry starts checked.
                        lastPosition = dialogChooseAdapter.getItems().indexOf(priorityArray[priorityObject.getPriority()]);

                        final View dialogView = LayoutInflater.from(context).
                                inflate(R.layout.dialog_choose, new LinearLayout(context));

                        final RecyclerView rv_choose = dialogView.findViewById(R.id.rv_choose);
                        rv_choose.setAdapter(dialogChooseAdapter);
                        rv_choose.setHasFixedSize(true);
                        rv_choose.setLayoutManager(new LinearLayoutManager(context));
                        rv_choose.setNestedScrollingEnabled(false);
                        rv_choose.setItemAnimator(new DefaultItemAnimator());

                        rv_choose.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_choose, new RecylerViewItemClickListener.ClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Timber.tag("LIONIC_SILA").d("Status: OnClick in dialog = %d", position);
                                view.findViewById(R.id.rb_choose).callOnClick();
                                view.findViewById(R.id.tv_name).callOnClick();

                                lastPosition = position;
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                        dialog = new android.app.AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                .setTitle(R.string.title_choose_device_priority)
                                .setView(dialogView)
                                .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Timber.tag("LIONIC_SILA").d("Result: Choose = %s", dialogChooseAdapter.getItem(lastPosition));

                                        hideAlertDialog();

                                        // lastPosition is sent unchanged as the new device
                                        // priority because this list has no offset. The position
                                        // argument is the tapped device row, whose MAC the task
                                        // reads.
                                        new SyncConfigAsyncTask(5, position, lastPosition).execute();
                                    }
                                })
                                .setNegativeButton(R.string.gen_cancel, null)
                                .setCancelable(false)
                                .create();

                        //-- Display Dialog --//
                        dialog.show();

                        break;
                    }
                    // Title rows act as per-section reset links. Each case opens its confirmation
                    // only when the section differs from its reset state, which matches the
                    // condition onBindViewHolder uses to colour the title's description.
                    case ITEM_VIEW_TYPE_TITLE: {
                        switch (priorityObject.getPriority()) {
                            case TITLE_CATEGORY: {
                                // Compares the first six rows with the defaults using
                                // PriorityObject.equals, which checks only type, name and
                                // priority. If the rows already equal the defaults, the tap does
                                // nothing.
                                List<PriorityObject> subPriorityObjectList = trafficManagementPriorityFragmentAdapter.getItems().subList(0, defaultList.size());
                                if (!subPriorityObjectList.equals(defaultList)) {
                                    dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                            .setTitle(R.string.network_traffic_priority_settings_reset_category_title)
                                            .setMessage(R.string.network_traffic_priority_settings_reset_category_desc)
                                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    hideAlertDialog();

                                                    // Position -1 tells action 3 to upload the whole
                                                    // default list instead of changing a single row.
                                                    new SyncConfigAsyncTask(3, -1, -1).execute();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, null)
                                            .setCancelable(false)
                                            .create();

                                    //-- Display Dialog --//
                                    dialog.show();
                                }
                                break;
                            }

                            case TITLE_APPLICATION: {
                                // Offers the app reset only when a box has been loaded and it
                                // holds at least one app priority.
                                if (itemBox != null) {
                                    List<ItemAppPriority> qosAppPriority = itemBox.getQosAppPriority();
                                    if (qosAppPriority != null && qosAppPriority.size() > 0) {
                                        dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                                .setTitle(R.string.network_traffic_priority_settings_reset_application_title)
                                                .setMessage(R.string.network_traffic_priority_settings_reset_application_desc)
                                                .setPositiveButton(R.string.caption_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        hideAlertDialog();

                                                        new SyncConfigAsyncTask(4, -1, -1).execute();
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, null)
                                                .setCancelable(false)
                                                .create();

                                        //-- Display Dialog --//
                                        dialog.show();
                                    }
                                }

                                break;
                            }

                            case TITLE_DEVICE: {
                                boolean isReset = false;
                                // Scans the whole list for any device row with a nonzero priority.
                                // Non-device rows are skipped by their type check.
                                for (PriorityObject priorityObject1 : trafficManagementPriorityFragmentAdapter.getItems()) {
                                    if (priorityObject1.getAdapterType() == ITEM_VIEW_TYPE_DEVICE && priorityObject1.getPriority() != 0) {
                                        isReset = true;
                                        break;
                                    }
                                }

                                if (isReset) {
                                    dialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                                            .setTitle(R.string.network_traffic_priority_settings_reset_device_title)
                                            .setMessage(R.string.network_traffic_priority_settings_reset_device_desc)
                                            .setPositiveButton(R.string.caption_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    hideAlertDialog();

                                                    // Position -1 makes action 5 patch every device
                                                    // whose priority is nonzero back to 0, one request
                                                    // per device.
                                                    new SyncConfigAsyncTask(5, -1, -1).execute();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, null)
                                            .setCancelable(false)
                                            .create();

                                    //-- Display Dialog --//
                                    dialog.show();
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));

        b_reset = view.findViewById(R.id.b_reset);
        b_reset.setVisibility(View.VISIBLE);
        b_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset itself happens only in the local rows. It is marked pending, and
                // nothing reaches the box until the apply button or a save prompt uploads it.
                isChanged = true;
                // applyButtonListener is read when the button is tapped, and by then onViewCreated
                // has already assigned it further down.
                mActivity.showApplyButton(true, getString(R.string.caption_apply_settings), applyButtonListener);

                // Only the category rows (1 to 5) are reset, to copies, so the app and device rows
                // stay and later edits leave defaultList as it is.
                for (int i = 1; i < defaultList.size(); i++) {
                    trafficManagementPriorityFragmentAdapter.setItem(i, defaultList.get(i).getCopy());
                }
                // Rows 1 to 5 are replaced wholesale, so the whole list is rebound, including the
                // category title whose description colour depends on them.
                trafficManagementPriorityFragmentAdapter.notifyDataSetChanged();

                // After the copies, the first six rows equal defaultList, so matchDefault disables
                // the reset button until a later edit or rebuild makes them differ again.
                matchDefault();
            }
        });

        // Uploads the current category rows with action 0. The button is hidden before the task
        // starts, and a press does nothing when no reset is pending.
        applyButtonListener = new ToolbarView.ApplyButtonListener() {
            @Override
            public void onPress() {
                if (isChanged) {
                    mActivity.showApplyButton(false, null);
                    new SyncConfigAsyncTask(0, -1, -1).execute();
                }
            }
        };

        // Setting SwipeRefreshLayout
        final SwipeRefreshLayout srl_refresh = view.findViewById(R.id.srl_refresh);
        srl_refresh.setEnabled(true);
        srl_refresh.setColorSchemeResources(R.color.color_subtitle, R.color.color_subtitle, R.color.color_subtitle, R.color.color_subtitle);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, only the error is shown and no sync or rebuild runs.
                if (CommonUtil.isNetworkAvailable(getActivity())) {
                    Timber.tag("LIONIC_SILA").d("Status: onRefresh");

                    // Rebuilds the list from stored data once the sync reports success. On failure
                    // the current rows are left as they are.
                    new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
                        @Override
                        public void callBack(APIResult apiResult) {
                            if (apiResult.isSuccess()) {
                                new UpdateViewAsyncTask().execute();
                            }
                        }
                    }, true, false).execute();
                } else {
                    ErrorHandle.handle(mActivity, getString(R.string.err_network_failed), getClass().getSimpleName());
                }

                // The swipe spinner is stopped right away rather than when the sync ends. The
                // rebuild shows its own progress dialog.
                srl_refresh.setRefreshing(false);
            }
        });

        final ScrollView scroll_view = view.findViewById(R.id.scroll_view);
        scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only while the ScrollView is at its top, so a
                // downward drag in the middle of the content scrolls the view and does not trigger
                // a refresh.
                srl_refresh.setEnabled(scroll_view.getScrollY() == 0);
            }
        });

        // Loaded after the listeners are created but before any of them can run, since the list is
        // still empty at this point and every bind or click reads this array.
        priorityArray = getResources().getStringArray(R.array.device_priority);

        // Default category priorities: game 1, streaming 2, normal 3, file 4 and p2p 4. The title
        // row uses 0, which is TITLE_CATEGORY, and its name matches the title UpdateViewAsyncTask
        // builds, so equals can match row 0 as well.
        defaultList = new ArrayList<>();
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_TITLE, getString(R.string.network_traffic_priority_settings_subtitle), 0));
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_game), 1));
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_streaming), 2));
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_normal), 3));
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_file), 4));
        defaultList.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_p2p), 4));
    }

    @Override
    protected void updateView() {
        // Every refresh requested through BaseFragment rebuilds the whole list from stored data.
        new UpdateViewAsyncTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the tracked dialog so it does not outlive the fragment that owns its listeners.
        hideAlertDialog();
    }

    @Override
    public boolean onBackPressed() {
        Timber.tag("LIONIC_SILA").d("Status: onBackPressed = %b", isChanged);

        // With a reset still pending, back shows a save prompt. Saving runs action 1, which pops
        // the back stack only after the upload succeeds.
        if (isChanged) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.gen_save_title)
                    .setMessage(R.string.gen_save_desc)
                    .setPositiveButton(R.string.gen_save_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Timber.tag("LIONIC_SILA").d("Status: Saved");

                            // isChanged is cleared by the upload once it succeeds.
                            new SyncConfigAsyncTask(1, -1, -1).execute();
                        }
                    })
                    .setNegativeButton(R.string.gen_save_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Timber.tag("LIONIC_SILA").d("Status: Unsaved");

                            isChanged = false;
                            // The flag is cleared before back is replayed, so if this method runs
                            // again it returns true and shows no second prompt.
                            mActivity.onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .create();

            //-- Display Dialog --//
            dialog.show();

            // Returns false while the save prompt is up and true when nothing is pending.
            return false;
        }

        return true;
    }

    /**
     * Dismisses the dialog only when one exists and is showing, so it can be called before any
     * dialog has been made and more than once.
     */
    public void hideAlertDialog() {
        //-- Close shown dialog if any --//
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Enables the reset button only while the first six rows differ from defaultList. Because
     * subList throws if the list has fewer than six rows, UpdateViewAsyncTask checks the count
     * before calling this.
     */
    private void matchDefault() {

        List<PriorityObject> priorityObjectList = trafficManagementPriorityFragmentAdapter.getItems().subList(0, defaultList.size());
        if (priorityObjectList.equals(defaultList)) {
            b_reset.setEnabled(false);
            b_reset.setTextColor(getResources().getColor(R.color.color_control_normal));
        } else {
            b_reset.setEnabled(true);
            b_reset.setTextColor(getResources().getColor(R.color.color_text_button_secondary));
        }
    }

    /**
     * One list row. The meaning of priority depends on adapterType: for category and device rows
     * it is an index into priorityArray, for title rows it is a TITLE_ constant, and for the
     * application row it is -1. The device fields are filled only for device rows.
     */
    class PriorityObject {
        private int adapterType;
        private String name;
        private int priority;
        private String deviceMac;
        private String deviceType;
        private String deviceModel;
        private String deviceVendor;
        private long lastActive;

        /**
         * Used for title, category and application rows. It leaves the device fields null and
         * lastActive at 0.
         */
        PriorityObject(int adapterType, String name, int priority) {
            this(adapterType, name, priority, null, null, null, null, 0);
        }

        PriorityObject(int adapterType, String name, int priority, String deviceMac, String deviceType, String deviceModel, String deviceVendor, long lastActive) {
            this.adapterType = adapterType;
            this.name = name;
            this.priority = priority;
            this.deviceMac = deviceMac;
            this.deviceType = deviceType;
            this.deviceModel = deviceModel;
            this.deviceVendor = deviceVendor;
            this.lastActive = lastActive;
        }

        public int getAdapterType() {
            return adapterType;
        }

        String getName() {
            return name;
        }

        int getPriority() {
            return priority;
        }

        void setPriority(int priority) {
            this.priority = priority;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getDeviceVendor() {
            return deviceVendor;
        }

        /**
         * Returns a new row with the same field values. Callers can then change its priority
         * without touching the original, and defaultList relies on this when its rows are copied
         * into the adapter.
         */
        public PriorityObject getCopy() {
            return new PriorityObject(adapterType, name, priority, deviceMac, deviceType, deviceModel, deviceVendor, lastActive);
        }

        /**
         * Rows are equal when type, name and priority match. MAC, device details and lastActive
         * are not compared, which lets the category rows be checked against defaultList. Any other
         * object falls back to Object.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PriorityObject) {
                PriorityObject priorityObject = (PriorityObject) obj;
                return priorityObject.getAdapterType() == adapterType &&
                        priorityObject.name.equals(name) &&
                        priorityObject.getPriority() == priority;
            }

            return super.equals(obj);
        }

        @Override
        public String toString() {
            // Used only to log every built row in UpdateViewAsyncTask.
            return "PriorityObject{" +
                    "adapterType=" + adapterType +
                    ", name='" + name + '\'' +
                    ", priority=" + priority +
                    ", deviceMac='" + deviceMac + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", deviceVendor='" + deviceVendor + '\'' +
                    ", lastActive=" + lastActive +
                    '}';
        }
    }

    /**
     * Runs one upload on a worker thread. Actions 0, 1 and 2 send rows 1 to 5 as the category
     * priorities and then stay, go back, or open the app page. Action 3 sets one category or
     * resets all of them, action 4 clears the app priorities, and action 5 sets one device or
     * resets all devices. A position of -1 means a whole-section reset, and on failure the rows
     * are left unchanged.
     */
    class SyncConfigAsyncTask extends AsyncTask<Void, Void, APIResult> {

        private int action;
        private int priority;
        private int position;

        /**
         * Note the order: action, then position, then priority. The fields are declared in a
         * different order.
         */
        SyncConfigAsyncTask(int action, int position, int priority) {
            this.action = action;
            this.position = position;
            this.priority = priority;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(true);
        }

        @Override
        protected APIResult doInBackground(Void... params) {
            // Stays null for an action outside 0 to 5.
            APIResult apiResult = null;

            switch (action) {
                case 0:
                case 1:
                case 2: {

                    // Reads the five category priorities from adapter rows 1 to 5 by fixed index,
                    // which depends on the row order UpdateViewAsyncTask builds.
                    ItemPriority itemPriority = new ItemPriority();
                    itemPriority.setGame(trafficManagementPriorityFragmentAdapter.getItem(1).getPriority());
                    itemPriority.setStreaming(trafficManagementPriorityFragmentAdapter.getItem(2).getPriority());
                    itemPriority.setNormal(trafficManagementPriorityFragmentAdapter.getItem(3).getPriority());
                    itemPriority.setFile(trafficManagementPriorityFragmentAdapter.getItem(4).getPriority());
                    itemPriority.setP2p(trafficManagementPriorityFragmentAdapter.getItem(5).getPriority());

                    // The patch box carries only the ssn and the new category priorities, so the
                    // request changes only those settings on the box.
                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    newItemBox.setQosPriority(itemPriority);
                    apiResult = APIService.patchBoxInfo(context, newItemBox);

                    // Runs on the worker thread. On success it clears the pending flag, updates
                    // the cached box and saves it as JSON under the same key UpdateViewAsyncTask
                    // reads, so the next rebuild shows the uploaded values.
                    if (apiResult.isSuccess()) {
                        isChanged = false;

                        itemBox.setQosPriority(itemPriority);
                        SharedPrefMgr.saveSharedPref(context, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                    }
                    break;
                }

                case 3: {
                    // The edit is made on copies, so the adapter's rows stay as they were unless
                    // the server accepts the change, at which point onPostExecute applies it.
                    List<PriorityObject> priorityObjectList = new ArrayList<>();

                    // A real row index is always above 0 because row 0 is a title, which leaves -1
                    // free to mean a reset.
                    if (position > 0) {
                        for (PriorityObject priorityObject : trafficManagementPriorityFragmentAdapter.getItems()) {
                            priorityObjectList.add(priorityObject.getCopy());
                        }

                        PriorityObject priorityObject = priorityObjectList.get(position);
                        priorityObject.setPriority(priority);
                    } else {
                        // For a reset, the defaults are uploaded as they are. Only their
                        // priorities are read here, so defaultList is not modified.
                        priorityObjectList.addAll(defaultList);
                    }

                    ItemPriority itemPriority = new ItemPriority();
                    itemPriority.setGame(priorityObjectList.get(1).getPriority());
                    itemPriority.setStreaming(priorityObjectList.get(2).getPriority());
                    itemPriority.setNormal(priorityObjectList.get(3).getPriority());
                    itemPriority.setFile(priorityObjectList.get(4).getPriority());
                    itemPriority.setP2p(priorityObjectList.get(5).getPriority());

                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    newItemBox.setQosPriority(itemPriority);
                    apiResult = APIService.patchBoxInfo(context, newItemBox);

                    // Unlike actions 0 to 2, this leaves isChanged untouched, since a dialog edit
                    // was never pending.
                    if (apiResult.isSuccess()) {
                        itemBox.setQosPriority(itemPriority);
                        SharedPrefMgr.saveSharedPref(context, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                    }

                    break;
                }

                case 4: {
                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    // An empty list replaces every app priority on the box. The cached box gets
                    // the same empty list on success, which is what the title colour and the reset
                    // check then read.
                    newItemBox.setQosAppPriority(new ArrayList<ItemAppPriority>());
                    apiResult = APIService.patchBoxInfo(context, newItemBox);

                    if (apiResult.isSuccess()) {
                        itemBox.setQosAppPriority(new ArrayList<ItemAppPriority>());
                        SharedPrefMgr.saveSharedPref(context, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                    }
                    break;
                }

                case 5: {
                    LCRoomDatabase lcRoomDatabase = App.get().getDB();

                    if (position > 0) {
                        // The device row at the tapped position supplies the MAC that addresses
                        // both the patch and the database record.
                        String mac = trafficManagementPriorityFragmentAdapter.getItem(position).getDeviceMac();

                        ItemDevice newItemDevice = new ItemDevice(mac);
                        newItemDevice.setCustomizedPriority(priority);

                        apiResult = APIService.patchDeviceInfo(context, itemBox.getSsn(), newItemDevice);

                        if (apiResult.isSuccess()) {
                            // On success the stored device record is loaded by MAC, given the new
                            // priority and written back, so later rebuilds from the database show
                            // the same value.
                            ItemDevice itemDevice = lcRoomDatabase.itemDeviceDao().getByMac(mac);
                            itemDevice.setCustomizedPriority(priority);

                            List<ItemDevice> itemDeviceList = new ArrayList<>();
                            itemDeviceList.add(itemDevice);
                            lcRoomDatabase.itemDeviceDao().update(itemDeviceList);
                        }
                    } else {
                        // Each device with a nonzero priority is patched to 0 separately. The
                        // database is updated for each one that succeeds, while apiResult ends up
                        // holding only the result of the last device patched, and that is what
                        // onPostExecute checks.
                        for (PriorityObject priorityObject : trafficManagementPriorityFragmentAdapter.getItems()) {
                            if (priorityObject.getAdapterType() == ITEM_VIEW_TYPE_DEVICE && priorityObject.getPriority() != 0) {
                                String mac = priorityObject.getDeviceMac();

                                ItemDevice newItemDevice = new ItemDevice(mac);
                                newItemDevice.setCustomizedPriority(0);

                                apiResult = APIService.patchDeviceInfo(context, itemBox.getSsn(), newItemDevice);

                                if (apiResult.isSuccess()) {
                                    ItemDevice itemDevice = lcRoomDatabase.itemDeviceDao().getByMac(mac);
                                    itemDevice.setCustomizedPriority(0);

                                    List<ItemDevice> itemDeviceList = new ArrayList<>();
                                    itemDeviceList.add(itemDevice);
                                    lcRoomDatabase.itemDeviceDao().update(itemDeviceList);
                                }
                            }
                        }
                    }

                    break;
                }
            }

            return apiResult;
        }

        @Override
        protected void onPostExecute(APIResult apiResult) {
            super.onPostExecute(apiResult);

            // The progress dialog is hidden before any error is shown or navigation happens.
            hideProgressDialog();

            // On failure the error is reported and the rows keep their old values, matching the
            // box, which was not changed.
            if (!apiResult.isSuccess()) {
                ErrorHandle.handle(mActivity, apiResult, context.getString(R.string.err_upload_failed), getClass().getSimpleName());
            } else {
                // Action 1 came from the back-press prompt and action 2 from the app-row prompt,
                // so each completes the navigation the user asked for. Action 0 only had to
                // upload.
                if (action == 1) {
                    fragmentManager.popBackStack();
                } else if (action == 2) {
                    PageController.toTrafficPriorityAppPage(mActivity);
                } else if (action == 3) {
                    // Applies the same single change to the live row now that the server has
                    // accepted it. For example, position 2 with priority 1 sets streaming to label
                    // priorityArray[1].
                    if (position > 0) {
                        PriorityObject priorityObject = trafficManagementPriorityFragmentAdapter.getItem(position);
                        priorityObject.setPriority(priority);
                    } else {
                        // Copies are stored so that later single edits to these rows cannot change
                        // defaultList, which the reset check compares against.
                        for (int i = 1; i < defaultList.size(); i++) {
                            trafficManagementPriorityFragmentAdapter.setItem(i, defaultList.get(i).getCopy());
                        }
                    }

                    trafficManagementPriorityFragmentAdapter.notifyDataSetChanged();
                } else if (action == 4) {
                    // The cached box's app list is already empty, and rebinding lets the
                    // application title recompute its description colour from it.
                    trafficManagementPriorityFragmentAdapter.notifyDataSetChanged();
                } else if (action == 5) {
                    if (position > 0) {
                        PriorityObject priorityObject = trafficManagementPriorityFragmentAdapter.getItem(position);
                        priorityObject.setPriority(priority);
                    } else {
                        // Mirrors the reset done in doInBackground by setting every nonzero device
                        // row back to 0 locally.
                        for (PriorityObject priorityObject : trafficManagementPriorityFragmentAdapter.getItems()) {
                            if (priorityObject.getAdapterType() == ITEM_VIEW_TYPE_DEVICE && priorityObject.getPriority() != 0) {
                                priorityObject.setPriority(0);
                            }
                        }
                    }

                    trafficManagementPriorityFragmentAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Rebuilds the full row list on a worker thread from the saved box and the device database.
     */
    class UpdateViewAsyncTask extends AsyncTask<Void, Void, Integer> {
        // The rows are built here on the worker thread and handed to the adapter on the main
        // thread. It stays null when the stored box can't be read, and the list is then kept.
        private List<PriorityObject> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(false);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // A missing or empty preference string means no box has been saved yet, and then no
            // rows are built.
            String itemBoxStr = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
            if (!TextUtils.isEmpty(itemBoxStr)) {
                // Replaces the shared itemBox on the worker thread, even when the parsed box turns
                // out to have no category priorities.
                itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);

                if (itemBox != null && itemBox.getQosPriority() != null) {
                    ItemPriority itemPriority = itemBox.getQosPriority();

                    rows = new ArrayList<>();
                    // Builds the rows in the fixed order described on the class. Each title's
                    // priority holds its TITLE_ constant, which the click handler and binder
                    // switch on.
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_TITLE, getString(R.string.network_traffic_priority_settings_subtitle), TITLE_CATEGORY));
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_game), itemPriority.getGame()));
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_streaming), itemPriority.getStreaming()));
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_normal), itemPriority.getNormal()));
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_file), itemPriority.getFile()));
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_CATEGORY, getString(R.string.network_traffic_priority_settings_p2p), itemPriority.getP2p()));

                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_TITLE, getString(R.string.title_app_priority), TITLE_APPLICATION));
                    // The application row's priority is -1, but it is never used as an array index
                    // because application rows bind only their name.
                    rows.add(new PriorityObject(ITEM_VIEW_TYPE_APPLICATION, getString(R.string.network_traffic_priority_settings_app), -1));

                    // Current time in seconds, matching the unit of getLastActive that it is
                    // compared with below.
                    long curTime = System.currentTimeMillis() / 1000L;

                    LCRoomDatabase lcRoomDatabase = App.get().getDB();
                    List<ItemDevice> itemDeviceList = lcRoomDatabase.itemDeviceDao().getAll();

                    // Devices active within the last 90 seconds count as online
                    final List<PriorityObject> onlineList = new ArrayList<>();
                    for (ItemDevice itemDevice : itemDeviceList) {
                        // Worked example: with curTime 1000, a device last active at 910 is 90
                        // seconds old and is kept, while one last active at 909 is 91 seconds old
                        // and is left out.
                        if (curTime - itemDevice.getLastActive() <= 90L) {
                            onlineList.add(new PriorityObject(
                                    ITEM_VIEW_TYPE_DEVICE,
                                    itemDevice.getShowName(),
                                    itemDevice.getCustomizedPriority(),
                                    itemDevice.getMac(),
                                    itemDevice.getShowType(),
                                    itemDevice.getModel(),
                                    itemDevice.getVendor(),
                                    itemDevice.getLastActive()
                            ));
                        }
                    }

                    // Sorts devices by display name with String.compareTo, which is
                    // case-sensitive, so every uppercase first letter sorts ahead of every
                    // lowercase one.
                    Collections.sort(onlineList, new Comparator<PriorityObject>() {
                        @Override
                        public int compare(PriorityObject o1, PriorityObject o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    rows.add(new PriorityObject(
                            ITEM_VIEW_TYPE_TITLE,
                            getString(R.string.network_traffic_priority_device),
                            TITLE_DEVICE
                    ));
                    rows.addAll(onlineList);

                    for (PriorityObject priorityObject : rows) {
                        Timber.tag("LIONIC_SILA").d(priorityObject.toString());
                    }
                } else {
                    Timber.tag("LIONIC_SILA").e("Failed: ItemBoxStr is not valid");
                }
            } else {
                Timber.tag("LIONIC_SILA").e("Failed: ItemBox is null");
            }

            // The result is always null. The built rows are passed through the rows field instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer size) {
            super.onPostExecute(size);

            hideProgressDialog();

            // doInBackground only built the rows. The list is replaced, the view refreshed and the
            // reset button state recomputed here. A list that was never loaded, as when no box is
            // stored yet, has no category rows to compare, and the reset button stays disabled.
            if (rows != null) {
                trafficManagementPriorityFragmentAdapter.clear();
                trafficManagementPriorityFragmentAdapter.addItems(rows);
            }
            trafficManagementPriorityFragmentAdapter.notifyDataSetChanged();
            // Avoids calling matchDefault on a list with fewer than the six rows it compares, for
            // example an empty list when no box has been saved.
            if (trafficManagementPriorityFragmentAdapter.getItemCount() >= defaultList.size()) {
                matchDefault();
            }
        }

    }

    /**
     * Holds the rows and binds four row kinds, each with its own layout and view holder, chosen by
     * the row's adapterType.
     */
    class TrafficManagementPriorityFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * getItems returns this list itself, so subList calls, setItem calls and loops elsewhere
         * read and change the rows the adapter shows.
         */
        private List<PriorityObject> priorityObjectList = new ArrayList<>();

        void addItem(PriorityObject priorityObject) {
            priorityObjectList.add(priorityObject);
        }

        void addItems(List<PriorityObject> priorityObjectList) {
            this.priorityObjectList.addAll(priorityObjectList);
        }

        PriorityObject getItem(int position) {
            return priorityObjectList.get(position);
        }

        List<PriorityObject> getItems() {
            return priorityObjectList;
        }

        void setItem(int position, PriorityObject priorityObject) {
            priorityObjectList.set(position, priorityObject);
        }

        public void clear() {
            priorityObjectList.clear();
        }

        @Override
        public int getItemViewType(int position) {
            return priorityObjectList.get(position).getAdapterType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An adapterType outside the four known values gets no holder.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case ITEM_VIEW_TYPE_TITLE:
                    holder = new TrafficTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_title, parent, false));
                    break;

                case ITEM_VIEW_TYPE_CATEGORY:
                    holder = new TrafficCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_traffic_priority, parent, false));
                    break;

                case ITEM_VIEW_TYPE_APPLICATION:
                    holder = new TrafficApplicationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_next, parent, false));
                    break;

                case ITEM_VIEW_TYPE_DEVICE:
                    holder = new TrafficDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false));
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PriorityObject priorityObject = priorityObjectList.get(position);

            switch (holder.getItemViewType()) {
                case ITEM_VIEW_TYPE_TITLE:
                    TrafficTitleViewHolder trafficTitleViewHolder = (TrafficTitleViewHolder) holder;

                    trafficTitleViewHolder.tv_title.setText(priorityObject.getName());

                    switch (priorityObject.getPriority()) {
                        case TITLE_CATEGORY: {
                            // Uses the same six-row comparison as the click handler. The
                            // description is white when the categories already match the defaults
                            // and color_line when a reset would change something.
                            List<PriorityObject> subPriorityObjectList = priorityObjectList.subList(0, defaultList.size());
                            trafficTitleViewHolder.tv_desc.setTextColor(subPriorityObjectList.equals(defaultList) ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.color_line));
                            break;
                        }

                        case TITLE_APPLICATION:
                            if (itemBox != null) {
                                List<ItemAppPriority> qosAppPriority = itemBox.getQosAppPriority();
                                // Colours the app description white when there are no app
                                // priorities to clear. If no box is loaded yet, the colour is left
                                // as it was.
                                trafficTitleViewHolder.tv_desc.setTextColor(qosAppPriority == null || qosAppPriority.size() == 0 ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.color_line));
                            }
                            break;

                        case TITLE_DEVICE: {
                            // Starts white and switches to color_line at the first device whose
                            // priority is nonzero, the same condition that enables the device
                            // reset.
                            trafficTitleViewHolder.tv_desc.setTextColor(getResources().getColor(android.R.color.white));

                            for (PriorityObject priorityObject1 : priorityObjectList) {
                                if (priorityObject1.getAdapterType() == ITEM_VIEW_TYPE_DEVICE && priorityObject1.getPriority() != 0) {
                                    trafficTitleViewHolder.tv_desc.setTextColor(getResources().getColor(R.color.color_line));
                                    break;
                                }
                            }

                            break;
                        }

                    }
                    break;

                case ITEM_VIEW_TYPE_CATEGORY:
                    TrafficCategoryViewHolder trafficCategoryViewHolder = (TrafficCategoryViewHolder) holder;

                    trafficCategoryViewHolder.tv_title.setText(priorityObject.getName());
                    // The priority indexes the label array, so a category priority of 2 shows
                    // priorityArray[2].
                    trafficCategoryViewHolder.tv_priority.setText(priorityArray[priorityObject.getPriority()]);
                    break;

                case ITEM_VIEW_TYPE_APPLICATION:
                    TrafficApplicationViewHolder trafficApplicationViewHolder = (TrafficApplicationViewHolder) holder;

                    trafficApplicationViewHolder.tv_name.setText(priorityObject.getName());
                    break;

                case ITEM_VIEW_TYPE_DEVICE:
                    TrafficDeviceViewHolder trafficDeviceViewHolder = (TrafficDeviceViewHolder) holder;

                    trafficDeviceViewHolder.iv_icon.setImageResource(Mappings.getDeviceIcon(priorityObject.getDeviceType(), priorityObject.getDeviceModel(), priorityObject.getDeviceVendor()));
                    // A device with an empty name is shown under the generic unknown label.
                    trafficDeviceViewHolder.tv_name.setText(TextUtils.isEmpty(priorityObject.getName()) ? context.getString(R.string.gen_unknown) : priorityObject.getName());
                    trafficDeviceViewHolder.tv_owner.setText(Mappings.getDeviceTypeName(priorityObject.getDeviceType()));
                    // The badge is shown when the lowercased vendor equals a fixed brand name or
                    // the lowercased type contains it. Otherwise it stays invisible but keeps its
                    // space in the layout.
                    trafficDeviceViewHolder.iv_razer.setVisibility(priorityObject.getDeviceVendor().toLowerCase().equals("razer") || priorityObject.getDeviceType().toLowerCase().contains("razer") ? View.VISIBLE : View.INVISIBLE);
                    // The device layout's time field is reused to show the device's priority
                    // label.
                    trafficDeviceViewHolder.tv_time.setText(priorityArray[priorityObject.getPriority()]);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return priorityObjectList.size();
        }

        class TrafficTitleViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            TextView tv_desc;

            TrafficTitleViewHolder(View view) {
                super(view);

                tv_title = view.findViewById(R.id.tv_title);
                // The title colour is set once when the holder is created, since it is the same
                // for every title row.
                tv_title.setTextColor(getResources().getColor(R.color.color_subtitle));

                tv_desc = view.findViewById(R.id.tv_desc);
                // Every title row shares this reset description. Only its colour changes per
                // section in onBindViewHolder.
                tv_desc.setText(R.string.network_traffic_priority_settings_reset_brief);
            }
        }

        class TrafficCategoryViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            TextView tv_priority;

            TrafficCategoryViewHolder(View view) {
                super(view);

                tv_title = view.findViewById(R.id.tv_title);
                tv_priority = view.findViewById(R.id.tv_priority);
            }
        }

        class TrafficApplicationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;

            TrafficApplicationViewHolder(View view) {
                super(view);

                view.setBackgroundColor(getResources().getColor(R.color.white));
                tv_name = view.findViewById(R.id.tv_name);
            }
        }

        class TrafficDeviceViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_owner;
            TextView tv_time;
            ImageView iv_razer;

            TrafficDeviceViewHolder(View view) {
                super(view);

                iv_icon = view.findViewById(R.id.iv_icon);
                tv_name = view.findViewById(R.id.tv_name);
                tv_owner = view.findViewById(R.id.tv_owner);

                tv_time = view.findViewById(R.id.tv_time);
                tv_time.setTextColor(getResources().getColor(R.color.color_subtitle));
                // Made visible here because the device layout's time field now carries the
                // priority label.
                tv_time.setVisibility(View.VISIBLE);

                iv_razer = view.findViewById(R.id.iv_razer);
            }
        }

    }

    /**
     * Lists priority labels for the choice dialogs. The selection state it reads and writes
     * (lastPosition, lastChoose, lastName) lives in fragment fields, so only one choice dialog's
     * selection can be tracked at a time.
     */
    class DialogChooseAdapter extends RecyclerView.Adapter<DialogChooseAdapter.ChooseViewHolder> {

        private List<String> priorityList = new ArrayList<>();

        void addItems(List<String> priorityList) {
            this.priorityList.addAll(priorityList);
        }

        String getItem(int position) {
            return priorityList.get(position);
        }

        List<String> getItems() {
            return priorityList;
        }

        void clear() {
            priorityList.clear();
        }

        @Override
        public ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChooseViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_choose, parent, false));
        }

        @Override
        public void onBindViewHolder(ChooseViewHolder holder, final int position) {

            // Records the views of the currently chosen row, so a tap on another row can uncheck
            // this radio button.
            if (position == lastPosition) {
                lastChoose = holder.rb_choose;
                lastName = holder.tv_name;
            }

            holder.rb_choose.setChecked(position == lastPosition);
            // The tag carries the bound position into the click handler, since the listener is
            // shared by the holder's whole lifetime while the position changes on rebind.
            holder.rb_choose.setTag(position);
            holder.rb_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    int thePosition = (Integer) view.getTag();

                    // The previous radio button is unchecked only when a different row was tapped,
                    // so tapping the chosen row again leaves it checked.
                    if (lastChoose != null && lastPosition != thePosition) {
                        lastChoose.setChecked(false);
                    }

                    // The tapped radio button becomes the one a later tap will uncheck.
                    lastChoose = (RadioButton) view;
                }
            });

            holder.tv_name.setText(priorityList.get(position));
            holder.tv_name.setTextColor(getResources().getColor(position == lastPosition ? R.color.color_text_button_primary : R.color.color_text_button_primary));
            holder.tv_name.setTag(position);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_text_button_primary));
                    int thePosition = (Integer) view.getTag();

                    if (lastName != null && lastPosition != thePosition) {
                        lastName.setTextColor(getResources().getColor(R.color.color_text_button_primary));
                    }

                    lastName = (TextView) view;
                }
            });

            // The choose layout's icon is not used in these dialogs.
            holder.iv_icon.setVisibility(View.GONE);

            // Only the device dialog lists every label, so only there does the size equal
            // priorityArray.length. For example, with five labels the device list has five entries
            // and the category list four, and the description appears above the device dialog's
            // first entry only.
            if (priorityList.size() == priorityArray.length && position == 0) {
                holder.tv_desc.setText(R.string.device_priority_desc);
                holder.rl_desc.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return priorityList.size();
        }

        /**
         * Custom ViewHolder
         */
        class ChooseViewHolder extends RecyclerView.ViewHolder {
            RadioButton rb_choose;
            ImageView iv_icon;
            TextView tv_name;
            RelativeLayout rl_desc;
            TextView tv_desc;

            ChooseViewHolder(View view) {
                super(view);

                // Every view is looked up once here and reused on each rebind.
                rb_choose = view.findViewById(R.id.rb_choose);
                iv_icon = view.findViewById(R.id.iv_icon);
                tv_name = view.findViewById(R.id.tv_name);

                rl_desc = view.findViewById(R.id.rl_desc);
                tv_desc = view.findViewById(R.id.tv_desc);
            }
        }
    }
}
