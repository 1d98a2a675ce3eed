/*
 * Reads, writes and clears two values in the app's default SharedPreferences: a flag for the
 * session import and a card id string. Every method is static synchronized, so calls are
 * serialized on the class. Each write uses commit(), so it has been saved before the method
 * returns.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceWrapper {
    private static String IMPORT_GESTGARE_SESSIONS = "PREF_IMPORT_GESTGARE_SESSIONS";
    private static String IMPORT_GESTGARE_SESSIONS_CARD = "IMPORT_GESTGARE_SESSIONS_CARD";

    public static synchronized Boolean getImportSessionPreference(Context context){
        // Returns false when the flag was never set or after removeImportSessionPreference.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IMPORT_GESTGARE_SESSIONS, false);
    }

    public static synchronized void updateImportSessionPreference(Context context, Boolean previousImport){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IMPORT_GESTGARE_SESSIONS, previousImport).commit();
    }

    public static synchronized void updateGestgareCardPreference(Context context, String gestgareCardId){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(IMPORT_GESTGARE_SESSIONS_CARD, gestgareCardId).commit();
    }

    public static synchronized String getGestgareCardPreference(Context context){
        // Returns an empty string when no card id is stored, including after
        // removeGestgareCardPreference.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(IMPORT_GESTGARE_SESSIONS_CARD, "");
    }

    public static synchronized void removeImportSessionPreference(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(IMPORT_GESTGARE_SESSIONS).commit();
    }

    public static synchronized void removeGestgareCardPreference(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(IMPORT_GESTGARE_SESSIONS_CARD).commit();
    }

}
