/*
 * Second step of the report: shows the issue's date and time, defaulting to the moment the screen
 * is created, and lets the user change them through date and time pickers. Both pickers write into
 * the single Calendar date, and onClickNext copies its value onto the Issue received from step 1
 * before passing it to DiagnosticActivityStep3.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DiagnosticActivityStep2 extends AbstractDrawerActivity {

    TextView toolbarTitle;
    RelativeLayout settingsParent;
    TextInputLayout dateInput;
    EditText dateEditText;
    TextInputLayout hourInput;
    EditText hourEditText;

    Issue issue;

    /**
     * Holds the chosen moment; the date picker changes only the day and the time picker only
     * hours, minutes and seconds, so each keeps the other's part.
     */
    Calendar date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_step2);
        findViewsByIds();
        setViewsListeners();
        // The Issue built by step 1; this step only adds its date.
        issue = getIntent().getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);
        toolbarTitle.setText(getString(R.string.diagnostic_step_2));
        // Starts at the current time in the device's time zone; if no picker is used, this moment
        // is what gets reported.
        date = new GregorianCalendar(TimeZone.getDefault());
        setupEditTexts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void findViewsByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        dateInput = findViewById(R.id.dateLayout);
        dateEditText = findViewById(R.id.dateEditText);
        hourInput = findViewById(R.id.hourLayout);
        hourEditText = findViewById(R.id.hourEditText);
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(v -> onClickNext());
    }

    void onClickNext() {
        Intent intent = new Intent(this, DiagnosticActivityStep3.class);
        // getTime returns a new Date, so picker changes made after this tap do not reach the Issue
        // already sent on.
        issue.setIssue_date(date.getTime());

        intent.putExtra(DiagnosticActivity.EXTRA_ISSUE_KEY, issue);
        startActivity(intent);
    }

    private void setupEditTexts() {
        dateEditText.setText(GenericUtils.getStandardDateFormat(date.getTime()));
        hourEditText.setText(GenericUtils.getHourFormat(date.getTime()));

        DatePickerDialog.OnDateSetListener dateListener =
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // DatePicker months are zero-based like Calendar.MONTH, so the value is
                        // stored unchanged.
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, monthOfYear);
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateEditText.setText(GenericUtils.getStandardDateFormat(date.getTime()));
                    }
                };

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, so it opens on the date currently stored.
                DatePickerDialog dialog = new DatePickerDialog(DiagnosticActivityStep2.this, R.style.DialogTheme, dateListener,
                        date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH)
                );
                // future dates cannot be picked
                dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dialog.show();
            }
        });

        // Built once, starting at the hour and minute current when the screen was set up.
        final TimePickerDialog timePicker = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                date.set(Calendar.MINUTE, minute);
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // Seconds are cleared so the reported time matches the minute picked; milliseconds
                // are left as they were.
                date.set(Calendar.SECOND, 0);
                hourEditText.setText(GenericUtils.getHourFormat(date.getTime()));
            }
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
        hourEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show();
            }
        });
    }

}
