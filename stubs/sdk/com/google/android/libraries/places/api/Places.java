// Stand-in for the Places SDK's Places (Google's places service, not available here): remembers that
// the app set it up, which the autocomplete stand-in requires.
package com.google.android.libraries.places.api;

import android.content.Context;
import java.util.Locale;

public final class Places {
    private static boolean initialized;

    private Places() {}

    public static void initialize(Context context, String apiKey) {
        initialize(context, apiKey, Locale.getDefault());
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
