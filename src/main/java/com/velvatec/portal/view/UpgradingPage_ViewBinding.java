/*
 * Connects an UpgradingPage's inflated layout to the page: the constructor finds the headers, both
 * buttons, the progress bar and the three progress texts by id, stores them in the page's fields,
 * and wires only the first button to the help handler. unbind nulls those fields and detaches the
 * one listener. It must not be called twice, because the second call finds the target cleared and
 * throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class UpgradingPage_ViewBinding<T extends UpgradingPage> implements Unbinder {
    protected T target;

    /**
     * Only the first button gets a listener, so it is the only view kept for detaching in unbind.
     */
    private View button1View;

    @UiThread
    public UpgradingPage_ViewBinding(final T target, View source) {
        this.target = target;

        target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
        target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);

        View view;
        // If the id is missing, findRequiredView throws with this description, which names the
        // field and its click method.
        view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_HelpButton'");
        target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
        button1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_HelpButton();
            }
        });

        // The second button is bound as a field only, with no click handler, because the page only
        // hides it.
        target.button2 = Utils.findRequiredViewAsType(source, R.id.button_2, "field 'button2'", Button.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
        target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", TextView.class);
        target.complete = Utils.findRequiredViewAsType(source, R.id.complete, "field 'complete'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of this method, so this check makes a repeat call fail
        // loudly and prevents a second cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.header1 = null;
        target.header2 = null;
        target.button1 = null;
        target.button2 = null;
        target.progressBar = null;
        target.progress = null;
        target.countdown = null;
        target.complete = null;

        button1View.setOnClickListener(null);
        button1View = null;

        this.target = null;
    }
}
