/*
 * Shows the list of client devices for a portal and keeps it current. onCreateView binds the
 * views, installs a DeviceAdapter and asks DeviceInfoProvider for devices; once that succeeds,
 * refreshDevices() requests an update. The list itself is filled only by mUpdateListener, which is
 * subscribed between onStart and onStop and turns each GetDeviceListResp into DeviceInfo rows,
 * picking an icon type by matching names against the static patterns. The refresh icon spins and
 * cannot be clicked from each request until a listener callback or an update failure stops it, and
 * every UI change is posted with runOnUiThread and skipped once isDestroyed is set.
 */
package com.velvatec.portal.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.DeviceInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.service.cloud.response.GetDeviceListResp;
import com.velvatec.portal.service.cloud.response.GetDeviceListRespDevice;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DevicesPage extends PageBase {
    /**
     * getDeviceTypeByName tries these patterns in declaration order. Each is wrapped in .* and
     * used with matches(), so a keyword anywhere in the name counts, ignoring case.
     */
    private static final Pattern sPatternPhone = Pattern.compile(".*(android|phone).*", Pattern.CASE_INSENSITIVE);
    private static final Pattern sPatternTablet = Pattern.compile(".*(tablet|pad|kindle).*", Pattern.CASE_INSENSITIVE);
    /**
     * The lookbehind rejects "mac" right after an i, case-insensitively. So "iMac" fails this
     * pattern, falls through to sPatternPC and yields Desktop.
     */
    private static final Pattern sPatternMacBook = Pattern.compile(".*(macbook|mba|mbp|(?<!i)mac|air|pro).*", Pattern.CASE_INSENSITIVE);
    private static final Pattern sPatternNotebook = Pattern.compile(".*(notebook|nb|chromebook).*", Pattern.CASE_INSENSITIVE);
    private static final Pattern sPatternPC = Pattern.compile(".*(pc|imac|desktop).*", Pattern.CASE_INSENSITIVE);

    /**
     * One row of the list. Type picks the icon, Name is the main text and Detail is the secondary
     * line, which getView hides when it is blank.
     */
    public class DeviceInfo {
        public DeviceType Type;
        public String Name;
        public String Detail;

        public DeviceInfo(DeviceType type, String name, String detail) {
            Type = type;
            Name = name;
            Detail = detail;
        }
    }

    /**
     * Backs DeviceList with an in-memory list. addItem and clearItem do not notify the ListView,
     * so callers must call notifyDataSetChanged after changing the items.
     */
    public class DeviceAdapter extends BaseAdapter {
        public class ViewHolder {
            public ImageView mDeviceIcon;
            public TextView mDeviceName;
            public TextView mDeviceDetail;
        }

        private LayoutInflater mInflater = null;
        private List<DeviceInfo> mItems = null;

        public DeviceAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            mItems = new ArrayList<DeviceInfo>();
        }

        public void addItem(DeviceInfo device) {
            mItems.add(device);
        }

        public void clearItem() {
            mItems.clear();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not follow a device across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled. A new view caches its child views in a ViewHolder stored as its
            // tag, and a reused view reads them back instead of calling findViewById again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.mDeviceIcon = (ImageView)convertView.findViewById(R.id.device_icon);
                viewHolder.mDeviceName = (TextView)convertView.findViewById(R.id.device_name);
                viewHolder.mDeviceDetail = (TextView)convertView.findViewById(R.id.device_detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            DeviceInfo device = (DeviceInfo)getItem(position);
            viewHolder.mDeviceName.setText(device.Name);
            // Visibility is set in both branches because a recycled row may still be GONE from an
            // earlier item whose detail was blank.
            if (StringUtils.isBlank(device.Detail)) {
                viewHolder.mDeviceDetail.setVisibility(View.GONE);
            } else {
                viewHolder.mDeviceDetail.setText(device.Detail);
                viewHolder.mDeviceDetail.setVisibility(View.VISIBLE);
            }
            switch (device.Type) {
                case Phone:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.iphone);
                    break;
                case Tablet:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.ipad);
                    break;
                case MacBook:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.macbook_pro);
                    break;
                case Laptop:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.macbook);
                    break;
                case Desktop:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.imac);
                    break;
                // Unknown and any other type share the Phone icon.
                default:
                    viewHolder.mDeviceIcon.setImageResource(R.mipmap.iphone);
                    break;
            }
            return convertView;
        }
    }

    @BindView(R.id.device_list) ListView DeviceList;
    @BindView(R.id.refresh) ImageView RefreshButton;

    private Portal mPortal = null;

    /**
     * Unknown is used when the name is blank or matches no pattern.
     */
    public enum DeviceType {Phone, Tablet, Laptop, MacBook, Desktop, Unknown};
    private DeviceAdapter mDeviceAdapter = null;

    /**
     * Stores the portal that every DeviceInfoProvider request from this page uses.
     */
    public static DevicesPage newInstance(Portal portal) {
        DevicesPage page = new DevicesPage();
        page.mPortal = portal;
        return page;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_devices, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        mDeviceAdapter = new DeviceAdapter(inflater);
        DeviceList.setAdapter(mDeviceAdapter);
        mActivity.enableToolbar(true, 1, getString(R.string.title_client_devices));
        // Starts the initial load. The rows themselves arrive later through mUpdateListener.
        getDevices();
        mActivity.enableToolbarDarkStyle(false);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unsubscribe in onStop, so the listener is registered only while the page
        // is started.
        DeviceInfoProvider.getInstance().subscribe(mUpdateListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        DeviceInfoProvider.getInstance().unsubscribe(mUpdateListener);
    }

    @Override
    public boolean onBackPressed()
    {
        Config config = Config.getInstance();
        // Looks up the network whose bda matches the configured one and navigates to the admin
        // home page for it.
        Network network = config.getNetworks().getNetworkByBda(config.getbda());
        PageController.toAdminHomePage(mActivity, network);
        return false;
    }

    @OnClick(R.id.refresh)
    void onClick_RefreshButton() {
        Timber.i("Update device list.");
        refreshDevices();
    }

    /**
     * Initial load: spins the refresh icon, asks the provider for the device list and, on success,
     * chains into refreshDevices() for an update. Only onSuccess is overridden here, so failures
     * are handled by UpdateHandlerBase.
     */
    private void getDevices() {
        enableAnimation(true);
        DeviceInfoProvider.getInstance().getDevices(mPortal, new DeviceInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(GetDeviceListResp deviceListResp) {
                Timber.i("refresh devices");
                refreshDevices();
            }
        });
    }

    /**
     * Requests an update for mPortal. Its onSuccess only logs, because the list is redrawn by
     * mUpdateListener. The spinner stops only when that listener reports or when this handler's
     * onFail runs, and onFail also shows an error dialog if the page still exists.
     */
    private void refreshDevices() {
        enableAnimation(true);
        DeviceInfoProvider.getInstance().updateDevices(mPortal, new DeviceInfoProvider.UpdateHandlerBase() {
            @Override
            public void onSuccess(GetDeviceListResp deviceListResp) {
                Timber.i("Updated device list successfully.");
            }

            @Override
            public void onFail(int status, RespBase resp) {
                Timber.e("Failed to update. (status=%d)", status);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed == false) {
                            enableAnimation(false);
                            DialogUtils.showInfoDialog(mActivity,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_update_devices),
                                    "",
                                    null
                            );
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives device lists and failures from DeviceInfoProvider and forwards them to the page's
     * handlers, which post their work to the UI thread.
     */
    private final DeviceInfoProvider.UpdateListener mUpdateListener = new DeviceInfoProvider.UpdateListener() {
        @Override
        public void onUpdate(GetDeviceListResp deviceListResp) {
            refreshDevices(deviceListResp);
        }

        @Override
        public void onFail(int status, RespBase resp) {
            fetchDevicesFailed(status, resp);
        }
    };

    /**
     * Returns the first pattern that matches, so earlier patterns win. For example, "Android
     * Tablet" hits sPatternPhone first and becomes Phone, not Tablet.
     */
    private DeviceType getDeviceTypeByName(String sProduct_name) {
        DeviceType type = DeviceType.Unknown;
        if (!StringUtils.isBlank(sProduct_name)) {
            if (sPatternPhone.matcher(sProduct_name).matches()) {
                type = DeviceType.Phone;
            } else if (sPatternTablet.matcher(sProduct_name).matches()) {
                type = DeviceType.Tablet;
            } else if (sPatternMacBook.matcher(sProduct_name).matches()) {
                type = DeviceType.MacBook;
            } else if (sPatternNotebook.matcher(sProduct_name).matches()) {
                type = DeviceType.Laptop;
            } else if (sPatternPC.matcher(sProduct_name).matches()) {
                type = DeviceType.Desktop;
            }
        }
        return type;
    }

    /**
     * Turns the refresh icon into an endlessly rotating spinner that cannot be clicked, or stops
     * it and makes it clickable again. Blocking clicks keeps a second refresh from starting while
     * one is shown as running.
     */
    private void enableAnimation(final boolean bEnable) {
        if (isDestroyed == false) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bEnable) {
                        Animation rotation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_refresh);
                        rotation.setRepeatCount(Animation.INFINITE);
                        RefreshButton.startAnimation(rotation);
                        RefreshButton.setClickable(false);
                    } else {
                        RefreshButton.clearAnimation();
                        RefreshButton.setClickable(true);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole list from a response: the adapter is cleared and refilled on the UI
     * thread. A null response or null device list is ignored and leaves the spinner running.
     */
    private void refreshDevices(final GetDeviceListResp deviceListResp) {
        if (isDestroyed == false && deviceListResp != null && deviceListResp.Devices != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableAnimation(false);
                    mDeviceAdapter.clearItem();
                    for (GetDeviceListRespDevice device : deviceListResp.Devices) {
                        if (StringUtils.isBlank(device.Name) || device.Name.contains("Unknown")) {
                            if (StringUtils.isBlank(device.Mac) == false) {
                                String sDetial = device.Ip;
                                mDeviceAdapter.addItem(new DeviceInfo(DeviceType.Unknown, device.Mac, sDetial));
                            } else if (!StringUtils.isBlank(device.Ip)) {
                                mDeviceAdapter.addItem(new DeviceInfo(DeviceType.Unknown, device.Ip, ""));
                            } else {
                                mDeviceAdapter.addItem(new DeviceInfo(DeviceType.Unknown, getString(R.string.text_unknown_device), ""));
                            }
                        } else {
                            String detial;
                            // Named devices get the detail "ip - mac" when both are present, else
                            // whichever one is set. With neither, the detail is the blank Mac
                            // value, and getView then hides it.
                            if (StringUtils.isBlank(device.Ip) == false && StringUtils.isBlank(device.Mac) == false) {
                                detial = device.Ip + " - " + device.Mac;
                            } else if (StringUtils.isBlank(device.Ip) == false) {
                                detial = device.Ip;
                            } else {
                                detial = device.Mac;
                            }
                            mDeviceAdapter.addItem(new DeviceInfo(getDeviceTypeByName(device.Name), device.Name, detial));
                        }
                    }
                    // Needed because the adapter's add and clear methods do not notify the
                    // ListView.
                    mDeviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stops the spinner and then acts on status. -1 and -2 are only logged, while -3 and any other
     * value also show the get-devices error dialog.
     */
    private void fetchDevicesFailed(final int status, final RespBase resp) {
        if (isDestroyed == false) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableAnimation(false);

                    switch (status) {
                        case -2:
                            Timber.e("Get latest devices timeout.");
                            break;
                        case -3:
                            Timber.e("Syntax error - Failed to get devices.");
                            DialogUtils.showInfoDialog(mActivity,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_get_devices),
                                    "",
                                    null
                            );
                            break;
                        case -1:
                            Timber.e("Failed to get devices.");
                            break;
                        default:
                            Timber.e("Failed to get devices. (status=%d)", status);
                            DialogUtils.showInfoDialog(mActivity,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_get_devices),
                                    "",
                                    null
                            );
                            break;
                    }
                }
            });
        }
    }
}
