/*
 * Pairs a day string with a realization rate and turns the day into epoch milliseconds.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A simple model to represent a timestamp and a realization rate value
 */

public class RealizationRateHistoricalModel {

    String day;
    Integer realizationRate;
    public RealizationRateHistoricalModel(String day, Integer realizationRate) {
        this.day = day;
        this.realizationRate = realizationRate;
    }

    public String getDay() {
        return day;
    }
    /**
     * Parses day as year-month-day in UTC and moves the result to midday, so a day becomes one
     * fixed instant whatever the device time zone. When parsing fails, it prints the stack trace
     * and returns null, so callers must check for null.
     */
    public Long getUTCTimeMillis(){
        try{
            Long time;

            // A new formatter is built on each call, because SimpleDateFormat holds mutable state
            // and cannot be shared across threads without care.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(day);
            // now we set it at 12:00:00
            time = (d.getTime() + 12*60*60*1000L);
            return time;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return null;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getRealizationRate() {
        return realizationRate;
    }

    public void setRealizationRate(Integer realizationRate) {
        this.realizationRate = realizationRate;
    }
}
