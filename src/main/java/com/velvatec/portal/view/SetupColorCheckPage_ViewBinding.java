/*
 * Binds one image field and five clickable views. One is a button that calls a dedicated handler;
 * the other four are status views that share a handler receiving the tapped view. Only the image
 * is stored on the page. The five views are held by the binding alone, which needs them to remove
 * the listeners in unbind. unbind may run once, after the constructor.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

/**
 * ButterKnife binding for SetupColorCheckPage; each findRequired call throws if the layout lacks that id or the
 * view has the wrong type.
 */
public class SetupColorCheckPage_ViewBinding<T extends SetupColorCheckPage> implements Unbinder {
  protected T target;

  private View viewButton1;

  /**
   * The four status-view references are needed only to detach the listeners, because the page has
   * no fields for these views.
   */
  private View viewStatusGreen;

  private View viewStatusBlinkBlue;

  private View viewStatusRed;

  private View viewStatusNoLight;

  @UiThread
  public SetupColorCheckPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imageBlue = Utils.findRequiredViewAsType(source, R.id.image_blue, "field 'imageBlue'", ImageView.class);
    // This button maps to onClick_Button1, which takes no view, unlike the four status views
    // below.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onClick_Button1'");
    viewButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick_Button1();
      }
    });
    // Green, blinking blue, red and no light all call the same onClick with the tapped view.
    // Adding a fifth status needs another block like this one, plus a matching field for unbind.
    view = Utils.findRequiredView(source, R.id.status_green, "method 'onClick'");
    viewStatusGreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.status_blink_blue, "method 'onClick'");
    viewStatusBlinkBlue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.status_red, "method 'onClick'");
    viewStatusRed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.status_no_light, "method 'onClick'");
    viewStatusNoLight = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageBlue = null;

    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewStatusGreen.setOnClickListener(null);
    viewStatusGreen = null;
    viewStatusBlinkBlue.setOnClickListener(null);
    viewStatusBlinkBlue = null;
    viewStatusRed.setOnClickListener(null);
    viewStatusRed = null;
    viewStatusNoLight.setOnClickListener(null);
    viewStatusNoLight = null;

    this.target = null;
  }
}
