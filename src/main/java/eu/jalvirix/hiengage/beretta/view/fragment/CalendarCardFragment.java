/*
 * Fragment that shows a month calendar marking days with standard sessions, imported sessions or
 * both, and opens the daily view for a clicked day that has data. onCreateView builds two day maps
 * and hands the same map instances to three decorators. Because of that, later refills of the maps
 * need only invalidateDecorators to change the highlighting. setCalendarDates feeds new data: on
 * the UI thread it rebuilds the day list and maps, marks those days selected, may set the filter's
 * default start date, and passes the sorted list to the shared HorizontalCalendarHelper. The host
 * activity is captured in onAttach and released in onDetach.
 */
package eu.jalvirix.hiengage.beretta.view.fragment;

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
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel.Day;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.HorizontalCalendarHelper;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;
import eu.jalvirix.hiengage.beretta.view.calendar.CurrentDayDecorator;
import eu.jalvirix.hiengage.beretta.view.calendar.ImportedDayDecorator;
import eu.jalvirix.hiengage.beretta.view.calendar.StandardAndImportedDayDecorator;
import eu.jalvirix.hiengage.beretta.view.calendar.StandardDayDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class CalendarCardFragment extends Fragment {
    public static final String NAME = "CalendarCardFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private OnFragmentInteractionListener mListener;

    /**
     * Host activity; it is null before attach, after detach, or when the host is not a
     * DashActivity, and setCalendarDates does nothing while it is null.
     */
    private DashActivity parent;
    private Session session;

    /**
     * Unique days from the latest setCalendarDates call, sorted once loaded; dateExists scans it
     * to check clicks.
     */
    private ArrayList<ActivityResponseModel.Day> dateArrayList;
    private HorizontalCalendarHelper helper;
    /**
     * Keyed by the day's string date with true as the value, so only key presence matters. These
     * instances are passed to the decorators in onCreateView, so replacing a map would leave the
     * decorators holding the old one; maps must be cleared and refilled.
     */
    private HashMap<String, Boolean> standardSessionsDays;
    private HashMap<String, Boolean> importedSessionsDays;
    private StandardAndImportedDayDecorator standardAndImportedDayDecorator;
    private StandardDayDecorator standardDayDecorator;
    private ImportedDayDecorator importedDayDecorator;
    private CurrentDayDecorator currentDayDecorator;

    private SeriesFilter filter;

    MaterialCalendarView calendarView;

    public CalendarCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view
        // itself.
        View calendar_card = inflater.inflate(R.layout.calendar_card, container, false );

        findViewsByIds(calendar_card);

        dateArrayList = new ArrayList<>();

        standardSessionsDays = new HashMap<>();
        importedSessionsDays = new HashMap<>();
        // Uses parent, so this relies on onAttach having stored a DashActivity host first.
        standardAndImportedDayDecorator = new StandardAndImportedDayDecorator(parent, standardSessionsDays, importedSessionsDays);
        standardDayDecorator = new StandardDayDecorator(parent, standardSessionsDays, importedSessionsDays);
        importedDayDecorator = new ImportedDayDecorator(parent, standardSessionsDays, importedSessionsDays);
        currentDayDecorator = new CurrentDayDecorator(parent);

        filter = new SeriesFilter(parent);

        session = Session.getInstance(parent);

        helper = HorizontalCalendarHelper.getInstance();

        setupCalendarView();

        return calendar_card;
    }

    private void findViewsByIds(View view) {
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
    }

    public void setCalendarDates(final ArrayList<Day> days) {
        // Null data, no host, or a fragment not added to an activity make the call a no-op.
        if (days == null || parent == null || !isAdded())
            return;

        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can be detached between posting this Runnable
                // and running it.
                if (parent == null || !isAdded())
                    return;

                // clear calendar
                calendarView.clearSelection();
                // All three collections are rebuilt from scratch, so each call replaces the
                // earlier data rather than merging with it.
                dateArrayList.clear();
                standardSessionsDays.clear();
                importedSessionsDays.clear();
                ArrayList<Date> newDates = new ArrayList<>();

                for (Day day : days) {
                    // Duplicates, as judged by Day's equals, are listed and selected once, but
                    // every entry still sets its flags in the maps.
                    if (!dateArrayList.contains(day)) {
                        dateArrayList.add(day);
                        newDates.add(day.getFormattedDate());
                    }

                    if (day.standard)
                        standardSessionsDays.put(day.getStringDate(), true);

                    if (day.imported)
                        importedSessionsDays.put(day.getStringDate(), true);
                }

                // On first launch the earliest day's time in milliseconds becomes the filter's
                // default start; with days at 900 and 400 ms, 400 is used.
                if (session.isFirstLaunch()) {
                    ArrayList<Long> date = new ArrayList<>();

                    for (Day day : days) {
                        date.add(day.getFormattedDate().getTime());
                    }

                    // This guard is needed because Collections.min throws on an empty list.
                    if (date.size() != 0) {
                        Long minLong = Collections.min(date);

                        filter.setDefaultStartDate(minLong);
                    }
                }

                // set new dates
                calendarView.setDatesSelected(newDates);
                // The decorators pick up the refilled maps only when re-evaluated, so this call is
                // what applies the new highlighting.
                calendarView.invalidateDecorators();

                // Sorted after newDates was built, so only the helper sees the DayComparator
                // order.
                Collections.sort(dateArrayList, new GenericUtils.DayComparator());

                helper.setDates(dateArrayList, parent.isTrainedActivity());
            }
        });
    }

    /**
     * Linear match of a formatted date string against each stored day's getStringDate; it returns
     * false before any data is loaded.
     */
    private boolean dateExists(String date) {
        if (dateArrayList == null)
            return false;

        for (Day d : dateArrayList) {
            if (d.getStringDate().equals(date))
                return true;
        }

        return false;
    }

    private void setupCalendarView() {
        calendarView.setSelectionMode(2);
        calendarView.disableUserSelection();
        calendarView.setWeekDayBackgroundColor(ContextCompat.getColor(parent, R.color.colorPrimary));
        calendarView.setHeaderTextAppearance(10);
        calendarView.setHeaderBackgroundColor(ContextCompat.getDrawable(parent, R.drawable.rounded_top_corner));
        calendarView.setHeaderTitleColor(ContextCompat.getColor(parent, R.color.colorWhite));
        calendarView.setHeaderTitleTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        calendarView.setHeaderTitleAllCaps(true);
        calendarView.setWeekDayAllCaps(true);
        calendarView.setWeekDayTypeface(Typeface.create("sans-serif", Typeface.BOLD));

        // calendar listeners
        calendarView.setOnDateClickListener(new OnDateClickListener() {
            @Override
            public void onDateClicked(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (selected) {
                    // The clicked date is formatted with server_date_format, which must match
                    // getStringDate's format for the lookup to succeed.
                    if (dateExists(GenericUtils.server_date_format.format(date.getDate()))) {
                        parent.startDailyViewActivity(GenericUtils.server_date_format.format(date.getDate()));
                    } else {
                        parent.showSnackBar(getString(R.string.msg_no_daily_data));
                    }
                } else {
                    // Unselected days get the same no-data message as selected days with no loaded
                    // entry.
                    parent.showSnackBar(getString(R.string.msg_no_daily_data));
                }
            }
        });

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
        // A host that is not an OnFragmentInteractionListener is rejected with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // A host that is not a DashActivity leaves parent null, which turns setCalendarDates into
        // a no-op.
        if (context instanceof DashActivity) {
            parent = (DashActivity) context;
        }
    }

    /**
     * Same checks as the Context overload; AndroidX's Fragment also calls this overload from that
     * one, so the fields are simply assigned twice with the same host.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes pending and later setCalendarDates calls return early.
        mListener = null;
        parent = null;
    }
}
