/*
 * Shows the admin home screen for one network as a three-row list: the internet link, the master
 * portal with up to two mesh portal icons, and connected devices and guests. A shared
 * NetInfoProvider task fetches network info and retries on failure. The subscribed update listener
 * picks the network by the master portal's redmac, rebuilds the rows through refreshAdminHome, and
 * starts or stops the periodic SyncDataAsyncTask depending on the portal's AP mode. Device counts
 * from SyncDeviceCountAsyncTask are kept in deviceCount and redrawn. onResume starts fetching,
 * syncing and a background scan for the portal whose address matches Config's bda, and onPause
 * undoes all of these.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.NetInfo;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.Network;
import com.velvatec.portal.data.Portal;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.lionic.api.APIResult;
import com.velvatec.portal.lionic.service.SyncDataAsyncTask;
import com.velvatec.portal.lionic.service.SyncDataAsyncTaskCallback;
import com.velvatec.portal.lionic.service.SyncDeviceCountAsyncTask;
import com.velvatec.portal.lionic.service.SyncDeviceCountAsyncTaskCallback;
import com.velvatec.portal.lionic.util.SharedPrefMgr;
import com.velvatec.portal.service.cloud.CloudSvc;
import com.velvatec.portal.service.cloud.request.PostWebUIReq;
import com.velvatec.portal.service.cloud.response.RespBase;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.ScanBackground;
import com.velvatec.portal.util.VersionUtil;
import com.velvatec.portal.view.control.ToolbarView;
import com.razer.wifi.R;
import com.tallavik.cux.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import timber.log.Timber;

// Portal Admin Home page
public class AdminHomePage extends PageBase {
    /**
     * Extra delayed NetInfo requests that offlineRetry may still issue while the master portal
     * reports offline. autoRefresh and onResume reset it to 2.
     */
    private int mOfflineRetryCount = 2;
    /**
     * Re-requests left after a failed fetch before giving up. Starting at 10, one cycle makes up
     * to 11 attempts: the first one plus 10 retries.
     */
    private int mNetInfoRetryCount = 10;
    /**
     * Created with the fragment and bound to that thread's looper. It schedules only
     * autoRefreshRunnable, so removeCallbacks on it cancels a pending auto refresh.
     */
    private Handler handler = new Handler();
    /**
     * -1 means the count is not known yet. getView shows empty text and hides the number while it
     * is negative. The sync callbacks overwrite it.
     */
    private int deviceCount = -1;
	@BindView(R.id.admin_home_list)
	ListView AdminHomeList;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /** Node item types */
    protected static final int sInternet = 1;
    /**
     * These codes, with sInternet above, are returned directly as adapter view types. They must
     * stay below getViewTypeCount, which is 4.
     */
    protected static final int sPortal = 2;
    protected static final int sDevice = 3;

    /**
     * Opens the traffic page through action 2 of the page-switch helper. refreshAdminHome enables
     * it only while the master portal is online.
     */
    @BindView(R.id.b_traffic)
    Button b_traffic;
    private static int nNotShowAddMesh = 1050700;
    /**
     * Persistent snackbar shown once fetch retries run out. It is dismissed on the next successful
     * fetch or when its retry action is pressed.
     */
    private Snackbar retrySnackBar;
    /**
     * The periodic sync started by startUpdate. Null means none is held, and startUpdate,
     * stopUpdate and the update listener test it so that a second one is not started.
     */
    private SyncDataAsyncTask syncDataAsyncTask;

    private AdminHomeAdapter mAdminHomeAdapter;
    @BindView(R.id.network_status_bar)
    TextView NetworkStatusBar;
    @BindView(R.id.troubleshooter_bar)
    TextView troubleshooterBar;
    /**
     * The troubleshooter bar is shown only by refreshAdminHome, in cross-region mode, when no
     * known network has an online master portal.
     */
    @OnClick(R.id.troubleshooter_bar)
    public void onClick() {
        PageController.toTroubleShooterPage(mActivity);
    }

	/**
	 * Node Adapter
	 */
	public class AdminHomeAdapter extends BaseAdapter {
		/**
		 * refreshAdminHome is the only caller of clearItem and addItem. It always refills this
		 * list with three nodes in order: internet, portal, device.
		 */
		private List<Node> mItems;
		private LayoutInflater mInflater;

		public AdminHomeAdapter(LayoutInflater inflater) {
			mInflater = inflater;
			mItems = new ArrayList<>();		
		}

		public void addItem(final Node item) {
			mItems.add(item);
		}
		public void clearItem() {
			mItems.clear();
		}
		@Override
		public int getViewTypeCount() {
			// Only types 1 to 3 occur. ListView needs every view type to be below this count, so 4
			// is the smallest value that fits and slot 0 goes unused.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
            // Using the node type as the view type means a recycled view passed to getView was
            // built for the same case, so casting its tag to that case's holder matches.
            return mItems.get(position).getNodeType();
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			switch (getItemViewType(i)) {
			case sInternet: // Internet Nodes
				final InternetViewHolder internetHolder;
				
				if ( view == null ) 
				{
					view = mInflater.inflate(R.layout.listitem_admin_internet, null);

					internetHolder = new InternetViewHolder();
					internetHolder.InternetImage = (ImageView) view.findViewById(R.id.internet_button);
					view.setTag(internetHolder);
				} 
				else 
				{
					internetHolder = (InternetViewHolder) view.getTag();
				}

				// The click reads mItems at tap time, so it opens the internet page with the
				// portal of whatever node sits at this position after any later refresh.
				internetHolder.InternetImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PageController.toInternetPage(mActivity, mItems.get(i).getPortal());
					}
				});
				
				// Node.isOnline is false for a null portal, so the button is disabled both when no
				// portal is known and when it is offline.
				internetHolder.InternetImage.setEnabled(mItems.get(i).isOnline());
				break;
			case sPortal: // Portal Nodes
				final PortalViewHolder portalHolder;
				if ( view == null )
				{
					view = mInflater.inflate(R.layout.listitem_admin_portal, null);

					portalHolder = new PortalViewHolder();
					portalHolder.PortalImage = (ImageView) view.findViewById(R.id.portal_button);
					portalHolder.PortalNameText = (TextView) view.findViewById(R.id.portal_name);
					portalHolder.Line = view.findViewById(R.id.portal_line);
					portalHolder.addNewPortalImage = (ImageView) view.findViewById(R.id.add_new_portal);
					portalHolder.imvAddNewPortalImage = (ImageView) view.findViewById(R.id.imv_add_new_portal);
					// mesh and mesh2 image
					portalHolder.meshPortal = (ImageView) view.findViewById(R.id.mesh_portal);
					portalHolder.mesh2Portal = (ImageView) view.findViewById(R.id.mesh_2_portal);
					view.setTag(portalHolder);
				}
				else
				{
					portalHolder = (PortalViewHolder)view.getTag();
				}

				// Fallback label used when there is no network or master portal; otherwise the
				// master portal's product name is shown.
				String masterDisplayName = "Razer Sila";
				if (mNetwork != null && mNetwork.getMasterPortal() != null) {
					Timber.e("[AdminHomePage] Product name from master portal");
					masterDisplayName = mNetwork.getMasterPortal().getProductName();
				}
				portalHolder.PortalNameText.setText(masterDisplayName);

                portalHolder.PortalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoPortalSettingPage();
                    }
                });

				portalHolder.meshPortal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoPortalSettingPage();
					}
				});
				
				portalHolder.mesh2Portal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoPortalSettingPage();
					}
				});

				// Lets the error dialog below reach this row's portal image from inside the nested
				// listener.
				final PortalViewHolder holder = portalHolder;

				portalHolder.addNewPortalImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Adding a portal needs a master portal with at least one access point.
						// Otherwise an error dialog is shown, and its button disables the portal
						// image.
						if (mNetwork != null && mNetwork.getMasterPortal() != null && mNetwork.getMasterPortal().getAccessPoints().size() > 0) {
							boolean isSupportSR6 = false;
							try {
								// The text after the last '-' is passed to
								// VersionUtil.checkAboveSR6. For example, "x-1.2.3" yields
								// "1.2.3". A version with no '-' is used whole, because split then
								// returns a single element.
								String strVersion = mNetwork.getMasterPortal().getVersion();
								if (!StringUtils.isBlank(strVersion)) {
									String[] sp = strVersion.split("-");
									if (sp.length > 0) {
										String versionNumber = sp[sp.length - 1];
										Timber.i("[AdminHomePage] click addNewPortal, versionNumber = " + versionNumber);
										if (VersionUtil.checkAboveSR6(versionNumber)) {
											Timber.i("[AdminHomePage] support SR6.");
											isSupportSR6 = true;
										}
										else {
											Timber.i("[AdminHomePage] not support SR6.");
											isSupportSR6 = false;
										}
									}
								}
								Timber.i("[AdminHomePage] isSupportSR6 : " + isSupportSR6);
								// With Config.ENABLE_CHECK_SR6 on, a blank version or a failed
								// check shows the upgrade warning and does not navigate. Otherwise
								// the upper-cased master bda is stored before the add-portal page
								// opens.
								if (Config.ENABLE_CHECK_SR6 && !isSupportSR6) {
									DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_warning), getString(R.string.warning_portai_upgrading_mesh, mNetwork.getMasterPortal().getIdForDisplay()),
											getString(R.string.caption_okay_button), false, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											});
								} else {
									// The mesh pages look the network up by the bda.
									Config.getInstance().setbda(mNetwork.getMasterPortal().getBda().toUpperCase());
									PageController.toAddNewPortalPage(mActivity, false);
								}
							} catch (Exception e) {
								Timber.e("[AdminHomePage] click addNewPortal check version fail, exception = " + e);
							}
						} else {
							Timber.e("[AdminHomePage] Cannot get access points.");
							DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.dialog_access_point_error), "",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											holder.PortalImage.setEnabled(false);
										}
									});
						}
					}
				});

				// Line
				final PortalNode portalNode = (PortalNode)mItems.get(i);
				// Only the PortalNode constructor sets type sPortal, so this item is a PortalNode.
				// An online master turns the connector line green and enables the portal and add
				// buttons; offline greys and disables them.
				if (portalNode.isOnline()) {
					portalHolder.PortalImage.setEnabled(true);
					portalHolder.Line.setBackgroundResource(R.color.green_4);
					portalHolder.addNewPortalImage.setEnabled(true);
				} else {
					portalHolder.PortalImage.setEnabled(false);
					portalHolder.Line.setBackgroundResource(R.color.grey_1);
					portalHolder.addNewPortalImage.setEnabled(false);
				}

				// The add button is hidden once the network lists 3 or more portals. For example,
				// getPortals size 2 shows it and size 3 hides it.
				final int maxMeshCount = 3;
					portalHolder.addNewPortalImage.setVisibility((mNetwork != null && mNetwork.getPortals().size() >= maxMeshCount) ? View.GONE : View.VISIBLE);

				// refresh mesh portal status
				portalHolder.meshPortal.setVisibility(View.VISIBLE);
				// All three views are made visible first, because a recycled row may have hidden
				// them. The mesh checks below hide them again as needed.
				portalHolder.mesh2Portal.setVisibility(View.VISIBLE);
				portalHolder.PortalNameText.setVisibility(View.VISIBLE);


				// Null or empty mesh list: both mesh icons hidden and the name shown. One mesh:
				// the first icon is enabled when the master and that mesh are online, and the
				// second is hidden. Two or more: only the first two are examined, and the name is
				// hidden.
				if(portalNode.meshPortals != null)
				{
					if(portalNode.meshPortals.size() > 0)
					{
						if (portalNode.meshPortals.size() == 1)
						{
							
							boolean isMesh1Online = portalNode.isOnline() && portalNode.isMeshOnline(portalNode.meshPortals.get(0));
							portalHolder.meshPortal.setEnabled(isMesh1Online);
							portalHolder.mesh2Portal.setVisibility(View.GONE);
						}
						else
						{
							// Example: master online, first mesh online, second offline gives
							// isMesh1Online true and isMesh2Online false. The first icon is then
							// enabled and the second disabled.
							boolean isMesh1Online = portalNode.isOnline() && portalNode.isMeshOnline(portalNode.meshPortals.get(0));
							boolean isMesh2Online = portalNode.isOnline() && portalNode.isMeshOnline(portalNode.meshPortals.get(1));
							portalHolder.meshPortal.setEnabled(isMesh1Online || isMesh2Online);
							portalHolder.mesh2Portal.setEnabled(isMesh1Online && isMesh2Online);
						}
					
						portalHolder.PortalNameText.setVisibility(View.GONE);
					}
					else
					{
						portalHolder.meshPortal.setVisibility(View.GONE);
						portalHolder.mesh2Portal.setVisibility(View.GONE);
					}
				}
				else
				{
					portalHolder.meshPortal.setVisibility(View.GONE);
					portalHolder.mesh2Portal.setVisibility(View.GONE);
				}

                portalHolder.imvAddNewPortalImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.showCrossRegionAlert();
                    }
                });
				// The cross-region overlay starts hidden each time. It appears only when the add
				// button is visible and enabled, and that button is then disabled so a tap reaches
				// the overlay's alert instead.
				portalHolder.imvAddNewPortalImage.setVisibility(View.GONE);

                if(Config.getInstance().isCrossRegion() &&
                        portalHolder.addNewPortalImage.getVisibility() == View.VISIBLE && portalHolder.addNewPortalImage.isEnabled()) {
                    portalHolder.addNewPortalImage.setEnabled(false);
                    portalHolder.imvAddNewPortalImage.setVisibility(View.VISIBLE);
                }
				break;
			case sDevice: // Device Nodes
                final DeviceViewHolder deviceHolder;
				
				if ( view == null ) 
				{
					view = mInflater.inflate(R.layout.listitem_admin_device, null);

					deviceHolder = new DeviceViewHolder();
					deviceHolder.DeviceImage = (ImageView) view.findViewById(R.id.devices_button);
					deviceHolder.DeviceNumberText = (TextView) view.findViewById(R.id.devices_number);

                    deviceHolder.deviceLine = view.findViewById(R.id.devices_line);
					deviceHolder.horizontalLine = view.findViewById(R.id.horizontal_view);
					deviceHolder.guestLine = view.findViewById(R.id.guests_line);

					deviceHolder.guestImage = (ImageView) view.findViewById(R.id.guests_button);
					deviceHolder.guestNumberText = (TextView) view.findViewById(R.id.guests_number);
					view.setTag(deviceHolder);
				}
				else
				{
					deviceHolder = (DeviceViewHolder) view.getTag();
				}

                // Guests are counted from the master portal's access points that are both 2.4G
                // band and guest type. For example, two such guest APs plus one 5G guest AP give
                // 2.
                if(mNetwork != null && mNetwork.getMasterPortal() != null)
                {
					Portal portal = mNetwork.getMasterPortal();
					deviceHolder.DeviceNumberText.setText(deviceCount >= 0 ? String.valueOf(deviceCount) : "");
                    int guestNumber = 0;
					List<AccessPoint> accessPoints = portal.getAccessPoints();
					if (accessPoints != null && !accessPoints.isEmpty()) {
						for (AccessPoint accessPoint : accessPoints) {
							if (accessPoint.getBand() == WifiBand.WIFI_BAND_24G && accessPoint.getType() == AccessPoint.TYPE_GUEST) {
								guestNumber++;
							}
						}
					}
					if (guestNumber < 0) {
						guestNumber = 0;
					}
					deviceHolder.guestNumberText.setText(String.valueOf(guestNumber));
					deviceHolder.guestNumberText.setVisibility(View.VISIBLE);
                }
                else
                {
					Timber.e("[AdminHomePage] Failed to get the number of device.");
                    deviceHolder.DeviceNumberText.setVisibility(View.GONE);
                    deviceHolder.guestNumberText.setVisibility(View.GONE);
                }

                // Tap handlers are attached only when the node has a portal. A device tap goes
                // through the page-switch helper with action 1, which opens the device page.
                if(mItems.get(i).getPortal() != null)
                {
                	deviceHolder.DeviceImage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							toLionicPage(1);
						}
					});
                    
                    deviceHolder.guestImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The AP mode is read at tap time. Router or mesh-portal mode opens
							// the add-guest page; any other mode shows the bridge-mode info
							// dialog.
							Portal portal = mItems.get(i).getPortal();
							if (portal.getApMode() == Portal.PortalMode.ROUTER || portal.getApMode() == Portal.PortalMode.MESH_PORTAL) {
								PageController.toAddGuestPage(mActivity);
							} else {
								DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information), getString(R.string.bridge_mode_home_click), getString(R.string.caption_okay_button),
										null);
							}
						}
					});
                }

				// Online: green lines, enabled images, and the device number shown only in router
				// or mesh-portal mode once deviceCount is at least 0. Offline: grey lines,
				// disabled images, and both numbers hidden.
				if (mItems.get(i).isOnline())
				{
					deviceHolder.DeviceImage.setEnabled(true);
                    deviceHolder.deviceLine.setBackgroundResource(R.color.green_4);

                    deviceHolder.guestImage.setEnabled(true);
                        deviceHolder.horizontalLine.setBackgroundResource(R.color.green_4);
                        deviceHolder.guestLine.setBackgroundResource(R.color.green_4);

					if(mItems.get(i).getPortal() != null)
					{
						Portal portal = mItems.get(i).getPortal();
						if (portal.getApMode() == Portal.PortalMode.ROUTER || portal.getApMode() == Portal.PortalMode.MESH_PORTAL) {
							deviceHolder.DeviceNumberText.setVisibility((deviceCount >= 0) ? View.VISIBLE : View.GONE);
						}
						else {
							deviceHolder.DeviceNumberText.setVisibility(View.GONE);
						}
					}
					deviceHolder.guestNumberText.setVisibility(View.VISIBLE);
				}
				else
				{
					deviceHolder.DeviceImage.setEnabled(false);
                    deviceHolder.deviceLine.setBackgroundResource(R.color.grey_1);

                    deviceHolder.guestImage.setEnabled(false);
                    deviceHolder.horizontalLine.setBackgroundResource(R.color.grey_1);
                    deviceHolder.guestLine.setBackgroundResource(R.color.grey_1);

                    deviceHolder.DeviceNumberText.setVisibility(View.GONE);
                    deviceHolder.guestNumberText.setVisibility(View.GONE);
				}
				break;
			}
			return view;
		}

        /**
         * Uses the same guard as the add-portal button. Without a master portal that has access
         * points, it shows the error dialog, whose button only closes it.
         */
        private void gotoPortalSettingPage() {
			if (mNetwork != null && mNetwork.getMasterPortal() != null	&& mNetwork.getMasterPortal().getAccessPoints().size() > 0) {
				PageController.toPortalSettingsPage(mActivity, mNetwork);
			} else {
				Timber.e("[AdminHomePage] Cannot get access points.");
				DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_error), getString(R.string.dialog_access_point_error), "", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});
			}
		}

		/**
		 * Internet View holder class
		 */
		private class InternetViewHolder {
			public ImageView InternetImage;
		}
		
		/**
		 * Portal View holder class
		 */
		private class PortalViewHolder {
			public ImageView PortalImage;
			public ImageView addNewPortalImage;
            public TextView PortalNameText;
			public View Line;

            public ImageView imvAddNewPortalImage;
			// mesh and mesh2 image
			public ImageView meshPortal; // mesh_1
			public ImageView mesh2Portal; // mesh_2
		}

		/**
		 * Device View holder class
		 */
		private class DeviceViewHolder {
			public ImageView DeviceImage;
			public TextView DeviceNumberText;

            public View deviceLine;
			public View horizontalLine;
			public View guestLine;

			public ImageView guestImage;
            public TextView guestNumberText;
		}
		
	}

    /** Node class */
    public class Node
    {
        /**
         * May be null, in which case the node reports offline.
         */
        protected Portal mPortal;
        /**
         * One of sInternet, sPortal or sDevice. It is set by the subclass constructor and used as
         * the adapter view type.
         */
        protected int mNodeType;
        
        public int getNodeType()
        {
        	return mNodeType;
        }
        public Portal getPortal()
        {
        	return mPortal;
        }
        public boolean isOnline()
        {
        	// A missing portal counts as offline, which makes getView disable that row.
        	return (mPortal != null) ? mPortal.isOnline() : false;
        }
    }
    
    public class InternetNode extends Node
    {
    	public InternetNode(Portal portal)
    	{
    		mNodeType = sInternet;
    		mPortal = portal;
        }
    }
    
    public class PortalNode extends Node
    {
		/**
		 * refreshAdminHome passes null here when no master portal is known, and getView hides the
		 * mesh icons in that case.
		 */
		protected List<Portal> meshPortals;
        public PortalNode(Portal portal,List<Portal> meshPortals)
        {
			mNodeType = sPortal;
			mPortal = portal;
			this.meshPortals = meshPortals;
		}

		public boolean isMeshOnline(Portal meshPortal) {
			// A null mesh entry counts as offline.
			return meshPortal != null && meshPortal.isOnline();
		}
	}

	public class DeviceNode extends Node
	{
		public DeviceNode(Portal portal)
		{
			mNodeType = sDevice;
			mPortal = portal;
		}
	}


    /** NetInfo Update Listener */
    private NetInfoProvider.UpdateListener mNetInfoUpdateListener = new NetInfoProvider.UpdateListener() {
        @Override
        public void onUpdate(NetInfo netInfo) {

            // All handling is posted to the UI thread because it changes views and adapter
            // contents.
            final NetInfo tempInfo = new NetInfo(netInfo);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // get from netInfo (search from providers)
                    if (mNetwork != null && mNetwork.getMasterPortal() != null) {
                        // The network is looked up again by the current master redmac so the page
                        // stays on the same network. If it is no longer found, the admin network
                        // is used instead.
                        mNetwork = tempInfo.getNetworkByRedmac(mNetwork.getMasterPortal().getRedmac());
                        if (mNetwork == null) {
                            Timber.i("[AdminHomePage] mNetwork is null.");
                        }
                    }

                    if (mNetwork == null) {
                        Timber.i("[AdminHomePage] mNetwork is null, reload AdminNetwork");
                        mNetwork = tempInfo.getAdminNetwork();
                    }

                    // mNetwork is refreshed even while the page is stopped, but no dialogs, views
                    // or sync are touched.
                    if (mIsStop) {
                        return;
                    }

                    Portal portal = null;
                    if (mNetwork != null) {
                        Timber.i("[AdminHomePage] mNetwork is not null.");
                        portal = mNetwork.getMasterPortal();
                    }
                    // No master portal, or one without access points, leads to a dialog that
                    // cannot be cancelled. Its button closes the selected portal's channel, clears
                    // the selected portal and bda, and opens the landing page. The method returns
                    // before any refresh.
                    if (portal == null || portal.getAccessPoints().isEmpty()) {
                        try {
                            if (portal == null) {
                                Timber.i("[AdminHomePage] delete data, due to portal is null.");
                            } else if (portal.getAccessPoints().isEmpty()) {
                                Timber.i("[AdminHomePage] delete data, due to getAccessPoints isEmpty.");
                            }
                        } catch (Exception e) {
                        }

                        DialogUtils.showInfoDialog(mActivity,
                                getString(R.string.no_network_info_title),
                                getString(R.string.no_network_info), getString(R.string.caption_set_up_button), false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PageController.toLandingPage(mActivity);
                                        com.velvatec.libportal.Portal portal = Config.getInstance().getSelectedPortal();
                                        if (portal != null) {
                                            portal.closeSmdsChannel();
                                        }
                                        Config.getInstance().setSelectedPortal(null);
                                        Config.getInstance().setbda("");
                                        PageController.toLandingPage(mActivity);
                                    }
                                });
                        return;
                    }

                    Config config = Config.getInstance();
                    // When Config's bda differs from the master portal's bda, ignoring case, it is
                    // replaced with the upper-cased value, and the toolbar title becomes the 5G
                    // WLAN SSID if that access point exists.
                    if (!config.getbda().equalsIgnoreCase(portal.getBda())) {
                        config.setbda(portal.getBda().toUpperCase());
                        AccessPoint ap = mNetwork.getMasterPortal().getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
                        if (ap != null) {
                            mActivity.enableToolbar(true, 0, ap.getSsid());
                        }
                    }

                    // set item name and status
                    refreshAdminHome();

                    // The Config flag stays set until a syncWebUI call succeeds, so a failed call
                    // is tried again on the next update.
                    if (Config.getInstance().needSyncWebUI()) {
                        syncWebUI(portal);
                    }

                    // While the master portal is offline, each update may schedule another delayed
                    // fetch until mOfflineRetryCount reaches 0.
                    if (!mNetwork.getMasterPortal().isOnline()) {
                        offlineRetry();
                    }

                    // stop or start sync data
                    Portal.PortalMode portalMode = mNetwork.getMasterPortal().getApMode();
                    if (portalMode == Portal.PortalMode.ROUTER || portalMode == Portal.PortalMode.MESH_PORTAL) {
                        SharedPrefMgr.saveSharedPref(mActivity, "SpfsPortalBridgeMode", false, "SpfsCategory");
                        if (syncDataAsyncTask == null) {
                            startUpdate();
                        }
                    }
                    else {
                        SharedPrefMgr.saveSharedPref(mActivity, "SpfsPortalBridgeMode", true, "SpfsCategory");
                        if (syncDataAsyncTask != null) {
                            stopUpdate();
                        }
                    }
                }
            });
        }
    };

    /**
     * NetInfo UpdateHandler.
     */
    private NetInfoProvider.UpdateHandlerBase mNetInfoTask=new NetInfoProvider.UpdateHandlerBase(){
        /**
         * The method called from NetInfo provider on success.
         *
         * @param netInfo the Network Information instance
         */
        @Override
        public void onSuccess(NetInfo netInfo) {
            // A success dismisses the retry snackbar and, unless the page is stopped, schedules
            // the next fetch 60 seconds later. The retry counters are not reset here; autoRefresh
            // resets them when that fetch starts.
            Timber.i("[AdminHomePage] getNetInfo onSuccess.");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (retrySnackBar != null) {
                        retrySnackBar.dismiss();
                    }
                }
            });

            if (!mIsStop) {
                startAutoRefresh();
            }
        }

        @Override
        public boolean callBackOnFail() {
            return true;
        }

        /**
         * The method called from NetInfo provider on failure.
         *
         * @param status the status code
         * @param resp   The response data of the command
         */
        @Override
        public void onFail(int status, RespBase resp) {
            // Example: after autoRefresh the count is 10. Failures 1 to 10 each decrement it and
            // re-request at once, and failure 11 finds 0 and gives up. The master portal is then
            // marked OFFLINE, the rows redrawn and the snackbar shown, but only if the fragment is
            // still added.
            Timber.e("[AdminHomePage] getNetInfo failed. retry count = " + mNetInfoRetryCount);

            if (mIsStop) {
                Timber.e("[AdminHomePage] getNetInfo failed, page is stop, not to retry.");
                return;
            }

            if (mNetInfoRetryCount <= 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            if (mNetwork != null) {
                                // mark current network as offline
                                Timber.e("[AdminHomePage] getNetInfo failed, set current network to OFFLINE.");
                                mNetwork.getMasterPortal().setStatus("OFFLINE");
                            }

                            refreshAdminHome();

                            showNoNetworkSnack();
                        }
                    }
                });
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNetInfoRetryCount--;
                        getNetInfo();
                    }
                });
            }
        }
    };

    /**
     * The snackbar's retry action resets both counters through autoRefresh before dismissing
     * itself.
     */
    public void showNoNetworkSnack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retrySnackBar = Utils.createNoNetworkSnackbarPersistentWithRetry(mActivity, refreshLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.i("[AdminHomePage] retrySnackBar onClick.");
                        autoRefresh();
                        retrySnackBar.dismiss();
                    }
                });
                retrySnackBar.show();
            }
        });
    }

    private void startAutoRefresh() {
        Timber.i("[AdminHomePage] startAutoRefresh.");
        // Removing first leaves at most one pending auto refresh, however often a fetch succeeds.
        handler.removeCallbacks(autoRefreshRunnable);
        handler.postDelayed(autoRefreshRunnable, 60000L);
    }

    private void stopAutoRefresh() {
        Timber.i("[AdminHomePage] stopAutoRefresh.");
        handler.removeCallbacks(autoRefreshRunnable);
    }

    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            autoRefresh();
        }
    };

    /**
     * Resets both retry counters to their starting values, as onResume does, before a new fetch
     * cycle.
     */
    private void autoRefresh() {
        Timber.i("[AdminHomePage] autoRefresh");
        mOfflineRetryCount = 2;
        mNetInfoRetryCount = 10;
        getNetInfo();
    }

    /**
     * Each call posts one extra fetch 2000 ms later. Its handler only logs success, so the page
     * still changes only through mNetInfoUpdateListener. If that listener still sees the portal
     * offline it calls this again, and the chain stops when the counter reaches 0, at most 2 times
     * per cycle.
     */
    private void offlineRetry() {
        // Wait a while
        if (mOfflineRetryCount > 0) {
            mOfflineRetryCount--;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetInfoProvider.getInstance().addTask(new NetInfoProvider.UpdateHandlerBase() {
                        @Override
                        public void onSuccess(NetInfo netInfo) {
                            Timber.i("[AdminHomePage] Network information is updated.");
                        }
                    });
                }
            }, 1000 * 2);
        }
    }

    /**
     * Create a instance of this class
     *
     * @return The AdminHomePage instance
     */
    public static AdminHomePage newInstance(Network network) {
        // The network is set straight on the field before any lifecycle callback. onCreateView
        // then swaps it for the matching entry in Config's network list.
        Timber.i("[AdminHomePage] newInstance.");
        AdminHomePage fragment = new AdminHomePage();
        fragment.mNetwork = network;
        return fragment;
    }

    private Network mNetwork;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saveLoginData is posted to the main looper, so it runs after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Config.getInstance().saveLoginData(mActivity);
            }
        });
        // request location permission if not granted yet
        if (!Nammu.checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Timber.i("[AdminHomePage] requestLocPermission");
            mActivity.requestLocPermission(mPermissionContactsCallback);
        }
    }

	/**
	 * Called when the view is created.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.page_adminhome, container, false);
		mUnbinder = ButterKnife.bind(this, rootView);

		mAdminHomeAdapter = new AdminHomeAdapter(inflater);
		AdminHomeList.setAdapter(mAdminHomeAdapter);
        AdminHomeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Pull-to-refresh is enabled only when the first visible row's top is at or below
                // the list top. For example, a top of -20 after scrolling disables it, so a swipe
                // scrolls the list instead.
                final int topRowVerticalPosition1 =
                        (AdminHomeList == null || AdminHomeList.getChildCount() == 0) ?
                                0 : AdminHomeList.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition1 >= 0);
            }
        });

        // Replaces mNetwork with the first Config network whose master redmac names a portal in
        // the current network. If there is no match, or mNetwork is null, the field is unchanged.
        for (Network network : Config.getInstance().getNetworks().getNetworks()) {
            String redmac = network.getMasterPortal().getRedmac();
            if (mNetwork != null && mNetwork.getPortalByRedmac(redmac) != null) {
                mNetwork = network;
                break;
            }
        }

        String title = getString(R.string.portal_home);
        mActivity.enableToolbar(true, 0, title);

        String drawerTitle = getString(R.string.my_networks);
        mActivity.enableDrawer(true, drawerTitle);

        mActivity.setNetworkSettingsButtonListener(new ToolbarView.NetworkSettingsButtonListener() {
            @Override
            public void onPress() {
                if (mNetwork != null) {
                    PageController.toNetworkSettingsPage(mActivity, mNetwork);
                }
            }
        });

        mActivity.setAddGuestNetworkListener(new ToolbarView.AddGuestNetworkListener() {
            @Override
            public void onPress() {
                // Go to Add Guest Network Page
                if (mNetwork != null && mNetwork.getMasterPortal().isOnline()) {
                    // The add-guest page opens only while the master portal is online.
                    PageController.toAddGuestPage(mActivity);
                }
            }
        });

        b_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLionicPage(2);
            }
        });

        // Restarts the fetch cycle and replaces the periodic sync with a one-off sync. Its
        // callback restarts the periodic sync whatever the result, and fetches the device count
        // only on success. The spinner is cleared at once rather than when the sync finishes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Timber.i("[AdminHomePage] onRefresh");
                autoRefresh();
                stopUpdate();
                new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
                    @Override
                    public void callBack(APIResult apiResult) {
                        startUpdate();
                        if (apiResult.isSuccess()) {
                            new SyncDeviceCountAsyncTask(new SyncDeviceCountAsyncTaskCallback() {
                                    @Override
                                    public void callBack(int deviceCount) {
                                        AdminHomePage.this.deviceCount = deviceCount;
                                        mAdminHomeAdapter.notifyDataSetChanged();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }, true, false).execute();

                refreshLayout.setRefreshing(false);
            }
        });

        refreshAdminHome();

        return rootView;
    }

	/**
	 * Called when the view about to be viewed
	 */
    @Override
	public void onResume() {
        Timber.i("[AdminHomePage] onResume.");
        super.onResume();
        mActivity.enableToolbarDarkStyle(true);
        resetSelectedPortalFromMesh();

        mOfflineRetryCount = 2;
        mNetInfoRetryCount = 10;
        getNetInfo();
        NetInfoProvider.getInstance().subscribe(mNetInfoUpdateListener);

        refreshAdminHome();
        if (mNetwork != null && mNetwork.getMasterPortal() != null) {
            AccessPoint ap = mNetwork.getMasterPortal().getAccessPoint(WifiBand.WIFI_BAND_5G, AccessPoint.TYPE_WLAN);
            if (ap != null) {
                mActivity.enableToolbar(true, 0, ap.getSsid());
            }
        }
        reScanSelectedPortal();

        if (mNetwork != null && mNetwork.getMasterPortal() != null && mNetwork.getMasterPortal().isOnline()) {
            Portal.PortalMode portalMode = mNetwork.getMasterPortal().getApMode();
            if (portalMode == Portal.PortalMode.ROUTER || portalMode == Portal.PortalMode.MESH_PORTAL) {
                startUpdate();
            }
        }
    }

    /**
     * A found portal is accepted only when Config's bda is not blank and equals its Bluetooth
     * device address, ignoring case. It then gets the stored credentials and a time stamp.
     * Scanning is cancelled and the listener removed, so one search selects at most one portal.
     */
    private ScanBackground.Listener scanListener = new ScanBackground.Listener() {
        @Override
        public void onFound(com.velvatec.libportal.Portal portal) {
            if (portal == null) {
                Timber.i("[AdminHomePage] onFound, but portal is null, skip");
                return;
            }

            String strBda = Config.getInstance().getbda();
            if (StringUtils.isBlank(strBda)) {
                Timber.i("[AdminHomePage] onFound, bda is null, skip");
                return;
            }

            if (!strBda.equalsIgnoreCase(portal.getBluetoothDevice().getAddress())) {
                Timber.i("[AdminHomePage] onFound, bda and portal address are not match, skip");
                return;
            }

            Timber.i("[AdminHomePage] onFound, set selected portal.");
            portal.setCredential(Data.getInstance().getCredentials().get());
            Config.getInstance().setSelectedPortal(portal);
            Config.getInstance().setSelectedRotuerTime(System.currentTimeMillis());
            ScanBackground.getInstance().cancelSearch();
            ScanBackground.getInstance().setListener(null);

        }
    };

    private PermissionCallback mPermissionContactsCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            Timber.i("[AdminHomePage] permissionGranted");
            reScanSelectedPortal();
        }

        @Override
        public void permissionRefused() {
            Timber.i("[AdminHomePage] permissionRefused");
        }
    };

    /**
     * Nothing is done while bda is blank. A selected portal that already matches bda and was
     * stamped less than 30000 ms ago is kept: for example, 12 s ago skips and 45 s ago rescans. A
     * stamp of 0 always rescans. Otherwise the old portal's channel is closed and cleared before a
     * new search.
     */
    private void reScanSelectedPortal() {
        Timber.d("[AdminHomePage] reScanSelectedPortal.");
        String strBda = Config.getInstance().getbda();
        if (StringUtils.isBlank(strBda)) {
            return;
        }

        if (Config.getInstance().getSelectedPortal() != null &&
                strBda.equalsIgnoreCase(Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress())) {
            // re-found by auto-scan, check need to rescan or not.
            long previosTime = Config.getInstance().getSelectedRotuerTime();
            if (previosTime != 0) {
                long diff = System.currentTimeMillis() - previosTime;
                Timber.d("[AdminHomePage] reScanSelectedPortal, diff : " + diff);
                if (diff < 30000) {
                    Timber.d("[AdminHomePage] reScanSelectedPortal, skip");
                    return;
                }
            }
        }

        if (Config.getInstance().getSelectedPortal() != null) {
            Config.getInstance().getSelectedPortal().closeSmdsChannel();
            Config.getInstance().setSelectedPortal(null);
        }

        ScanBackground.getInstance().setListener(scanListener);
        ScanBackground.getInstance().searchRouter(strBda);
    }

    private void getNetInfo() {
        Timber.i("[AdminHomePage] get net info retry count = " + mNetInfoRetryCount);
        // The same mNetInfoTask is queued each time, so success and failure of every fetch,
        // including retries, come back through its callbacks.
        NetInfoProvider.getInstance().addTask(mNetInfoTask);
    }

    /**
     * Reset the selected portal from mesh page.
     */
    private void resetSelectedPortalFromMesh() {
        // A blank bda is left blank, so reScanSelectedPortal then does nothing. A non-blank bda
        // that differs from this network's master bda, for example one left by a mesh page, is
        // overwritten with the master's upper-cased bda.
        Timber.e("[AdminHomePage] resetSelectedPortalFromMesh");
        Config config = Config.getInstance();
        boolean bBdaIsNull = StringUtils.isBlank(config.getbda());
        if (!bBdaIsNull) {
            if (mNetwork != null && !config.getbda().equalsIgnoreCase(mNetwork.getMasterPortal().getBda())) {
                String bda = mNetwork.getMasterPortal().getBda().toUpperCase();
                config.setbda(bda);
                Timber.e("[AdminHomePage] resetSelectedPortalFromMesh, bda : " + bda);
            }
        }
    }

    /**
     * Called when the view about to be hided
     */
    @Override
    public void onPause() {
        Timber.i("[AdminHomePage] onPause.");
        super.onPause();
        // Undoes onResume: updates stop arriving, the pending auto refresh and periodic sync are
        // cancelled, and the scan is stopped with its listener removed.
        NetInfoProvider.getInstance().unsubscribe(mNetInfoUpdateListener);
        stopAutoRefresh();
        stopUpdate();
        ScanBackground.getInstance().cancelSearch();
        ScanBackground.getInstance().setListener(null);
    }

    @Override
    public boolean onBackPressed() {
        // not to support
        return true;
    }

	/**
	 * Refresh the AdminHome page
	 */
	private void refreshAdminHome() {
		// Online: the status shows the default text, or the mesh-offline text if any non-null mesh
		// portal is offline. Offline: the status shows offline and the traffic button is disabled.
		// In cross-region mode the troubleshooter bar appears only if no network in Config has an
		// online master. Both branches rebuild the three rows and redraw them.
		Timber.i("[AdminHomePage] Refresh admin home page.");
        Portal portal = null;
		List<Portal> meshPortals = null;
        if(mNetwork != null)
        {
            portal = mNetwork.getMasterPortal();
			meshPortals = mNetwork.getMeshPortals();
        }
        // If the portal's information is available
        if(portal != null)
        {
			if(portal.isOnline()) 
			{
				String text = getResources().getString(R.string.text_portal_status_online_zero_guest);
				for (Portal meshRouter : meshPortals) {
					if (meshRouter != null && !meshRouter.isOnline()) {
						Timber.i("[AdminHomePage] mesh router is offline.");
						text = getResources().getString(R.string.text_portal_status_mesh_router_offline);
						break;
					}
				}
				NetworkStatusBar.setText(text);
				b_traffic.setEnabled(true);

                troubleshooterBar.setVisibility(View.GONE);
			}
			else
			{
                // If the node is offline
                NetworkStatusBar.setText(getString(R.string.text_portal_status_offline));
                b_traffic.setEnabled(false);

                if(Config.getInstance().isCrossRegion()) {
                    boolean isAllRouterOffline = true;
                    NetInfo netInfo = Config.getInstance().getNetworks();
                    if (netInfo != null) {
                        for (Network network : netInfo.getNetworks()) {
                            Portal msPortal = network.getMasterPortal();
                            if(msPortal != null && msPortal.isOnline()) {
                                isAllRouterOffline = false;
                                break;
                            }
                        }
                    }
                    Timber.i("[AdminHomePage] cross region, isAllRouterOffline : " + isAllRouterOffline);
                    if(isAllRouterOffline) {
                        troubleshooterBar.setVisibility(View.VISIBLE);
                    }else {
                        troubleshooterBar.setVisibility(View.GONE);
                    }
                }
			}
			
			mAdminHomeAdapter.clearItem();
			mAdminHomeAdapter.addItem(new InternetNode(portal));
			mAdminHomeAdapter.addItem(new PortalNode(portal, meshPortals));
			mAdminHomeAdapter.addItem(new DeviceNode(portal));
			mAdminHomeAdapter.notifyDataSetChanged();
		}
		else
		{
			Timber.e("[AdminHomePage] Cannot get the portal's information.");
            // No master portal: all three nodes get a null portal, so every row is drawn disabled
            // and the mesh icons are hidden.
            NetworkStatusBar.setText(getString(R.string.text_portal_status_offline));
            b_traffic.setEnabled(false);
			b_traffic.setBackgroundResource(R.color.color_button_disable);
			mAdminHomeAdapter.clearItem();
			mAdminHomeAdapter.addItem(new InternetNode(null));
			mAdminHomeAdapter.addItem(new PortalNode(null,null));
			mAdminHomeAdapter.addItem(new DeviceNode(null));
			mAdminHomeAdapter.notifyDataSetChanged();
		}
	}

    private void syncWebUI(final Portal portal) {
        Timber.i("[AdminHomePage] syncWebUI");
        try {
            PostWebUIReq webReq = new PostWebUIReq();
            webReq.ManagerId = portal.getRedmac();
            // The update listener calls this only after checking the access point list is not
            // empty, so index 0 exists on that path. Any exception while building the request is
            // only logged.
            webReq.ApId = portal.getAccessPoints().get(0).getApId().toString();
            webReq.Status = true;

            CloudSvc.getInstance().setWebGUI(webReq, new CloudSvc.OnResultListener<RespBase>() {
                @Override
                public void onSuccess(int status, RespBase respPostGuestWebGUI) {
                    Timber.i("[AdminHomePage] syncWebUI successfully.");
                    // Success clears the sync flag and fetches net info again. An error sets it so
                    // that the next update retries.
                    Config.getInstance().setWebUISync(false);
                    getNetInfo();
                }

                @Override
                public void onError(int status, RespBase respPostGuestWebGUI) {
                    Timber.e("[AdminHomePage] syncWebUI Failed!!!.(status=%d)", status);
                    Config.getInstance().setWebUISync(true);
                }
            });
        } catch (Exception e) {
            Timber.e("[AdminHomePage] syncWebUI, occur exception e = " + e);
        }
    }

    private void startUpdate() {
        // Stopping first means only one periodic sync is referenced at a time. On success, its
        // callback fetches the device count and redraws the rows.
        stopUpdate();

		syncDataAsyncTask = new SyncDataAsyncTask(mActivity, new SyncDataAsyncTaskCallback() {
            @Override
            public void callBack(APIResult apiResult) {
                if (apiResult.isSuccess()) {
                    new SyncDeviceCountAsyncTask(new SyncDeviceCountAsyncTaskCallback() {
                        @Override
                        public void callBack(int deviceCount) {
                            AdminHomePage.this.deviceCount = deviceCount;
                            mAdminHomeAdapter.notifyDataSetChanged();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, false, true);
        syncDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopUpdate() {
        if (syncDataAsyncTask != null) {
            // Cancelling with true allows the running task to be interrupted. Clearing the field
            // lets startUpdate and the update listener see that no sync is held.
            syncDataAsyncTask.cancel(true);
            syncDataAsyncTask = null;
        }
    }

	private void toLionicPage(final int action) {
        // Action 1 opens the device page and action 2 the traffic page; other values do nothing.
        // Modes other than router and mesh portal show the bridge-mode dialog instead.
        Portal.PortalMode portalMode = mNetwork.getMasterPortal().getApMode();
        if (portalMode == Portal.PortalMode.ROUTER || portalMode == Portal.PortalMode.MESH_PORTAL) {
            if (syncDataAsyncTask != null && syncDataAsyncTask.isUpdating()) {
                // wait for the running sync before leaving the page
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        DialogUtils.showWaiting(mActivity, false);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        while (syncDataAsyncTask != null && syncDataAsyncTask.isUpdating()) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        DialogUtils.dismiss();

                        Portal.PortalMode portalMode = mNetwork.getMasterPortal().getApMode();
                        if (portalMode == Portal.PortalMode.ROUTER || portalMode == Portal.PortalMode.MESH_PORTAL) {
                            switch (action) {
                                case 1:
                                    PageController.toDevicePage(mActivity);
                                    break;
                                case 2:
                                    PageController.toTrafficPage(mActivity, mNetwork);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else {
                            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information), getString(R.string.bridge_mode_home_click),
                                    getString(R.string.caption_okay_button), null);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                switch (action) {
                    case 1:
                        PageController.toDevicePage(mActivity);
                        break;
                    case 2:
                        PageController.toTrafficPage(mActivity, mNetwork);
                        break;
                    default:
                        break;
                }
            }
        }
        else {
            DialogUtils.showInfoDialog(mActivity, getString(R.string.dialog_title_information), getString(R.string.bridge_mode_home_click), getString(R.string.caption_okay_button), null);
        }
	}

}
