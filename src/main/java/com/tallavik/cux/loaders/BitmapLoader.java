/*
 * Downloads a bitmap from a URL on a loader thread and pairs it with a status describing the
 * outcome.
 */
package com.tallavik.cux.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.tallavik.android.synapsesdk.HttpUtility;
import com.tallavik.cux.model.SynapseAuthenticationModel;

public class BitmapLoader extends BaseTaskLoader<Pair<SynapseAuthenticationModel.Status, Bitmap>> {
    private static final String TAG = "BitmapLoader";

    private String mUrl;

    public BitmapLoader(Context context, String url) {
        super(context);

        this.mUrl = url;
    }

    @Override
    public Pair<SynapseAuthenticationModel.Status, Bitmap> loadInBackground() {
        // Stays null for a null or empty URL. Otherwise a pair is always built: Code.UNKNOWN with
        // a null bitmap on failure, or Code.OK with the bitmap on success.
        Pair<SynapseAuthenticationModel.Status, Bitmap> pair = null;

        if (mUrl != null && !mUrl.isEmpty()) {
            // A blocking network call; it is made inside loadInBackground, which a loader runs off
            // the main thread.
            Bitmap bm = HttpUtility.getInstance().HttpGetBitmap(mUrl);

            SynapseAuthenticationModel.Status status;

            if (bm == null) {
                Log.i(TAG, "Failed to load " + mUrl);
                status = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.UNKNOWN, "Failed to load bitmap.");
            } else {
                status = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.OK, "");
            }
            pair = new Pair<>(status, bm);
        }

        return pair;
    }
}
