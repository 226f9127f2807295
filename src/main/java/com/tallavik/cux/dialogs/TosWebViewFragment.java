/*
 * Dialog that shows a terms page in a web view and reports the user's answer to the hosting
 * context, which must implement TosWebviewListener or onAttach throws. The url comes from the
 * arguments, or from saved state after recreation, and is loaded in onViewCreated with client type
 * and language query parameters appended. The WebViewClient watches page urls for the agreement
 * markers, calls accept or decline and then dismisses. The ScrollListener callback pageLoadStart
 * also calls accept or decline, but it does not dismiss. Every dismissal calls dimiss on the
 * listener.
 */
package com.tallavik.cux.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tallavik.cux.R;
import com.tallavik.cux.components.ListenableWebView;
import com.tallavik.cux.utils.RazerBackedStandardsSynapseHelper;
import com.tallavik.cux.utils.Utils;

public class TosWebViewFragment extends DialogFragment implements ListenableWebView.ScrollListener {
    private ListenableWebView webView;
    private ProgressBar progress;
    private TosWebviewListener mTosWebviewListener;

    public static TosWebViewFragment createInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        TosWebViewFragment fragment = new TosWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the context the fragment attaches to; onDetach clears it, so the null
        // checks below skip callbacks after detach.
        if (context instanceof TosWebviewListener) {
            this.mTosWebviewListener = (TosWebviewListener) context;
        } else {
            throw new RuntimeException("please implement TOswebviewListernr");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mTosWebviewListener = null;
    }

    @Override
    public void onResume() {
        // The window is sized to the screen minus one 32dp margin in width and two in height. For
        // example, if dpToPixel(32) returns 96, a 1080x1920 screen gives a 984 by 1728 pixel
        // dialog.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        WindowManager wm = getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        params.width = size.x - Utils.dpToPixel(32.0F);
        params.height = size.y - Utils.dpToPixel(32.0F) * 2;

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cux_dialog_webview_tos, null);
        webView = (ListenableWebView) view.findViewById(R.id.webView);
        webView.handleRedirect(true);
        webView.setScrollListener(this);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The progress bar is hidden only when a page finishes or a load error is reported, so it
        // stays visible until one of those fires.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // the backend signals the outcome of the agreement through the page url
                if (mTosWebviewListener != null) {
                    if (url.contains("agreement-error")) {
                        if (mTosWebviewListener != null) {
                            mTosWebviewListener.decline();
                        }
                        // Dismissing here also runs onDismiss, so the listener gets decline (or
                        // accept below) followed by dimiss.
                        dismiss();
                    }
                    if (url.contains("agreement-success")) {
                        if (mTosWebviewListener != null) {
                            mTosWebviewListener.accept();
                        }
                        dismiss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        webView.setBackgroundColor(0xFF000000);
        return view;
    }

    /**
     * Holds the page to load; it is set in onViewCreated and written to saved state, so a
     * recreated dialog reloads the same address.
     */
    String url;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("url")) {
            url = args.getString("url");
        }
        // Saved state is read after the arguments, so its url wins when both are present.
        if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            url = savedInstanceState.getString("url");
        }

        // A url without a query gains "?client_type=mobile&lang=" followed by the helper's
        // language code; any existing query parameters are kept, and these two are appended after
        // them.
        Uri uri = Uri.parse(url);
        uri = uri.buildUpon().appendQueryParameter("client_type", "mobile").appendQueryParameter("lang", RazerBackedStandardsSynapseHelper.getBackendFriendlyLanguage()).build();
        webView.loadUrl(uri.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from the url checks or from the user closing the
        // dialog, so dimiss always follows any accept or decline.
        if (mTosWebviewListener != null) {
            mTosWebviewListener.dimiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar and a transparent window background leave only the inflated layout visible;
        // the window size is set later in onResume.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    public interface TosWebviewListener {
        void accept();

        void decline();

        void dimiss();

        void noNetwork();
    }

    @Override
    public void pageLoadStart(String url) {
        Log.e("tos", "started:" + url);
        // "agree" is tested first, so a url containing both words is reported as accept; neither
        // branch dismisses the dialog.
        if (url.contains("agree")) {
            if (mTosWebviewListener != null) {
                mTosWebviewListener.accept();
            }
        } else if (url.contains("decline")) {
            if (mTosWebviewListener != null) {
                mTosWebviewListener.decline();
            }
        }

    }

    @Override
    public void pageFinished(String url) {
        Log.e("tos", "finish:" + url);
    }

    @Override
    public void pageLoaded() {

    }

    @Override
    public boolean openWebViewClicksToExternal() {
        return false;
    }

    @Override
    public boolean handleRedirect() {
        return true;
    }

    @Override
    public void onReachedBottom() {

    }
}
