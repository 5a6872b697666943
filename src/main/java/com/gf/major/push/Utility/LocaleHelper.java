package com.gf.major.push.Utility;

import android.content.Context;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Returns a context whose resources resolve in the given language code.
     */
    public static Context setLocale(Context context, String language) {
        return MyContextWrapper.wrap(context, new Locale(language));
    }
}
