/*
 * Holds one day's realization rate, where the day is a "yyyy-MM-dd" string that can be turned into
 * a timestamp at noon UTC.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RealizationRateHistoricalModel{

    String day;
    Integer realizationRate;

    public RealizationRateHistoricalModel(String day, Integer rate){
        this.day = day;
        this.realizationRate = rate;
    }

    public String getDay(){
        return day;
    }
    /**
     * A new formatter is built on each call and parses the day in UTC. 12 hours (43,200,000 ms) is
     * then added, so "1970-01-02" gives 86,400,000 + 43,200,000 = 129,600,000. A string that fails
     * to parse gives null after printing the stack trace.
     */
    public Long getUTCTimeMillis()
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(day);
            long midDayUTC = 1000 * ((long) 3600 * 12);
            return date.getTime() + midDayUTC;
        }
        catch(ParseException exc)
        {
            exc.printStackTrace();
            return null;
        }
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getRealizationRate(){
        return realizationRate;
    }

    public void setRealizationRate(Integer realizationRate) {
        this.realizationRate = realizationRate;
    }
}
