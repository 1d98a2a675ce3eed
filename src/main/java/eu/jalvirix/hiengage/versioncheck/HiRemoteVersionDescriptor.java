/*
 * Holds one remote version record, filled by Gson, with the warning title and text in Italian or
 * English.
 */
package eu.jalvirix.hiengage.versioncheck;

public class HiRemoteVersionDescriptor {


    LocalizableString warningMessageText;

    LocalizableString warningMessageTitle;

    String appVersionAndroid;

    String updateLinkAndroid;


    static public class LocalizableString{

        String it;


        String en;

        public String get(String language){

            if("it".equals(language))
                return  it;

            // Any language other than "it", including null, gets the English text.
            return en;
        }
    }
}
