/*
 * Keeps a numeric EditText formatted as the user types, using the default locale's grouping and
 * decimal separators. onTextChanged fixes the last typed character, then afterTextChanged strips
 * the grouping separators and rebuilds them through getDecimalFormat, leaving the cursor at the
 * end. Both callbacks detach the watcher before setText and reattach it afterwards, because
 * setText would otherwise fire the same callbacks again. getDisplayValue and getNumericValue
 * convert between a plain dot-decimal string and the locale-formatted form.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

    private EditText editText;

    /**
     * Both are read once from the default locale when the class loads, so a later locale change is
     * not picked up.
     */
    private static final char GROUPING_SEPARATOR = DecimalFormatSymbols.getInstance().getGroupingSeparator(),
                              DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() == 0) return;

        editText.removeTextChangedListener(this);

        // if decimal separator is "," and text contain "." after a number, transform "." into ","
        if (String.valueOf(DECIMAL_SEPARATOR).equals(",") && s.toString().endsWith(".")) {
            // With ',' as the decimal separator, a trailing '.' is swapped for it, so '12.'
            // becomes '12,'.
            String stringWithoutLast = editText.getText().toString().substring(0, editText.getText().toString().length() - 1);
            editText.setText(stringWithoutLast + ",");
        }

        // remove invalid consecutive separators
        if (s.length() > 1
                && (s.toString().endsWith(String.valueOf(DECIMAL_SEPARATOR)) || s.toString().endsWith(String.valueOf(GROUPING_SEPARATOR)))
                && (s.charAt(s.length() - 2) == DECIMAL_SEPARATOR || s.charAt(s.length() - 2) == GROUPING_SEPARATOR)){

            // cannot be two separators in a row, remove the last one
            String stringWithoutLast = editText.getText().toString().substring(0, editText.getText().toString().length() - 1);
            editText.setText(stringWithoutLast);
        }

        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {

            editText.removeTextChangedListener(this);
            String sa = editText.getText().toString();
            if (!(sa == null || sa.equals(""))) {

                // if a number start by "DECIMAL_SEPARATOR", add a "0" before
                if (sa.startsWith(String.valueOf(DECIMAL_SEPARATOR))) {
                    // Puts a zero in front of the text: ",5" becomes "0,5".
                    editText.setText("0" + sa);
                }

                // Works on the current text, which may now carry the added zero, with every
                // grouping separator removed so getDecimalFormat can regroup from scratch: with
                // '.' grouping, '1.2345' becomes '12345' and then '12.345'.
                String replaceAll = editText.getText().toString().replace(String.valueOf(GROUPING_SEPARATOR), "");

                if(!sa.equals("")){
                    editText.setText(getDecimalFormat(replaceAll));
                }

                editText.setSelection(editText.getText().toString().length()); // cursor at the end of text
            }
            editText.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the watcher is still reattached, so the next edit gets formatted.
            editText.addTextChangedListener(this);
        }


    }

    /**
     * Walks the integer part right to left and inserts a grouping separator every three digits,
     * with i counting the digits since the last separator. It then appends the decimal separator
     * and the first decimal token and drops any further tokens. With '.' grouping and ',' decimal,
     * '1234567,89' yields '1.234.567,89'. An empty amount would make the charAt below use index
     * -1.
     */
    public static String getDecimalFormat(String amount){
        // split number when "DECIMAL_SEPARATOR"
        StringTokenizer lst = new StringTokenizer(amount, String.valueOf(DECIMAL_SEPARATOR));
        String str1 = amount;
        String str2 = "";

        // integer part and decimal part
        if(lst.countTokens() > 1){
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }

        String str3 = "";
        int i = 0;
        int j = -1 + str1.length();

        // last char is a DECIMAL_SEPARATOR (ex : "123.")
        if (str1.charAt(-1 + str1.length()) == DECIMAL_SEPARATOR) {
            j--;
            str3 = String.valueOf(DECIMAL_SEPARATOR);
        }
        for (int k = j; ; k--) {
            if (k < 0) {
                if (str2.length() > 0)
                    str3 = str3 + DECIMAL_SEPARATOR + str2;
                return str3;
            }
            if (i == 3) {
                str3 = GROUPING_SEPARATOR + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
            i++;
        }
    }

    /**
     * Double.valueOf needs a '.' decimal point whatever the locale. The value is then formatted
     * for the default locale, so '1234.5' shows '1.234,5' where ',' is the decimal separator. A
     * null or unparseable amount gives an empty string.
     */
    public static String getDisplayValue(String amount){
        String str = "";
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        try {
            str = format.format(Double.valueOf(amount));
        } catch (Exception e){
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Inverse of getDisplayValue: a default-locale string goes back to plain form, with no
     * grouping and '.' as the decimal point. A whole value loses its fraction, so '1.234' in a ','
     * decimal locale gives '1234' and not '1234.0', while '1.234,5' gives '1234.5'. Text that
     * cannot be parsed gives an empty string.
     */
    public static String getNumericValue(String amount) {
        Number number = null;
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        String str1 = amount;
        try {
            number = format.parse(str1);
            double d1 = number.doubleValue();
            long l1 = (long) d1;
            if (l1 == d1) {
                StringBuilder integerBuilder = new StringBuilder();
                str1 = integerBuilder.append(l1).toString();
            } else {
                StringBuilder decimalBuilder = new StringBuilder();
                str1 = decimalBuilder.append(d1).toString();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            str1 = "";
        }
        return String.valueOf(str1);
    }
}
