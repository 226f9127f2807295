/*
 * Binds a pager and its indicator, a title, and three clickable views: cancel, next and a
 * help-link text. Each of the three calls the page's single onClick with the tapped view. unbind
 * nulls all six page fields, then detaches the three listeners through the binding's own
 * references, and throws if called again.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * ButterKnife binding for SetupMeshPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class SetupMeshPage_ViewBinding<T extends SetupMeshPage> implements Unbinder {
  protected T target;

  private View viewButtonCancel;

  private View viewButtonNext;

  private View viewTxtHelpLink;

  @UiThread
  public SetupMeshPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    // Each findRequiredView and castView pair looks the view up once, then casts it. If the id
    // exists but the view is not a Button, castView throws before any listener is set on it.
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onClick'");
    target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onClick'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    // Setting a click listener also makes the TextView clickable, so the help link needs no
    // clickable setting in the layout for taps to reach onClick.
    view = Utils.findRequiredView(source, R.id.txt_help_link, "field 'txtHelpLink' and method 'onClick'");
    target.txtHelpLink = Utils.castView(view, R.id.txt_help_link, "field 'txtHelpLink'", TextView.class);
    viewTxtHelpLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because this.target is nulled at the end, a repeated unbind throws here instead of calling
    // setOnClickListener on references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPager = null;
    target.mIndicator = null;
    target.buttonCancel = null;
    target.buttonNext = null;
    target.headerTitle = null;
    target.txtHelpLink = null;

    viewButtonCancel.setOnClickListener(null);
    viewButtonCancel = null;
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;
    viewTxtHelpLink.setOnClickListener(null);
    viewTxtHelpLink = null;

    this.target = null;
  }
}
