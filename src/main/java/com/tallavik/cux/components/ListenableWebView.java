/*
 * WebView that reports page loading, link taps and scrolling to the bottom to a single
 * ScrollListener. The constructor installs a WebViewClient that forwards page starts and delays
 * the finished callback by 300 ms. For each tapped link it decides whether to open it in an
 * outside app or reload it here as a redirect. When a page settles, pageFinishRunnable checks
 * whether the content already fits the view, and onOverScrolled catches a scroll to the bottom.
 * Both paths go through reachedBottom, which the bottomed flag limits to one report until the user
 * scrolls away.
 */
package com.tallavik.cux.components;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;

public class ListenableWebView extends WebView {

    /**
     * Set through handleRedirect; false unless set.
     */
    private boolean mHandleRedirect;
    private ScrollListener mlistener;

    public ListenableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWebViewClient(new WebViewClient() {
            // Set when a redirect is reloaded by hand, so the onPageFinished of the page being
            // left is swallowed once instead of reported.
            private boolean lastRequestIsRedirect = false;


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mlistener != null)
                    mlistener.pageLoadStart(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (lastRequestIsRedirect) {
                    lastRequestIsRedirect = false;
                } else {
                    if (mlistener != null)
                        mlistener.pageFinished(url);
                    // The 300 ms wait lets a redirect that arrives soon after cancel this runnable
                    // in shouldOverrideUrlLoading before pageLoaded fires.
                    postDelayed(pageFinishRunnable, 300);
                    Log.e("webview", "onPageFinished1");
                }

            }

            // Passes straight to WebViewClient's default, which returns false, so the WebView
            // loads every such link itself.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // True tells the WebView not to load the URL because it was handed to another app;
                // false lets the WebView proceed.
                boolean doContinue = true;
                // A listener that asks for external links takes precedence over redirect handling.
                if (mlistener != null && mlistener.openWebViewClicksToExternal()) {
                    Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    openExternal(view, i);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Example: with handleRedirect(true), a server redirect is loaded here and
                        // the method returns false. A plain link tap, or any request when
                        // redirects are not handled, goes to an ACTION_VIEW intent.
                        if (mHandleRedirect && request.isRedirect()) {
                            lastRequestIsRedirect = true;
                            Log.e("webview", "isRedirect");
                            removeCallbacks(pageFinishRunnable);
                            view.loadUrl(request.getUrl().toString());
                            doContinue = false;
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            openExternal(view, i);
                        }
                    } else {
                        if (mHandleRedirect) {
                            lastRequestIsRedirect = true;
                            Log.e("webview", "isRedirect");
                            removeCallbacks(pageFinishRunnable);
                            view.loadUrl(request.getUrl().toString());
                            doContinue = false;
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            openExternal(view, i);
                        }
                    }
                }
                return doContinue;
            }


        });
    }

    public ListenableWebView(Context context) {
        this(context, null);
    }

    public ListenableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void handleRedirect(boolean handleRedirects) {
        this.mHandleRedirect = handleRedirects;
    }

    /**
     * If no app can open the intent, the link is logged and dropped.
     */
    private static void openExternal(WebView view, Intent intent) {
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("webview", "no activity for " + intent.getData());
        }
    }

    /**
     * A new call cancels the pending check, so calls within 150 ms of each other collapse into one
     * run.
     */
    public void checkForShortTOS() {
        removeCallbacks(checkForShortTOS);
        postDelayed(checkForShortTOS, 150L);
    }

    Runnable checkForShortTOS = new Runnable() {
        @Override
        public void run() {
            if (mlistener == null) {
                Log.e("webview", "no listener");
                return;
            }
            if (bottomed) {
                Log.e("webview", "already bottomed");
                return;
            }
            try {
                // Example: an 1200 px tall view with a 900 px scroll range has nothing to scroll,
                // so it is reported as bottomed.
                int h = getHeight();
                int c = computeVerticalScrollRange();
                Log.e("webview", "h" + h + ", c" + c);
                // Content shorter than the view counts as read to the bottom
                if (h >= c)
                    reachedBottom();
            } catch (Exception e) {

            }
        }

    };
    private boolean loadFinished = false;
    /**
     * Posted 300 ms after an onPageFinished that was not swallowed as a redirect. It runs the
     * short-content check before telling the listener the page is loaded.
     */
    private Runnable pageFinishRunnable = new Runnable() {
        @Override
        public void run() {
            loadFinished = true;
            checkForShortTOS();
            if (mlistener != null)
                mlistener.pageLoaded();
            Log.e("webview", "onPageFinished2");
        }
    };

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY with a positive scrollY means the scroll hit the bottom edge, since a clamp at
        // the top has scrollY 0. Any other over-scroll clears bottomed so the next bottom hit is
        // reported again.
        if (clampedY && scrollY > 0) {
            reachedBottom();
        } else
            bottomed = false;

    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.mlistener = scrollListener;
    }

    /**
     * True once the listener has been told of the current bottom; onOverScrolled resets it.
     */
    public boolean bottomed = false;

    /**
     * The flag is set only when a listener received the call, so with no listener a later bottom
     * hit can still be reported.
     */
    private void reachedBottom() {
        if (bottomed)
            return;
        if (mlistener != null) {
            mlistener.onReachedBottom();
            bottomed = true;
            Logger.d("bottomed");
        }
    }

    /**
     * Called from the WebViewClient callbacks and from the posted runnables above.
     */
    public interface ScrollListener {
        void onReachedBottom();

        boolean openWebViewClicksToExternal();

        void pageFinished(String url);

        void pageLoaded();

        void pageLoadStart(String url);

        boolean handleRedirect();
    }
}
