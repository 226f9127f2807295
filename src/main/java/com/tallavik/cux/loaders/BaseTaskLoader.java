package com.tallavik.cux.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the library's loaders: the work runs in loadInBackground as soon as the loader starts,
 * and a result already delivered is handed again to a caller that reconnects.
 */
public abstract class BaseTaskLoader<T> extends AsyncTaskLoader<T> {
    private T mResult;

    public BaseTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            super.deliverResult(mResult);
        }
        if (mResult == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mResult = null;
    }
}
