/*
 * Holds one day's shooting statistics and turns its day string into UTC timestamps. The count and
 * percentage getters replace a null field with zero, so callers can do arithmetic on them
 * directly. getAvgPlates is the one getter that does not do this.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DailyStatsModel {
    /**
     * Must match the yyyy-MM-dd pattern that getUTCTimeMillis parses, otherwise that method
     * returns null.
     */
    String day; // format is "yyyy-MM-dd"
    Float sessionHitAvg;
    Float avgPlates;
    Integer dailyPlates;
    Integer dailyFirstHit;
    Integer dailySecondHit;
    Integer dailyMissed;
    Float firstHitPercentage;
    Float secondHitPercentage;
    Float missedPercentage;

    public DailyStatsModel(String day, Float sessionHitAvg, Float avgPlates, Integer dailyPlates,
                           Integer dailyFirstHit, Integer dailySecondHit, Integer dailyMissed,
                           Float firstHitPercentage, Float secondHitPercentage, Float missedPercentage) {
        this.day = day;
        this.sessionHitAvg = sessionHitAvg;
        this.avgPlates = avgPlates;
        this.dailyPlates = dailyPlates;
        this.dailyFirstHit = dailyFirstHit;
        this.dailySecondHit = dailySecondHit;
        this.dailyMissed = dailyMissed;
        this.firstHitPercentage = firstHitPercentage;
        this.secondHitPercentage = secondHitPercentage;
        this.missedPercentage = missedPercentage;
    }

    public String getDay() {
        return day;
    }

    public Long getUTCTimeMillis() {
        try {
            // A new formatter is built on each call and pinned to UTC, so the parsed midnight does
            // not shift with the device's time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Adding half a day moves the instant from midnight to noon UTC, which puts it well
            // inside the day when getUTCTimeDay divides it. A day that parses to midnight M gives
            // M + 43,200,000.
            long middleDay = 43200000L; // 12 hours in milliseconds
            return dateFormat.parse(day).getTime() + middleDay;
        } catch (ParseException e) {
            // On a malformed day the stack trace is printed and null is returned instead of a
            // timestamp.
            e.printStackTrace();
            return null;
        }
    }

    public long getUTCTimeDay() {
        // 86,400,000 is the number of milliseconds in a day. For days after the epoch, integer
        // division of the noon timestamp gives the whole-day count: a noon value of 129,600,000 is
        // 1.5 days and gives 1.
        return this.getUTCTimeMillis() / 86400000L;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSessionHitAvg(Float sessionHitAvg) {
        this.sessionHitAvg = sessionHitAvg;
    }

    public void setAvgPlates(Float avgPlates) {
        this.avgPlates = avgPlates;
    }

    public void setDailyFirstHit(Integer dailyFirstHit) {
        this.dailyFirstHit = dailyFirstHit;
    }

    public void setDailySecondHit(Integer dailySecondHit) {
        this.dailySecondHit = dailySecondHit;
    }

    public void setDailyMissed(Integer dailyMissed) {
        this.dailyMissed = dailyMissed;
    }

    public void setDailyPlates(Integer dailyPlates) {
        this.dailyPlates = dailyPlates;
    }

    public void setFirstHitPercentage(Float dailyFirstHitPercentage) {
        this.firstHitPercentage = dailyFirstHitPercentage;
    }

    public void setSecondHitPercentage(Float dailySecondHitPercentage) {
        this.secondHitPercentage = dailySecondHitPercentage;
    }

    public void setMissedPercentage(Float dailyMissedPercentage) {
        this.missedPercentage = dailyMissedPercentage;
    }

    public Float getSessionHitAvg() {
        return sessionHitAvg == null ? 0f : sessionHitAvg;
    }

    /**
     * Unlike the other getters, this one passes null through unchanged.
     */
    public Float getAvgPlates() {
        return avgPlates;
    }

    public Integer getDailyFirstHit() {
        return dailyFirstHit == null ? 0 : dailyFirstHit;
    }

    public Integer getDailySecondHit() {
        return dailySecondHit == null ? 0 : dailySecondHit;
    }

    public Integer getDailyMissed() {
        return dailyMissed == null ? 0 : dailyMissed;
    }

    public Integer getDailyPlates() {
        return dailyPlates == null ? 0 : dailyPlates;
    }

    public Float getFirstHitPercentage() {
        return firstHitPercentage == null ? 0f : firstHitPercentage;
    }

    public Float getSecondHitPercentage() {
        return secondHitPercentage == null ? 0f : secondHitPercentage;
    }

    public Float getMissedPercentage() {
        return missedPercentage == null ? 0f : missedPercentage;
    }
}
