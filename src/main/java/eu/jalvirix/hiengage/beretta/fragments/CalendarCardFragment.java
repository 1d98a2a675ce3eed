/*
 * Shows a month calendar that marks the days that have activity data, and opens a day's detail
 * when a marked day with data is tapped. onCreateView creates empty day lists and two date-keyed
 * maps, hands those same maps to three session decorators, then configures the calendar.
 * setCalendarDates later refills the list and maps in place on the UI thread, marks the dates,
 * re-runs the decorators and passes the date-sorted list to HorizontalCalendarHelper. The host
 * must implement OnFragmentInteractionListener, and every update first checks that the
 * DashActivity parent is still attached.
 */
package eu.jalvirix.hiengage.beretta.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateClickListener;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.DashActivity;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.ui.CurrentDayDecorator;
import eu.jalvirix.hiengage.beretta.ui.ImportedDayDecorator;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.ui.StandardAndImportedDayDecorator;
import eu.jalvirix.hiengage.beretta.ui.StandardDayDecorator;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.HorizontalCalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 *
 * Activities calendar fragment
 *
 */

public class CalendarCardFragment extends Fragment {

    public static final String NAME = "CalendarCardFragment";
    private OnFragmentInteractionListener mListener;
    MaterialCalendarView calendarView;
    /**
     * Host activity, set in onAttach only when it is a DashActivity and cleared in onDetach;
     * setCalendarDates does nothing while it is null.
     */
    private DashActivity parent;

    /**
     * Deduplicated days from the latest setCalendarDates call, sorted with
     * GenericUtils.DayComparator after each update; dateExists searches it when a day is tapped.
     */
    private ArrayList<ActivityResponseModel.Day> dateArrayList;
    private CurrentDayDecorator currentDayDecorator;
    private ImportedDayDecorator importedDayDecorator;
    private StandardDayDecorator standardDayDecorator;
    private StandardAndImportedDayDecorator standardAndImportedDayDecorator;

    /**
     * Date-string keys of days with standard or imported sessions. The decorators receive these
     * same map instances, so the maps must be cleared and refilled, never reassigned, for the
     * decorators to see new data.
     */
    private HashMap<String, Boolean> standardSessionsDays;
    private HashMap<String, Boolean> importedSessionsDays;

    // Filter data
    private ActivityFilter filter;

    private HorizontalCalendarHelper helper;
    private Session session;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Called when creating a fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflate the layout and setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the content view
        View v = inflater.inflate(R.layout.calendar_card, container, false);

        // Find views in the layout.
        findViewsByIds(v);
        dateArrayList = new ArrayList<>();

        standardSessionsDays = new HashMap<>();
        importedSessionsDays = new HashMap<>();

        standardAndImportedDayDecorator = new StandardAndImportedDayDecorator(parent,
                standardSessionsDays,
                importedSessionsDays);
        standardDayDecorator = new StandardDayDecorator(parent,
                standardSessionsDays,
                importedSessionsDays);
        importedDayDecorator = new ImportedDayDecorator(parent,
                standardSessionsDays,
                importedSessionsDays);
        currentDayDecorator = new CurrentDayDecorator(parent);
        filter = new ActivityFilter(parent);
        session = Session.getInstance(parent);
        helper = HorizontalCalendarHelper.getInstance();

        // setupCalendarView needs both calendarView and the decorators, so it runs after both are
        // created.
        setupCalendarView();

