/*
 * Shows live per-app network traffic for one chosen device, or for all devices, and refreshes it
 * on a loop. onResume starts UpdateViewAsyncTask, and onStop and both dialogs stop it. The task
 * reloads the device chooser list every 60 seconds and polls traffic every few seconds. It passes
 * integer progress codes to onProgressUpdate, which updates the header and merges rows into the
 * traffic adapter. The background thread writes mac, the speed fields, downloadSpeedLimit and
 * latestTrafficList, and the main thread reads them when a code is published. Choosing a device or
 * changing options restarts the loop with the new settings.
 */
package com.velvatec.portal.lionic.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvatec.portal.App;
import com.velvatec.portal.lionic.api.APIParser;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.api.APIService;
import com.velvatec.portal.lionic.database.LCRoomDatabase;
import com.velvatec.portal.lionic.item.ItemApp;
import com.velvatec.portal.lionic.item.ItemBox;
import com.velvatec.portal.lionic.item.ItemDevice;
import com.velvatec.portal.lionic.item.ItemTraffic;
import com.velvatec.portal.lionic.item.ItemTrafficCustom;
import com.velvatec.portal.lionic.util.Constants;
import com.velvatec.portal.lionic.util.ErrorHandle;
import com.velvatec.portal.lionic.util.Mappings;
import com.velvatec.portal.lionic.util.RoundedImageView;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.razer.wifi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * 連網設備內的 流量管理 - 即時流量頁面邏輯
 */
public class TrafficManagementRealTimeFragment extends BaseFragment implements View.OnLongClickListener {
  /**
   * Header row that opens the device chooser. It is made unclickable while the device list is
   * being reloaded, and clickable again when the reload ends or the task finishes.
   */
  private RelativeLayout rl_choose;
  private RoundedImageView iv_icon_rounded;
  private ImageView iv_icon;
  private TextView tv_name;
  private TextView tv_owner;
  private TextView tv_download;
  private TextView tv_download_unit;
  private TextView tv_upload;
  private TextView tv_upload_unit;

  /**
   * Either "ALL" or a device MAC. It is sent with every traffic request and compared against
   * chooser entries. It falls back to "ALL" when the device disappears from a refreshed list.
   */
  private String mac;
  /**
   * Index of the selected row in the chooser. It is derived from mac when the dialog opens,
   * updated on each row tap, and read by the OK button and by the chooser's bind.
   */
  private int lastPosition;
  /**
   * Views of the currently checked chooser row, kept so that a tap on another row can uncheck or
   * recolor the previous one.
   */
  private RadioButton lastChoose;
  private TextView lastName;

  /**
   * Sums of getDlkbps and getUlkbps over the traffic entries counted in the last successful poll.
   * They are reset to zero before each sum and shown in the header.
   */
  private int downloadSpeed;
  private int uploadSpeed;
  /**
   * Download limit taken from the saved box's QoS setting. It is scaled by 1000 when it is used as
   * a floor for the row progress bars.
   */
  private int downloadSpeedLimit;

  /**
   * One field shared by the chooser dialog and the options dialog, so hideAlertDialog dismisses
   * whichever one was created last.
   */
  private Dialog dialog;
  private DialogChooseAdapter dialogChooseAdapter;
  private TrafficManagementRealTimeFragmentAdapter trafficAdapter;

  private ProgressDialog progressDialog;

  private UpdateViewAsyncTask updateViewAsyncTask;
  /**
   * Last progress percentage drawn per app id, so each row's bar animates from its previous value
   * instead of from zero.
   */
  private SparseIntArray wasProgressArray = new SparseIntArray();

  public TrafficManagementRealTimeFragment() {
  }

