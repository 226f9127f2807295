/*
 * Base presenter that holds the context and a view of type T, with empty lifecycle hooks for
 * subclasses to override. It keeps a list of tracked AsyncTasks that can be cancelled together.
 */
package com.tallavik.cux.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class Presenter<T> {
    protected Context mContext;
    protected T mView;
    private List<AsyncTask> mAsyncTaskList = new ArrayList<AsyncTask>(); // has to be synchronized

    public Presenter(Context context, T view) {
        mContext = context;
        mView = view;
    }


    /**
     * With cancel true, every tracked task is cancelled and forgotten before the new one is added,
     * so only the new task stays tracked.
     */
    protected <T extends AsyncTask> T registerAsyncTask(T asyncTask, boolean cancel) {
        if (cancel) { // assert no tasks running before occupying this one
            cancelAsyncTasks();
        }
        synchronized (this) {
            mAsyncTaskList.add(asyncTask);
        }
        return asyncTask;
    }

    /**
     * cancel(true) may interrupt running background work; the list is then emptied so cancelled
     * tasks aren't cancelled again.
     */
    protected synchronized void cancelAsyncTasks() {
        for (AsyncTask item : mAsyncTaskList) {
            item.cancel(true);
        }
        mAsyncTaskList.clear();
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Requires mContext to be an Activity; passing 0 for both animations closes it without a
     * transition.
     */
    protected void finishActivity() {
        ((Activity)mContext).overridePendingTransition(0, 0);
        ((Activity)mContext).finish();
    }
}
