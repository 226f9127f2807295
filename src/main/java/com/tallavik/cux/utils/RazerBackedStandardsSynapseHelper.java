package com.tallavik.cux.utils;

import java.util.Locale;

/**
 * The user facing frontend/application may use different language codes vs. the backend server. This class helps
 * you to modify the expected user language to the supported backend locale code.
 */
public class RazerBackedStandardsSynapseHelper {

    /**
     * Gets the current Locale in a backend friendly format.
     *
     * @return A backend friendly language code.
     */
    public static String getBackendFriendlyLanguage()
    {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase();
        // Only zh and pt carry a country, for example "zh-TW" or "pt-BR". With no country the
        // result ends in "-".
        if ("zh".equals(lang) || "pt".equals(lang))
        {
            lang += "-" + locale.getCountry();
        }
        return lang;
    }
}
