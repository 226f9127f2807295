/*
 * Shows a title-less dialog built from a fixed layout that holds a title view, a frame for caller
 * content and an accented button that dismisses it. The constructor looks up all three views, so
 * the setters work right after construction.
 */
package com.tallavik.cux.widgets.rzrdialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;

class RzrDialog extends Dialog {

    TextView mTitleTv;
    FrameLayout mCustomContentView;
    CuxV2AccentedButton mOkButton;

    RzrDialog(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Appends rather than replaces, so repeated calls stack views in the frame. A null view is
     * ignored, and Android rejects a view that already has a parent.
     */
    void setCustomContent(View customContentView){
        if (customContentView != null) {
            mCustomContentView.addView(customContentView);
        }
    }

    void setDialogTitle(String title){
        if(TextUtils.isEmpty(title)){
            mTitleTv.setVisibility(View.GONE);
        }else{
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
    }

    /**
     * A zero resource id is skipped. Unlike the String overload, this never changes the title's
     * visibility.
     */
    void setDialogTitle(@StringRes int title){
        if (title != 0){
            mTitleTv.setText(title);
        }
    }

    private void init(){
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cux_dialog_custom);
        mCustomContentView = (FrameLayout) findViewById(R.id.rzr_dialog_content);
        mTitleTv = (TextView) findViewById(R.id.rzr_dialog_title);
        mOkButton = (CuxV2AccentedButton) findViewById(R.id.rzr_dialog_btn);
        mOkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Dismissing also removes the DialogFragment that shows this dialog.
                dismiss();
            }
        });
    }
}