        return v;
    }

    private void findViewsByIds(View v) {

        calendarView = (MaterialCalendarView) v.findViewById(R.id.calendarView);

    }

    /**
     * Replaces the calendar's data with the given days. A null list is ignored, and a call made
     * while the fragment is not attached is dropped.
     */
    public void setCalendarDates(final ArrayList<ActivityResponseModel.Day> dateArrayList) {

        if (dateArrayList == null) return;
        if (parent == null || !isAdded()) return;

        // The work is posted to the UI thread because it touches views. The attach check is
        // repeated inside because the fragment may be detached before the runnable runs.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (parent == null || !isAdded()) return;

                calendarView.clearSelection();

                CalendarCardFragment.this.dateArrayList.clear();

                standardSessionsDays.clear();
                importedSessionsDays.clear();

                ArrayList<Date> datesList = new ArrayList<>();
                // The loop reads the parameter list, while the field is reached through
                // CalendarCardFragment.this. Duplicates are skipped using the Day type's equals,
                // but their standard and imported flags still reach the maps.
                for (ActivityResponseModel.Day day : dateArrayList) {
                    // Add the date only if it didn't exist yet
                    if (!CalendarCardFragment.this.dateArrayList.contains(day)) {
                        CalendarCardFragment.this.dateArrayList.add(day);
                        datesList.add(day.getFormattedDate());
                    }
                    if (day.standard) {
                        standardSessionsDays.put(day.getStringDate(), true);
                    }
                    if (day.imported) {
                        importedSessionsDays.put(day.getStringDate(), true);
                    }
                }

                // On first launch the filter's default start date becomes the earliest day in
                // epoch milliseconds; for days at 1000 and 500 ms, 500 is stored. An empty list
                // leaves the default unchanged.
                if(session.isFirstLaunch()) {
                    ArrayList<Long> daysDate = new ArrayList<>();
                    for(ActivityResponseModel.Day day: dateArrayList) {
                        daysDate.add(day.getFormattedDate().getTime());
                    }

                    if(daysDate.size() != 0) {
                        Long min = Collections.min(daysDate);
                        filter.setDefaultStartDate(min);
                    }
                }

                // Selecting the dates marks them on the calendar, and invalidateDecorators makes
                // the decorators re-read the refilled maps.
                calendarView.setDatesSelected(datesList);
                calendarView.invalidateDecorators();

                // Sorting happens after the calendar is updated and before the helper receives the
                // list, together with the host's trained-activity flag.
                Collections.sort(CalendarCardFragment.this.dateArrayList, new GenericUtils.DayComparator());

                helper.setDates(CalendarCardFragment.this.dateArrayList, parent.isTrainedActivity());
            }
        });
    }

    /**
     * Get if a date entry already exists for the day string
     */
    private boolean dateExists(String day) {
        // Linear search by each day's string form. Callers pass the tapped date formatted with
        // GenericUtils.server_date_format, so getStringDate has to produce the same format for a
        // match.
        if (dateArrayList == null) return false;

        for (ActivityResponseModel.Day d : dateArrayList) {
            if (d.getStringDate().equals(day)) return true;
        }

        return false;
    }

    /**
     * Set up the calendar view
     */
    private void setupCalendarView() {

        // Multiple selection keeps every data day marked at once, while disabling user selection
        // leaves setCalendarDates as the only way to change the marks.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.disableUserSelection();

        calendarView.setWeekDayBackgroundColor(ContextCompat.getColor(parent, R.color.colorPrimary));
        calendarView.setHeaderTextAppearance(10);
        calendarView.setHeaderBackgroundColor(ContextCompat.getDrawable(parent, R.drawable.rounded_top_corner));
        calendarView.setHeaderTitleColor(ContextCompat.getColor(parent, R.color.colorWhite));
        calendarView.setHeaderTitleTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        calendarView.setHeaderTitleAllCaps(true);
        calendarView.setWeekDayAllCaps(true);
        calendarView.setWeekDayTypeface(Typeface.create("sans-serif", Typeface.BOLD));

        // A tap opens the daily view only when the calendar reports the day as selected and a day
        // entry with that date string exists; otherwise a no-data snackbar is shown.
        calendarView.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onDateClicked(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean selected) {
                if (selected) {
                    if (dateExists(GenericUtils.server_date_format.format(calendarDay.getDate()))) {
                        parent.startDailyViewActivity(GenericUtils.server_date_format.format(calendarDay.getDate()));
                    } else {
                        parent.showSnackBar(getString(R.string.msg_no_daily_data));
                    }
                } else {
                    parent.showSnackBar(getString(R.string.msg_no_daily_data));
                }
            }
        });

        // Decorators are added once here; later data changes reach them through the shared maps
        // and invalidateDecorators.
        calendarView.addDecorator(standardAndImportedDayDecorator);
        calendarView.addDecorator(standardDayDecorator);
        calendarView.addDecorator(importedDayDecorator);
        calendarView.addDecorator(currentDayDecorator);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof DashActivity) {
            parent = (DashActivity) context;
        }
    }

    /**
     * Applies the same checks as the Context overload for hosts delivered as an Activity; both
     * overloads assign the same two fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (activity instanceof DashActivity) {
            parent = (DashActivity) activity;
        }
    }

    /**
     * DetachFragment
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing parent makes pending and later setCalendarDates calls return without touching
        // any views.
        mListener = null;
        parent = null;
    }

}
