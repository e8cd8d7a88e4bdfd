/*
 * Maps a Monday-first week to the training plan and builds each day's list row. Ordinals 0..6
 * convert to and from Calendar.DAY_OF_WEEK (Sunday = 1), which drives the localized weekday label,
 * today's underline and the current-day lookup; training days are filled in by
 * TrainingUnit.getView.
 */
package pl.ixvovik.mobile.coopertest.models;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import pl.ixvovik.mobile.coopertest.R;
import pl.ixvovik.mobile.coopertest.application.CooperTest;
import pl.ixvovik.mobile.coopertest.dao.Approach;

public enum TrainingDay {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    private Context context;

    /**
     * Tuesday, Thursday, Saturday and Sunday map to TRAINING1..TRAINING4 in that order; the other
     * days return null, which getView shows as a day off.
     */
    public TrainingUnit getTrainingUnit()
    {
        switch (this)
        {
            case TUESDAY:
                return TrainingUnit.TRAINING1;
            case THURSDAY:
                return TrainingUnit.TRAINING2;
            case SATURDAY:
                return TrainingUnit.TRAINING3;
            case SUNDAY:
                return TrainingUnit.TRAINING4;
        }

        return null;
    }

    /**
     * Returns a freshly inflated row on each call; for training days TrainingUnit.getView fills
     * that same row in place.
     */
    public View getView(LayoutInflater inflater, Approach approach, Level level, boolean expanded) {

        View view = inflater.inflate(R.layout.training_day_row_layout, null);

        TextView weekDayLabel = (TextView) view.findViewById(R.id.week_day_label);
        weekDayLabel.setText(getCalendarDayWeekString());
        if(isToday())
        {
            weekDayLabel.setPaintFlags(weekDayLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        TrainingUnit unit = getTrainingUnit();
        if(unit == null)
        {
            TextView nameLabel = (TextView) view.findViewById(R.id.training_name_label);
            nameLabel.setText(this.context.getResources().getString(R.string.day_off_label));
            view.setFocusable(true);
        }
        else {
            unit.getView(view, approach, level, expanded);
        }

        if(expanded)
            view.setBackgroundColor(context.getResources().getColor(R.color.custom_blue));
        else
            view.setBackgroundColor(context.getResources().getColor(R.color.custom_gray));

        return view;
    }

    /**
     * index must be 0..6 (0 is MONDAY), else the values() indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TrainingDay intToTrainingDay(int index)
    {
        return TrainingDay.values()[index];
    }

    public int getIndex() {
        return this.ordinal();
    }

    /**
     * Runs once per constant at class initialization, so CooperTest.getContext() must already be
     * usable then.
     */
    TrainingDay() {
        this.context = CooperTest.getContext();
    }

    /**
     * getWeekdays() is indexed by Calendar constants, with slot 0 unused.
     */
    private String getCalendarDayWeekString() {
        DateFormatSymbols symbols = new DateFormatSymbols();
        return symbols.getWeekdays()[getCalendarDayWeekInt()];
    }

    /**
     * MONDAY (0) gives ((0+1)%7)+1 = 2 = Calendar.MONDAY; SUNDAY (6) gives (7%7)+1 = 1 =
     * Calendar.SUNDAY.
     */
    private int getCalendarDayWeekInt()
    {
        return ((this.ordinal() + 1) % 7) + 1;
    }

    private boolean isToday()
    {
        int currentWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return currentWeekDay == getCalendarDayWeekInt();
    }

    public static TrainingDay getCurrentTrainingDay() {

        Calendar today = Calendar.getInstance();
        int currentWeekDay = today.get(Calendar.DAY_OF_WEEK);
        return getTrainingDayByCalendarDayWeek(currentWeekDay);

    }

    /**
     * Inverse of getCalendarDayWeekInt for 1..7: Sunday 1 gives (1+5)%7 = 6, SUNDAY; Monday 2
     * gives 7%7 = 0, MONDAY.
     */
    public static TrainingDay getTrainingDayByCalendarDayWeek(int dayId)
    {
        return values()[(dayId + 5) % 7] ;
    }
}
