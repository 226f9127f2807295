/*
 * Shows app-wide modal dialogs from static helpers and tracks one dialog per kind in static
 * fields. Each show method posts two runnables to a main-looper Handler. The first calls dismiss()
 * to close and clear whatever is tracked, and the second builds, stores and shows the new dialog.
 * One Handler runs its posted runnables in order, so the close always comes before the open, and
 * the UI work runs on the main thread whichever thread calls in. dismiss() can only close dialogs
 * held in these fields; a dialog shown some other way stays open.
 */
package com.velvatec.portal.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.velvatec.portal.view.dialog.ConfirmDialog;
import com.velvatec.portal.view.dialog.InfoDialog;
import com.velvatec.portal.view.dialog.ListDialog;
import com.velvatec.portal.view.dialog.WaitingDialog;
import com.razer.wifi.R;

import timber.log.Timber;

public class DialogUtils {

    private static WaitingDialog mWaitingDialog;
    private static InfoDialog mInfoDialog;
    private static ConfirmDialog mConfirmDialog;
    private static ListDialog mListDialog;
    private static Dialog mDialog;
    private static ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so the posted dismiss and show runnables run on the UI thread in
     * the order they were posted.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Closes each tracked dialog and nulls its field, so a later call does not dismiss it again.
     * The fragment-based dialogs use dismissAllowingStateLoss, so closing them after the activity
     * saved its state does not throw IllegalStateException. The platform dialogs use plain
     * dismiss. Any exception is logged and swallowed, so callers never see a failure.
     */
    public static void dismiss() {
        try {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismissAllowingStateLoss();
                mWaitingDialog = null;
            }
            if (mInfoDialog != null) {
                mInfoDialog.dismissAllowingStateLoss();
                mInfoDialog = null;
            }
            if (mConfirmDialog != null) {
                mConfirmDialog.dismissAllowingStateLoss();
                mConfirmDialog = null;
            }
            if (mListDialog != null) {
                mListDialog.dismissAllowingStateLoss();
                mListDialog = null;
            }
            if(mDialog != null){
                mDialog.dismiss();
                mDialog = null;
            }
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            Timber.e(ex, "Fail to dismiss dialogs.");
        }
    }

    /**
     * Convenience overload that takes the loading text from the activity's string resources.
     */
    public static void showWaiting(final FragmentActivity act, final boolean isCancelable) {
        showWaiting(act, act.getString(R.string.gen_loading), isCancelable);
    }

    /**
     * Shows a platform ProgressDialog and stores it in mProgressDialog. Example: two calls in a
     * row on the main thread queue dismiss, show A, dismiss, show B. The second dismiss closes A
     * before B appears.
     */
    public static void showWaiting(final Activity mActivity, final String message, final boolean isCancelable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(mActivity, R.style.AppCompatProgressDialogStyle);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Uses the activity's support fragment manager, so the activity must still be able to host
     * fragments when the runnable runs. A failure while creating or showing the dialog is logged,
     * not thrown.
     */
    public static void showInfoDialog(final FragmentActivity act, final String title, final String message, final String btnTitle, final boolean cancelable, final DialogInterface.OnClickListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mInfoDialog = InfoDialog.newInstance(title, message, btnTitle, listener);
                    mInfoDialog.setCancelable(cancelable);
                    mInfoDialog.show(act.getSupportFragmentManager(), "DIGLOG");
                } catch (Exception ex) {
                    Timber.e(ex, "Fail to show info dialog.");
                }
            }
        });
    }

    /**
     * Same as the full overload with cancelable set to true, so the user may cancel the dialog.
     */
    public static void showInfoDialog(final FragmentActivity act, final String title, final String message, final String btnTitle, final DialogInterface.OnClickListener listener) {
        showInfoDialog(act, title, message, btnTitle, true, listener);
    }

    /**
     * Two-button fragment dialog stored in mConfirmDialog. Errors while creating or showing it are
     * logged, not thrown.
     */
    public static void showConfirmDialog(final FragmentActivity act, final String title, final String message, final String posBtnTitle, final DialogInterface.OnClickListener posListener, final String negBtnTitle, final DialogInterface.OnClickListener negListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mConfirmDialog = ConfirmDialog.newInstance(title, message, posBtnTitle, posListener, negBtnTitle, negListener);
                    mConfirmDialog.show(act.getSupportFragmentManager(), "DIGLOG");
                } catch (Exception ex) {
                    Timber.e(ex, "Fail to show confirm dialog.");
                }
            }
        });
    }

    /**
     * Builds an AlertDialog from fixed string resources, so only the two listeners vary. It is not
     * cancelable, so it closes only through one of its buttons or a later dismiss().
     */
    public static void showLeaveConfirmDialog(final Activity mActivity, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.gen_save_title)
                        .setMessage(R.string.gen_save_desc)
                        .setPositiveButton(R.string.gen_save_positive, positiveListener)
                        .setNegativeButton(R.string.gen_save_negative, negativeListener)
                        .setCancelable(false)
                        .create();
                mDialog.show();
            }
        });
    }

    /**
     * Shows the given item strings in a fragment dialog tracked in mListDialog, so dismiss() can
     * close it.
     */
    public static void showListDialog(final FragmentActivity act, final String title, final String[] items, final DialogInterface.OnClickListener itemClickListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mListDialog = ListDialog.newInstance(title, items, itemClickListener);
                    mListDialog.show(act.getSupportFragmentManager(), "DIGLOG");
                } catch (Exception ex) {
                    Timber.e(ex, "Fail to show confirm dialog.");
                }
            }
        });
    }

}
