/*
 * Static helpers shared by the app's screens: they turn dates and numbers into display strings,
 * validate form input and mark the failing views, find spinner positions, add spans to TextViews,
 * open web pages, mail and share intents, and do small numeric conversions. The class holds shared
 * mutable state in its public static date and decimal formatters and in the three account maps.
 * initializeDecimalFormatter, initializeThousandDotFormatter and initializeAccountMaps change or
 * fill that state, so later formatting and map lookups depend on whether these were called first.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieShot;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SpecialtyResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainedListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.view.customtabs.CustomTabActivityHelper;
import eu.jalvirix.hiengage.beretta.view.customtabs.WebViewActivity;
import eu.jalvirix.hiengage.beretta.view.customtabs.WebViewFallback;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

public class GenericUtils {
    /**
     * The 'Z' is quoted, so it is written and parsed as a literal character; the formatter itself
     * applies no UTC offset and uses the default time zone unless one is set on it.
     */
    public static SimpleDateFormat server_complete_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    public static SimpleDateFormat server_date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Unlike the other date formatters, no locale is passed here, so the runtime default format
     * locale is used.
     */
    public static SimpleDateFormat kpi_date_format = new SimpleDateFormat("MM/yyyy");
    public static SimpleDateFormat verbose_date_format = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault());
    public static SimpleDateFormat standard_date_format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public static SimpleDateFormat hour_format = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat sdlite_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    /**
     * With "#.#" a value below one prints without a leading digit and a whole number prints
     * without a decimal, for example 2 gives "2".
     */
    public static DecimalFormat df_one_digit_old = new DecimalFormat("#.#");
    /**
     * "0.0" always prints at least one integer digit and exactly one decimal, so 2 gives "2.0" and
     * 0.5 gives "0.5".
     */
    public static DecimalFormat df_one_digit = new DecimalFormat("0.0");
    public static DecimalFormat df_two_digit = new DecimalFormat("0.00");
    public static DecimalFormat df_zero_digit = new DecimalFormat("#");
    /**
     * Starts with the default locale pattern; initializeThousandDotFormatter replaces its symbols
     * and grouping.
     */
    public static DecimalFormat df_thousand_dot = new DecimalFormat();

    /**
     * These maps are filled by initializeAccountMaps and keep the order of the resource arrays,
     * which getMapItemPosition relies on to return positions.
     */
    public static LinkedHashMap<String, String> sexMap = new LinkedHashMap<>();
    public static LinkedHashMap<String, String> favHandMap = new LinkedHashMap<>();
    public static LinkedHashMap<String, String> sizeMap = new LinkedHashMap<>();

    /**
     * Uses the locale's FULL date style rather than the verbose_date_format field, so word order
     * and spelling follow the default locale.
     */
    public static String getVerboseDateFormat(Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Compare two dates
     *
     * @param date1 first date
     * @param date2 second date
     * @return boolean true if the 2 dates have the same day, month and year
     */
    public static boolean equalsDateByDayMonthYear(Date date1, Date date2) {
        // A null on either side counts as not equal, so two nulls also return false.
        if (date1 == null || date2 == null)
            return false;

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // Year plus day-of-year identifies a calendar day, both read in the default time zone, so
        // two instants on the same local day compare equal whatever their time of day.
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
            return true;
        else
            return false;
    }

    public static String getLongDateFormat(Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getStandardDateFormat(Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getStandardDateFormat2(Date date) {
        return standard_date_format.format(date);
    }


    public static String getHourFormat(Date date) {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(date);
    }


    /**
     * Setting the time zone after setTime keeps the same instant and recomputes the fields in the
     * default zone.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getDefault());
        return cal;
    }



    /**
     * Any type other than DEFAULT and TRAINING falls through to the competition label.
     */
    public static String getCompetitionFilterString(Context context, CompetitionType compType) {
        if (compType == CompetitionType.DEFAULT) {
            return context.getString(R.string.all_activity);
        } else if (compType == CompetitionType.TRAINING) {
            return context.getString(R.string.training);
        } else {
            return context.getString(R.string.competition);
        }
    }

    /**
     * NUM_PIATTELLI fills the count into the string's format argument; every other non-default
     * type uses the start and end dates as arguments.
     */
    public static String getTimeFilterString(Context context, TimeType timeType) {
        if (timeType.getType() == TimeType.Type.DEFAULT) {
            return context.getString(R.string.all_piattelli);
        } else if (timeType.getType() == TimeType.Type.NUM_PIATTELLI) {
            return context.getString(R.string.last_n_piattelli, timeType.getNumPiattelli());
        } else {
            return context.getString(R.string.last_date_piattelli, timeType.getFormattedStartDate(), timeType.getFormattedEndDate());
        }
    }

    public static Drawable getWeatherImage(Context context, int icon) {
        // condition codes below 800 mean precipitation, 800 clear sky, above 800 clouds
        if (icon < 800) {
            return ContextCompat.getDrawable(context, R.drawable.ic_rain);
        } else if (icon == 800) {
            return ContextCompat.getDrawable(context, R.drawable.ic_sun);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_clouds);
        }
    }

    /**
     * Scales by the display density; for example 16 dip at density 2.0 gives 32.0 pixels.
     */
    public static float getPixelFromDip(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Appends the map's values to the given list and sorts the whole list in place with
     * DateComparator, so existing entries are sorted together with the new ones. A null map
     * returns the list unchanged and unsorted, and the returned reference is the same list that
     * was passed in.
     */
    public static ArrayList<SpecialtyResponseModel.DailyStat> convertHashMapInList(ArrayList<SpecialtyResponseModel.DailyStat> list, HashMap<String, SpecialtyResponseModel.DailyStat> hashMap) {
        if (hashMap == null)
            return list;
        for (String key : hashMap.keySet()) {
            list.add(hashMap.get(key));
        }
        Collections.sort(list, new DateComparator());
        return list;
    }


    /**
     * Maps mode codes to string resource ids. The double-brace form creates an anonymous
     * LinkedHashMap subclass whose initializer fills it once, when the class loads.
     */
    private static LinkedHashMap<String, Integer> modeMessage = new LinkedHashMap<String, Integer>() {
        {
            put("SK_code_1", R.string.sk_code_1);
            put("SK_code_4", R.string.sk_code_4);
            put("SK_code_14_playoff", R.string.sk_code_14_playoff);
            put("SK_code_14_final_10_odd", R.string.sk_code_14_final_10_odd);
            put("SK_code_14_final_10_even", R.string.sk_code_14_final_10_even);
            put("SK_code_14_final_playoff", R.string.sk_code_14_final_playoff);
            put("SK_code_14_final_20", R.string.sk_code_14_final_20);
            put("SK_code_25", R.string.sk_code_25);
        }
    };

    /**
     * Codes not present in modeMessage give an empty string rather than null, so callers can
     * display the result directly.
     */
    public static String getModeMessageFromCode(Context context, String code) {
        Integer strId = modeMessage.get(code);
        if (strId == null) {
            return "";
        } else {
            return context.getString(strId);
        }
    }


    /**
     * Returns the first shot whose number matches, or null when none does; the list must not be
     * null.
     */
    public static ShootingSerieShot seriesContainsShot(List<ShootingSerieShot> shots, int shotNumber) {
        for (ShootingSerieShot shot : shots) {
            if (shot.getShotNumber() == shotNumber) {
                return shot;
            }
        }
        return null;
    }

    /**
     * This method retrieves the first trap clay in the series with the effective_shotgun
     */
    public static Clay getTrapSeriesClay(Map<Integer, Pull> pulls, int effective_shotgun) {
        return getClayFromPulls(pulls, effective_shotgun, 1);
    }

    /**
     * Follows pull by shotgun key, then its last attempt, then the clay at posClay; if any step is
     * missing, the result is null. getTrapSeriesClay calls this with position 1.
     */
    public static Clay getClayFromPulls(Map<Integer, Pull> pulls, int effective_shotgun, int posClay) {
        Pull pull = pulls.get(effective_shotgun);
        if (pull != null) {
            Attempt lastAttempt = pull.getLastAttempt();
            if (lastAttempt != null) {
                return lastAttempt.getClaysMap().get(posClay);
            }
        }
        return null;
    }

    /**
     * Only the one- and two-digit formatters get the comma decimal separator; until this runs they
     * use the default locale's symbols. For example, after the call 3.5f formats as "3,50" with
     * df_two_digit.
     */
    public static void initializeDecimalFormatter() {
        char separator = ',';

        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        dfs.setDecimalSeparator(separator);
        df_two_digit.setDecimalFormatSymbols(dfs);
        df_one_digit.setDecimalFormatSymbols(dfs);
    }

    /**
     * After this call, 1234567 formats as "1.234.567". The symbols come from the default locale
     * with only the grouping separator replaced.
     */
    public static void initializeThousandDotFormatter() {
        char separator = '.';
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(separator);
        df_thousand_dot.setDecimalFormatSymbols(dfs);
        df_thousand_dot.setGroupingSize(3);
    }

    /**
     * Rounds with DecimalFormat's default HALF_EVEN mode to two fixed decimals, using whatever
     * separator the formatter currently has.
     */
    public static String getTwoDecimalsValue(float value) {
        return df_two_digit.format(value);
    }

    public static String getOneDecimalsValue(float value) {
        return df_one_digit.format(value);
    }

    public static String getZeroDecimalsValue(float value) {
        return df_zero_digit.format(value);
    }


    /**
     * Sorts ascending by the natural order of getFormattedDate; convertHashMapInList relies on
     * this order.
     */
    public static class DateComparator implements Comparator<SpecialtyResponseModel.DailyStat> {

        @Override
        public int compare(SpecialtyResponseModel.DailyStat dailyStat, SpecialtyResponseModel.DailyStat t1) {
            return dailyStat.getFormattedDate().compareTo(t1.getFormattedDate());
        }
    }

    /**
     * Same ascending date ordering as DateComparator, applied to activity days.
     */
    public static class DayComparator implements Comparator<ActivityResponseModel.Day> {

        @Override
        public int compare(ActivityResponseModel.Day o1, ActivityResponseModel.Day o2) {
            return o1.getFormattedDate().compareTo(o2.getFormattedDate());
        }
    }


    /**
     * "-" passes through unchanged. A null or unparsable string throws inside the try and is
     * turned into "-", so the method never returns null. For example, "7.5" gives "7.50", or
     * "7,50" once initializeDecimalFormatter has run.
     */
    public static String getTwoDecimalsValue(String stringToFormat) {
        try {
            if (stringToFormat != null && stringToFormat.equals("-"))
                return stringToFormat;
            else
                return df_two_digit.format(Float.parseFloat(stringToFormat));
        } catch (Exception e) {

        }
        return "-";
    }

    /**
     * Same fallback rules as the string version of getTwoDecimalsValue, but rounds to a whole
     * number with HALF_EVEN, so "7.6" gives "8".
     */
    public static String getIntegerValue(String stringToFormat) {
        try {
            if (stringToFormat != null && stringToFormat.equals("-"))
                return stringToFormat;
            else
                return df_zero_digit.format(Float.parseFloat(stringToFormat));
        } catch (Exception e) {

        }
        return "-";
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * connected or still connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isValidEmailAddress(String email) {
        // The argument must be non-null; an empty string returns false before the pattern is
        // tried.
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Accepts lengths from 4 to 20 inclusive, so a 3-character password fails and a
        // 20-character one passes.
        return (!password.isEmpty() && password.length() >= 4 && password.length() <= 20);
    }

    @Nullable
    public static String isValidPhoneNumber(String countryISOTwoLetterString, String phoneNumber) {
        String phone_number = null;
        if (phoneNumber.isEmpty()) {
            phone_number = null;
        } else {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phoneNumberPhoneNumber = phoneUtil.parse(phoneNumber, countryISOTwoLetterString);
                if (phoneUtil.isValidNumber(phoneNumberPhoneNumber)) {
                    phone_number = phoneUtil.format(phoneNumberPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return phone_number;
    }

    public static boolean stringIsNotEmpty(String param) {
        // Returns false for null and for the empty string; any other string, including whitespace
        // only, counts as not empty.
        return param != null && !param.equals("") && !param.matches("");
    }

    /**
     * Clearing before refilling lets repeated calls, for example after a locale change, replace
     * the entries instead of adding to them.
     */
    public static void initializeAccountMaps(Context context) {
        sexMap.clear();
        sizeMap.clear();
        favHandMap.clear();

        sexMap.putAll(getKeyValueFromStringArray(context, R.array.sex_array));
        sizeMap.putAll(getKeyValueFromStringArray(context, R.array.size_array));
        favHandMap.putAll(getKeyValueFromStringArray(context, R.array.favorite_hand_array));
    }

    /**
     * Each array item must read "key|value", for example "k1|Label". The first token becomes the
     * key and the second the value, and any further tokens are ignored. An item with no '|' throws
     * NoSuchElementException. For a repeated key the later value wins, but the key keeps its first
     * insertion position.
     */
    public static LinkedHashMap<String, String> getKeyValueFromStringArray(Context ctx, int arrayId) {
        String[] array = ctx.getResources().getStringArray(arrayId);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String sex : array) {
            StringTokenizer tokens = new StringTokenizer(sex, "|");
            map.put(tokens.nextToken(), tokens.nextToken()); //first is key, second is value
        }
        return map;
    }


    /**
     * Returns the zero-based index of the key in insertion order, or null when it is absent, so
     * callers must check for null before unboxing.
     */
    public static Integer getMapItemPosition(LinkedHashMap<String, String> map, String key) {
        int i = 0;
        for (String keyTemp : map.keySet()) {
            if (keyTemp.equals(key)) {
                return i;
            }
            i++;
        }
        return null; /* not found */
    }

    /**
     * With an empty prompt, position 0 is the prompt item, so the label is hidden; INVISIBLE keeps
     * the label's space in the layout so nothing shifts when an item is picked.
     */
    public static void updateSpinnerLabel(TextView text, @Nullable int position, boolean hasEmptyPrompt) {
        if (hasEmptyPrompt) {
            text.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the index of the first ConfInfo whose name equals the string. An empty list, a null,
     * empty or "-" string, or no match all give null.
     */
    public static Integer getSpinnerPositionByString(List<EquipmentConfigurationResponseModel.ConfInfo> list, @Nullable String stringPosition) {
        if (list.size() == 0 || stringPosition == null || stringPosition.equals("") || stringPosition.equals("-"))
            return null;
        int i = 0;
        for (EquipmentConfigurationResponseModel.ConfInfo confInfo : list) {
            if (confInfo.getName().equals(stringPosition))
                return i;
            i++;
        }
        return null;
    }

    /**
     * Linear scan that returns the key of the first matching entry in the map's iteration order;
     * Objects.equals lets a null value match a null entry.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Utility method to check if the EditText is empty
     * <p>
     * return TRUE if the field is empty
     */
    public static boolean checkForEmptyEditText(EditText editText, TextInputLayout layout, String emptyMessage) {
        // A null Editable and a blank string both count as empty. The else path clears any earlier
        // error, so a corrected field loses its message on the next check.
        if (editText.getText() == null || !stringIsNotEmpty(editText.getText().toString())) {
            layout.setError(emptyMessage);
            return true;
        }
        layout.setError(null);
        return false;
    }


    /**
     * Utility method to check if the Spinner is empty
     * <p>
     * return TRUE if the field is empty
     */
    public static boolean isEmptySpinner(Spinner spinner, TextView editTextToValidate) {
        int position = spinner.getSelectedItemPosition();
        // Position 0 is treated as empty whatever it shows, so the first item is expected to be a
        // prompt.
        if (spinner.getSelectedItem() == null || spinner.getSelectedItem().toString().equals("") || position == 0) {
            editTextToValidate.setVisibility(View.VISIBLE);

            // A red tint and the visible message mark the error; the success path below resets the
            // tint to black and removes the message with GONE.
            ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(ContextCompat.getColor(spinner.getContext(), R.color.colorRed)));
            return true;
        }
        editTextToValidate.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(ContextCompat.getColor(spinner.getContext(), R.color.colorBlack)));
        return false;
    }

    /**
     * Enables uniform auto-sizing with the library's default limits.
     */
    public static void setAutoSizeConfiguration(TextView textView, int minSize, int maxSize) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        LOGD("AUTOSIZE", "CONF");
    }

    /**
     * Opens the in-app WebViewActivity, passing the address and title as extras under the keys
     * "extra.url" and "extra.title".
     */
    public static void launchWebsiteUsingWebView(Context context, String link, String title) {
        Intent launchWeb = new Intent(context, WebViewActivity.class);
        launchWeb.putExtra("extra.url", link);
        launchWeb.putExtra("extra.title", title);
        context.startActivity(launchWeb);
    }


    /**
     * Opening the page is delegated to CustomTabActivityHelper, with a WebViewFallback passed for
     * when a custom tab cannot be shown.
     */
    public static void launchWebsite(Context context, Uri link, String title) {
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();

        customTabsIntent.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        customTabsIntent.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        customTabsIntent.setShowTitle(true);
        customTabsIntent.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        customTabsIntent.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabActivityHelper.openCustomTab(context, null, link, title, new WebViewFallback());
    }

    /**
     * Check for information about Trained Shooter
     */
    public static String retrieveShooterInfo(TrainedListResponseModel.TrainedShooter data) {
        // The full name is used only when both parts are non-empty; otherwise email, then mobile
        // number, which is returned even if it is null or empty.
        if (stringIsNotEmpty(data.getName()) && stringIsNotEmpty(data.getSurname())) {
            return data.getName() + " " + data.getSurname();
        } else if (stringIsNotEmpty(data.getEmail())) {
            return data.getEmail();
        } else {
            return data.getMobilePhoneNumber();
        }
    }


    /**
     * Check for information about Coach
     */
    public static String retrieveTrainerInfo(TrainerListResponseModel.Trainer trainer) {
        // Same fallback order as retrieveShooterInfo: full name, then email, then mobile number.
        if (stringIsNotEmpty(trainer.getName()) && stringIsNotEmpty(trainer.getSurname())) {
            return trainer.getName() + " " + trainer.getSurname();
        } else if (stringIsNotEmpty(trainer.getEmail())) {
            return trainer.getEmail();
        } else {
            return trainer.getMobilePhoneNumber();
        }
    }

    /**
     * Uses the top back-stack entry's name as a fragment tag, so it finds the fragment only when
     * fragments were added with a tag equal to their back-stack name. It returns null when the
     * back stack is empty or no fragment has that tag.
     */
    public static Fragment getCurrentFragment(AppCompatActivity appCompatActivity) {
        String fragmentTagName = null;
        FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
        int backStackEntries = fragmentManager.getBackStackEntryCount();
        if (backStackEntries > 0) {
            FragmentManager.BackStackEntry fragment = appCompatActivity.getSupportFragmentManager().getBackStackEntryAt(backStackEntries - 1);
            fragmentTagName = fragment.getName();
            return fragmentManager.findFragmentByTag(fragmentTagName);
        }

        return null;
    }

    /**
     * links and clickableSpans are parallel arrays, so clickableSpans needs at least as many
     * entries as links. Each link must occur in the text, and only its first occurrence gets the
     * span.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];

            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
        // clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * colorId is a color resource id, resolved per link through the view's context; only the first
     * occurrence of each string is colored.
     */
    public static void makeTextColored(TextView textView, String[] links, int colorId) {
        Context context = textView.getContext();
        SpannableString spannableString = new SpannableString(textView.getText());
        for (String link : links) {
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public static void makeUnderline(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span covers the whole current text; a flag of 0 leaves the span's expansion
        // behaviour at the platform default.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns the dialog without showing it; because it cannot be cancelled, the caller must show
     * and dismiss it.
     */
    public static ProgressDialog setupProgressDialog(Context context) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage((context.getString(R.string.waiting)));
        return mProgressDialog;
    }

    /**
     * Chart axis formatter that treats each x value as an index into daily_stats and labels it
     * with that day's date.
     */
    public static class DateValueFormatter implements IAxisValueFormatter {
        private SimpleDateFormat dayAndMonthFormatter = new SimpleDateFormat("dd/M", Locale.getDefault());
        private ArrayList<SpecialtyResponseModel.DailyStat> daily_stats;

        public DateValueFormatter(ArrayList<SpecialtyResponseModel.DailyStat> daily_stats) {
            this.daily_stats = daily_stats;
            dayAndMonthFormatter.setTimeZone(TimeZone.getDefault());
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates, so an x value of 2.7 reads entry 2 and labels it in "dd/M" form.
            int index = (int) value;

            // -1 and indices past the end give an empty label. Other negative indices throw inside
            // the try and also end as an empty label.
            if (index != -1)
                try {
                    if (index < this.daily_stats.size())
                        return dayAndMonthFormatter.format(this.daily_stats.get(index).getFormattedDate().getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            return "";
        }
    }

    /**
     * The file is shared through a FileProvider whose authority is the package name plus
     * ".provider", and that authority must match the app's provider declaration. The read-grant
     * flag lets the chosen mail app open the content Uri. mailSubject is used as the chooser
     * title.
     */
    public static void emailIntent(Context context, String filePath, String addr, String subject, String msg, String mailSubject) {

        /*
         * convert File into Uri, required to pass as an intent extra
         */
        File fileLocation = new File(filePath);
        String packageName = context.getApplicationContext().getPackageName();

        Uri uriToPdf = FileProvider.getUriForFile(context, packageName + ".provider", fileLocation);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ addr });
        emailIntent.putExtra(Intent.EXTRA_STREAM, uriToPdf);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(emailIntent, mailSubject));
    }


    /**
     * Shares the file through the same ".provider" FileProvider authority as emailIntent, behind a
     * chooser titled "Share Image".
     */
    public static void shareImage(Context context, String imageFilePath) {
        File fileLocation = new File(imageFilePath);
        String packageName = context.getApplicationContext().getPackageName();

        Uri uriToImage = FileProvider.getUriForFile(
                context, packageName + ".provider", fileLocation);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Creates the "camera" folder under the external cache if needed and returns a content Uri for
     * fileName there. The file itself is not created, which lets a camera app write to it.
     */
    public static Uri getCacheImagePath(Context context, String fileName) {
        File path = new File(context.getExternalCacheDir(), "camera");
        if (!path.exists()) path.mkdirs();
        File image = new File(path, fileName);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
    }

    /**
     * A TreeMap lets floorEntry pick the largest threshold that is not above the value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }



    /**
     * Examples: 999 gives "999", 1_234_567 matches 1_000_000 and gives "1M" because the division
     * truncates, and -1500 gives "-1k". Long.MIN_VALUE is moved up by one first because negating
     * it would overflow back to itself.
     */
    public static String formatThousandsOfMagnitude(long value) {
        if (value == Long.MIN_VALUE) return formatThousandsOfMagnitude(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatThousandsOfMagnitude(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy);

        return truncated + suffix;
    }

    /**
     * Expects an even-length string of hex digits. Each pair becomes one byte, high nibble first;
     * for example "0A" gives 0 << 4 plus 10, which is 10.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Returns null when MimeTypeMap has no type for the extension found in the URL.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Returns percentage percent of number; for example 20 percent of 50 gives 10.0.
     */
    public static float getNumberPercentage(float percentage, float number) {
        return (percentage/100) * number;
    }

    /**
     * The cast makes this float division, so 12 of 25 gives 48.0. A zero divisor gives Infinity or
     * NaN rather than an exception.
     */
    public static float getPercentage(int valueSerie, int shotgunsAvailable) {
        return ((float) valueSerie/shotgunsAvailable) * 100;
    }

}
