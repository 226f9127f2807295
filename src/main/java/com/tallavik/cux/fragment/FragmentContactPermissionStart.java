/*
 * First page of the contact-permission flow: it shows an underlined privacy-policy text that opens
 * the policy URL in WebViewActivity, and a yes/no pair of radio buttons. onAttach requires the
 * host context to implement OnPermissionAction. onResume reports page 0 to the host. Checking yes
 * calls onAccept and checking no calls onDisagree, and each button is re-tinted on every change.
 */
package com.tallavik.cux.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallavik.cux.R;
import com.tallavik.cux.activity.WebViewActivity;

public class FragmentContactPermissionStart extends Fragment
{
    private TextView privacyPolicy;
    private OnPermissionAction mlistener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException unless the host context implements OnPermissionAction.
        mlistener = (OnPermissionAction) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(mlistener != null)
        {
            mlistener.onPageId(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cux_contact_permission_gdpr1, null);
        privacyPolicy = (TextView) view.findViewById(R.id.privacyPolicy);
        String bigString = getString(R.string.cux_gdpr_marketing_policy_linkplease_see_razer_s_privacy_policy_at_http_www_razer_com_privacy_policy);
        SpannableString spannableString = new SpannableString(bigString);
        // The underline spans the whole string, from 0 to its length, so the entire text reads as
        // one link.
        spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(),0);
        privacyPolicy.setText(spannableString);
        privacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the URL and the page title come from string resources, so they can be
                // changed without touching this code.
                String privacyPolicy = getContext().getString(R.string.cux_url_privacy_policy);
                WebViewActivity.startActivity(getContext(), getContext().getString(R.string.cux_privacy_policy), privacyPolicy, true);
            }
        });

        final AppCompatRadioButton yes = (AppCompatRadioButton) view.findViewById(R.id.yes);
        final AppCompatRadioButton no = (AppCompatRadioButton) view.findViewById(R.id.no);
        yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only a transition to checked notifies the host; unchecking just restores the
                // fixed unchecked tint. On API 23 (M) and later the accent is read through
                // Context.getColor, and through Resources.getColor before that.
                if(isChecked)
                {
                    if(mlistener != null)
                    {
                        mlistener.onAccept();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    }
                }
                else
                {
                    buttonView.setButtonTintList(ColorStateList.valueOf(0xffffffff));
                }
            }
        });
        no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Mirrors the yes handler. onDisagree fires only when this button becomes checked,
                // and the unchecked branch resets its tint.
                if(isChecked)
                {
                    if(mlistener != null)
                    {
                        mlistener.onDisagree();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getContext().getColor(R.color.accent)));
                    } else {
                        buttonView.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                    }
                }
                else
                {
                    buttonView.setButtonTintList(ColorStateList.valueOf(0xffffffff));
                }
            }
        });
        return view;
    }

    /**
     * Implemented by the host activity. onPageId receives 0 from this page, and onAccept and
     * onDisagree report the radio choice each time one becomes checked.
     */
    public interface OnPermissionAction
    {
        void onAccept();
        void onDisagree();
        void onPageId(int page);
    }

}
