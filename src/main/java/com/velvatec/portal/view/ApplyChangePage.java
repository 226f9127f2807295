/*
 * Drives the portal through a fixed sequence of steps once the base page reports the manager
 * status, ending in the done or customize page. First it turns the web UI off. Next it either
 * pushes a new SSID and password to every band and restarts Wi-Fi, or, when no SSID was given,
 * reads the current WLANs back. It then adds phone network configurations and connects. In
 * parallel it re-associates the portal under the 5G SSID. Each remote step retries through the
 * shared nRetryCount field and leaves for the customize page with its own error code once that
 * count runs out.
 */
package com.velvatec.portal.view;

import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.velvatec.libcore.StringUtils;
import com.velvatec.libcore.Utils;
import com.velvatec.libportal.Portal;
import com.velvatec.libportal.PortalHelper;
import com.velvatec.libportal.service.local.Methods;
import com.velvatec.libportal.smds.message.LocalMsgResp;
import com.velvatec.libportal.smds.message.LocalMsgResultBase;
import com.velvatec.portal.Config;
import com.velvatec.portal.data.Data;
import com.velvatec.portal.data.DummyWLanData;
import com.velvatec.portal.data.NetInfoProvider;
import com.velvatec.portal.data.WifiBand;
import com.velvatec.portal.helper.PageController;
import com.velvatec.portal.util.ConnManager;
import com.velvatec.portal.util.DialogUtils;
import com.velvatec.portal.util.MsgResultValidator;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ApplyChangePage extends DotsAnimationPage {

	/**
	 * Stays -1 until ConnManager reports an added configuration. connectNetwork treats -1 as an
	 * immediate failure, so an unused band simply falls through.
	 */
	private int m2gNetworkId = -1;
	private int m5gNetworkId = -1;
	/**
	 * Each flag is set once its band's configuration has been added or found unnecessary.
	 * connectToNetwork acts only when both are true, so the two addNetwork callbacks can arrive in
	 * either order.
	 */
	private boolean m2gNetworkId_ready = false;
	private boolean m5gNetworkId_ready = false;
    /**
     * Both must be true before updatedDoneNetworks lets the base class finish. They come from two
     * independent chains: the phone connection attempt and the portal re-association.
     */
    private boolean mConnectNetworkDone = false;
    private boolean mSetNetworkNameDone = false;
	
	/**
	 * Binds the helper to whatever portal Config has selected at construction time. ssid and
	 * password are stored as given; a blank ssid later selects the read-only WLAN path instead of
	 * the write path.
	 */
	public static ApplyChangePage newInstance(String ssid, String password) {

		ApplyChangePage page = new ApplyChangePage();
		Portal portal = Config.getInstance().getSelectedPortal();
		page.mPortalHelper = PortalHelper.newInstance(portal);
		page.mSsid = ssid;
		page.mPassword = password;
		return page;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.page_apply_change,
				container, false);
		mUnbinder = ButterKnife.bind(this, rootView);

		// Navigation happens here, but execution continues and the status runnable is still
		// posted.
		if (Config.getInstance().getSelectedPortal() == null) {
            PageController.toCustomizeNetworkPage(mActivity, 10206);
		}
		
		// The base class's status polling gets 6 retries. Every later stage resets the same
		// counter to 3 before it starts.
		nRetryCount = 6;
		mHandler.post(getManagerStatus);
		return rootView;
	}
	
	@Override
	protected void onDismissAnimationDone() {
		super.onDismissAnimationDone();

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs after the dots animation ends. If neither band SSID was ever learned, the
				// setup is treated as failed and the user is sent back to customize.
				if (mAp2gSsid == null && mAp5gSsid == null) {
					DialogUtils.showInfoDialog(mActivity, 
												getString(R.string.dialog_title_warning),
												getString(R.string.check_network),
												getString(R.string.caption_okay_button),
												false, 
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														PageController.toCustomizeNetworkPage(mActivity, 10205);
													}
		                                           });
				} else if ( (mAp2gSsid != null && mAp2gSsid.equals(mSsid)) ||
						(mAp5gSsid != null && mAp5gSsid.equals(mSsid)) ||
						(mPassword == null && mSsid == null) ){
                    PageController.toAllDonePage(mActivity, mAp2gSsid, mAp5gSsid);
				} else {
					DialogUtils.showInfoDialog(mActivity, 
												getString(R.string.dialog_title_warning),
												getString(R.string.customize_failed),
												getString(R.string.caption_okay_button),
												false, 
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
                                                        PageController.toAllDonePage(mActivity, mAp2gSsid, mAp5gSsid);
					                                }
		                                           });
				}
			}
		});
	}

    @Override
    protected void updatedDoneNetworks() {
        // Only forwards to the base class after both the connection chain and the network-name
        // chain have reported. Whichever finishes first just logs a skip.
        if (!isDestroyed) {
            if (mConnectNetworkDone && mSetNetworkNameDone) {
                Timber.i("[ApplyChangePage] updatedDoneNetworks.");
                super.updatedDoneNetworks();
            } else {
                Timber.i("[ApplyChangePage] updatedDoneNetworks skip");
            }
        }
    }

    @Override
    protected boolean needGetNetworkModeAfterGetManageStatus() {
        return false;
    }
	
	@Override
	protected void onGetStatusDone() {
		super.onGetStatusDone();
		startWebUiDisable();
	}
	
	@Override
	protected void onGetStatusFailed() {
		super.onGetStatusFailed();
		Timber.e("[ApplyChangePage] get status fail.");
        // The generic status failure uses 10201. It becomes 1020101 only when the base class left
        // an error message equal, ignoring case, to the agent-list-empty string.
        int nError = 10201;
        if (!StringUtils.isBlank(mErrorMessage)) {
            if (mErrorMessage.equalsIgnoreCase(getString(R.string.agent_list_empty))) {
                nError = 1020101;
            }
        }

        PageController.toCustomizeNetworkPage(mActivity, nError);
	}
	
	private void startWebUiDisable() {
		if (!isDestroyed) {
			// Counter trace for this stage: 3, 2, 1, 0, with the runnable posted before each
			// decrement. That gives four setWebUI attempts before error 10202.
			nRetryCount = 3;
			mHandler.post(disableWebUiRunnable);
		}
	}
	
	private Runnable disableWebUiRunnable = new Runnable() {
		@Override
		public void run() {
			mPortalHelper.setWebUI(mAgentId, false, new Portal.OnDeliveryListener() {
				@Override
				public void onSuccess(String resp) {
					Gson gson = Utils.createTypedGson();
					// A delivered reply whose Result.Status is not 0 is retried exactly like a
					// transport failure.
					LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
					if (setResp.Result.Status != 0) {
						Timber.e("[ApplyChangePage] setWebUI success, resp fail.");
						retry();
					} else {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Config.getInstance().setWebUISync(true);

								// A non-blank requested SSID means writing new WLAN settings.
								// Otherwise the existing ones are only read back and connected to.
								if (!StringUtils.isBlank(mSsid)) {
									startSetWLans();
								} else {	//Get WLans and Connect to WLans.
									// startGetWLans decrements before each fetch, so 3 here allows
									// three fetches: 3→2, 2→1 and 1→0, after which it gives up
									// with 10204.
									nRetryCount = 3;
									startGetWLans();
								}
							}
						});
					}
					
				}
				// Hops to the UI thread before touching nRetryCount and isDestroyed, because
				// delivery callbacks may arrive on another thread.
				private void retry() {
					Timber.i("[ApplyChangePage] setWebUI. Retry.");
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed) {
								if (nRetryCount <= 0) {
									Timber.i("[ApplyChangePage] setWebUI failure. Back to customize page.");
                                    PageController.toCustomizeNetworkPage(mActivity, 10202);
								} else {
									nRetryCount--;
									mHandler.post(disableWebUiRunnable);
								}
							}
						}
					});
				}
				@Override
				public void onFailure(String err) {
					Timber.e("[ApplyChangePage] setWebUI failure. Error: %s", err);
                    retry();
				}
			});
		}
	};
	
	private void startSetWLans() {
		if (!isDestroyed) {
			nRetryCount = 3;
			mHandler.post(setWLansRunnable);
		}
	}
	
	protected void getWLans() {
		// The blocking getWLans call runs in doInBackground. onPostExecute then handles the result
		// on the UI thread, so the fields below are written there.
		AsyncTask<Void, Integer, List<PortalHelper.WLan>> asyncTask = new AsyncTask<Void, Integer, List<PortalHelper.WLan>>() {
			@Override
			protected List<PortalHelper.WLan> doInBackground(Void... params) {
				List<PortalHelper.WLan> wlans = mPortalHelper.getWLans(mAgentId);
				if (wlans == null) {
					Timber.i("[ApplyChangePage] wlans is null ");
				} else {
					Timber.i("[ApplyChangePage] wlan count : " + wlans.size());
				}
				return wlans;
			}
			
			@Override
			protected void onPostExecute(List<PortalHelper.WLan> wlans) {
				if (!isDestroyed) {
					// Bands are matched ignoring case. If a band appears twice, the last entry in
					// the list wins.
					if (wlans != null && wlans.size() != 0) {
						for (PortalHelper.WLan wlan : wlans) {
							if (wlan.band.equalsIgnoreCase("5G_HD")) {
								wlan5gHD = wlan;
							}
							
							if (wlan.band.equalsIgnoreCase("5G")) {
								wlan5g = wlan;
							}
							
							if (wlan.band.equalsIgnoreCase("2.4G")) {
								wlan2g = wlan;
							}
						}
						
						// For example, a portal that reports only 2.4G and 5G_HD still gets a 5G
						// configuration, using the 5G_HD entry.
						if (wlan5g == null) {
							Timber.d("no 5g low, try to use 5g high");
							wlan5g = wlan5gHD;
						}

						//Connect to 5G/2.4G network.
						if (wlan5g != null) {
							mAp5gSsid = wlan5g.ssid;
							// Passes 0 when the WLAN is secure and 1 otherwise. The id and
							// readiness flag are set inside a handler post, so connectToNetwork
							// sees them on the handler's thread.
							cm.addNetwork(mAp5gSsid, wlan5g.isSecure? 0: 1, wlan5g.password, new ConnManager.AddListener() {
								@Override
								public void onSuccess(final int networkId) {
									Timber.i("Network(5G) configuration is added.");
									mHandler.post(new Runnable() {
										public void run() {
											m5gNetworkId_ready = true;                                                                                          
											m5gNetworkId = networkId;
											connectToNetwork();
										}
									});
								}
							});

						} else {
							// No 5G entry at all: the band is marked ready with id -1, so the
							// connect attempt goes straight to 2.4G.
							m5gNetworkId_ready = true;
						}

						if (wlan2g != null) {
							mAp2gSsid = wlan2g.ssid;
							// When both bands share one SSID, a single configuration is enough.
							// m2gNetworkId stays -1, so the 2.4G fallback fails immediately.
							if (!mAp2gSsid.equals(mAp5gSsid)) {
								cm.addNetwork(mAp2gSsid, wlan2g.isSecure? 0: 1, wlan2g.password, new ConnManager.AddListener() {
									@Override
									public void onSuccess(final int networkId) {
										Timber.i("Network(2.4G) configuration is added.");
										mHandler.post(new Runnable() {
											public void run() {
												m2gNetworkId_ready = true;
												m2gNetworkId = networkId;
												connectToNetwork();
											}
										});
									}
								});
							} else {
								m2gNetworkId_ready = true;
							}

						} else {
							m2gNetworkId_ready = true;
						}

						// Change Network Name.
						connectToNetwork();
						Timber.i("[ApplyChangePage] get wlans success, change Portal network name.");
						startSetNetworkName();
					} else {
						// A null or empty list is treated as a failed read and re-enters the
						// counted retry.
						startGetWLans();
					}
					
					
					
				}
			}
		};
		asyncTask.execute();
	}
	
	private void startGetWLans() {
		if (!isDestroyed) {
			// At 0 the page gives up. Otherwise one retry is consumed before fetching again.
			if (nRetryCount <= 0) {
                PageController.toCustomizeNetworkPage(mActivity, 10204);
			} else {
				nRetryCount--;
				getWLans();
			}
		}
	}

	private Runnable setWLansRunnable = new Runnable() {
		@Override
		public void run() {
			// Writes the requested SSID and password as secured to all three bands: 2.4G, 5G and
			// 5G_HD. The fields are also reused below when adding the phone configuration.
			List<PortalHelper.WLan> wlans = new ArrayList<>();
			
			wlan2g = new PortalHelper.WLan();
			wlan2g.band = "2.4G";
			wlan2g.ssid = mSsid;
			wlan2g.password = mPassword;
			wlan2g.isSecure = true;
			wlans.add(wlan2g);
			
			wlan5g = new PortalHelper.WLan();
			wlan5g.band = "5G";
			wlan5g.ssid = mSsid;
			wlan5g.password = mPassword;
			wlan5g.isSecure = true;
			wlans.add(wlan5g);
			
			wlan5gHD = new PortalHelper.WLan();
			wlan5gHD.band = "5G_HD";
			wlan5gHD.ssid = mSsid;
			wlan5gHD.password = mPassword;
			wlan5gHD.isSecure = true;
			wlans.add(wlan5gHD);
			
			mPortalHelper.setWLans(mAgentId, wlans, new Portal.OnDeliveryListener() {
				@Override
				public void onSuccess(String resp) {
					Timber.i("[ApplyChangePage] setWLans success");
					Gson gson = Utils.createTypedGson();
					LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
					if (setResp.Result.Status != 0) {
						Timber.e("[ApplyChangePage] setWLans success, resp fail.");
						retry();
					} else {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							if (!isDestroyed) {
								mPortalHelper.restartWifiNetwork(mAgentId, new Portal.OnDeliveryListener() {
										@Override
										public void onSuccess(String resp) {
										Timber.i("[ApplyChangePage] restartWifiNetwork success.");
											Gson gson = Utils.createTypedGson();
											LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
											if (setResp.Result.Status != 0) {
												Timber.e("[ApplyChangePage] restartWifiNetwork success, resp fail.");
												retry();
											} else {
										
												// After a successful restart, records two entries in
												// NetInfoProvider for the 2.4G and 5G bands, keyed
												// by the selected portal's Bluetooth device address.
												// Both carry the new credentials.
												DummyWLanData.Data data2g = new DummyWLanData.Data(mSsid, true, mPassword, WifiBand.WIFI_BAND_24G);
												DummyWLanData fakeDate2g = new DummyWLanData(Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(), data2g);

												DummyWLanData.Data data5g = new DummyWLanData.Data(mSsid, true, mPassword, WifiBand.WIFI_BAND_5G);
												DummyWLanData fakeDate5g = new DummyWLanData(Config.getInstance().getSelectedPortal().getBluetoothDevice().getAddress(), data5g);

												NetInfoProvider.getInstance().addDummyData(fakeDate2g);
												NetInfoProvider.getInstance().addDummyData(fakeDate5g);
												
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Because every band now has the same SSID, only the
														// 5G configuration is added on the phone. The 2.4G
														// side is marked ready right away with no id.
														mAp5gSsid = wlan5g.ssid;
														cm.addNetwork(mAp5gSsid, wlan5g.isSecure? 0: 1, wlan5g.password, new ConnManager.AddListener() {
															@Override
															public void onSuccess(final int networkId) {
																Timber.i("Network(5G) configuration is added.");
																mHandler.post(new Runnable() {
																	public void run() {
																		m5gNetworkId_ready = true;                                                                                          
																		m5gNetworkId = networkId;
																		connectToNetwork();
																	}
																});
															}
														});
														
														// Mirrors the 5G SSID so onDismissAnimationDone sees
														// a match on either band.
														mAp2gSsid = mAp5gSsid;
														m2gNetworkId_ready = true;
														connectToNetwork();
														
														Timber.i("[ApplyChangePage] restart wifi success, change Portal network name.");
														startSetNetworkName();
													}
												});
												
											}
						
									}

									@Override
									public void onFailure(String err) {
											Timber.e("[ApplyChangePage] restartWifiNetwork failure. Error: %s", err);
											retry();
									}
								});
							}
						}
					});
				}
			}

			// Shared by the setWLans and restartWifiNetwork failures. Reposting the runnable
			// resends setWLans before restarting again; after four attempts it leaves with 10203.
			private void retry() {
				Timber.i("[ApplyChangePage] setWLans. Retry.");
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed) {
							if (nRetryCount <= 0) {
								Timber.i("[ApplyChangePage] setWLans failure. Back to customize page.");

                                PageController.toCustomizeNetworkPage(mActivity, 10203);
							} else {
								nRetryCount--;
								mHandler.post(setWLansRunnable);
							}
						}
					}
				});
			}

			@Override
			public void onFailure(String err) {
				Timber.e("[ApplyChangePage] setWLans failure. Error: %s", err);
				retry();
			}
		});

		}
	};
	
	private void startSetNetworkName() {
		if (!isDestroyed) {
			// Resets the shared counter, which ends any budget left from the previous stage, so
			// this step gets four associate attempts before 10208.
			nRetryCount = 3;
			mHandler.post(setNetworkNameRunnable);
		}
	}

	private Runnable setNetworkNameRunnable = new Runnable() {
		@Override
		public void run() {
			PortalHelper.AssociateParam params = new PortalHelper.AssociateParam();
			// Re-associates the portal using the signed-in user's id, the configured public key
			// and the 5G SSID as the network name.
			params.admin_id = Data.getInstance().getCredentials().getUserId().toString();
			params.admin_key = Config.getInstance().getPubKey();
			params.network_name = mAp5gSsid;
			params.reassoc = true;
			Timber.i("[ApplyChangePage] setNetwork name : " + mAp5gSsid);
			mPortalHelper.associate(mAgentId, params, new Portal.OnDeliveryListener() {
				@Override
				public void onSuccess(String resp) {
					Timber.i("[ApplyChangePage] setNetwork success.");
					Gson gson = Utils.createTypedGson();
					LocalMsgResp<LocalMsgResultBase> setResp = gson.fromJson(resp, Methods.BASE_SET_RESP_TYPE);
                    // Unlike the other steps, this reply is checked by MsgResultValidator rather
                    // than by reading Status directly.
                    if (!MsgResultValidator.validateMsgResult(setResp)) {
						Timber.e("[ApplyChangePage] setNetwork success, resp fail.");
						retry();
					} else {
						Timber.i("[ApplyChangePage] setNetwork success, resp ok.");
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // Set on the UI thread, then offered to the completion gate, which
                                // waits for mConnectNetworkDone as well.
                                mSetNetworkNameDone = true;
                                updatedDoneNetworks();
							}
						});
					}

				}

				private void retry() {
					Timber.i("[ApplyChangePage] setNetwork. Retry.");
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed) {
								if (nRetryCount <= 0) {
									Timber.i("[ApplyChangePage] setNetwork failure. Back to customize page.");

                                    PageController.toCustomizeNetworkPage(mActivity, 10208);
								} else {
									nRetryCount--;
									mHandler.post(setNetworkNameRunnable);
								}
							}
						}
					});
				}

				@Override
				public void onFailure(String err) {
					Timber.e("[ApplyChangePage] setNetwork failure. Error: %s", err);
					retry();
				}
			});
		}
	};

	/**
	 * Does nothing when callback is null. An id of -1 fails synchronously, and a reply without
	 * WifiInfo also counts as a failure.
	 */
	private void connectNetwork(int nNetId, final ConnectCallback callback) {
		if (callback != null) {
			if (nNetId == -1) {
				callback.onFail();
			} else {
				// The third argument, 30000, is the timeout passed to ConnManager's connect.
				ConnManager.getInstance().connect(nNetId, new ConnManager.ConnectListener() {
					@Override
					public void onSuccess(WifiInfo info) {
						if (info != null) {
							callback.onSuccess();
						} else {
							callback.onFail();
						}
					}
				}, 30000);
			}
		}
	}
	
	private interface ConnectCallback {
		void onSuccess();
		void onFail();
	}

	private void connectToNetwork() {
		if (m2gNetworkId_ready && m5gNetworkId_ready) {
			Timber.i("[ApplyChangePage] 2g/5g network id is ready.");
			// If the phone already has internet access, no connection is attempted and the step is
			// marked done.
			if (!ConnManager.getInstance().isInternetAvailable()) {
				Timber.i("Connect 5g.");
				connectNetwork(m5gNetworkId, new ConnectCallback() {

					@Override
					public void onSuccess() {
						Timber.i("[ApplyChangePage] Connect 5g successful.");
                        connectNetworkDone();
					}

					@Override
					public void onFail() {
						Timber.i("[ApplyChangePage] connect to 5g fail, connect to 2g.");
						// Falls back to the 2.4G configuration. If that id is -1, because there
						// was no separate 2.4G SSID, this fails at once.
						connectNetwork(m2gNetworkId, new ConnectCallback() {

							@Override
							public void onSuccess() {
								Timber.i("[ApplyChangePage] Connect 2g successful.");
                                connectNetworkDone();
							}

							@Override
							public void onFail() {
								Timber.i("[ApplyChangePage] connect to 2g fail.");
                                // The connection step counts as done even when both attempts fail.
                                // The final SSID check in onDismissAnimationDone judges the
                                // outcome instead.
                                connectNetworkDone();
							}
						});
					}
				});
			} else { // already connected
                connectNetworkDone();
			}
		} else {
			Timber.i("[ApplyChangePage] 2g/5g network id is not ready.");
		}
	}

    /**
     * The shared completion point for every connection outcome, including the already-connected
     * case.
     */
    private void connectNetworkDone() {
        mConnectNetworkDone = true;
        updatedDoneNetworks();
    }
	
	private PortalHelper.WLan wlan2g;
	private PortalHelper.WLan wlan5g;
	private PortalHelper.WLan wlan5gHD;
	private String mAp2gSsid;
	private String mAp5gSsid;
	private String mSsid;
	private String mPassword;

	/**
	 * Holds the same ConnManager singleton that connectNetwork and connectToNetwork obtain through
	 * getInstance.
	 */
	ConnManager cm = ConnManager.getInstance();
}
