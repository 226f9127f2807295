/*
 * Lists the apps from the local database grouped by traffic category, lets the user override each
 * app's priority, and uploads those overrides to the box. UpdateViewAsyncTask reads the stored box
 * JSON and the database off the UI thread. It then swaps the loaded maps and lists into the
 * fragment fields and calls reset(), which rebuilds the adapter as a title, up to four apps and an
 * optional more row per group. Clicking a more row expands that group in place and collapses the
 * one expanded before, tracked by showStart and showEnd; clicking an app opens a radio-list dialog
 * whose OK writes appPriorityMap and sets isChanged. Typing in the search box swaps the grouped
 * rows for a flat filtered list from sortedList, and clearing it calls reset() again. The apply
 * button, or the save prompt on back, runs SyncConfigAsyncTask, which patches the box and, on
 * success, stores the new priorities and pops the back stack.
 */
package com.velvatec.portal.lionic.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemAppPriority;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemPriority;
import com.velvatec.portal.lionic.util.Constants;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements TextWatcher itself so that edits to the search field arrive in onTextChanged;
 * beforeTextChanged and afterTextChanged are left empty.
 */
public class TrafficManagementPriorityAppFragment extends BaseFragment implements TextWatcher {

    /**
     * Created in onViewCreated but handed to the toolbar only once a change exists, so the apply
     * button stays hidden until the first OK in the priority dialog.
     */
    private ToolbarView.ApplyButtonListener applyButtonListener;

    /**
     * Apps per category index 0 to 5, each list sorted by show name; index 2 also holds every
     * category 1 app, and index 1 is kept but never shown as its own group.
     */
    private SparseArray<List<ItemApp>> totalArray = new SparseArray<>();
    /**
     * Flat list searched by onTextChanged: categories 0, 2, 3, 4 and 5 in that order, each sorted,
     * so category 1 apps appear once, through category 2.
     */
    private List<ItemApp> sortedList = new ArrayList<>();
    /**
     * Apps whose ids were stored as new, looked up one by one; shown as a leading group whose
     * sentinel rows carry qos -1.
     */
    private List<ItemApp> newAppList = new ArrayList<>();
    /**
     * Split from a comma-separated preference, e.g. "12, 40" gives "12" and " 40"; the loader
     * trims each id before parsing.
     */
    private List<String> newAppIdsList = new ArrayList<>();

    /**
     * Category captions indexed by qos; entries 1 and 2 share the streaming caption because the
     * two categories are shown as one group.
     */
    private String[] catNameArray;
    /**
     * Priority captions indexed by the stored priority values; in the chooser, row 0 stands for
     * following the category and is relabelled there.
     */
    private String[] priNameArray;
    /**
     * Category index to priority index, loaded from the box's QoS priority; keys 1 and 2 both take
     * the streaming value.
     */
    private Map<Integer, Integer> catPriorityMap;
    /**
     * App id to overriding priority index; an app without an entry follows its category, and
     * choosing dialog row 0 removes the entry rather than storing 0.
     */
    private Map<Integer, Integer> appPriorityMap;
    private TrafficManagementPriorityAppFragmentAdapter trafficManagementPriorityAppFragmentAdapter;

    private ImageView iv_clear;
    private TextView tv_no_result;

    /**
     * Rebuilt on every app click, carrying that app's category priority for the label of row 0.
     */
    private DialogChooseAdapter dialogChooseAdapter;
    /**
     * Radio button and name views of the currently selected dialog row, remembered so the next
     * click can clear the old selection without rebinding.
     */
    private RadioButton lastChoose;
    private TextView lastName;
    /**
     * Selected dialog row, which is also the priority value written on OK; seeded from the app's
     * current override or 0, and updated by the dialog's item click after the row's own handlers
     * have run.
     */
    private int lastPosition;

    /**
     * Adapter positions of the first and last rows of the currently expanded group, both -1 when
     * no group is expanded; reset() restores -1 whenever the list is rebuilt.
     */
    private int showStart = -1;
    private int showEnd = -1;

