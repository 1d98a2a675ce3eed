package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for MaterialCalendarView (com.prolificinteractive.materialcalendarview). The served 1.4.3
 * lacks members the app calls (a fork had them: date-click listener, {@link #setDatesSelected},
 * {@link #disableUserSelection}, header and week-day styling), so this replaces the library.
 * Written from the app's callers (CalendarCardFragment, ImportableGestgareSessionAdapter and the
 * decorators in view/calendar): a header with the month's name and arrows to the previous and next
 * month, a row of week-day names and a grid of the month's days. Each day shows its number styled by
 * the added {@link DayViewDecorator}s (in the order added) and, when selected and no decorator gave
 * it a background, a light circle. A tap on a day toggles its selection (unless user selection is
 * disabled) and is reported to the {@link OnDateClickListener}; a tap on an arrow changes month and
 * is reported to the {@link OnMonthChangedListener}.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private static final int WEEKS = 6;
    /**
     * The selection colour is fixed here. The library lets callers set it with setSelectionColor.
     */
    private static final int SELECTION_COLOR = 0x4D3F7FBF;

    private final LinearLayout header;
    private final TextView previousArrow;
    private final TextView title;
    private final TextView nextArrow;
    private final LinearLayout weekDayRow;
    private final List<TextView> weekDayLabels = new ArrayList<>();
    private final List<DayView> dayViews = new ArrayList<>();

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Set<CalendarDay> selectedDates = new HashSet<>();
    private final Calendar month = Calendar.getInstance();
    private int selectionMode = SELECTION_MODE_SINGLE;
    private boolean userSelectionAllowed = true;
    private OnDateClickListener onDateClickListener;
    private OnMonthChangedListener onMonthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // XML attributes reach only LinearLayout here. The library also reads its own mcv_
        // attributes, such as the selection colour.
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = dp(40);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousArrow = headerText("\u2039", dp(48));
        title = headerText("", 0);
        nextArrow = headerText("\u203A", dp(48));
        header.addView(previousArrow);
        header.addView(title, new LayoutParams(0, rowHeight, 1f));
        header.addView(nextArrow);
        // Only the arrows change month here. The library also pages between months by swiping.
        previousArrow.setOnClickListener(v -> changeMonth(-1));
        nextArrow.setOnClickListener(v -> changeMonth(1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

        weekDayRow = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekDayLabels.add(label);
            weekDayRow.addView(label, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekDayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                DayView dayView = new DayView(context);
                dayView.setOnClickListener(v -> onDayClicked((DayView) v));
                dayViews.add(dayView);
                week.addView(dayView, new LayoutParams(0, rowHeight, 1f));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }

        month.setTime(new Date());
        showMonth();
    }

    /**
     * SELECTION_MODE_NONE, SELECTION_MODE_SINGLE or SELECTION_MODE_MULTIPLE; it rules how a tap
     * changes the selection.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Taps no longer change the selection; they are still reported to the date-click listener.
     */
    public void disableUserSelection() {
        userSelectionAllowed = false;
    }

    /**
     * Marks the given dates as selected, besides those already selected.
     */
    public void setDatesSelected(List<Date> dates) {
        for (Date date : dates) {
            selectedDates.add(CalendarDay.from(date));
        }
        invalidateDecorators();
    }

    public void clearSelection() {
        selectedDates.clear();
        invalidateDecorators();
    }

    /**
     * Shows the month holding the given date. The month-changed listener is not called: it hears
     * only of the user's moves.
     */
    public void setCurrentDate(Date date) {
        month.setTime(date);
        showMonth();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    /**
     * Asks every decorator again about every shown day and restyles the days, for decorators whose
     * answers changed.
     */
    public void invalidateDecorators() {
        for (DayView dayView : dayViews) {
            if (dayView.day == null) {
                continue;
            }
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(dayView.day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(dayView.day.getDay()));
            for (Object span : facade.getSpans()) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dayView.setText(text);
            Drawable background = facade.getBackgroundDrawable();
            if (background == null && selectedDates.contains(dayView.day)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTION_COLOR);
                background = circle;
            }
            dayView.setDayBackground(background);
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.onMonthChangedListener = listener;
    }

    public void setWeekDayBackgroundColor(int color) {
        weekDayRow.setBackgroundColor(color);
        int textColor = isDark(color) ? Color.WHITE : Color.BLACK;
        for (TextView label : weekDayLabels) {
            label.setTextColor(textColor);
        }
    }

    public void setWeekDayAllCaps(boolean allCaps) {
        for (TextView label : weekDayLabels) {
            label.setAllCaps(allCaps);
        }
    }

    public void setWeekDayTypeface(Typeface typeface) {
        for (TextView label : weekDayLabels) {
            label.setTypeface(typeface);
        }
    }

    /**
     * The app passes a text size (10): it becomes the header title's size in sp.
     */
    public void setHeaderTextAppearance(int textSize) {
        // The library takes a text appearance style resource here. This version reads the argument
        // as a size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setHeaderBackgroundColor(Drawable background) {
        header.setBackground(background);
    }

    public void setHeaderTitleColor(int color) {
        title.setTextColor(color);
        previousArrow.setTextColor(color);
        nextArrow.setTextColor(color);
    }

    public void setHeaderTitleTypeface(Typeface typeface) {
        title.setTypeface(typeface);
    }

    public void setHeaderTitleAllCaps(boolean allCaps) {
        title.setAllCaps(allCaps);
    }

    private void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        showMonth();
        if (onMonthChangedListener != null) {
            onMonthChangedListener.onMonthChanged(this, new CalendarDay(
                    month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1));
        }
    }

    /**
     * Lays the month's days out in the grid, its first day under its week-day name.
     */
    private void showMonth() {
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.size(); i++) {
            DayView dayView = dayViews.get(i);
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth >= 1 && dayOfMonth <= daysInMonth) {
                dayView.day = new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
                dayView.setVisibility(VISIBLE);
            } else {
                dayView.day = null;
                dayView.setText("");
                dayView.setDayBackground(null);
                dayView.setVisibility(INVISIBLE);
            }
        }
        invalidateDecorators();
    }

    private void onDayClicked(DayView dayView) {
        CalendarDay day = dayView.day;
        if (userSelectionAllowed && selectionMode != SELECTION_MODE_NONE) {
            if (!selectedDates.remove(day)) {
                if (selectionMode == SELECTION_MODE_SINGLE) {
                    selectedDates.clear();
                }
                selectedDates.add(day);
            }
            invalidateDecorators();
        }
        if (onDateClickListener != null) {
            onDateClickListener.onDateClicked(this, day, selectedDates.contains(day));
        }
    }

    private TextView headerText(String text, int width) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, width > 0 ? 24 : 16);
        if (width > 0) {
            view.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
    }

    /**
     * One day of the grid: its number, and the background its decorators or its selection gave it,
     * drawn as a square centred in the cell so a round drawable stays round.
     */
    private static class DayView extends TextView {
        CalendarDay day;
        private Drawable dayBackground;

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.BLACK);
        }

        void setDayBackground(Drawable background) {
            if (background != null && background.getConstantState() != null) {
                // A drawable of its own, so decorators may hand the same one to several days.
                background = background.getConstantState().newDrawable().mutate();
            }
            dayBackground = background;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (dayBackground != null) {
                int side = Math.min(getWidth(), getHeight());
                int left = (getWidth() - side) / 2;
                int top = (getHeight() - side) / 2;
                dayBackground.setBounds(left, top, left + side, top + side);
                dayBackground.draw(canvas);
            }
            super.onDraw(canvas);
        }
    }
}
