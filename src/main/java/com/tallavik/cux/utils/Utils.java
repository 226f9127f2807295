/*
 * Static helpers for dp and pixel conversion, the soft keyboard, connectivity checks and styled
 * no-network snackbars. Both conversions read one static DisplayMetrics, so setDisplayMetrics must
 * run before any of them. The snackbar builders use it too, through their 15 dp icon padding. The
 * two builders style the message the same way; the persistent one also adds a retry action and
 * stays until dismissed.
 */
package com.tallavik.cux.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tallavik.cux.R;

public class Utils {
    /**
     * Stays null until setDisplayMetrics is called; each later call replaces it for every caller.
     */
    private static DisplayMetrics mDisplayMetrics;

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    public static int dpToPixel(float dp) {
        // Scales by densityDpi/160 and rounds up: at 420 dpi, 15 dp gives 2.625 × 15 = 39.375,
        // returned as 40.
        return (int) Math.ceil((mDisplayMetrics.densityDpi / 160f) * dp);
    }

    public static float pixelsToDp(int pixels) {
        if (mDisplayMetrics == null) {
            throw new IllegalArgumentException("Can't convert without valid displayMetrics object - call Utils.setDisplayMetrics first.");
        }

        // No rounding here: 90 px at density 3.0 gives 30.0 dp.
        return pixels / mDisplayMetrics.density;
    }

    public static void showKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, so the keyboard hides if it is already
            // shown; a null context does nothing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs a window token, taken from the given view; a null context or view does
            // nothing.
            mgr.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Display a non-blocking no network connection snackbar
     */
    public static void createNoNetworkSnackbarAndShow(Context context, View parentView) {
        // Any exception while building or showing is printed and not rethrown, so the caller
        // carries on.
        try {
            Snackbar sb = createNoNetworkSnackbar(context, parentView);
            sb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasNetwork(Context context) {
        boolean hasNetwork = true;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork exists only from API 23, so older devices scan every network and report
        // true at the first one that is both available and connected, and false if none is.
        if (Build.VERSION.SDK_INT < 23) {
            hasNetwork = false;
            for (Network network : cm.getAllNetworks()) {
                // A network that has just disappeared has no info, and is skipped.
                NetworkInfo networkInfo = network != null ? cm.getNetworkInfo(network) : null;
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                    hasNetwork = true;
                    break;
                }
            }
        } else {
            // From API 23 any active network counts, whether or not it reports being connected.
            hasNetwork = cm.getActiveNetwork() != null;
        }
        return hasNetwork;
    }

    /**
     * Create a persistent no network connection snackbar with a retry action
     */
    public static Snackbar createNoNetworkSnackbarPersistentWithRetry(Context context, View parentView, View.OnClickListener onClickListener) {
        Snackbar sb = Snackbar.make(
                parentView,
                context.getString(R.string.cux_no_network_connection),
                BaseTransientBottomBar.LENGTH_INDEFINITE);
        // The indefinite duration keeps the bar up until it is dismissed; the given listener
        // receives retry clicks.
        sb.setAction(R.string.cux_gdpr_retry, onClickListener);
        View sbView = sb.getView();
        int color = Color.parseColor("#FFA334");
        sbView.setBackgroundColor(color);
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setCompoundDrawablePadding(dpToPixel(15));
        // Relative drawables put the icon on the start side, which flips for right-to-left
        // layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
        textView.setTextColor(Color.WHITE);

        ((TextView)sbView.findViewById(android.support.design.R.id.snackbar_action)).setTextColor(Color.BLACK);

        return sb;
    }

    /**
     * Same styling as the persistent builder, but with LENGTH_LONG and no action; the caller shows
     * it.
     */
    public static Snackbar createNoNetworkSnackbar(Context context, View parentView) {
        Snackbar sb = Snackbar.make(
                parentView,
                context.getString(R.string.cux_no_network_connection),
                BaseTransientBottomBar.LENGTH_LONG);
        View sbView = sb.getView();
        int color = Color.parseColor("#FFA334");
        sbView.setBackgroundColor(color);
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setCompoundDrawablePadding(dpToPixel(15));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_no_network, 0, 0, 0);
        textView.setTextColor(Color.WHITE);
        return sb;
    }

    public static Snackbar reduceTextSize(Snackbar sb, int spSize) {
        View sbView = sb.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        // Sets the message to spSize sp, whether above or below the 14 sp set by the builders, and
        // returns the same snackbar for chaining.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
        return sb;
    }
}