    /**
     * Set when a priority is confirmed and cleared before syncing or discarding, so the apply
     * button and the back-press prompt act only on unsaved edits.
     */
    private boolean isChanged;
    /**
     * Holds whichever dialog was shown last, the priority chooser or the save prompt, so
     * hideAlertDialog can dismiss it on destroy.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_traffic_management_app_priority, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before anything else because UpdateViewAsyncTask iterates newAppIdsList; an empty
        // or missing value leaves the list empty.
        String newAppIdsStr = SharedPrefMgr.loadSharedPref(context, "SpfsNewAppIds", null, "SpfsCategory");
        Timber.tag("LIONIC_SILA").d("Result: new app id = %s", newAppIdsStr);
        newAppIdsList = TextUtils.isEmpty(newAppIdsStr) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(newAppIdsStr.split(",")));

        // The apply button starts hidden with no listener; it is shown with applyButtonListener
        // only after a priority is confirmed.
        mActivity.showApplyButton(false, getString(R.string.caption_apply_settings), null);
        mActivity.enableToolbar(true, 1, getString(R.string.title_app_priority));
        mActivity.enableToolbarDarkStyle(false);

        tv_no_result = view.findViewById(R.id.tv_no_result);
        final EditText et_search = view.findViewById(R.id.et_search);
        // Every edit, including the clear from iv_clear, goes through onTextChanged, which
        // rebuilds the adapter list.
        et_search.addTextChangedListener(this);
        iv_clear = view.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.getText().clear();
            }
        });

        trafficManagementPriorityAppFragmentAdapter = new TrafficManagementPriorityAppFragmentAdapter();
        RecyclerView rv_filter = view.findViewById(R.id.rv_content);
        rv_filter.setAdapter(trafficManagementPriorityAppFragmentAdapter);
        rv_filter.setHasFixedSize(true);
        rv_filter.setLayoutManager(new LinearLayoutManager(context));
        rv_filter.setNestedScrollingEnabled(false);
        rv_filter.setItemAnimator(new DefaultItemAnimator());
        // The configuration orientation value doubles as the divider orientation: portrait is 1,
        // the same value as DividerItemDecoration.VERTICAL, so a default vertical divider is
        // added; in landscape only the custom divider below is used.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            rv_filter.addItemDecoration(new DividerItemDecoration(context,
                    getResources().getConfiguration().orientation));
        }
        // The themed divider is added in every orientation, on top of the default one in portrait.
        final DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(context,
                R.drawable.drawable_background_native_with_border_smoke);
        horizontalDecoration.setDrawable(horizontalDivider);
        rv_filter.addItemDecoration(horizontalDecoration);
        // One touch listener dispatches on the row's sentinel app id: MIN_VALUE is a title row and
        // ignores clicks, MAX_VALUE is a more row that expands its group, and any other id is an
        // app that opens the priority dialog.
        rv_filter.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_filter, new RecylerViewItemClickListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {
                Timber.tag("LIONIC_SILA").d("Status: onClick = %d", position);
                final ItemApp itemApp = trafficManagementPriorityAppFragmentAdapter.getItem(position);
                switch (itemApp.getAppId()) {
                    case Integer.MIN_VALUE:
                        break;
                    case Integer.MAX_VALUE:
                        List<ItemApp> itemAppList;
                        // A more row's qos names its group; a negative qos means the new-apps
                        // group, whose full list lives in newAppList rather than totalArray.
                        if (itemApp.getQos() < 0) {
                            itemAppList = newAppList;
                        } else {
                            itemAppList = totalArray.get(itemApp.getQos());
                        }
                        // Order matters so that neither edit shifts the other's positions. When
                        // the clicked row lies below the expanded group, inserting at position
                        // first leaves the old range valid and removing it afterwards happens
                        // above. When it lies above, collapsing first leaves position unchanged.
                        // With nothing expanded showEnd is -1, so the first branch runs and
                        // handleHideAll returns at once.
                        if (position > showEnd) {
                            handleShowAll(position, itemAppList);
                            handleHideAll();
                        } else {
                            handleHideAll();
                            handleShowAll(position, itemAppList);
                        }
                        // Collapsing an earlier group removed showEnd - showStart + 1 rows and put
                        // back one more row, a net shift of showEnd - showStart. E.g. a group
                        // expanded at 5..10, then a more row clicked at 20: the new range starts
                        // at 20 - 5 = 15. With nothing expanded the difference is -1 - (-1) = 0.
                        showStart = position > showEnd ? position - (showEnd - showStart) : position;
                        // The expanded rows are the group's apps after the first four, so 10 apps
                        // at showStart 15 give showEnd 15 + 10 - 4 - 1 = 20.
                        showEnd = showStart + itemAppList.size() - 4 - 1;
                        break;
                    default:
                        // Copied to a final local so the OK handler can refresh this row later.
                        final int clickedPosition = position;
                        // The category priority labels row 0 of the chooser as the automatic
                        // choice.
                        final int catPriority = catPriorityMap.get(itemApp.getQos());
                        dialogChooseAdapter = new DialogChooseAdapter(catPriority);
                        dialogChooseAdapter.clear();
                        dialogChooseAdapter.addItems(Arrays.asList(priNameArray));
                        // No override means the automatic row 0 starts selected; otherwise the
                        // stored priority doubles as the row index.
                        lastPosition = appPriorityMap.get(itemApp.getAppId()) == null ?
                                0 : appPriorityMap.get(itemApp.getAppId());
                        // Inflating with a non-null root attaches the layout to this throwaway
                        // LinearLayout and returns the LinearLayout, which becomes the dialog's
                        // content.
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose,
                                new LinearLayout(context));
                        RecyclerView rv_choose = dialogView.findViewById(R.id.rv_choose);
                        rv_choose.setAdapter(dialogChooseAdapter);
                        rv_choose.setHasFixedSize(true);
                        rv_choose.setLayoutManager(new LinearLayoutManager(context));
                        rv_choose.setNestedScrollingEnabled(false);
                        rv_choose.setItemAnimator(new DefaultItemAnimator());
                        // Tapping anywhere on a row fires that row's radio and name click handlers
                        // so the selection moves, then records the row; lastPosition must change
                        // after them, since they compare against the previous selection.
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
                        // Not cancelable, so it closes only through OK or Cancel; Cancel discards
                        // the choice because lastPosition is reseeded on the next open.
                        dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                .setTitle(itemApp.getShowName())
                                .setView(dialogView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Timber.tag("LIONIC_SILA").d("Result: Choose = %s", dialogChooseAdapter.getItem(lastPosition));
                                        hideAlertDialog();
                                        isChanged = true;
                                        mActivity.showApplyButton(true, getString(R.string.caption_apply_settings), applyButtonListener);
                                        // Row 0 means follow the category, so the override is
                                        // dropped rather than stored as 0, and the app row shows
                                        // the category priority again.
                                        if (lastPosition == 0) {
                                            appPriorityMap.remove(itemApp.getAppId());
                                        } else {
                                            appPriorityMap.put(itemApp.getAppId(), lastPosition);
                                        }
                                        // Only the clicked row is rebound, to show the new
                                        // priority and the manual marker.
                                        trafficManagementPriorityAppFragmentAdapter.notifyItemChanged(clickedPosition);
                                    }
                                }).setNegativeButton(R.string.gen_cancel, null)
                                .setCancelable(false).create();
                        dialog.show();
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }

            // Replaces the more row at position with the group's apps beyond the first four, e.g.
            // 10 apps insert 6 rows starting where the more row was; the first four stay above.
            private void handleShowAll(int position, List<ItemApp> itemAppList) {
                trafficManagementPriorityAppFragmentAdapter.removeItem(position);
                trafficManagementPriorityAppFragmentAdapter.notifyItemRemoved(position);
                trafficManagementPriorityAppFragmentAdapter.addItems(position, itemAppList.subList(4, itemAppList.size()));
                trafficManagementPriorityAppFragmentAdapter.notifyItemRangeInserted(position, itemAppList.size() - 4);
            }

            // Collapses the previous expansion back to a single more row; does nothing while
            // showStart or showEnd is -1.
            private void handleHideAll() {
                if (showStart == -1 || showEnd == -1) {
                    return;
                }
                trafficManagementPriorityAppFragmentAdapter.clear(showStart, showEnd + 1);
                trafficManagementPriorityAppFragmentAdapter.notifyItemRangeRemoved(showStart, showEnd - showStart + 1);
                // The collapsed group's title row sits five rows above showStart (title, four
                // apps, then the range), so its qos tags the restored more row with the same
                // group.
                trafficManagementPriorityAppFragmentAdapter.addItem(showStart, new ItemApp(Integer.MAX_VALUE, 0,
                        0, null, 0,
                        trafficManagementPriorityAppFragmentAdapter.getItem(showStart - 4 - 1).getQos()));
                trafficManagementPriorityAppFragmentAdapter.notifyItemInserted(showStart);
            }
        }));

        applyButtonListener = new ToolbarView.ApplyButtonListener() {
            @Override
            public void onPress() {
                // Syncs only when something changed; clearing isChanged first stops a second press
                // from starting another upload.
                if (isChanged) {
                    isChanged = false;
                    new SyncConfigAsyncTask().execute();
                }
            }
        };

        catNameArray = new String[]{getString(R.string.network_traffic_priority_settings_game), getString(R.string.network_traffic_priority_settings_streaming),
                getString(R.string.network_traffic_priority_settings_streaming), getString(R.string.network_traffic_priority_settings_normal),
                getString(R.string.network_traffic_priority_settings_file), getString(R.string.network_traffic_priority_settings_p2p)};
        priNameArray = getResources().getStringArray(R.array.device_priority);
        // Empty maps until UpdateViewAsyncTask replaces them with loaded ones.
        catPriorityMap = new HashMap<>();
        appPriorityMap = new HashMap<>();
    }

    @Override
    protected void updateView() {
        // Starts the background load; the adapter is rebuilt only when it finishes.
        new UpdateViewAsyncTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing so that it does not outlive the fragment.
        hideAlertDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when there are no unsaved edits; otherwise it shows a save prompt and
        // returns false, leaving the outcome to the prompt's buttons.
        boolean flag = false;
        Timber.tag("LIONIC_SILA").d("Status: onBackPressed = %b", isChanged);
        View view = mActivity.findViewById(android.R.id.content);
        // Hides the soft keyboard the search field may have opened.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (isChanged) {
            dialog = new android.support.v7.app.AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.gen_save_title)
                    .setMessage(R.string.gen_save_desc)
                    .setPositiveButton(R.string.gen_save_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Timber.tag("LIONIC_SILA").d("Status: Saved");
                            isChanged = false;
                            // Saving uploads through the same task as the apply button, which pops
                            // the back stack on success.
                            new SyncConfigAsyncTask().execute();
                        }
                    }).setNegativeButton(R.string.gen_save_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Timber.tag("LIONIC_SILA").d("Status: Unsaved");
                            // With isChanged cleared, a later call to this method returns true
                            // instead of prompting again.
                            isChanged = false;
                            mActivity.onBackPressed();
                        }
                    }).setCancelable(false).create();
            dialog.show();
        } else {
            flag = true;
        }
        return flag;
    }

    public void hideAlertDialog() {
        // Dismisses only a dialog that is still showing; the field keeps pointing at it
        // afterwards.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Timber.tag("LIONIC_SILA").d("Status: onTextChanged = %s", charSequence);
        // Always empties the adapter first. An empty query restores the grouped view through
        // reset(); anything else shows the matching apps from sortedList as plain rows without
        // titles or more rows.
        int size = trafficManagementPriorityAppFragmentAdapter.getItemCount();
        trafficManagementPriorityAppFragmentAdapter.clear();
        trafficManagementPriorityAppFragmentAdapter.notifyItemRangeRemoved(0, size);
        if (charSequence.length() == 0) {
            reset();
            trafficManagementPriorityAppFragmentAdapter.notifyDataSetChanged();
        } else {
            iv_clear.setVisibility(View.VISIBLE);
            for (ItemApp itemApp : sortedList) {
                // Case-insensitive substring match on the show name against the trimmed query,
                // e.g. " mus" matches "Music Box".
                if (itemApp.getShowName().toLowerCase().contains(charSequence.toString().toLowerCase().trim())) {
                    trafficManagementPriorityAppFragmentAdapter.addItem(itemApp);
                }
            }
            // When nothing matches, the no-result text is shown instead of inserting rows.
            if (trafficManagementPriorityAppFragmentAdapter.getItemCount() == 0) {
                tv_no_result.setVisibility(View.VISIBLE);
            } else {
                tv_no_result.setVisibility(View.GONE);
                trafficManagementPriorityAppFragmentAdapter.notifyItemRangeInserted(0, trafficManagementPriorityAppFragmentAdapter.getItemCount());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Rebuilds the grouped list after the caller has cleared the adapter, since it only appends:
     * an optional new-apps group with qos -1, then categories 0, 2, 3, 4 and 5. Each group is a
     * MIN_VALUE title row, its first four apps, and a MAX_VALUE more row only when there are more
     * than four; e.g. 7 apps give 1 + 4 + 1 = 6 rows. It also drops any expansion and hides the
     * search helpers.
     */
    private void reset() {
        showStart = -1;
        showEnd = -1;
        iv_clear.setVisibility(View.GONE);
        tv_no_result.setVisibility(View.GONE);
        // The new-apps group appears only when at least one new app was loaded.
        if (newAppList.size() > 0) {
            trafficManagementPriorityAppFragmentAdapter.addItem(new ItemApp(Integer.MIN_VALUE, 0, 0,
                    null, 0, -1));
            trafficManagementPriorityAppFragmentAdapter.addItems(newAppList.subList(0, Math.min(newAppList.size(), 4)));
            if (newAppList.size() > 4) {
                trafficManagementPriorityAppFragmentAdapter.addItem(new ItemApp(Integer.MAX_VALUE, 0, 0,
                        null, 0, -1));
            }
        }
        for (int i = 0; i <= 5; i++) {
            // Category 1 is merged into category 2
            if (i == 1) {
                continue;
            }
            List<ItemApp> tempList = totalArray.get(i);
            // A null list skips the category, as when the search is cleared before the first load
            // has filled totalArray.
            if (tempList != null) {
                trafficManagementPriorityAppFragmentAdapter.addItem(new ItemApp(Integer.MIN_VALUE, 0, 0,
                        null, 0, i));
                trafficManagementPriorityAppFragmentAdapter.addItems(tempList.subList(0, (Math.min(tempList.size(), 4))));
                if (tempList.size() > 4) {
                    trafficManagementPriorityAppFragmentAdapter.addItem(new ItemApp(Integer.MAX_VALUE, 0, 0,
                            null, 0, i));
                }
            }
        }
    }

