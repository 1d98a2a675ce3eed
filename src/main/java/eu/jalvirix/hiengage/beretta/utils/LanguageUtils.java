/*
 * Picks the app's language code from the device locale.
 */
package eu.jalvirix.hiengage.beretta.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguageUtils {

    static final Set<String> stdLangs = new HashSet<>(Arrays.asList(
            "en", "it"
    ));
    private final static String EN = "en";//default std lang

    public static String getLanguageString(){
        // Keeps the part before the first '-' or '_'. So it_IT yields "it", while de_DE yields
        // "de", which is not in the set, so "en" is returned.
        String lang = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH).split("[-_]+")[0];
        if (stdLangs.contains(lang)) {
            return lang;
        }

        return EN;
    }
}