  /**
   * A null or empty MAC becomes "ALL", which matches the all-devices chooser entry built by the
   * update task.
   */
  public static TrafficManagementRealTimeFragment newInstance(String deviceMac) {
    TrafficManagementRealTimeFragment trafficManagementRealTimeFragment = new TrafficManagementRealTimeFragment();

    Bundle bundle = new Bundle();
    bundle.putString("deviceMac", TextUtils.isEmpty(deviceMac) ? "ALL" : deviceMac);
    trafficManagementRealTimeFragment.setArguments(bundle);

    return trafficManagementRealTimeFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Relies on the arguments bundle set by newInstance.
    mac = getArguments().getString("deviceMac");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_traffic_management_realtime, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mActivity.enableToolbar(true, 1, getString(R.string.title_real_time_traffic));
    mActivity.enableToolbarDarkStyle(false);

    dialogChooseAdapter = new DialogChooseAdapter();

    rl_choose = view.findViewById(R.id.rl_choose);
    rl_choose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The chooser holds entries only after the first device refresh, which always adds the
        // "ALL" entry first. The loop is stopped so the background thread cannot clear the list
        // while the dialog shows it.
        if (dialogChooseAdapter.getItemCount() != 0) {
          /* Stop update device traffic task and hide alert dialog first */
          hideAlertDialog();
          stopUpdate();

          /* Prepare data */
          for (int i = 0; i < dialogChooseAdapter.getItemCount(); ++i) {
            if (mac.equals(dialogChooseAdapter.getItem(i).getMac()))
              lastPosition = i;
          }

          /* Prepare view */
          View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose, new LinearLayout(context));

          RecyclerView rv_choose = dialogView.findViewById(R.id.rv_choose);
          rv_choose.setAdapter(dialogChooseAdapter);
          rv_choose.setHasFixedSize(true);
          rv_choose.setLayoutManager(new LinearLayoutManager(context));
          rv_choose.setNestedScrollingEnabled(false);
          rv_choose.setItemAnimator(new DefaultItemAnimator());
          // A tap anywhere on a row is forwarded to the radio button and name listeners, so the
          // check mark and text color follow. lastPosition is updated only afterwards, which lets
          // those listeners still see the old selection.
          rv_choose.addOnItemTouchListener(new RecylerViewItemClickListener(context, rv_choose, new RecylerViewItemClickListener.ClickListener() {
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
                  .setTitle(R.string.network_traffic_real_time_choose_title)
                  .setView(dialogView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      hideAlertDialog();
                      trafficAdapter.clear();

                      // Applies the row chosen in the dialog to the header and to mac. The traffic
                      // rows were cleared just before, so the next poll refills and re-sorts them
                      // for the new device.
                      ChooseObject chooseObject = dialogChooseAdapter.getItem(lastPosition);
                      iv_icon.setVisibility(View.VISIBLE);
                      iv_icon.setImageDrawable(chooseObject.getIcon());
                      iv_icon_rounded.setVisibility(View.GONE);
                      mac = chooseObject.getMac();
                      tv_name.setText(chooseObject.getName());
                      if (chooseObject.isAll()) {
                        tv_owner.setVisibility(View.GONE);
                      } else {
                        tv_owner.setVisibility(View.VISIBLE);
                        tv_owner.setText(chooseObject.getOwner());
                      }
                      startUpdate();
                    }
                  })
                  .setNegativeButton(R.string.gen_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Cancel keeps the current mac and simply resumes polling.
                      hideAlertDialog();
                      startUpdate();
                    }
                  })
                  .setCancelable(false)
                  .create();
          dialog.show();
        }
      }
    });
    iv_icon_rounded = view.findViewById(R.id.iv_icon_rounded);
    iv_icon = view.findViewById(R.id.iv_icon);
    tv_name = view.findViewById(R.id.tv_name);
    tv_owner = view.findViewById(R.id.tv_owner);
    tv_download = view.findViewById(R.id.tv_download);
    tv_download_unit = view.findViewById(R.id.tv_download_unit);
    tv_upload = view.findViewById(R.id.tv_upload);
    tv_upload_unit = view.findViewById(R.id.tv_upload_unit);
    // A long press on the traffic title opens the options dialog handled by onLongClick.
    view.findViewById(R.id.tv_traffic).setOnLongClickListener(this);

    trafficAdapter = new TrafficManagementRealTimeFragmentAdapter();
    RecyclerView rv_content = view.findViewById(R.id.rv_content);
    rv_content.setAdapter(trafficAdapter);
    rv_content.setHasFixedSize(true);
    rv_content.setLayoutManager(new LinearLayoutManager(context));
    rv_content.setNestedScrollingEnabled(false);
    rv_content.setItemAnimator(new DefaultItemAnimator());
    // The configuration orientation is passed as the divider orientation. In portrait that value
    // is 1, the same as DividerItemDecoration.VERTICAL.
    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
      rv_content.addItemDecoration(new DividerItemDecoration(context, getResources().getConfiguration().orientation));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Together with stopUpdate in onStop, this keeps polling limited to when the fragment is
    // visible.
    startUpdate();
  }

  @Override
  protected void syncViewData() {
  }

  @Override
  protected void updateView() {
  }

  @Override
  protected void showProgressDialog(boolean isUpdateMode) {
    Activity activity = getActivity();
    // A new progress dialog is created only when none is showing, so the -1 code published every
    // minute does not stack dialogs.
    if (activity != null && (progressDialog == null || !progressDialog.isShowing())) {
      progressDialog = new ProgressDialog(activity, R.style.AppCompatProgressDialogStyle);
      progressDialog.setMessage(!isUpdateMode ? activity.getString(R.string.gen_loading) : activity.getString(R.string.gen_saving));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  @Override
  protected void hideProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancels the loop so no network polling continues after the fragment leaves the screen.
    stopUpdate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismisses any chooser or options dialog still open when the fragment is destroyed.
    hideAlertDialog();
  }

  /* A long click on the traffic title pops up a dialog for the option settings. */
  @Override
  public boolean onLongClick(View v) {
    /* Stop update device traffic task first */
    stopUpdate();

    // Prepare data
    String updateTime = String.valueOf(SharedPrefMgr.loadSharedPref(context, "SpfsTrafficUpdate", 3, "SpfsCategory"));
    // The defaults 3 and 15 match the ones the update loop reads. updateTime is the number of
    // seconds slept between polls, and idleTime is the largest idle value of a traffic entry that
    // is still shown.
    String idleTime = String.valueOf(SharedPrefMgr.loadSharedPref(context, "SpfsTrafficIdle", 15, "SpfsCategory"));

    // Prepare view
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_input_traffic_option, new LinearLayout(context));

    EditText et_update = dialogView.findViewById(R.id.et_update);
    et_update.setText(updateTime);
    // Places the cursor after the existing text.
    et_update.setSelection(TextUtils.isEmpty(updateTime) ? 0 : updateTime.length());

    EditText et_idle = dialogView.findViewById(R.id.et_idle);
    et_idle.setText(idleTime);
    et_idle.setSelection(TextUtils.isEmpty(idleTime) ? 0 : idleTime.length());

    dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(R.string.traffic_options)
            .setView(dialogView)
            .setPositiveButton(R.string.gen_save, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                try {
                  // Empty or non-positive values show a toast and are not saved; for example, "0"
                  // is rejected here. Non-numeric text makes parseInt throw, which the catch block
                  // below handles with the same toast.
                  if (et_update.length() == 0 || Integer.parseInt(et_update.getText().toString()) <= 0 ||
                          et_idle.length() == 0 || Integer.parseInt(et_idle.getText().toString()) <= 0) {
                    Toast.makeText(context, R.string.err_value_invalid, Toast.LENGTH_LONG).show();
                  } else {
                    hideAlertDialog();
                    SharedPrefMgr.saveSharedPref(context, "SpfsTrafficUpdate", Integer.parseInt(et_update.getText().toString()), "SpfsCategory");
                    SharedPrefMgr.saveSharedPref(context, "SpfsTrafficIdle", Integer.parseInt(et_idle.getText().toString()), "SpfsCategory");
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Toast.makeText(context, R.string.err_value_invalid, Toast.LENGTH_LONG).show();
                }
                // Polling restarts whether or not the values were saved. The loop re-reads both
                // preferences on every pass, so saved values apply from the next iteration.
                startUpdate();
              }
            })
            .setNegativeButton(R.string.gen_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startUpdate();
              }
            })
            .setCancelable(false)
            .create();
    dialog.show();
    // Returning true consumes the long press.
    return true;
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }


  /**
   * Public = Tools
   */
  public void hideAlertDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * stopUpdate always leaves the field null, so each call builds a fresh task. An AsyncTask
   * instance can be executed only once.
   */
  public void startUpdate() {
    stopUpdate();

    if (updateViewAsyncTask == null) {
      updateViewAsyncTask = new UpdateViewAsyncTask();
    }
    updateViewAsyncTask.execute();
  }

  /**
   * cancel(true) interrupts the background thread, which ends the sleep in the loop. The loop then
   * sees isCancelled and exits. A cancelled AsyncTask does not call onPostExecute.
   */
  public void stopUpdate() {
    if (updateViewAsyncTask != null) {
      updateViewAsyncTask.cancel(true);
      updateViewAsyncTask = null;
    }
  }


  /**
   * <p>Inner Class
   */
  // 列表中的資料
  class TrafficManagementRealTimeFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The update task reads and sorts this list directly when merging new rows.
     */
    private List<ItemTrafficCustom> contentList = new ArrayList<>();

    TrafficManagementRealTimeFragmentAdapter() {
    }

    void addItem(ItemTrafficCustom itemTrafficCustom) {
      contentList.add(itemTrafficCustom);
    }

    void removeItems(List<ItemTrafficCustom> itemTrafficCustomList) {
      contentList.removeAll(itemTrafficCustomList);
    }

    /**
     * Replaces the stored element that equals the given one, using ItemTrafficCustom's equals.
     * Callers check contains first.
     */
    void setItem(ItemTrafficCustom itemTrafficCustom) {
      int position = contentList.indexOf(itemTrafficCustom);
      contentList.set(position, itemTrafficCustom);
    }

    void clear() {
      contentList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_traffic_realtime, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // 更新資料
      ItemTrafficCustom itemTrafficCustom = contentList.get(position);

      // Totals under 1000 use the kbps string. Larger totals are divided by 1024 for the Mbps
      // string; for example, 1500 becomes about 1.46.
      int total = itemTrafficCustom.getTotal();
      String status;
      if (total < 1000) {
        status = String.format(Locale.getDefault(), getString(R.string.network_traffic_real_time_unit_kbps), total);
      } else {
        status = String.format(Locale.getDefault(), getString(R.string.network_traffic_real_time_unit_mbps), (double) total / 1024);
      }

      try {
        // A sample size of 1 decodes the icon at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        File dir = new File(context.getFilesDir(), "app");
        // The app id is zero-padded to four digits, so id 7 reads files/app/0007.png. A missing
        // file shows the generic website icon instead.
        File file = new File(dir, String.format(Locale.US, "%04d.png", itemTrafficCustom.getAppId()));
        FileInputStream inputStream = new FileInputStream(file);
        Bitmap bitmap;
        try {
          bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
          try {
            inputStream.close();
          } catch (IOException ignored) {
          }
        }

        ((TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder) holder).iv_icon.setImageBitmap(bitmap);
      } catch (FileNotFoundException e) {
        ((TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder) holder).iv_icon.setImageResource(R.mipmap.ic_website);
      }

      ((TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder) holder).tv_name.setText(itemTrafficCustom.getName());
      ((TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder) holder).tv_status.setText(status);

      // The bar percentage is total / max(limit×1000, download+upload) × 100. For example, total
      // 500, combined speed 2000 and limit 1 give max(1000, 2000) = 2000 and a bar of 25. A
      // combined speed of 0 gives 0. The value is stored for the next animation.
      int wasProgress = wasProgressArray.indexOfKey(itemTrafficCustom.getAppId()) < 0 ? 0 : wasProgressArray.get(itemTrafficCustom.getAppId());
      int i = downloadSpeed + uploadSpeed == 0 ? 0 : (int) ((double) itemTrafficCustom.getTotal() / Math.max(downloadSpeedLimit * 1000, downloadSpeed + uploadSpeed) * 100);
      ObjectAnimator objectAnimator = ObjectAnimator.ofInt(((TrafficManagementRealTimeFragmentAdapter.RealTimeViewHolder) holder).pb_value, "progress", wasProgress, i);
      objectAnimator.setDuration(500);
      objectAnimator.start();
      wasProgressArray.put(itemTrafficCustom.getAppId(), i);
    }

    @Override
    public int getItemCount() {
      return contentList.size();
    }

    // RecyclerView.ViewHolder
    class RealTimeViewHolder extends RecyclerView.ViewHolder {
      ImageView iv_icon;
      TextView tv_name;
      TextView tv_status;
      ProgressBar pb_value;

      RealTimeViewHolder(View view) {
        super(view);
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        tv_status = view.findViewById(R.id.tv_status);
        pb_value = view.findViewById(R.id.pb_value);
      }
    }
  }

  // 連網設備的 Dialog 列表中的資料
  class DialogChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChooseObject> contentList = new ArrayList<>();

    DialogChooseAdapter() {
    }

    void addItem(ChooseObject chooseObject) {
      contentList.add(chooseObject);
    }

    ChooseObject getItem(int position) {
      return contentList.get(position);
    }

    public void clear() {
      contentList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ChooseViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_choose_mix, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // 更新資料
      ChooseObject chooseObject = contentList.get(position);
      ChooseViewHolder chooseViewHolder = ((ChooseViewHolder) holder);

      // Caches the views of the selected row so a later tap elsewhere can reset them.
      if (position == lastPosition) {
        lastChoose = chooseViewHolder.rb_choose;
        lastName = chooseViewHolder.tv_name;
      }
      chooseViewHolder.rb_choose.setChecked(position == lastPosition);
      // The row position travels in the tag, so the shared click logic knows which row was tapped.
      chooseViewHolder.rb_choose.setTag(position);
      chooseViewHolder.rb_choose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton) view).setChecked(true);

          int thePosition = (int) view.getTag();
          // At this point lastPosition still holds the previous selection, so only a different row
          // causes the old radio button to be unchecked.
          if (lastChoose != null && lastPosition != thePosition) {
            lastChoose.setChecked(false);
          }
          lastChoose = (RadioButton) view;
        }
      });

      chooseViewHolder.tv_name.setText(chooseObject.getName());
      chooseViewHolder.tv_name.setTextColor(getResources().getColor(position == lastPosition ? R.color.color_text_button_primary : R.color.color_text_button_primary));
      chooseViewHolder.tv_name.setTag(position);
      chooseViewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((TextView) view).setTextColor(getResources().getColor(R.color.color_text_button_primary));

          int thePosition = (int) view.getTag();
          if (lastName != null && lastPosition != thePosition) {
            lastName.setTextColor(getResources().getColor(R.color.color_text_button_primary));
          }
          lastName = (TextView) view;
        }
      });

      // The "ALL" entry is created with a null owner, so its owner line is hidden.
      if (chooseObject.isAll()) {
        chooseViewHolder.tv_owner.setVisibility(View.GONE);
      } else {
        chooseViewHolder.tv_owner.setVisibility(View.VISIBLE);
        chooseViewHolder.tv_owner.setText(chooseObject.getOwner());
      }

      chooseViewHolder.iv_icon_rounded.setVisibility(View.GONE);
      chooseViewHolder.iv_icon.setVisibility(View.VISIBLE);
      chooseViewHolder.iv_icon.setImageDrawable(chooseObject.getIcon());
    }

    @Override
    public int getItemCount() {
      return contentList.size();
    }

    // RecyclerView.ViewHolder
    class ChooseViewHolder extends RecyclerView.ViewHolder {
      RadioButton rb_choose;
      RoundedImageView iv_icon_rounded;
      ImageView iv_icon;
      TextView tv_name;
      TextView tv_owner;

      ChooseViewHolder(View view) {
        super(view);
        rb_choose = view.findViewById(R.id.rb_choose);
        iv_icon_rounded = view.findViewById(R.id.iv_icon_rounded);
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        tv_owner = view.findViewById(R.id.tv_owner);
      }
    }
  }

  // RecyclerViewItem 的資料類別
  @SuppressWarnings("unused")
  class ChooseObject {
    /**
     * Marks the aggregate entry whose MAC is "ALL". It controls whether an owner line is shown.
     */
    private boolean isAll;
    private Drawable icon;
    private String mac;
    private String name;
    private String owner;

    ChooseObject(boolean isAll, Drawable icon, String mac, String name, String owner) {
      this.isAll = isAll;
      this.icon = icon;
      this.mac = mac;
      this.name = name;
      this.owner = owner;
    }

    public boolean isAll() {
      return isAll;
    }

    public Drawable getIcon() {
      return icon;
    }

    String getMac() {
      return mac;
    }

    public String getName() {
      return name;
    }

    String getOwner() {
      return owner;
    }

    /**
     * Reports only whether an icon is present, not the drawable itself.
     */
    @Override
    public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("ChooseObject[")
              .append("isAll = ").append(isAll)
              .append(", icon = ").append(icon != null)
              .append(", mac = ").append(mac)
              .append(", name = ").append(name)
              .append(", owner = ").append(owner)
              .append("]");
      return stringBuilder.toString();
    }
  }

  class UpdateViewAsyncTask extends AsyncTask<Void, Integer, APIResult> {
    /**
     * Latest processed rows, handed from doInBackground to onProgressUpdate(1). A new list is
     * assigned on every successful poll.
     */
    private List<ItemTrafficCustom> latestTrafficList;

    @Override
    protected APIResult doInBackground(Void... voids) {
      APIResult apiResult;
      // Reads the saved box as JSON. When it is missing or unparsable, the task ends at once with
      // a -1 result.
      String itemBoxStr = SharedPrefMgr.loadSharedPref(context, "SpfsBoxItem", null, "SpfsCategory");

      // The do/while(false) block lets each failure break out to the single return at the end.
      do {
        // 所需參數未正確輸入
        if (TextUtils.isEmpty(itemBoxStr)) {
          apiResult = new APIResult(-1, null, "Failed: ItemBox is null");
          break;
        }

        ItemBox itemBox = new Gson().fromJson(itemBoxStr, ItemBox.class);
        if (itemBox == null) {
          apiResult = new APIResult(-1, null, "Failed: ItemBoxStr is not valid");
          break;
        }

        // 取得 Room database 的物件
        LCRoomDatabase lcRoomDatabase = App.get().getDB();
        downloadSpeedLimit = itemBox.getQosDownloadSpeed();

        // Apps whose category id appears in this list are folded into the general-traffic row
        // instead of getting their own row.
        List<Integer> filterList = new ArrayList<>();
        for (int categoryId : Constants.CATEGORY_FILTER) {
          filterList.add(categoryId);
        }

        // 發送 API
        // 迴圈中更新列表資料，同時每分鐘更新一次連網設備資料；
        // 每次 connect 成功時都會重設 fail count，當 fail count 達上限時，終止執行迴圈並回報錯誤。
        int failedCount = 0;
        // Starting at 0 makes the first iteration refresh the device list immediately.
        long lastUpdateDevicesInfoTime = 0;

        while (!this.isCancelled()) {
          // Both options are re-read on every pass, so edits from the options dialog apply without
          // rebuilding the task.
          int updateTime = SharedPrefMgr.loadSharedPref(context, "SpfsTrafficUpdate", 3, "SpfsCategory");
          int idleTime = SharedPrefMgr.loadSharedPref(context, "SpfsTrafficIdle", 15, "SpfsCategory");

          // The device list is refreshed at most once per 60 seconds.
          if (System.currentTimeMillis() - lastUpdateDevicesInfoTime >= 60 * 1000) {
            lastUpdateDevicesInfoTime = System.currentTimeMillis();

            /* Get Info Web Service */
            publishProgress(-1);
            // The "ALL" entry is always at index 0, ahead of the active devices.
            dialogChooseAdapter.clear();
            dialogChooseAdapter.addItem(new ChooseObject(true, ContextCompat.getDrawable(context, R.drawable.router_list_item), "ALL", getString(R.string.network_traffic_real_time_choose_all), null));

            apiResult = APIService.getDevicesInfo(context, itemBox.getSsn());
            if (!apiResult.isSuccess()) {
              failedCount += 1;
              Timber.tag("LIONIC_SILA").e("Failed count = %d", failedCount);
              // Polling stops on result code 401 or 403, or after 100 consecutive failures. The
              // counter is shared by both requests, and a success on either one resets it.
              if (apiResult.getResCode() == 401 || apiResult.getResCode() == 403 || failedCount >= 100) {
                return apiResult;
              }
            }
            else {
              failedCount = 0;
              APIParser.parseGetDevicesInfoResult(apiResult);
              // Converted to seconds to compare against each device's last-active time.
              long curTime = System.currentTimeMillis() / 1000;

              // 取得所有的 ItemDevice List
              List<ItemDevice> itemDeviceList = lcRoomDatabase.itemDeviceDao().getAll();
              // 只保留 90 秒內有活動的設備
              for (ItemDevice itemDevice : itemDeviceList) {
                // Keeps devices active within 90 seconds. For example, curTime 1000 and lastActive
                // 950 give 50, so the device is listed.
                if (curTime - itemDevice.getLastActive() <= 90) {
                  Drawable icon = ContextCompat.getDrawable(context, Mappings.getDeviceIcon(itemDevice.getShowType(), itemDevice.getModel(), itemDevice.getVendor()));
                  String name = itemDevice.getShowName();

                  dialogChooseAdapter.addItem(new ChooseObject(false, icon, itemDevice.getMac(), name, getString(Mappings.getDeviceTypeName(itemDevice.getShowType()))));
                }
              }
            }
            // Code 0 is published even when the request failed. The dialog then closes, the header
            // re-enables, and the list holds only "ALL".
            publishProgress(0);
          }

          /* Get Traffic Web Service */
          apiResult = APIService.getTraffics(context, itemBox.getSsn(), mac);
          if (!apiResult.isSuccess()) {
            failedCount += 1;
            Timber.tag("LIONIC_SILA").e("Failed count = %d", failedCount);
            if (apiResult.getResCode() == 401 || apiResult.getResCode() == 403 || failedCount >= 100) {
              return apiResult;
            }
          }
          else {
            failedCount = 0;
            // Speeds are summed afresh from this response only.
            downloadSpeed = 0;
            uploadSpeed = 0;

            boolean genExist = false;
            int genDownload = 0;
            int genUpload = 0;

            List<ItemTraffic> itemTrafficList = APIParser.parseGetTrafficsResult(apiResult);
            List<ItemTrafficCustom> itemTrafficCustomList = new ArrayList<>();
            for (ItemTraffic itemTraffic : itemTrafficList) {
              // Entries idle longer than idleTime are dropped entirely and add nothing to the
              // header speeds.
              if (itemTraffic.getIdle() <= idleTime) {
                ItemApp itemApp = lcRoomDatabase.itemAppDao().getById(itemTraffic.getAppId());

                // A nonzero app id with no local app record is skipped and is not counted in the
                // speeds.
                if (itemTraffic.getAppId() != 0 && itemApp == null) {
                  continue;
                }

                downloadSpeed += itemTraffic.getDlkbps();
                uploadSpeed += itemTraffic.getUlkbps();

                // App id 0, or an app in a filtered category, goes into the general totals.
                // Because id 0 short-circuits, itemApp is never read as null here.
                if (itemTraffic.getAppId() != 0 && !filterList.contains(itemApp.getCategoryId())) {
                  itemTrafficCustomList.add(new ItemTrafficCustom(itemApp.getShowName(), itemTraffic));
                } else {
                  genExist = true;
                  genDownload += itemTraffic.getDlkbps();
                  genUpload += itemTraffic.getUlkbps();
                }
              }
            }

            if (genExist) {
              // One combined row is built from the summed general rates, only when at least one
              // entry went to the general totals.
              itemTrafficCustomList.add(new ItemTrafficCustom(getString(R.string.network_traffic_real_time_general_traffic), new ItemTraffic(0, genDownload, genUpload, 0)));
            }

            // The rows are merged into the adapter on the main thread in onProgressUpdate.
            latestTrafficList = itemTrafficCustomList;
            publishProgress(1);
          }

          try {
            // Sleeps for updateTime seconds; a setting of 3 means 3000 ms between polls.
            // Interruption from cancel(true) is caught, and the loop then exits on isCancelled.
            Thread.sleep(updateTime * 1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        // Reached only after cancellation ends the loop.
        apiResult = new APIResult(-1, null, "Failed: AsyncTask is canceled");
      } while(false);

      return apiResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // -1 means the device refresh started, 0 means it ended, and 1 means new traffic data is
      // ready.
      if (values[0] == -1) {
        showProgressDialog(false);
        rl_choose.setClickable(false);
      }
      else if (values[0] == 0) {
        hideProgressDialog();
        dialogChooseAdapter.notifyDataSetChanged();
        rl_choose.setClickable(true);

        boolean isExist = false;
        // Looks up the current mac in the refreshed list to redraw the header with that entry's
        // icon, name and owner.
        for (ChooseObject chooseObject : dialogChooseAdapter.contentList) {
          if (mac.equals(chooseObject.getMac())) {
            iv_icon.setVisibility(View.VISIBLE);
            iv_icon.setImageDrawable(chooseObject.getIcon());
            iv_icon_rounded.setVisibility(View.GONE);
            tv_name.setText(chooseObject.getName());

            if (chooseObject.isAll()) {
              tv_owner.setVisibility(View.GONE);
            } else {
              tv_owner.setVisibility(View.VISIBLE);
              tv_owner.setText(chooseObject.getOwner());
            }

            isExist = true;
            break;
          }
        }

        // The chosen device is no longer listed, for example after 90 seconds of inactivity or a
        // failed refresh, so the view falls back to all devices.
        if (!isExist) {
          mac = "ALL";
          tv_name.setText(R.string.network_traffic_real_time_choose_all);
          tv_owner.setVisibility(View.GONE);
        }
      }
      else if (values[0] == 1) {
        // The header divides by 1000 and shows one decimal; for example, 2500 kbps displays as
        // "2.5" with the Mbps unit.
        if (downloadSpeed < 1000) {
          tv_download_unit.setText(R.string.network_traffic_unit_kbps);
          tv_download.setText(String.valueOf(downloadSpeed));
        } else {
          tv_download_unit.setText(R.string.network_traffic_unit_mbps);
          tv_download.setText(String.format(Locale.getDefault(), "%.1f", (double) downloadSpeed / 1000));
        }

        if (uploadSpeed < 1000) {
          tv_upload_unit.setText(R.string.network_traffic_unit_kbps);
          tv_upload.setText(String.valueOf(uploadSpeed));
        } else {
          tv_upload_unit.setText(R.string.network_traffic_unit_mbps);
          tv_upload.setText(String.format(Locale.getDefault(), "%.1f", (double) uploadSpeed / 1000));
        }

        List<ItemTrafficCustom> itemTrafficCustomList = latestTrafficList;
        // On the first fill after the list is empty, only rows with a positive total are added,
        // then sorted by ItemTrafficCustom's natural order.
        if (trafficAdapter.getItemCount() == 0) {
          for (ItemTrafficCustom itemTrafficCustom : itemTrafficCustomList) {
            if (itemTrafficCustom.getTotal() > 0) {
              trafficAdapter.addItem(itemTrafficCustom);
            }
          }
          Collections.sort(trafficAdapter.contentList);
        } else {
          // Later polls update matching rows in place and append new rows with a positive total
          // unsorted. Rows absent from the new data are removed, while a matching row stays even
          // when its total falls to 0.
          for (ItemTrafficCustom itemTrafficCustom : itemTrafficCustomList) {
            if (trafficAdapter.contentList.contains(itemTrafficCustom)) {
              trafficAdapter.setItem(itemTrafficCustom);
            } else {
              if (itemTrafficCustom.getTotal() > 0) {
                trafficAdapter.addItem(itemTrafficCustom);
              }
            }
          }

          List<ItemTrafficCustom> removeList = new ArrayList<>();
          for (ItemTrafficCustom itemTrafficCustom : trafficAdapter.contentList) {
            if (!itemTrafficCustomList.contains(itemTrafficCustom)) {
              removeList.add(itemTrafficCustom);
            }
          }
          trafficAdapter.removeItems(removeList);
        }

        // Redraws every row; each bind animates its bar from the stored previous percentage.
        trafficAdapter.notifyDataSetChanged();
      }
    }

    @Override
    protected void onPostExecute(APIResult apiResult) {
      super.onPostExecute(apiResult);
      // Runs when doInBackground returns. It closes any dialog, restores the header, and passes a
      // failed result to ErrorHandle.
      hideProgressDialog();
      hideAlertDialog();
      rl_choose.setClickable(true);

      if (!apiResult.isSuccess()) {
        ErrorHandle.handle(mActivity, apiResult,
                context.getString(R.string.err_download_failed),
                getClass().getSimpleName());
      }
    }
  }
}
