/*
 * Shows terms-of-service content in a ListenableWebView, either from a URL or from an inline HTML
 * string, and relays scroll and load events to its host activity. A factory puts one of the two
 * values into the arguments. onCreateView configures the view and restores the value, and saved
 * state wins over arguments. onViewCreated then loads it, with inline data taking priority. The
 * host gets onReachedBottom only while this fragment is marked visible, and gets pageLoaded only
 * in URL mode.
 */
package com.tallavik.cux.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavik.cux.R;
import com.tallavik.cux.components.ListenableWebView;
import com.tallavik.cux.model.SynapseAuthenticationConfig;

public class TOSWebViewFragmentNative extends Fragment implements ListenableWebView.ScrollListener {
    private ListenableWebView webView;
    private String mUrl;
    private String mData;

    /**
     * Builds a fragment in URL mode; only the "url" argument is set, so mData stays null and
     * onViewCreated loads the URL.
     */
    public static TOSWebViewFragmentNative createInstanceUrl(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        TOSWebViewFragmentNative fragment = new TOSWebViewFragmentNative();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a fragment in inline-HTML mode; because mData is non-null, onViewCreated calls
     * loadData, and the pageLoaded relay stays silent because mUrl is null.
     */
    public static TOSWebViewFragmentNative createInstanceData(String data) {
        Bundle args = new Bundle();
        args.putString("data", data);

        TOSWebViewFragmentNative fragment = new TOSWebViewFragmentNative();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is itself the ListenableWebView, which is why it is cast directly on
        // the next line.
        View view = inflater.inflate(R.layout.fragment_tos_webview, null);
        webView = (ListenableWebView) view;
        if (getActivity() instanceof ListenableWebView.ScrollListener) {
            webView.handleRedirect(handleRedirect());
        }
        webView.setScrollListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setBackgroundColor(getContext().getColor(R.color.transparent));
        } else {
            webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        webView.setBackground(getContext().getDrawable(R.drawable.bg_webview_gdpr));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUserAgentString(SynapseAuthenticationConfig.getUserAgent(getContext()));

        // Arguments are read first and then overwritten by any saved value, so after recreation
        // the saved url and data win.
        if (getArguments() != null) {
            mUrl = getArguments().getString("url", null);
            mData = getArguments().getString("data", null);
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("url"))
                mUrl = savedInstanceState.getString("url");

            if (savedInstanceState.containsKey("data"))
                mData = savedInstanceState.getString("data");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Both keys are written even when their value is null, so containsKey is true on restore
        // and a saved null replaces the argument value.
        outState.putString("url", mUrl);
        outState.putString("data", mData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inline data wins when both values are present; the MIME type fixes UTF-8 and the
        // encoding argument is passed as null.
        if (mData != null) {
            webView.loadData(mData, "text/html; charset=UTF-8", null);
        } else {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onReachedBottom() {
        // Forwarded only while this fragment is marked visible to the user, so a hidden fragment
        // cannot report that its page reached the bottom.
        if (getUserVisibleHint() && getActivity() instanceof ListenableWebView.ScrollListener) {
            ((ListenableWebView.ScrollListener) getActivity()).onReachedBottom();
        }
    }

    @Override
    public void pageLoadStart(String url) {

    }

    @Override
    public void pageFinished(String url) {

    }

    @Override
    public void pageLoaded() {
        if (mUrl!=null && getActivity() instanceof ListenableWebView.ScrollListener) {
            ((ListenableWebView.ScrollListener) getActivity()).pageLoaded();
        }
    }

    @Override
    public boolean handleRedirect() {
        return false;
    }

    @Override
    public boolean openWebViewClicksToExternal() {
        return true;
    }

    /**
     * Lets the host check again once this fragment becomes visible: if the view reached bottom
     * earlier while hidden, the bottom event is sent now.
     */
    public void checkForBottom() {
        if (getUserVisibleHint() && webView != null && webView.bottomed) {
            onReachedBottom();
        }
    }
}
