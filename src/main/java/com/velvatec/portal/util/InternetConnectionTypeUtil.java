/*
 * Opens a bottom-anchored, cancelable DialogPlus list. Its rows come from
 * InternetConnectionTypeAdapter, and taps on them go to the caller's listener.
 */
package com.velvatec.portal.util;

import android.view.Gravity;

import com.velvatec.portal.MainActivity;
import com.velvatec.portal.view.adapter.InternetConnectionTypeAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

public class InternetConnectionTypeUtil {

    /**
     * The dialog is a local variable and is never stored, so DialogUtils.dismiss() cannot close
     * it.
     */
    public static void showInternetConnectionTypeDialog(MainActivity activity, OnItemClickListener itemClickListener){
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ListHolder())
                .setCancelable(true)
                .setAdapter(new InternetConnectionTypeAdapter())
                .setGravity(Gravity.BOTTOM)
                .setOnItemClickListener(itemClickListener)
                .create();

        dialog.show();
    }
}
