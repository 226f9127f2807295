/*
 * Keeps a process-wide map from asset path to Typeface, filled on first request.
 */
package com.tallavik.cux.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from the assets once and hands out the same Typeface afterwards.
 */
public class FontCache {
    private static final Map<String, Typeface> sFonts = new HashMap<>();

    /**
     * Synchronized, so two threads asking for the same path create it once.
     */
    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = sFonts.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // A failed load is not cached; the next call tries again.
                return null;
            }
            sFonts.put(assetPath, typeface);
        }
        return typeface;
    }
}
