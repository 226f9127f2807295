/*
 * Connects an UpgradedPage's inflated layout to the page: the constructor finds the header, image
 * and two button views by id in the root view, stores them in the page's fields and hooks each
 * button to a page method, and unbind undoes all of it. The constructor must run on the UI thread
 * after inflation. unbind may be called once only, because a second call finds the target already
 * cleared and throws.
 */
package com.velvatec.portal.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razer.wifi.R;

public class UpgradedPage_ViewBinding<T extends UpgradedPage> implements Unbinder {
    protected T target;

    /**
     * The button views are kept here so that unbind can still detach their click listeners after
     * the page's own button fields have been nulled.
     */
    private View button1View;
    private View button2View;

    @UiThread
    public UpgradedPage_ViewBinding(final T target, View source) {
        this.target = target;

        target.header1 = Utils.findRequiredViewAsType(source, R.id.header_1, "field 'header1'", TextView.class);
        target.header2 = Utils.findRequiredViewAsType(source, R.id.header_2, "field 'header2'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);

        View view;
        // findRequiredView throws when the layout lacks this id, and the exception message names
        // this description, which lists both the field and the handler tied to the view.
        view = Utils.findRequiredView(source, R.id.button_1, "field 'button1' and method 'onClick_CustomizeButton'");
        target.button1 = Utils.castView(view, R.id.button_1, "field 'button1'", Button.class);
        button1View = view;
        // The debouncing listener drops a click that follows too closely on one it has just
        // accepted, so a quick double tap calls onClick_CustomizeButton only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_CustomizeButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_2, "field 'button2' and method 'onClick_Continue'");
        target.button2 = Utils.castView(view, R.id.button_2, "field 'button2'", Button.class);
        button2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick_Continue();
            }
        });

    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.header1 = null;
        target.header2 = null;
        target.image = null;
        target.button1 = null;
        target.button2 = null;

        // Removing the listeners matters because each anonymous listener holds the target, and it
        // would otherwise keep calling into the page after unbinding.
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;

        this.target = null;
    }
}
