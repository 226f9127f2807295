/*
 * Binds a page that has a title, a pager with its circle indicator, and three clickable views:
 * next, help and an option layout. All three taps go to one handler that receives the tapped view.
 * unbind clears the six page fields and the three listeners, and may run only once, after the
 * constructor.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * ButterKnife binding for ManualPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class ManualPage_ViewBinding<T extends ManualPage> implements Unbinder {
  protected T target;

  /**
   * This field and the two below it mirror the clickable views. They let unbind still reach those
   * views after the page's own references have been nulled.
   */
  private View viewButtonNext;

  private View viewButtonHelp;

  private View viewOptionButtonLayout;

  @UiThread
  public ManualPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onClick'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    viewButtonNext = view;
    // Passing p0 through is what lets the one shared onClick tell next, help and the option layout
    // apart. The other two listeners below do the same.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_help, "field 'buttonHelp' and method 'onClick'");
    target.buttonHelp = Utils.castView(view, R.id.button_help, "field 'buttonHelp'", Button.class);
    viewButtonHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_button_layout, "field 'optionButtonLayout' and method 'onClick'");
    // The option layout is cast to RelativeLayout, so using another layout type under this id
    // makes the cast throw.
    target.optionButtonLayout = Utils.castView(view, R.id.option_button_layout, "field 'optionButtonLayout'", RelativeLayout.class);
    viewOptionButtonLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTitle = null;
    target.buttonNext = null;
    target.buttonHelp = null;
    target.optionButtonLayout = null;
    target.mIndicator = null;
    target.mPager = null;

    // The listeners are removed through the binding's own references. That is why clearing the
    // page fields first does not stop them from being removed.
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;
    viewButtonHelp.setOnClickListener(null);
    viewButtonHelp = null;
    viewOptionButtonLayout.setOnClickListener(null);
    viewOptionButtonLayout = null;

    this.target = null;
  }
}
