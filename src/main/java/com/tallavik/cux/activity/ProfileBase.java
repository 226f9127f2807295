/*
 * A base activity for profile screens that show an account web page in a WebView and let that page
 * upload a square-cropped image. On each resume, except one that follows the picker flow, it waits
 * one second and then prepares the page. Cookies come from the authentication model, or the page
 * is reused if cookies were injected within the last 40 minutes. A page's file chooser request
 * moves through showPicker, the storage permission prompt, the cropper and onActivityResult. The
 * result is delivered through the stored uploadMessage callback. fromFileChooser links that flow
 * to onResume.
 */
package com.tallavik.cux.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallavik.cux.activity.base.BaseActivity;
import com.tallavik.cux.base.IntentFactory;
import com.tallavik.cux.model.ModelCache;
import com.tallavik.cux.model.SynapseAuthenticationModel;
import com.tallavik.cux.presenter.Presenter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public abstract class ProfileBase extends BaseActivity {


    public abstract boolean requiresProfilePubsub();
    public abstract boolean requiresRazerIdWebCookieInjection();

    /**
     * The request code that onRequestPermissionsResult matches for the storage permission prompt.
     */
    protected static int SDCARD_PERMISSION = 33;
    /**
     * Static, so it is shared by every ProfileBase screen in the process. It starts at 0, which
     * makes the first check always take the injection path.
     */
    private static long lastInject;

    protected  WebView webView;
    protected String razeridUrl;
    protected ValueCallback<Uri[]> uploadMessage;
    /**
     * Set before the permission prompt or cropper takes the foreground, so the onResume that
     * follows skips re-injection and does not reload the page mid-upload.
     */
    protected boolean fromFileChooser = false;
    boolean isFirstLoad = true;
    private final Handler injectHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chooses the page address once per creation from the test-server flag.
        razeridUrl = IntentFactory.useTestServers()?"https://account-dev.example":"https://account.example";
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before the following onResume, which is why fromFileChooser is set
        // here. The callback gets the cropped URI on success or null otherwise, and is then
        // cleared so it is answered exactly once.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            fromFileChooser = true;
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(this.uploadMessage != null) {
                if(resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    uploadMessage.onReceiveValue(new Uri[] {resultUri});
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after the picker flow only clears the flag; any other resume schedules a cookie
        // setup after a 1000 ms delay when the subclass asks for it.
        if(!fromFileChooser) {
            if(requiresRazerIdWebCookieInjection()) {
                injectHandler.postDelayed(new Runnable() {
                    public void run() {
                        injectNewCookies();
                    }
                }, 1000);


            }
        }else{
            fromFileChooser=false;
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed injection so it cannot touch the WebView after this activity
        // is destroyed.
        injectHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant opens the cropper. A denial answers the page's callback with null, so the page
        // is not left waiting for a file.
        if(requestCode == SDCARD_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            showCropper();
        }else if(requestCode == SDCARD_PERMISSION && uploadMessage != null){
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    protected void openRazerId(){
        webView.loadUrl(razeridUrl);

        webView.setVisibility(View.VISIBLE);
    }

    protected void showCropper() {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1,1)
                .start(this);

    }

    protected void showPicker() {

        // Without storage read permission this asks for it and continues from
        // onRequestPermissionsResult; with permission it opens the cropper directly.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            fromFileChooser = true;
            ActivityCompat.requestPermissions(this
                    ,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                    ,SDCARD_PERMISSION);
        }else {
            showCropper();
        }
    }


    /**
     * Installs the file chooser hook first, then loads the page by one of two paths. Any exception
     * in setup is caught and dropped.
     */
    protected void injectNewCookies() {
        try {

            webView.setWebChromeClient(new WebChromeClient() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    boolean accepted = false;
                    for(String t : fileChooserParams.getAcceptTypes()){
                        accepted = true;
                    }
                    if(accepted) {

                        // Returning true means this activity owns filePathCallback and must answer
                        // it later through onActivityResult or onRequestPermissionsResult.
                        uploadMessage = filePathCallback;
                        showPicker();

                        return true;
                    }
                    return false;
                }

            });
            // cookies injected within the last 40 minutes are reused
            if(System.currentTimeMillis()-lastInject<1000*60*40) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webView.getWebChromeClient() == null) {
                    webView.setWebChromeClient(new WebChromeClient());
                }
                webView.loadUrl(this.razeridUrl);

            }else{
                // Otherwise the authentication model injects cookies, and only on completion is
                // the page loaded and the time recorded. A failure is logged and leaves lastInject
                // unchanged, so the next resume tries again.
                ModelCache.getInstance(this).getAuthenticationModel().injectCookiesToWebview(
                        webView,
                        new SynapseAuthenticationModel.CompleteListener() {
                            @Override
                            public void onComplete(String aValue) {
                                Log.e("cookie","success");
                                webView.loadUrl(razeridUrl);
                                lastInject=System.currentTimeMillis();
                            }

                            @Override
                            public void failed(Exception e) {
                                Log.e("cookie","failed");
                                e.printStackTrace();
                            }
                        }
                );
            }
        } catch (Exception e) {
        }
    }
}
