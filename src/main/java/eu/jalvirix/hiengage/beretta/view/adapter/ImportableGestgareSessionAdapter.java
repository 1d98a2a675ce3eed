/*
 * Feeds a RecyclerView whose first row is a month calendar and whose other rows are importable
 * sessions, using the item list the activity passes in. Position 0 must hold an
 * ImportSessionCalendarModel and every later position a GestgareSession. The view type, the holder
 * class and the binding all branch on that split. The calendar holder reports month changes and
 * day taps to the activity, and keeps the chosen day in currentFilter, which it shares with this
 * adapter. Tapping a session row opens ImportSessionActivity for that session, and the result
 * comes back to the activity.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateClickListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.GestgareSession;
import eu.jalvirix.hiengage.beretta.model.data.ImportSessionCalendarModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.ImportSessionActivity;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.ImportableGestgareSessionsActivity;
import eu.jalvirix.hiengage.beretta.view.calendar.CurrentDayFilterDecorator;
import eu.jalvirix.hiengage.beretta.view.calendar.GestgareDayDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportableGestgareSessionAdapter extends RecyclerView.Adapter<ImportableGestgareSessionAdapter.CustomViewSessionHolder> {
    ImportableGestgareSessionsActivity activity;
    private LayoutInflater mInflater;
    /**
     * Mixed list in which index 0 is the calendar model and the rest are sessions. It is the same
     * list object the activity passed in, so the activity's later edits show after a notify call.
     */
    private ArrayList<Object> items;

    //CALENDAR START
    public Date currentFilter;
    /**
     * The holder last bound at position 0, so code outside the adapter can reach the calendar. It
     * stays null until the first bind.
     */
    public ViewCalendarHolder viewCalendarHolder;
    //CALENDAR END


    public ImportableGestgareSessionAdapter(ImportableGestgareSessionsActivity activity, ArrayList<Object> items) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public CustomViewSessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is returned only for position 0, so only that row inflates the calendar layout.
        if (viewType == 0) {
            View view = mInflater.inflate(R.layout.import_session_calendar, parent, false);
            return new ViewCalendarHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.import_session_row, parent, false);
            return new ViewSessionHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewSessionHolder holder, int position) {
        // Position 0 is always the calendar row. The casts below throw ClassCastException if the
        // list does not follow that layout.
        if (position == 0) {
            ViewCalendarHolder holderCalendar = (ViewCalendarHolder) holder;
            ImportSessionCalendarModel model = (ImportSessionCalendarModel) items.get(position);
            ((ViewCalendarHolder) holder).calendarView.setCurrentDate(model.getCurrentMonth());
            // Both counts are null until loading ends. For example, with 3 of 12 sessions shown,
            // both numbers fill the available-sessions string; otherwise the loading text is
            // shown.
            if (model.currentlyShownSessionsCount != null && model.totalSessionsCount != null) {
                holderCalendar.sessionsAvailableCount
                        .setText(String.format(activity.getString(R.string.import_sessions_sessions_available),
                                model.currentlyShownSessionsCount, model.totalSessionsCount));
            } else {
                holderCalendar.sessionsAvailableCount
                        .setText(String.format(activity.getString(R.string.import_sessions_sessions_available_while_loading)));
            }

            // Saved on every bind, so the calendar holder currently in use stays reachable after
            // recycling.
            viewCalendarHolder = holderCalendar;
            return;
        }
        ViewSessionHolder holderSession = (ViewSessionHolder) holder;
        GestgareSession session = (GestgareSession) items.get(position);
        String gestgareTime = GenericUtils.getHourFormat(session.getDate());
        // Shows the session's date and hour, both formatted by GenericUtils and joined by " - ".
        holderSession.dateAndTime.setText(GenericUtils.getStandardDateFormat(session.getDate()) + " - " + gestgareTime );
        holderSession.tavAndField.setText(String.format(activity.getString(R.string.import_sessions_tavname_and_field), session.getTav(), session.getField()));
        // Joining with an empty string picks the CharSequence overload of setText, so a numeric
        // result shows as text and is not looked up as a resource id.
        holderSession.result.setText("" + session.getResult());
        holderSession.sessionName.setText(session.getName());
        // Stores the bound session so the click handler opens the session shown now, not the one
        // the holder first displayed.
        holderSession.session = session;
        // The badge and the background are both set in each branch because holders are reused. An
        // imported row is gray with the badge; any other row is white without it.
        holderSession.alreadyImportedLayout.setVisibility(session.isImported() ? View.VISIBLE : View.GONE);
        holderSession.constraintLayout.setBackgroundColor(session.isImported() ?
                activity.getResources().getColor(R.color.colorLightGray1)
                :
                activity.getResources().getColor(R.color.colorWhite));

        // Position 1 is the first session, right under the calendar, so its divider is hidden.
        holderSession.divider.setVisibility(position == 1 ? View.GONE : View.VISIBLE );

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Common base type, so the adapter's single holder type parameter covers both the calendar
     * holder and the session holder.
     */
    public class CustomViewSessionHolder extends RecyclerView.ViewHolder {

        CustomViewSessionHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Must agree with onBindViewHolder: position 0 maps to the calendar layout, and every other
     * position maps to a session row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }

    public class ViewCalendarHolder extends CustomViewSessionHolder {

        CurrentDayFilterDecorator currentDayFilterDecorator;
        GestgareDayDecorator gestgareDayDecorator;
        public MaterialCalendarView calendarView;
        TextView sessionsAvailableCount;

        /**
         * The decorators are built before setupCalendarView, which registers them with the
         * calendar.
         */
        ViewCalendarHolder(View view) {
            super(view);
            currentDayFilterDecorator = new CurrentDayFilterDecorator(activity);
            gestgareDayDecorator = new GestgareDayDecorator(activity);
            setUIReferences(view);
            setupCalendarView();
        }

        private void setUIReferences(View view) {
            calendarView = view.findViewById(R.id.calendarView);
            sessionsAvailableCount = view.findViewById(R.id.availableSessionsCountTextView);
        }

        /**
         * Looks up the tapped day in the activity's map, keyed by zero-padded day, month and
         * four-digit year joined by slashes. A non-null entry means that day has sessions. The
         * map's lock is held during the read, matching other code that synchronizes on the same
         * map.
         */
        private boolean areThereGestGareSessions(Date date) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            String dateKey = format.format(date);
            synchronized (activity.calendarModel.gestGareDays) {
                return activity.calendarModel.gestGareDays.get(dateKey) != null;
            }
        }

        private void setupCalendarView() {

            calendarView.setSelectionMode(2);
            // User selection is off, so day taps reach the code only through the click listener
            // set below.
            calendarView.disableUserSelection();

            calendarView.setWeekDayBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            calendarView.setHeaderTextAppearance(10);
            calendarView.setHeaderBackgroundColor(ContextCompat.getDrawable(activity, R.drawable.rounded_top_corner));
            calendarView.setHeaderTitleColor(ContextCompat.getColor(activity, R.color.colorWhite));
            calendarView.setHeaderTitleTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            calendarView.setHeaderTitleAllCaps(true);

            calendarView.setWeekDayAllCaps(true);
            calendarView.setWeekDayTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                    // A new month goes to the activity, any day filter is dropped, and the filter
                    // decorator is told before the redraw. This path does not call
                    // onFilterChanged.
                    activity.onMonthChanged(date.getDate());
                    currentFilter = null;
                    currentDayFilterDecorator.notifyNewDateFilter(currentFilter);
                    calendarView.invalidateDecorators();
                }
            });
            calendarView.setOnDateClickListener(new OnDateClickListener() {
                @Override
                public void onDateClicked(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    // Only days with sessions can become the filter. Tapping the current filter
                    // day clears it, and tapping another session day replaces it. A day without
                    // sessions leaves the filter as it was and shows a snackbar instead.
                    if (areThereGestGareSessions(date.getDate())) {
                        if (GenericUtils.equalsDateByDayMonthYear(currentFilter, date.getDate())) {
                            currentFilter = null;
                        } else {
                            currentFilter = date.getDate();
                        }
                        // The decorator gets the new filter before invalidateDecorators redraws
                        // the days with it, and the activity gets it so the session list can
                        // change.
                        currentDayFilterDecorator.notifyNewDateFilter(currentFilter);
                        activity.onFilterChanged(currentFilter);
                        calendarView.invalidateDecorators();
                    } else {
                        activity.showSnackBar(activity.getString(R.string.msg_no_daily_data));
                    }
                }
            });
            // Both decorators apply to the same calendar; the filter decorator is added after the
            // session-day one.
            calendarView.addDecorator(gestgareDayDecorator);
            calendarView.addDecorator(currentDayFilterDecorator);
        }
    }

    public class ViewSessionHolder extends CustomViewSessionHolder implements View.OnClickListener {
        TextView dateAndTime, tavAndField, sessionName, result;
        ConstraintLayout constraintLayout, alreadyImportedLayout;
        LinearLayout divider;
        GestgareSession session;

        ViewSessionHolder(View view) {
            super(view);
            setUIReferences(view);
            setListeners();
        }

        private void setUIReferences(View view) {
            dateAndTime = view.findViewById(R.id.dateAndTimeTextview);
            tavAndField = view.findViewById(R.id.tavnameAndFieldTextview);
            sessionName = view.findViewById(R.id.sessionNameTextview);
            result = view.findViewById(R.id.resultTextview);
            constraintLayout = view.findViewById(R.id.constraintLayout);
            alreadyImportedLayout = view.findViewById(R.id.alreadyImportedLayout);
            divider = view.findViewById(R.id.linearLayoutDivider);
        }

        private void setListeners() {
            // Only the row's main layout is clickable.
            constraintLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The bound session is sent under the key GestgareSession with request code 1, so the
            // answer returns to the activity's result handling.
            Intent intent = new Intent(activity, ImportSessionActivity.class);
            intent.putExtra("GestgareSession",
                    session);
            activity.startActivityForResult(intent, 1);
        }
    }


}
