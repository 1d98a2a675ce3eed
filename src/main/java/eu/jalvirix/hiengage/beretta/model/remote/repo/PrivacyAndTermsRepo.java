/*
 * Builds browser Uris for the terms, privacy and support pages under the API base URL, each tagged
 * with the current language. A singleton reached through getInstance supplies berettaApi via
 * BaseRepo.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;

public class PrivacyAndTermsRepo extends BaseRepo {
    private static final String PRIVACY_ENDPOINT = "privacy";
    private static final String TOS_ENDPOINT = "ts";
    private static final String SUPPORT_ENDPOINT = "support";

    private static PrivacyAndTermsRepo _INSTANCE;

    private PrivacyAndTermsRepo(Context ctx) {
        super(ctx);
    }

    /**
     * The first call fixes the instance with the application context; later contexts are ignored.
     */
    public static PrivacyAndTermsRepo getInstance(Context ctx) {
        if (_INSTANCE == null)
            _INSTANCE = new PrivacyAndTermsRepo(ctx.getApplicationContext());

        return _INSTANCE;
    }

    public Uri getLocalizedTosUrl(){
        return getLocalizedUrl(berettaApi.getBaseUrl() + TOS_ENDPOINT);
    }

    public Uri getLocalizedPrivacyUrl(){
        return getLocalizedUrl(berettaApi.getBaseUrl() + PRIVACY_ENDPOINT);
    }


    public Uri getLocalizedSupportUrl(){
        return getLocalizedUrl(berettaApi.getBaseUrl() + SUPPORT_ENDPOINT);

    }

    /**
     * This appends lang_code to the given page URL. If LanguageUtils returns "en", base + "ts"
     * becomes base + "ts?lang_code=en". Uri.Builder encodes the value.
     */
    private Uri getLocalizedUrl(String base){
        String lang_code = LanguageUtils.getLanguageString();

        Uri.Builder builder = Uri.parse(base).buildUpon();

        builder.appendQueryParameter("lang_code", lang_code);

        return builder.build();
    }
}
