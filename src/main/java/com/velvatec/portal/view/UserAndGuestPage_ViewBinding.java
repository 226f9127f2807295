/*
 * Binds child views of a source view onto the fields of a UserAndGuestPage target, and wires a
 * debounced click on the add-guest-network row to the target's addNewGuestNewWork method. The
 * constructor must run on the UI thread before the target reads those fields. unbind reverses
 * every step: it nulls the fields, removes the click listener and drops the target. It may run
 * only once per binding.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.velvatec.portal.view.common.AvatarImageView;
import com.razer.wifi.R;

public class UserAndGuestPage_ViewBinding<T extends UserAndGuestPage> implements Unbinder {
  protected T target;

  /**
   * Kept here so that unbind can remove the click listener from the same view after the target's
   * own field has been nulled.
   */
  private View addNewGuestNetworkView;

  @UiThread
  public UserAndGuestPage_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view has the wrong type; the
    // quoted text names the field in that message.
    target.userAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar_view, "field 'userAvatarView'", AvatarImageView.class);
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameView'", TextView.class);
    target.userNameSubView = Utils.findRequiredViewAsType(source, R.id.user_name_sub, "field 'userNameSubView'", TextView.class);
    target.userIdentityView = Utils.findRequiredViewAsType(source, R.id.user_identity, "field 'userIdentityView'", TextView.class);
    target.guestNetworkRecyclerView = Utils.findRequiredViewAsType(source, R.id.guest_network_recyclerView, "field 'guestNetworkRecyclerView'", RecyclerView.class);
    target.relAddNewGuestNetwork = Utils.findRequiredViewAsType(source, R.id.rel_add_new_guest_network, "field 'relAddNewGuestNetwork'", RelativeLayout.class);
    target.txtNoGuest = Utils.findRequiredViewAsType(source, R.id.txt_no_guest, "field 'txtNoGuest'", TextView.class);
    target.mUserSwipLayout = Utils.findRequiredViewAsType(source, R.id.user_and_guest_item_layout, "field 'mUserSwipLayout'", SwipeLayout.class);
    target.guestListSeparator = Utils.findRequiredView(source, R.id.view_guest_list_separator, "field 'guestListSeparator'");
    // Looks up the same id as relAddNewGuestNetwork a second time, this time for the click binding
    // rather than the field.
    View view = Utils.findRequiredView(source, R.id.rel_add_new_guest_network, "method 'addNewGuestNewWork'");
    addNewGuestNetworkView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not start
    // addNewGuestNewWork twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewGuestNewWork();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userAvatarView = null;
    target.userNameView = null;
    target.userNameSubView = null;
    target.userIdentityView = null;
    target.guestNetworkRecyclerView = null;
    target.relAddNewGuestNetwork = null;
    target.txtNoGuest = null;
    target.mUserSwipLayout = null;
    target.guestListSeparator = null;

    // The anonymous listener captures target, so clearing it removes the view's reference to the
    // page.
    addNewGuestNetworkView.setOnClickListener(null);
    addNewGuestNetworkView = null;

    // Cleared last so the null check above detects any later call.
    this.target = null;
  }
}
