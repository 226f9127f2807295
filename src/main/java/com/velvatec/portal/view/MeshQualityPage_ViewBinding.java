/*
 * Connects MeshQualityPage to its layout by assigning twelve view fields, each lookup failing if
 * its id is missing. It also routes taps on the centre button to the page's onClick. unbind clears
 * every field and the listener, so the page holds no views after teardown.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.velvatec.portal.view.common.TypefacedButton;
import com.razer.wifi.R;

public class MeshQualityPage_ViewBinding<T extends MeshQualityPage> implements Unbinder {
  protected T target;

  /**
   * Holds the centre button separately from target.buttonCenter, so unbind can still detach its
   * listener after that field is cleared.
   */
  private View view2131887005;

  @UiThread
  public MeshQualityPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.twoMeshPanel = Utils.findRequiredViewAsType(source, R.id.two_mesh_panel, "field 'twoMeshPanel'", LinearLayout.class);
    target.threeMeshPanel = Utils.findRequiredViewAsType(source, R.id.three_mesh_panel, "field 'threeMeshPanel'", LinearLayout.class);
    target.queryFrame = Utils.findRequiredViewAsType(source, R.id.query_frame, "field 'queryFrame'", RelativeLayout.class);
    // One lookup serves both the buttonCenter field and the click binding, so the same view gets
    // cast and also gets the listener.
    view = Utils.findRequiredView(source, R.id.button_center, "field 'buttonCenter' and method 'onClick'");
    target.buttonCenter = Utils.castView(view, R.id.button_center, "field 'buttonCenter'", TypefacedButton.class);
    view2131887005 = view;
    // The debouncing listener ignores a repeated tap that arrives before the previous one has been
    // handled, so onClick is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.linNote = Utils.findRequiredViewAsType(source, R.id.lin_note, "field 'linNote'", LinearLayout.class);
    target.tvCoverage = Utils.findRequiredViewAsType(source, R.id.tvCoverage, "field 'tvCoverage'", AppCompatTextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
    target.resultFrame = Utils.findRequiredViewAsType(source, R.id.result_frame, "field 'resultFrame'", FrameLayout.class);
    target.firstRouter = Utils.findRequiredViewAsType(source, R.id.firstRouter, "field 'firstRouter'", FrameLayout.class);
    target.secondRouter = Utils.findRequiredViewAsType(source, R.id.secondRouter, "field 'secondRouter'", FrameLayout.class);
    target.thirdRouter = Utils.findRequiredViewAsType(source, R.id.thirdRouter, "field 'thirdRouter'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", AnimateHorizontalProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing twice throws instead of failing silently, because target is set to null at the end
    // of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.twoMeshPanel = null;
    target.threeMeshPanel = null;
    target.queryFrame = null;
    target.buttonCenter = null;
    target.linNote = null;
    target.tvCoverage = null;
    target.tvDescription = null;
    target.resultFrame = null;
    target.firstRouter = null;
    target.secondRouter = null;
    target.thirdRouter = null;
    target.progress = null;

    // Detaching the listener here releases the inner listener's hold on the page, so the page is
    // not kept alive by the button after unbind.
    view2131887005.setOnClickListener(null);
    view2131887005 = null;

    this.target = null;
  }
}
