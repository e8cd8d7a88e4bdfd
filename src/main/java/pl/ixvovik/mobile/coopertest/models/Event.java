package pl.ixvovik.mobile.coopertest.models;

import android.content.Context;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.ixvovik.mobile.coopertest.application.CooperTest;

/**
 * Representation of an event
 */
public enum Event {
    /**
     * Warsaw Run event
     */
    WARSAW_RUN("Warszawa", 10000f, new GregorianCalendar(2015, 9, 4).getTime());



    /**
     * Distance of the event in meters. getDistanceInKm divides by 1000, so 10000f gives 10 km.
     */
    private Float distance;
    /**
     * A date of the event
     */
    private Date date;
    private Context context;

    /**
     * A place of the event
     */
    private String place;

    /**
     * A getter for a date
     * @return
     */
    public Date getDate() {
        return date;
    }

    /**
     * A getter for distance
     * @return
     */
    public Float getDistance() {
        return distance;
    }

    /**
     * A getter for distance in kilometers
     * @return
     */
    public float getDistanceInKm() {
        return distance / 1000f;
    }

    /**
     * A getter for place
     * @return
     */
    public String getPlace() {
        return place;
    }

    /**
     * Event constructor
     * @param place place
     * @param distance distance
     * @param date date
     */
    Event(String place, Float distance, Date date)
    {
        this.distance = distance;
        this.date = date;
        this.place = place;
        // The context is read once, when the enum class is first loaded. getName depends on it, so
        // it must be available before Event is first used.
        this.context = CooperTest.getContext();
    }


    /**
     * Returns a localized name of the event
     * @return localized name of the event
     */
    public String getName() {
        // The resource name is the constant name plus "_event_name", e.g. "WARSAW_RUN_event_name".
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(this.name() + "_event_name", "string", context.getPackageName());
        return context.getResources().getString(resId);
    }

    /**
     * Returns a list of trainings
     * @return list of trainings
     */
    public List<TrainingUnit> getTraninings() {
        // Every branch, including the fallback below, returns all training units.
        switch (this) {
            case WARSAW_RUN: {
                return TrainingUnit.getAllUnits();
            }
        }
        return TrainingUnit.getAllUnits();
    }
}
