/*
 * Models a specialty response: weather statistics split into first try, second try and missed
 * outcomes, the specialty itself, and a string-keyed map of DailyStat entries. Getters return
 * fields as received, so most may be null; DailyStat.getCount is the only one that substitutes 0.
 * getFormattedDate turns the date string into a Date using the shared server format from
 * GenericUtils.
 */
package eu.jalvirix.hiengage.beretta.network;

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

    public static class Response {
        Weather weather;
        ActivityResponseModel.DisciplineResponseModel specialty;
        HashMap<String, DailyStat> days;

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
         * Replaces the whole map reference; the previous map is neither copied nor merged.
         */
        public void setDays(HashMap<String, DailyStat> days) {
            this.days = days;
        }
    }

    public static class Weather {
        WeatherStats first_try, second_try, missed;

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

    public static class WeatherStats {
        /**
         * Boxed, so a missing value stays null and the getters pass that null through.
         */
        Float clear, clouds, rain, temperature, humidity;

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

    public static class DailyStat {
        String date;
        Integer count;
        /**
         * Per-day outcome figures, using the ShotStatus type from ActivityResponseModel.
         */
        ActivityResponseModel.ShotStatus first_try, second_try, missed;

        public String getDate() {
            return date;
        }

        public Date getFormattedDate() {
            // Parses with GenericUtils.server_date_format. A string that does not match that
            // format prints the stack trace and returns null, so callers must null-check the
            // result.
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
}
