/*
 * Models one network built from a cloud manager entry, holding its flags and a list of Portal
 * objects. The constructor turns the manager into the master portal, and addPortal appends child
 * managers as non-master portals. Lookups scan the portal list in order and return the first match
 * or null. equals and hashCode compare the flags, the name, the portals and any non-blank ids and
 * avatar, and NetInfoProvider relies on them when it removes a network.
 */
package com.velvatec.portal.data;

import com.google.android.gms.maps.model.LatLng;
import com.velvatec.libcore.StringUtils;
import com.velvatec.portal.service.cloud.response.NetInfoRespAp;
import com.velvatec.portal.service.cloud.response.NetInfoRespManager;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class Network {
	String mId;
	boolean mIsAdmin;
	boolean mIsDefault;
	boolean mIsTemp;
	List<Portal> mPortals;
	String mRequestId;
	
	public String getName() {
		return mName;
	}
	public void updateName(String newName) {
		this.mName = newName;
	}
	public String getAvatarUrl() {
		return mAvatarUrl;
	}
	String mName;
	String mAvatarUrl;
	public List<Portal> getPortals() {
		return mPortals;
	}
	public boolean isAdmin() {
		return this.mIsAdmin;
	}
	public boolean isDefault() { return this.mIsDefault; }
	public boolean isTemp() {
		return this.mIsTemp;
	}
	public String getRequestId() {
		return mRequestId;
	}
	
	/**
	 * Copies the network fields and makes this manager the single master portal; the network
	 * starts as non-temporary with an empty request id.
	 */
	Network(NetInfoRespManager manager){
		mId = manager.NetworkId;
		mName = manager.Name;
		mAvatarUrl = manager.PictureUrl;
		mIsAdmin = manager.IsAdmin;
		mIsDefault = manager.IsDefault;
		mIsTemp = false;
		
		mPortals = new LinkedList<Portal>();
		Portal portal = new Portal();
		portal.mRedmac = manager.RedMac;
		portal.mBluetoothAddress = manager.BtMac;
		portal.mIsMaster = true;
		portal.mProductName= manager.ApName;
		// A null or unparsable coordinate falls back to (0, 0); for example, an empty Latitude
		// throws NumberFormatException and the location becomes (0, 0).
		try {
			double lat = Double.parseDouble(manager.Latitude);
			double lon = Double.parseDouble(manager.Longitude);
			portal.mLocation = new LatLng(lat, lon);
		} catch (Exception ex) {
			portal.mLocation = new LatLng(0, 0);
		}
		portal.mStatus = manager.Status;
		portal.mWanIp = manager.WanIp;
        portal.mDeviceCount = manager.DeviceCount;
        
		if (manager.AccessPoints != null) {
			for (NetInfoRespAp ap : manager.AccessPoints) {
				portal.mAccessPoints.add(new AccessPoint(ap));
			}
		}
		portal.mWebGUIStatus = manager.WebGUI;
		portal.version = manager.version;
		portal.mLocationString = manager.location;
		portal.mApMode = manager.apmode;
		portal.mParentRedmac = manager.ParentRedmac;
		mPortals.add(portal);
		this.mRequestId = "";
	}
	
	/**
	 * Adds a portal only when ParentRedmac is non-null, and returns whether it was added. Unlike
	 * the constructor, it copies no apmode.
	 */
	public boolean addPortal(NetInfoRespManager manager){
		boolean bResult = false;
		if(manager.ParentRedmac != null){
			Portal portal = new Portal();
			portal.mRedmac = manager.RedMac;
			portal.mBluetoothAddress = manager.BtMac;
			portal.mIsMaster = false;
			portal.mProductName= manager.ApName;
			try {
				double lat = Double.parseDouble(manager.Latitude);
				double lon = Double.parseDouble(manager.Longitude);
				portal.mLocation = new LatLng(lat, lon);
			} catch (Exception ex) {
				portal.mLocation = new LatLng(0, 0);
			}
			portal.mStatus = manager.Status;
			portal.mWanIp = manager.WanIp;
			portal.mDeviceCount = manager.DeviceCount;
			portal.mParentRedmac = manager.ParentRedmac;
			if (manager.AccessPoints != null) {
				for (NetInfoRespAp ap : manager.AccessPoints) {
					portal.mAccessPoints.add(new AccessPoint(ap));
				}
			}
			portal.mWebGUIStatus = manager.WebGUI;
			portal.version = manager.version;
			if(StringUtils.isBlank(portal.version) == false){
				// The product name becomes the text before the first dash, so version "ABC-1.2"
				// gives "ABC"; version "-" splits into an empty array, so ApName is kept.
				String[] sp = portal.version.split("-");
				if(sp.length > 0){
					portal.mProductName = sp[0];
				}				
			}
			portal.mLocationString = manager.location;
			mPortals.add(portal);
			bResult = true;
		}
		return bResult;
	}
	
	public Portal getPortalByApId(String id) {
		for (Portal portal : mPortals) {
			for (AccessPoint ap : portal.mAccessPoints) {
				if (ap.equals(id)) {
					return portal;
				}
			}
		}
		return null;
	}

	public Portal getPortalByRedmac(String redmac) {
		for (Portal portal : mPortals) {
			if (portal.mRedmac != null && portal.mRedmac.equalsIgnoreCase(redmac)) {
				return portal;
			}
		}
		return null;
	}
	
	public Portal getPortalByBda(String bda) {
		for (Portal portal : mPortals) {
			if (portal.getBda() != null && portal.getBda().equalsIgnoreCase(bda)) {
				return portal;
			}
		}
		return null;
	}

	/**
	 * Returns the first portal flagged as master, or else the first portal, or null when the list
	 * is empty.
	 */
	public Portal getMasterPortal() {
		for(Portal portal : mPortals) {
			if(portal.mIsMaster) {
				return portal;
			}
		}
		if(mPortals.size() > 0) {
			return mPortals.get(0);
		}
		return null;
	}
	
	/***
	 * mesh point usually parentRedmac and redmac  is not the same
	 */
	public List<Portal> getMeshPortals() {
		
		// Skips master portals, portals with a blank parent redmac, and portals whose redmac
		// equals the parent redmac, ignoring case.
		List<Portal> list = new LinkedList<Portal>();
		for (Portal portal : mPortals) {
			if (portal.mIsMaster || StringUtils.isBlank(portal.getParentRedmac()))
				continue;
			if (portal.getRedmac().equalsIgnoreCase(portal.getParentRedmac())) {
				Timber.i("[Network] parent redmac and my redmac are the same.");
				continue;
			}
			list.add(portal);
		}
		return list;
	}

	@Override
	public boolean equals(Object other) {
		// A blank id, request id or avatar on the other network matches any value here. Example:
		// an other network with a blank id equals this one whatever this one's id is, as long as
		// the name, the flags and the portals match.
		if (other instanceof Network == false) {
			return false;
		}
		if (other == this) {
			return true;
		}

		Network rhs = (Network) other;
		if(rhs == null) {
			return false;
		}

		boolean bIdTheSame = true;
		if(!StringUtils.isBlank(rhs.mId))
			bIdTheSame = rhs.mId.equals(this.mId);
		
		boolean bRequestIdTheSame = true;
		if(!StringUtils.isBlank(rhs.mRequestId))
			bRequestIdTheSame = rhs.mRequestId.equals(this.mRequestId);
		
		boolean bAvatarTheSame = true;
		if(!StringUtils.isBlank(rhs.mAvatarUrl))
			bAvatarTheSame = rhs.mAvatarUrl.equals(this.mAvatarUrl);

		return (bIdTheSame &&
				rhs.mIsAdmin == this.mIsAdmin &&
				rhs.mIsDefault == this.mIsDefault &&
				rhs.mIsTemp == this.mIsTemp &&
				rhs.mName.equals(this.mName) &&
				bAvatarTheSame &&
				rhs.mPortals.equals(this.mPortals) &&
				bRequestIdTheSame);
	}

	@Override
	public int hashCode() {
		// Uses a seed of 41 and a multiplier of 19, and skips any of this network's id, request id
		// or avatar that is blank.
		int hashResult = 41;
		if(!StringUtils.isBlank(this.mId))
			hashResult = hashResult * 19 + mId.hashCode();
		if(!StringUtils.isBlank(this.mRequestId))
			hashResult = hashResult * 19 + mRequestId.hashCode();
		
		hashResult = hashResult * 19 + mName.hashCode();
		if(!StringUtils.isBlank(this.mAvatarUrl))
			hashResult = hashResult * 19 + mAvatarUrl.hashCode();
		hashResult = hashResult * 19 + mPortals.hashCode();
		hashResult = hashResult * 19 + (this.mIsTemp ? 1 : 0);
		hashResult = hashResult * 19 + (this.mIsAdmin ? 1 : 0);
		hashResult = hashResult * 19 + (this.mIsDefault ? 1 : 0);
		return hashResult;
	}
}
