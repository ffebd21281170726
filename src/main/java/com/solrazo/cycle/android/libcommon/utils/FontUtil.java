/*
 * Loads each of the app's typefaces from assets the first time it is asked for and keeps it in a
 * static map keyed by asset path, so later calls return the same Typeface object. Every public
 * getter passes one fixed path to get, which reads assets through the application instance that
 * GCBaseApplication.getInstance returns.
 */
package com.solrazo.cycle.android.libcommon.utils;

import android.graphics.Typeface;

import com.solrazo.cycle.android.libcommon.GCBaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's typefaces, loaded once each from assets/fonts.
 */
public class FontUtil {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static Typeface getSanomatSansLight() {
        return get("fonts/SanomatSans-Light.ttf");
    }

    public static Typeface getSanomatSansRegular() {
        return get("fonts/SanomatSans-Regular.ttf");
    }

    public static Typeface getSanomatSansMedium() {
        return get("fonts/SanomatSans-Medium.ttf");
    }

    public static Typeface getSanomatSansBold() {
        return get("fonts/SanomatSans-Bold.ttf");
    }

    public static Typeface getDinCondMedium() {
        return get("fonts/DINCond-Medium.ttf");
    }

    /**
     * Synchronized so that two threads cannot both miss the map and create the same typeface
     * twice.
     */
    private static synchronized Typeface get(String path) {
        Typeface typeface = TYPEFACES.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(GCBaseApplication.getInstance().getAssets(), path);
            TYPEFACES.put(path, typeface);
        }
        return typeface;
    }
}
