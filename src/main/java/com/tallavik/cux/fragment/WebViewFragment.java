/*
 * Hosts a WebView that is inflated lazily from a ViewStub and forwards page events to whichever
 * listener interfaces the host activity implements. onAttach picks up the listeners and
 * onCreateView inflates the stub. When the network is connected, the inflate callback clears
 * cache, history and cookies, installs a WebViewClient and loads the start URL. The start URL must
 * therefore be set before the view is created, and loadUrl needs the inflated view. loadUrl also
 * stamps lastLoadUrl, which the client uses to decide whether a navigation bypasses the host's URL
 * listener.
 */
package com.tallavik.cux.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.android.synapsesdk.Utility;
import com.tallavik.cux.R;

public class WebViewFragment extends Fragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();

    private String mStartUrl;
    private ViewStub webViewStub;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private String mTitle;

    private PageLoadErroredListener pageLoadErroredListener;
    private PageLoadFinishedListener pageLoadFinishedListener;
    private PageLoadStartedListener pageLoadStartedListener;
    private UrlLoadingListener urlLoadingListener;
    /**
     * Time in milliseconds of the last loadUrl call that issued a load; it is zero until then, so
     * the five-second window in shouldOverrideUrlLoading is not open before the first such call.
     */
    private long lastLoadUrl = 0;

    public WebViewFragment() {
    }

    /**
     * Optional callbacks the host activity may implement; each one found in onAttach replaces the
     * WebViewClient's default behaviour for that event.
     */
    public interface PageLoadStartedListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface PageLoadFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface PageLoadErroredListener {
        void onPageErrored(WebView view, int errorCode, String description, String failingUrl);
    }

    public interface UrlLoadingListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cux_fragment_web_view, container, false);
        webViewStub = (ViewStub) view.findViewById(R.id.webViewStub);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // mWebView is assigned only here, so it stays null until the inflate call below succeeds.
        webViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mWebView = (WebView) inflated.findViewById(R.id.webView);

                // When offline nothing is configured or loaded; only the no-connection toast is
                // shown, and the progress bar is hidden if it is visible.
                if (Utility.isConnected(getContext())) {
                    mWebView.clearCache(true);
                    mWebView.clearHistory();

                    CookieManager.getInstance().removeAllCookie();

                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean handled = false;

                            // Within 5000 ms of loadUrl, navigations stay in this view without
                            // asking the listener. Example: loadUrl at t=10000 and a navigation at
                            // t=13000 give a gap of 3000, which is under 5000, so the view loads
                            // it directly; at t=16000 the gap is 6000 and the listener is asked.
                            if (System.currentTimeMillis() - lastLoadUrl < 5000) {
                                view.loadUrl(url);
                                handled = true;
                            } else {
                                // The listener gets the first chance: if it returns true the URL
                                // is left to it, otherwise the view loads the URL itself, so this
                                // method returns true on every path.
                                if (urlLoadingListener != null) {
                                    handled = urlLoadingListener.shouldOverrideUrlLoading(view, url);
                                    if (handled) {
                                        return handled;
                                    }
                                }
                                view.loadUrl(url);
                                handled = true;
                            }
                            return handled;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // The progress bar is shown on every page start and hidden on finish
                            // or error, whether or not a host listener is present.
                            mProgressBar.setVisibility(View.VISIBLE);
                            if (pageLoadStartedListener != null) {
                                pageLoadStartedListener.onPageStarted(view, url, favicon);
                            } else {
                                super.onPageStarted(view, url, favicon);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            if (pageLoadFinishedListener != null) {
                                pageLoadFinishedListener.onPageFinished(view, url);
                            } else {
                                super.onPageFinished(view, url);
                            }
                        }

                        @Override
                        public void onReceivedError(@SuppressWarnings("deprecation") WebView view, int errorCode, String description, String failingUrl) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            if (pageLoadErroredListener != null) {
                                pageLoadErroredListener.onPageErrored(view, errorCode, description, failingUrl);
                            } else {
                                super.onReceivedError(view, errorCode, description, failingUrl);
                            }
                        }
                    });

                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    // A null or empty start URL leaves the view blank until loadUrl is called.
                    if (mStartUrl != null && !mStartUrl.isEmpty()) {
                            mWebView.loadUrl(mStartUrl);
                    }
                } else {
                    showNoConnectionError();
                }
            }
        });

        // If the stub cannot inflate the WebView, the user sees a toast and the host activity is
        // finished, unless it is already finishing or destroyed.
        try {
            webViewStub.inflate();
        } catch (Exception ex) {
            Toast.makeText(getContext(), R.string.chrome_app_updating_please_try_again_later, Toast.LENGTH_LONG).show();
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }

        return view;
    }

    /**
     * Each listener is reset to null when the new activity lacks that interface, so no listener
     * from an earlier attach survives.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PageLoadErroredListener) {
            pageLoadErroredListener = (PageLoadErroredListener) activity;
        } else {
            pageLoadErroredListener = null;
        }
        if (activity instanceof PageLoadFinishedListener) {
            pageLoadFinishedListener = (PageLoadFinishedListener) activity;
        } else {
            pageLoadFinishedListener = null;
        }
        if (activity instanceof PageLoadStartedListener) {
            pageLoadStartedListener = (PageLoadStartedListener) activity;
        } else {
            pageLoadStartedListener = null;
        }
        if (activity instanceof UrlLoadingListener) {
            urlLoadingListener = (UrlLoadingListener) activity;
        } else {
            urlLoadingListener = null;
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * The value is read only during stub inflation, so calling this after onCreateView does not
     * load the URL; use loadUrl at that point.
     */
    public void setStartUrl(String url) {
        Logger.d("setStartUrl:" + url);

        mStartUrl = url;
    }

    /**
     * Needs the inflated mWebView. The timestamp is taken only when a load was actually issued,
     * which opens the five-second window in which navigations skip the URL listener.
     */
    public void loadUrl(String url) {
        Log.d(TAG, "loadUrl:" + url);

        if (Utility.isConnected(getContext())) {
            mWebView.loadUrl(url);
            lastLoadUrl = System.currentTimeMillis();
        } else {
            showNoConnectionError();
        }
    }

    private void showNoConnectionError() {
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.cux_no_network_connection), Toast.LENGTH_SHORT).show();
    }

    public String getStartUrl() {
        return mStartUrl;
    }
}