    /**
     * Uploads the app overrides as a patch and, on success, mirrors them into the stored box JSON
     * so that the next load sees them.
     */
    class SyncConfigAsyncTask extends AsyncTask<Void, Void, APIResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected APIResult doInBackground(Void... voids) {
            APIResult result;
            String itemBoxStr = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
            // The box's serial is needed for the patch, so a missing or unparsable stored box
            // fails with an APIResult of code -1 instead of calling the API.
            if (!TextUtils.isEmpty(itemBoxStr)) {
                ItemBox itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
                if (itemBox != null) {
                    Timber.tag("LIONIC_SILA").d("Status: Custom app priority = %s", appPriorityMap.toString());
                    // Each override becomes one entry; an empty map sends an empty list.
                    List<ItemAppPriority> itemAppPriorityList = new ArrayList<>();
                    for (Integer appId : appPriorityMap.keySet()) {
                        itemAppPriorityList.add(new ItemAppPriority(appId, appPriorityMap.get(appId)));
                    }
                    // The patch object carries only the serial and the app priorities, so the
                    // other stored box settings are not sent.
                    ItemBox newItemBox = new ItemBox(itemBox.getSsn());
                    newItemBox.setQosAppPriority(itemAppPriorityList);
                    result = APIService.patchBoxInfo(context, newItemBox);
                    // The local copy is updated only after the server accepts the change, keeping
                    // stored and remote priorities in step.
                    if (result.isSuccess()) {
                        itemBox.setQosAppPriority(itemAppPriorityList);
                        SharedPrefMgr.saveSharedPref(context, "SpfsBoxItem", new Gson().toJson(itemBox), "SpfsCategory");
                    }
                } else {
                    result = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
                }
            } else {
                result = new APIResult(-1, null, "Failed: ItemBox is null");
            }
            return result;
        }

