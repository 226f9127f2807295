/*
 * Shows a two-button confirmation or error dialog whose text, gravities and layout choice are
 * packed into the fragment's arguments by the nested Builder, through createInstance. onCreateView
 * reads those arguments back to inflate the chosen layout and fill the views. onResume then sizes
 * the window to the display width minus a side margin. Button taps, back-press cancels and
 * dismissals are forwarded to an optional OnConfirmListener, which has to be attached with
 * setOnConfirmListener after building because it is kept only in a field, not in the arguments.
 */
package com.tallavik.cux.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.components.CuxV2AccentedButton;
import com.tallavik.cux.utils.Utils;

public class FragmentConfirmDialog extends DialogFragment
{
    /**
     * Values stored under "type" in the arguments; onCreateView picks the confirm layout for 0 and
     * the error layout for 1.
     */
    private static final int TYPE_CONFIRM = 0;
    private static final int TYPE_ERROR = 1;

    private Dialog thisDialog;
    private TextView title;
    private TextView body;
    private CuxV2AccentedButton cancel;
    private CuxV2AccentedButton okay;
    private OnConfirmListener mListener;
    private int type;

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing after the host has saved its
     * state does not throw. Any IllegalStateException from the transaction is swallowed, in which
     * case the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, final String tag)
    {
        try
        {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
        catch (IllegalStateException ignored)
        {
        }
    }

    /**
     * Everything the view needs goes into the arguments Bundle rather than fields, so the values
     * are available again when the framework recreates the fragment. A null cancel label is stored
     * as null, and onCreateView hides the cancel button for it.
     */
    private static FragmentConfirmDialog createInstance(String title, String body, String ok, String cancel, int titleGravity, int messageGravity, int type)
    {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("body", body);
        b.putString("cancel", cancel);
        b.putString("ok", ok);
        b.putInt("titleGravity", titleGravity);
        b.putInt("messageGravity", messageGravity);
        b.putInt("type",type);
        FragmentConfirmDialog frg = new FragmentConfirmDialog();
        frg.setArguments(b);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // getInt returns 0 when "type" is absent, which selects the confirm layout.
        type = b.getInt("type");
        View view = null;
        if(type == TYPE_CONFIRM) {
            view = inflater.inflate(R.layout.cux_v7_confirm_dialog, null, false);
        } else if(type == TYPE_ERROR){
            view = inflater.inflate(R.layout.cux_v7_error_dialog, null, false);
        }

        title = (TextView) view.findViewById(R.id.title);
        title.setText(b.getString("title"));
        // The title is only made visible when it has text; an empty title, the Builder's default,
        // keeps whatever visibility the layout gives it.
        if(title.getText().length() > 0)
        {
            title.setVisibility(View.VISIBLE);
        }
        body = (TextView) view.findViewById(R.id.body);
        body.setText(b.getString("body"));
        int titleGravity = b.getInt("titleGravity");
        title.setGravity(titleGravity);
        int messageGravity = b.getInt("messageGravity");
        body.setGravity(messageGravity);
        cancel = (CuxV2AccentedButton) view.findViewById(R.id.cancel);
        String tcCancel = b.getString("cancel");
        // The Builder never fills in a cancel label, so unless setCancelLabel was called this
        // branch hides the cancel button and only the ok button remains.
        if (tcCancel != null) {
            cancel.setText(b.getString("cancel"));
            cancel.setVisibility(View.VISIBLE);
        }
        else
        {
            cancel.setVisibility(View.GONE);
        }
        okay = (CuxV2AccentedButton) view.findViewById(R.id.ok);
        okay.setText(b.getString("ok"));

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons dismiss first and then notify the listener; the dismissal also
                // reaches onDismiss, so the listener gets onDisimis in addition to onCancel or
                // onOkay.
                dismiss();
                if(mListener != null)
                {
                    mListener.onCancel();
                }
            }
        });
        okay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if(mListener != null)
                {
                    mListener.onOkay();
                }
            }
        });
        return view;
    }

    /**
     * Width is set here rather than in onCreateDialog because the dialog window exists and is
     * attached by now; the attributes must be written back with setAttributes for the new width to
     * apply.
     */
    @Override
    public void onResume()
    {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        android.view.WindowManager wm = (android.view.WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Leaves a 32 dp margin on each side. For example, if Utils.dpToPixel(32.0F) returns 96 on
        // a display 1080 px wide, the dialog width is 1080 - 96 * 2 = 888 px.
        int dialogWdith = size.x - (Utils.dpToPixel(32.0F) * 2);

        params.width = dialogWdith;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    /**
     * Runs for every dismissal, whether from a button, a back press or an outside touch, so
     * onDisimis is the one callback the listener always receives when the dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(mListener != null)
        {
            mListener.onDisimis();
        }
    }

    /**
     * Called only when the dialog is cancelled, for example by the back key, not when a button is
     * tapped; the listener's onCancel therefore has two sources, this method and the cancel
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if(mListener != null)
        {
            mListener.onCancel();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // The window background is made transparent so the inflated layout's own background and
        // shape are what the user sees; the dialog title is cleared because the layout carries its
        // own title view.
        thisDialog = super.onCreateDialog(savedInstanceState);
        thisDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        thisDialog.setTitle(null);
        return thisDialog;
    }


    /**
     * Returns this so it can be chained after build() before show().
     */
    public FragmentConfirmDialog setOnConfirmListener(OnConfirmListener confirmListener)
    {
        mListener= confirmListener;
        return this;
    }

    public static class Builder
    {
        private String mTitle;
        private String mBody;
        private String mConfirmLabel;
        private String mCancelLabel;
        private Context mContext;
        /**
         * The title is centred and the message left-aligned unless the setters change them.
         */
        private int mTitleGravity = Gravity.CENTER;
        private int mMessageGravity = Gravity.LEFT;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder setTitleGravity(int titleGravity)
        {
            mTitleGravity = titleGravity;
            return this;
        }

        public Builder setMessageGravity(int messageGravity)
        {
            mMessageGravity = messageGravity;
            return this;
        }

        public Builder setMessage(String message)
        {
            mBody = message;
            return this;
        }

        public Builder setTitle(String title)
        {
            mTitle = title;
            return this;
        }

        public Builder setConfirmLabel(String label)
        {
            mConfirmLabel = label;
            return this;
        }

        public Builder setCancelLabel(String label)
        {
            mCancelLabel = label;
            return this;
        }

        /**
         * Same defaults as build(): the confirm label falls back to the string resource
         * R.string.ok, and a missing title or message becomes an empty string. Only the layout
         * type differs.
         */
        public FragmentConfirmDialog buildErrorDialog()
        {
            if(mConfirmLabel == null)
            {
                mConfirmLabel = mContext.getString(R.string.ok);
            }
            if(mCancelLabel == null)
            {
            }
            if(mTitle == null)
            {
                mTitle = "";
            }
            if(mBody == null)
            {
                mBody = "";
            }
            return createInstance(mTitle,mBody,mConfirmLabel,mCancelLabel,mTitleGravity,mMessageGravity,TYPE_ERROR);
        }

        /**
         * Fills the same defaults as buildErrorDialog and marks the instance as a confirm dialog.
         * The cancel label stays null when unset, which hides the cancel button.
         */
        public FragmentConfirmDialog build()
        {
            if(mConfirmLabel == null)
            {
                mConfirmLabel = mContext.getString(R.string.ok);
            }
            if(mCancelLabel == null)
            {
            }
            if(mTitle == null)
            {
                mTitle = "";
            }
            if(mBody == null)
            {
                mBody = "";
            }
            return createInstance(mTitle,mBody,mConfirmLabel,mCancelLabel,mTitleGravity,mMessageGravity,TYPE_CONFIRM);
        }

    }

    /**
     * The hosting code implements this to learn how the dialog ended. onDisimis follows every
     * close, while onCancel and onOkay tell which way it went.
     */
    public interface OnConfirmListener
    {
        void onCancel();
        void onOkay();
        void onDisimis();
    }
}
