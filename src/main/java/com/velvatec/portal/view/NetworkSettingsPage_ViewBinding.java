/*
 * Binds NetworkSettingsPage's layout to its fields and handlers: clicks on the restart area and
 * the delete button call the page's click methods, and each text change in the name field calls
 * onTextChanged_NetworkName. The views carrying listeners, and the watcher itself, are kept so
 * unbind can detach exactly what was attached before nulling the page's fields. unbind may run
 * only once.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class NetworkSettingsPage_ViewBinding<T extends NetworkSettingsPage> implements Unbinder {
  protected T target;

  /**
   * Views with listeners attached, held so unbind can remove those listeners.
   */
  private View restartNetworkHitareaView;
  private View deleteNetworkButtonView;
  private View networkNameEditView;
  /**
   * The same watcher instance is needed to remove it later, because removal matches the listener
   * object that was added.
   */
  private TextWatcher networkNameEditTextWatcher;

  @UiThread
  public NetworkSettingsPage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.restart_network_hitarea, "field 'restartNetworkHitarea' and method 'onClick_RestartNetwork'");
    target.restartNetworkHitarea = Utils.castView(view, R.id.restart_network_hitarea, "field 'restartNetworkHitarea'", LinearLayout.class);
    restartNetworkHitareaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onClick_RestartNetwork();
      }
    });
    // Views without handlers are only looked up and cast; a missing id or wrong view type throws
    // at bind time.
    target.linRemoveMeshNode2 = Utils.findRequiredViewAsType(source, R.id.lin_remove_mesh_node2, "field 'linRemoveMeshNode2'", LinearLayout.class);
    target.linRemoveMeshNodes = Utils.findRequiredViewAsType(source, R.id.lin_remove_mesh_nodes, "field 'linRemoveMeshNodes'", LinearLayout.class);
    target.btnRemoveMeshNode1 = Utils.findRequiredViewAsType(source, R.id.btn_remove_mesh_node1, "field 'btnRemoveMeshNode1'", Button.class);
    target.btnRemoveMeshNode2 = Utils.findRequiredViewAsType(source, R.id.btn_remove_mesh_node2, "field 'btnRemoveMeshNode2'", Button.class);
    target.txtNode1Name = Utils.findRequiredViewAsType(source, R.id.txt_node1_name, "field 'txtNode1Name'", TextView.class);
    target.txtNode2Name = Utils.findRequiredViewAsType(source, R.id.txt_node2_name, "field 'txtNode2Name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete_network_button, "field 'deleteNetworkButton' and method 'onClick_DeleteNetwork'");
    target.deleteNetworkButton = Utils.castView(view, R.id.delete_network_button, "field 'deleteNetworkButton'", Button.class);
    deleteNetworkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onClick_DeleteNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.network_name_edit, "field 'NetworkNameEdit' and method 'onTextChanged_NetworkName'");
    target.NetworkNameEdit = Utils.castView(view, R.id.network_name_edit, "field 'NetworkNameEdit'", EditText.class);
    networkNameEditView = view;
    // Only onTextChanged forwards to the page, without arguments, so the page has to read the
    // current text from NetworkNameEdit itself; the before and after callbacks do nothing.
    networkNameEditTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2,
          int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.onTextChanged_NetworkName();
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(networkNameEditTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first one cleared the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.restartNetworkHitarea = null;
    target.linRemoveMeshNode2 = null;
    target.linRemoveMeshNodes = null;
    target.btnRemoveMeshNode1 = null;
    target.btnRemoveMeshNode2 = null;
    target.txtNode1Name = null;
    target.txtNode2Name = null;
    target.deleteNetworkButton = null;
    target.NetworkNameEdit = null;

    restartNetworkHitareaView.setOnClickListener(null);
    restartNetworkHitareaView = null;
    deleteNetworkButtonView.setOnClickListener(null);
    deleteNetworkButtonView = null;
    ((TextView) networkNameEditView).removeTextChangedListener(networkNameEditTextWatcher);
    // The watcher was removed from the field just above using the same instance that was added, so
    // its reference can now be dropped.
    networkNameEditTextWatcher = null;
    networkNameEditView = null;

    this.target = null;
  }
}