        @Override
        protected void onPostExecute(APIResult apiResult) {
            super.onPostExecute(apiResult);
            hideProgressDialog();
            // On failure the error is reported and the screen stays; on success the screen is left
            // by popping the back stack.
            if (!apiResult.isSuccess()) {
                ErrorHandle.handle(mActivity, apiResult, context.getString(R.string.err_upload_failed), getClass().getSimpleName());
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Loads everything off the UI thread into its own fields and applies them together in
     * onPostExecute, so the fragment's state is never half-updated.
     */
    @SuppressLint("StaticFieldLeak")
    class UpdateViewAsyncTask extends AsyncTask<Void, Void, Void> {
        private Map<Integer, Integer> loadedCatPriorityMap;
        private Map<Integer, Integer> loadedAppPriorityMap;
        private SparseArray<List<ItemApp>> loadedTotalArray;
        private List<ItemApp> loadedSortedList;
        private List<ItemApp> loadedNewAppList;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String itemBoxStr = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");
            // Nothing is loaded when the stored box is missing, unparsable or lacks a QoS
            // priority; the loaded fields stay null and onPostExecute keeps the current data.
            if (!TextUtils.isEmpty(itemBoxStr)) {
                ItemBox itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
                if (itemBox != null && itemBox.getQosPriority() != null) {
                    ItemPriority itemPriority = itemBox.getQosPriority();
                    Map<Integer, Integer> catPriorities = new HashMap<>();
                    // Category indices 1 and 2 both map to the streaming priority because they are
                    // shown as one group.
                    catPriorities.put(0, itemPriority.getGame());
                    catPriorities.put(1, itemPriority.getStreaming());
                    catPriorities.put(2, itemPriority.getStreaming());
                    catPriorities.put(3, itemPriority.getNormal());
                    catPriorities.put(4, itemPriority.getFile());
                    catPriorities.put(5, itemPriority.getP2p());

                    Map<Integer, Integer> appPriorities = new HashMap<>();
                    List<ItemAppPriority> qosAppPriority = itemBox.getQosAppPriority();
                    // A box without app priorities yields an empty map, so every app follows its
                    // category.
                    if (qosAppPriority != null) {
                        for (ItemAppPriority itemAppPriority : qosAppPriority) {
                            appPriorities.put(itemAppPriority.getAppId(), itemAppPriority.getPriority());
                        }
                    }

                    SparseArray<List<ItemApp>> loadedArray = new SparseArray<>();
                    LCRoomDatabase lcRoomDatabase = App.get().getDB();
                    // One query per category index 0 to 5, each filtered by
                    // Constants.CATEGORY_FILTER.
                    for (int i = 0; i <= 5; i++) {
                        List<ItemApp> tempList = lcRoomDatabase.itemAppDao().getByQos(i, Constants.CATEGORY_FILTER);
                        loadedArray.put(i, tempList);
                    }

                    // Category 1 apps are prepended to category 2 before sorting, so the streaming
                    // group holds both sorted together; index 1 keeps its own list.
                    loadedArray.get(2).addAll(0, loadedArray.get(1));
                    List<ItemApp> loadedSorted = new ArrayList<>();
                    for (int i = 0; i <= 5; i++) {
                        List<ItemApp> tempList = loadedArray.get(i);
                        // Ordered by show name with String.compareTo, which is case-sensitive, so
                        // uppercase initials sort before lowercase ones.
                        Collections.sort(tempList, new Comparator<ItemApp>() {
                            @Override
                            public int compare(ItemApp o1, ItemApp o2) {
                                return o1.getShowName().compareTo(o2.getShowName());
                            }
                        });
                        // Category 1 apps are already in category 2.
                        if (i != 1) {
                            loadedSorted.addAll(tempList);
                        }
                    }

                    List<ItemApp> loadedNewApps = new ArrayList<>();
                    for (String appId : newAppIdsList) {
                        // Each stored id is trimmed, parsed and fetched by id, keeping the order
                        // of the stored string.
                        loadedNewApps.add(lcRoomDatabase.itemAppDao().getById(Integer.parseInt(appId.trim())));
                    }

                    // The loaded data is applied and the adapter list rebuilt in onPostExecute.
                    loadedCatPriorityMap = catPriorities;
                    loadedAppPriorityMap = appPriorities;
                    loadedSortedList = loadedSorted;
                    loadedNewAppList = loadedNewApps;
                    loadedTotalArray = loadedArray;
                } else {
                    Timber.tag("LIONIC_SILA").e("Failed: ItemBoxStr is not valid");
                }
            } else {
                Timber.tag("LIONIC_SILA").e("Failed: ItemBox is null");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            // loadedTotalArray is set only on a successful load, so it stands for all five loaded
            // fields.
            if (loadedTotalArray != null) {
                catPriorityMap = loadedCatPriorityMap;
                appPriorityMap = loadedAppPriorityMap;
                totalArray = loadedTotalArray;
                sortedList = loadedSortedList;
                newAppList = loadedNewAppList;
                // reset() appends, so the old rows are cleared first.
                trafficManagementPriorityAppFragmentAdapter.clear();
                reset();
            }
            // Runs even when nothing was loaded, to redraw the existing rows.
            trafficManagementPriorityAppFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Radio list of priority captions for one app. Row 0 is relabelled as the automatic choice
     * using the category's default priority, and the selection is tracked through the fragment's
     * lastPosition, lastChoose and lastName.
     */
    class DialogChooseAdapter extends RecyclerView.Adapter<DialogChooseAdapter.ChooseViewHolder> {

        private List<String> priorityList = new ArrayList<>();
        private int defaultPriority;

        DialogChooseAdapter(int defaultPriority) {
            this.defaultPriority = defaultPriority;
        }

        void addItems(List<String> priorityList) {
            this.priorityList.addAll(priorityList);
        }

        String getItem(int position) {
            return priorityList.get(position);
        }

        void clear() {
            priorityList.clear();
        }

        @NonNull
        @Override
        public ChooseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ChooseViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_choose, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChooseViewHolder chooseViewHolder, int position) {
            // Remembers the views of the selected row as they are bound, so that a click on
            // another row can uncheck them.
            if (position == lastPosition) {
                lastChoose = chooseViewHolder.rb_choose;
                lastName = chooseViewHolder.tv_name;
            }
            chooseViewHolder.rb_choose.setChecked(position == lastPosition);
            // Each view's tag carries its row so the click handlers can compare it with
            // lastPosition.
            chooseViewHolder.rb_choose.setTag(position);
            chooseViewHolder.rb_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    int thePosition = (Integer) view.getTag();
                    // lastPosition still holds the previous selection here, because the item click
                    // updates it only after calling this handler; the old radio is unchecked only
                    // when a different row is picked.
                    if (lastChoose != null && lastPosition != thePosition) {
                        lastChoose.setChecked(false);
                    }
                    lastChoose = (RadioButton) view;
                }
            });
            chooseViewHolder.tv_name.setText(priorityList.get(position));
            chooseViewHolder.tv_name.setTextColor(getResources().getColor(
                    position == lastPosition ? R.color.color_text_button_primary : R.color.color_text_button_primary));
            chooseViewHolder.tv_name.setTag(position);
            chooseViewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_text_button_primary));
                    int thePosition = (Integer) view.getTag();
                    // Same pattern as the radio button, applied to the name view.
                    if (lastName != null && lastPosition != thePosition) {
                        lastName.setTextColor(getResources().getColor(R.color.color_text_button_primary));
                    }
                    lastName = (TextView) view;
                }
            });
            // Icons are not used in this list.
            chooseViewHolder.iv_icon.setVisibility(View.GONE);
            // Row 0 shows the category default, the auto caption filled with
            // priNameArray[defaultPriority], plus an explanatory description.
            if (position == 0) {
                chooseViewHolder.tv_name.setText(String.format(Locale.getDefault(),
                        getString(R.string.network_traffic_priority_settings_app_auto), priNameArray[defaultPriority]));
                chooseViewHolder.tv_desc.setText(R.string.network_traffic_priority_settings_app_auto_desc);
                chooseViewHolder.rl_desc.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return priorityList.size();
        }

        class ChooseViewHolder extends RecyclerView.ViewHolder {

            RadioButton rb_choose;
            ImageView iv_icon;
            TextView tv_name;
            RelativeLayout rl_desc;
            TextView tv_desc;

            ChooseViewHolder(View view) {
                super(view);
                rb_choose = view.findViewById(R.id.rb_choose);
                iv_icon = view.findViewById(R.id.iv_icon);
                tv_name = view.findViewById(R.id.tv_name);
                rl_desc = view.findViewById(R.id.rl_desc);
                tv_desc = view.findViewById(R.id.tv_desc);
            }
        }
    }

    /**
     * Single list of mixed rows for the main screen; the app id of each entry picks its row type,
     * and the mutators change only the list, leaving the notify calls to the callers.
     */
    class TrafficManagementPriorityAppFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater layoutInflater;
        private List<ItemApp> itemAppList;

        TrafficManagementPriorityAppFragmentAdapter() {
            layoutInflater = LayoutInflater.from(context);
            itemAppList = new ArrayList<>();
        }

        void addItem(ItemApp itemApp) {
            itemAppList.add(itemApp);
        }

        void addItem(int position, ItemApp itemApp) {
            itemAppList.add(position, itemApp);
        }

        void addItems(List<ItemApp> itemAppList) {
            this.itemAppList.addAll(itemAppList);
        }

        void addItems(int position, List<ItemApp> itemAppList) {
            this.itemAppList.addAll(position, itemAppList);
        }

        ItemApp getItem(int position) {
            return itemAppList.get(position);
        }

        void removeItem(int position) {
            itemAppList.remove(position);
        }

        void clear() {
            itemAppList.clear();
        }

        void clear(int start, int end) {
            // Removes positions start up to end - 1, e.g. clear(5, 11) removes six rows.
            itemAppList.subList(start, end).clear();
        }

        @Override
        public int getItemViewType(int position) {
            // MIN_VALUE is a title row (0), MAX_VALUE a more row (1), and every other id an app
            // row (2).
            switch (itemAppList.get(position).getAppId()) {
                case Integer.MIN_VALUE:
                    return 0;
                case Integer.MAX_VALUE:
                    return 1;
                default:
                    return 2;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new TitleViewHolder(layoutInflater.inflate(R.layout.adapter_title, viewGroup, false));
                    break;
                case 2:
                    holder = new AppViewHolder(layoutInflater.inflate(R.layout.adapter_app, viewGroup, false));
                    break;
                // Type 1 and any other value get the more layout, which binds no data.
                default:
                    holder = new MoreViewHolder(layoutInflater.inflate(R.layout.adapter_tail, viewGroup, false));
                    break;
            }
            return holder;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerHolder, int position) {
            ItemApp itemApp = itemAppList.get(position);
            switch (recyclerHolder.getItemViewType()) {
                case 0:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) recyclerHolder;
                    // A negative qos marks the new-apps title, which has no category priority to
                    // show.
                    titleViewHolder.tv_title.setText(itemApp.getQos() < 0 ?
                            getString(R.string.network_traffic_priority_settings_whats_new) : catNameArray[itemApp.getQos()]);
                    titleViewHolder.tv_desc.setText(itemApp.getQos() < 0 ?
                            null : priNameArray[catPriorityMap.get(itemApp.getQos())]);
                    break;
                case 2:
                    AppViewHolder appViewHolder = (AppViewHolder) recyclerHolder;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        // Icons are PNG files named by the app id padded to four digits in the
                        // files directory's app folder, e.g. id 37 reads app/0037.png.
                        File dir = new File(context.getFilesDir(), "app");
                        File file = new File(dir, String.format(Locale.US, "%04d.png", itemApp.getAppId()));
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            appViewHolder.iv_app.setImageBitmap(bitmap);
                        } finally {
                            // The stream is closed even when decoding throws; a failure to close
                            // is ignored.
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A missing icon clears the image so that a recycled holder does not keep
                        // another app's icon.
                        appViewHolder.iv_app.setImageDrawable(null);
                    }
                    // -1 means no override; a positive value is shown as the priority with the
                    // manual marker, and otherwise the category's priority name is shown.
                    int appPriority = appPriorityMap.get(itemApp.getAppId()) == null ? -1 : appPriorityMap.get(itemApp.getAppId());
                    appViewHolder.tv_app.setText(itemApp.getShowName());
                    appViewHolder.tv_category.setText(catNameArray[itemApp.getQos()]);
                    appViewHolder.tv_priority.setText(appPriority > 0 ?
                            priNameArray[appPriority] : priNameArray[catPriorityMap.get(itemApp.getQos())]);
                    appViewHolder.tv_manual.setVisibility(appPriority > 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemAppList.size();
        }

        class MoreViewHolder extends RecyclerView.ViewHolder {
            MoreViewHolder(View view) {
                super(view);
            }
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_app;
            TextView tv_app;
            TextView tv_category;
            TextView tv_priority;
            TextView tv_manual;

            AppViewHolder(View view) {
                super(view);
                iv_app = view.findViewById(R.id.iv_app);
                tv_app = view.findViewById(R.id.tv_app);
                tv_category = view.findViewById(R.id.tv_category);
                tv_priority = view.findViewById(R.id.tv_priority);
                tv_manual = view.findViewById(R.id.tv_manual);
            }
        }

        class TitleViewHolder extends RecyclerView.ViewHolder {

            TextView tv_title;
            TextView tv_desc;

            TitleViewHolder(View view) {
                super(view);
                tv_title = view.findViewById(R.id.tv_title);
                // Title rows use the secondary text colour for both the caption and the priority
                // description.
                tv_title.setTextColor(getResources().getColor(R.color.color_text_secondary));
                tv_desc = view.findViewById(R.id.tv_desc);
                tv_desc.setTextColor(getResources().getColor(R.color.color_text_secondary));
            }
        }
    }
}
