/*
 * Displays one web page inside WebViewFragment. The static startActivity packs a title, a URL and
 * an external-links flag into an intent. onCreate reads them back, sets the title and hands both
 * to the fragment declared in the layout. Page events come back through the fragment's listener
 * interfaces and are only logged, apart from shouldOverrideUrlLoading, which decides where a
 * followed link opens.
 */
package com.tallavik.cux.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.tallavik.cux.R;
import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.fragment.WebViewFragment;
import com.tallavik.cux.presenter.OOBEPresenter;
import com.tallavik.cux.presenter.Presenter;
import com.tallavik.cux.utils.Utils;

/*
    Usage:
        WebViewActivity.startActivity(this, "<title>", "<link>", false);
 */

public class WebViewActivity extends BaseActivity implements
        WebViewFragment.PageLoadErroredListener,
        WebViewFragment.PageLoadFinishedListener,
        WebViewFragment.PageLoadStartedListener,
        WebViewFragment.UrlLoadingListener {


    private static String TAG = WebViewActivity.class.getSimpleName();

    private String mPageTitle;
    private String mPageUrl;

    /**
     * When true, followed links are handed to another app and kept out of the WebView. When false,
     * they load in place.
     */
    private boolean openLinksToExternal;

    private WebViewFragment mWebViewFragment;


    @Override
    protected Presenter getPresenter() {
        return null;
    }

    public void loadUrl(String url){
        Log.i(TAG, "loadUrl - " + url);
    }

    @Override
    public OOBEPresenter[] getPresenters() {
        return new OOBEPresenter[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLoginRequired(false);


        setContentView(R.layout.cux_activity_web_view);


        final Intent intent = getIntent();
        mPageTitle = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_TITLE");
        openLinksToExternal = intent.getBooleanExtra("openLinksToExternal", false);

        // A null or whitespace-only title leaves the activity's default title.
        if (mPageTitle != null && mPageTitle.trim().length() > 0) {
            setTitle(mPageTitle);
        }

        // mPageUrl is assigned only here, so on creation the URL always comes from the extra.
        if (mPageUrl == null || mPageUrl.isEmpty()) {
            mPageUrl = getIntent().getStringExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_URL");
            Log.d(TAG, "url from extra:" + mPageUrl);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

         // The fragment comes from the layout, so it exists only after setContentView. If it is
         // missing, nothing is loaded and only a log line is written.
         mWebViewFragment = (WebViewFragment)
                getSupportFragmentManager().findFragmentById(R.id.mvpWebViewFragment);
        if (mWebViewFragment != null) {
            mWebViewFragment.setTitle(mPageTitle);
            mWebViewFragment.loadUrl(mPageUrl);
        } else {
            Logger.d(TAG, "fragment not found");
        }

    }


    @Override
    protected void onLoggedOut(){
        Intent sourceActivityIntent = IntentFactory.getLandingPageIntent(getIntent());
        startActivity(IntentFactory.CreateStartIntent(this, sourceActivityIntent, true, true));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves exactly like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPageErrored(WebView view, int errorCode, String description, String failingUrl) {
        Log.i(TAG, "onPageErrored - " + failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished - " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageFinished - " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the view's context is not guaranteed to be an
        // Activity. With no app for the URL's scheme, the exception is logged and the method still
        // returns true, so the WebView stays on its current page.
        if (openLinksToExternal) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no handler for url: " + url, e);
            }
        }
        return openLinksToExternal;
    }

    /**
     * NEW_TASK lets this be called from any Context, such as an application context. The three
     * extra keys must match the ones onCreate reads.
     */
    public static void startActivity(final Context context, String pageTitle, String url, final boolean openLinksExternal) {
        Log.d(TAG, "startActivity. url:" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_TITLE", pageTitle);
        intent.putExtra("com.tallavik.cux.base.IntentFactory.EXTRA_PAGE_URL", url);
        intent.putExtra("openLinksToExternal", openLinksExternal);

        context.startActivity(intent);
    }

    private boolean isNetworkConnected() {
        return Utils.hasNetwork(this);
    }
}
