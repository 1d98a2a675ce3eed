package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.Series;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

/**
 * Records the app's usage events (screens opened, sign-ups, logins, items created). The app has no
 * analytics service, so the events are written to the log.
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";
    /**
     * Made on first use and kept for the life of the process.
     */
    private static AnalyticsManager instance;

    /** How the user signed up or logged in. */
    public enum SignupMethod {
        EMAIL, MOBILE_PHONE
    }

    /** The screens whose opening is tracked. */
    public enum ScreenName {
        /**
         * Names are logged as written; renaming a constant changes the logged text.
         */
        ACHIEVEMENTS, CUSTOM_TAV_LIST, DAY_ACTIVITIES, EQUIPMENT_HOME, EQUIPMENT_ITEM_CREATION, EQUIPMENT_ITEM_DETAIL,
        EQUIPMENT_ITEM_LIST, EVENTS, FILTER_POPUP, FORGOT_PASSWORD, IMPORT_SERIES, JOURNAL, JOURNAL_CREATION, JOURNAL_DETAIL, KPI, LOGIN, PP,
        PRIVACY_SETTINGS, REGISTRATION, SERIES_TRAJECTORIES_DETAIL, SERIE_CREATION, SERIE_DETAIL,
        SHOT_ANALYSIS, SKEET_DETAIL, STATISTICS_HOME, TAV_HISTORY_POINT_DETAILS, TAV_LOCATOR, TC, TEAM,
        TRAINER_NOTE, TRAINER_NOTE_CREATION, TRAINER_NOTE_DETAIL, TRAP_DETAIL
    }

    private AnalyticsManager() {
    }

    /**
     * The context is not kept, so passing an activity holds no reference to it.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackScreenEvent(ScreenName screenName) {
        // Logged as the enum name, e.g. "screen_view: LOGIN".
        LOGD(TAG, "screen_view: " + screenName);
    }

    public void trackSignUpEvent(SignupMethod method) {
        LOGD(TAG, "sign_up: " + method);
    }

    public void trackLoginEvent(SignupMethod method) {
        LOGD(TAG, "login: " + method);
    }

    public void trackHandMadeSerieCreationEvent(Series series) {
        // series must not be null; its specialty and scheme are logged.
        LOGD(TAG, "hand_made_serie_creation: " + series.getSpecialty() + " " + series.getScheme());
    }

    public void trackShotGunCreationEvent() {
        LOGD(TAG, "shot_gun_creation");
    }
}
