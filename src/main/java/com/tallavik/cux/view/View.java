package com.tallavik.cux.view;

/**
 * Base for most screens. It provides progress and close. Its close shadows android.view.View,
 * which is why ExpandableText writes android.view.View out in full.
 */
public interface View {
    /**
     * Show a progress bar.
     * @param resId string that will render as progress title to be shown to user.
     * @param indeterminate true if progress bar has indeterminate number of progress.
     */
    void showProgress(int resId, int numRetryLeft, boolean indeterminate);

    /**
     * Hides a progress bar, after {@link #showProgress(int, int, boolean)} was called.
     */
    void hideProgress();

    /**
     * Request view to close it's modal window.
     */
    void close();
}
