/*
 * Shows each AccessPoint as a swipeable row with its SSID and a guest or admin caption. Only guest
 * rows can be swiped, which reveals a delete button that passes that AccessPoint to the listener.
 * The adapter does not remove the item itself, so the listener's owner must change the list and
 * notify the adapter. Each holder tracks whether its swipe layout is open or opening, and reopens
 * it after layout passes.
 */
package com.velvatec.portal.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.velvatec.portal.data.AccessPoint;
import com.velvatec.portal.view.common.AvatarImageView;
import com.razer.wifi.R;

import java.util.List;

public class GuestNetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<AccessPoint> mAccessPoints;
	private IOnClickListener mOnClickListener;

	public GuestNetworkAdapter(List<AccessPoint> accessPoints) {
		// Kept by reference, so getItemCount and binding always read the caller's current list.
		mAccessPoints = accessPoints;
	}

	public interface IOnClickListener {
		void onDelete(AccessPoint point);
	}

	public void setOnClickListener(IOnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_and_guest_item, parent, false);
		return new GuestNetworkViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof GuestNetworkViewHolder) {
			GuestNetworkViewHolder guestNetworkViewHolder = (GuestNetworkViewHolder) holder;
			final AccessPoint accessPoint = mAccessPoints.get(position);
			// Every row uses the same avatar drawable, whatever the access point.
			guestNetworkViewHolder.mAvatarImageView.setImage(R.drawable.profile_picture_1);
			guestNetworkViewHolder.mNameView.setText(accessPoint.getSsid());
			boolean isGuest = (accessPoint.getType() == AccessPoint.TYPE_GUEST);
			guestNetworkViewHolder.mSubNameView.setText(isGuest ? R.string.caption_guest : R.string.admin);
			// Non-guest entries cannot be swiped, so their delete button is never exposed.
			if (!isGuest) {
				guestNetworkViewHolder.mSwipeLayout.setSwipeEnabled(false);
			} else {
				guestNetworkViewHolder.mSwipeLayout.setSwipeEnabled(true);
			}
			// Holders are recycled, so each bind starts with the row closed instead of the swipe
			// state of a previous item.
			guestNetworkViewHolder.mSwipeLayout.close();
			// A new listener is set on each bind and captures this bind's final accessPoint, so a
			// recycled holder deletes the item it currently shows.
			guestNetworkViewHolder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onDelete(accessPoint);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mAccessPoints.size();
	}

	private class GuestNetworkViewHolder extends RecyclerView.ViewHolder {
		private AvatarImageView mAvatarImageView;
		private TextView mNameView;
		private TextView mSubNameView;
		private SwipeLayout mSwipeLayout;
		private Button mDeleteButton;
		/**
		 * Set when an open or close gesture starts and read by the global layout listener below.
		 */
		private boolean isOpenSwipeLayout;

		public GuestNetworkViewHolder(View itemView) {
			super(itemView);
			mAvatarImageView = (AvatarImageView) itemView.findViewById(R.id.avatar_view);
			mNameView = (TextView) itemView.findViewById(R.id.user_name);
			mSubNameView = (TextView) itemView.findViewById(R.id.user_name_sub);
			mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.user_and_guest_item_layout);
			mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			// Ties the right edge to the child tagged "delete_button"; in PullOut mode that child
			// slides in beside the surface view.
			mSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, mSwipeLayout.findViewWithTag("delete_button"));
			mDeleteButton = (Button) itemView.findViewById(R.id.delete_network_button);
			mSwipeLayout.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
					isOpenSwipeLayout = true;
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
					isOpenSwipeLayout = false;
				}
			});
			// Registered once per holder; it runs on every layout pass of the view tree.
			mSwipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(mSwipeGlobalLayoutListener);
		}

		// keeps an opened swipe layout open after a relayout
		private ViewTreeObserver.OnGlobalLayoutListener mSwipeGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isOpenSwipeLayout) {
					// Passing false snaps the layout open without animation, so the reopening does
					// not show as a slide.
					mSwipeLayout.open(false);
				}
			}
		};
	}
}
