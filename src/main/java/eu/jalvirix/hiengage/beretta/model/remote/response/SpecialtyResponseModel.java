/*
 * Models the server reply for one specialty's detailed stats. A Response holds the discipline
 * data, a map of DailyStat entries keyed by string, and Weather figures split into first try,
 * second try and missed. DailyStat keeps its date as the server's text, and getFormattedDate turns
 * it into a Date on demand. Apart from DailyStat.getCount, the getters return values as parsed, so
 * any of them may be null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class SpecialtyResponseModel {
    String error;
    Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create an weather server response.
     */
    public static class WeatherStats {
        Float clear;
        Float clouds;
        Float rain;
        Float temperature;
        Float humidity;

        /**
         * Each value is returned as parsed and may be null when the server omits it.
         */
        public Float getClear() {
            return clear;
        }

        public Float getClouds() {
            return clouds;
        }

        public Float getRain() {
            return rain;
        }

        public Float getTemperature() {
            return temperature;
        }

        public Float getHumidity() {
            return humidity;
        }
    }

    /**
     * This class is used to create an weather server response.
     */
    public static class Weather {
        WeatherStats first_try;
        WeatherStats second_try;
        WeatherStats missed;

        public WeatherStats getFirst_try() {
            return first_try;
        }

        public WeatherStats getSecond_try() {
            return second_try;
        }

        public WeatherStats getMissed() {
            return missed;
        }
    }

    /**
     * This class is used to create an daily stat server response.
     */
    public static class DailyStat {
        Integer count;
        String date;
        ActivityResponseModel.ShotStatus first_try;
        ActivityResponseModel.ShotStatus second_try;
        ActivityResponseModel.ShotStatus missed;

        public String getDate() {
            return date;
        }

        /**
         * Parses the date with GenericUtils.server_date_format on each call. When the text does
         * not match, the stack trace is printed and null is returned, so callers must handle null.
         */
        public Date getFormattedDate() {
            try {
                return GenericUtils.server_date_format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public ActivityResponseModel.ShotStatus getFirst_try() {
            return first_try;
        }

        public ActivityResponseModel.ShotStatus getSecond_try() {
            return second_try;
        }

        public ActivityResponseModel.ShotStatus getMissed() {
            return missed;
        }
    }

    /**
     * This class is used to create an response server response.
     */
    public static class Response {
        ActivityResponseModel.DisciplineResponseModel specialty;

        /**
         * The keys are whatever strings the server sends, and getDays returns this map as it is,
         * without copying it.
         */
        HashMap<String, DailyStat> days;

        Weather weather;

        public Weather getWeather() {
            return weather;
        }

        public ActivityResponseModel.DisciplineResponseModel getSpecialty() {
            return specialty;
        }

        public HashMap<String, DailyStat> getDays() {
            return days;
        }

        /**
         * Replaces the whole map, so later getDays calls see the new one.
         */
        public void setDays(HashMap<String, DailyStat> days) {
            this.days = days;
        }
    }
}
