/*
 * Models an activity statistics response as a list of days plus per-discipline statistics for
 * skeet, trap and universal trap. Each discipline breaks down into up to nine platforms, then into
 * shot directions or stations, then into first-try, second-try and missed results. Most getters
 * return a fresh empty object, 0, 0f or "" in place of a missing field, so callers can chain
 * getters without null checks. Gson's SerializedName maps the numeric platform keys and the
 * universal_trap key variants onto the shared classes. Date strings are parsed only on demand, and
 * a parse failure yields null.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.models.TrendType;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ActivityResponseModel {
    String error;
    Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * One day entry; equals and hashCode use only the date string, so two days with different ids
     * but the same date count as equal in sets and maps.
     */
    public static class Day {
        String date;


        public Day() {

        }

        /**
         * Copies only the date. id is left at 0 and shootingZoneId, userId, standard and imported
         * are left null.
         */
        public Day(Day day) {
            this.date = day.getStringDate();
        }

        int id;
        Integer shootingZoneId;
        Integer userId;
        public Boolean standard;
        public Boolean imported;


        /**
         * Equality and hashCode both use only the date. Keep the two methods consistent if either
         * one changes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Day day = (Day) o;
            return date.equals(day.date);
        }

        @Override
        public int hashCode() {
            // A null date hashes to 0.
            return date != null ? date.hashCode() : 0;
        }

        public String getStringDate() {
            return date;

        }

        public int getId() {
            return id;
        }

        /**
         * Parses the date with the shared GenericUtils.server_date_format. If the string does not
         * match, it prints the stack trace and returns null, so callers must handle null.
         */
        public Date getFormattedDate() {
            try {
                return GenericUtils.server_date_format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

    }


    /**
     * getDays returns the raw list, which may be null, whereas getSpecialties never returns null.
     */
    public static class Response {
        ArrayList<Day> days;
        Specialty specialties;

        public ArrayList<Day> getDays() {
            return days;
        }

        public Specialty getSpecialties() {
            // The fallback is a new Specialty with all fields null. Its getters then fall back in
            // turn, so getSpecialties().getTrap().getCount() gives 0 when specialties is missing.
            return specialties != null ? specialties : new Specialty();
        }
    }

    /**
     * Each getter returns a new empty DisciplineResponseModel when its discipline is absent. A
     * missing discipline therefore reads as zero counts and empty strings instead of null.
     */
    public static class Specialty {
        DisciplineResponseModel skeet;
        DisciplineResponseModel trap;
        DisciplineResponseModel universal_trap;

        public DisciplineResponseModel getUniversal_trap() {
            return universal_trap != null ? universal_trap : new DisciplineResponseModel();
        }

        public DisciplineResponseModel getTrap() {
            return trap != null ? trap : new DisciplineResponseModel();
        }

        public DisciplineResponseModel getSkeet() {
            return skeet != null ? skeet : new DisciplineResponseModel();
        }
    }

    /**
     * Aggregate statistics for one discipline. Each numeric getter returns 0 or 0f for a missing
     * value, so a missing value cannot be told apart from a real zero.
     */
    public static class DisciplineResponseModel {
        String specialty_name;
        Integer specialty_id;
        String trend;
        Integer count;
        Float valid_shots_percentage;
        Integer valid_shots;
        Float avg;
        Platforms platforms;
        Status statuses;
        PerformanceAssistantResponseModel performance_assistant;

        public PerformanceAssistantResponseModel getPerformanceAssistant() {
            return performance_assistant != null ? performance_assistant : new PerformanceAssistantResponseModel();
        }

        public String getTrend() {
            return trend != null ? trend : "";
        }

        /**
         * Passes the raw trend field, not the "" fallback from getTrend, so a null trend reaches
         * TrendType.fromString as null.
         */
        public TrendType getTrendEnum() {
            return TrendType.fromString(trend);
        }

        public Integer getSpecialty_id() {
            return specialty_id;
        }

        public String getSpecialty_name() {
            return specialty_name != null ? specialty_name : "";
        }

        public Float getValid_shots_percentage() {
            return valid_shots_percentage != null ? valid_shots_percentage : 0f;
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getAvg() {
            return avg != null ? avg : 0f;
        }


        public Platforms getPlatforms() {
            return platforms != null ? platforms : new Platforms();
        }

        public Status getStatuses() {
            return statuses != null ? statuses : new Status();
        }

        /**
         * Prints the raw fields, so missing values show as "null" here even though the getters
         * would report 0, 0f or "".
         */
        @Override
        public String toString() {
            return "Discipline{" +
                    "specialty_id=" + specialty_id +
                    ", specialty_name='" + specialty_name + '\'' +
                    ", count=" + count +
                    ", valid_shots_percentage=" + valid_shots_percentage +
                    ", valid_shots=" + valid_shots +
                    ", avg=" + avg +
                    ", platforms=" + platforms +
                    ", statuses=" + statuses +
                    ", trend='" + trend + '\'' +
                    ", performance_assistant=" + performance_assistant +
                    '}';
        }
    }

    /**
     * Holds per-platform statistics for platforms 1 to 9. A platform absent from the JSON stays
     * null, and its getter then returns an empty SinglePlatform.
     */
    public static class Platforms {

        /**
         * JSON keys are the digits "1" to "9". A response containing only key "3" fills third, and
         * getFirst then returns an empty SinglePlatform.
         */
        @SerializedName("1")
        SinglePlatform first;
        @SerializedName("2")
        SinglePlatform second;
        @SerializedName("3")
        SinglePlatform third;
        @SerializedName("4")
        SinglePlatform fourth;
        @SerializedName("5")
        SinglePlatform fifth;
        @SerializedName("6")
        SinglePlatform sixth;
        @SerializedName("7")
        SinglePlatform seventh;
        @SerializedName("8")
        SinglePlatform eighth;
        @SerializedName("9")
        SinglePlatform ninth;


        public SinglePlatform getFirst() {
            return first != null ? first : new SinglePlatform();
        }

        public SinglePlatform getSecond() {
            return second != null ? second : new SinglePlatform();
        }

        public SinglePlatform getThird() {
            return third != null ? third : new SinglePlatform();
        }

        public SinglePlatform getFourth() {
            return fourth != null ? fourth : new SinglePlatform();
        }

        public SinglePlatform getFifth() {
            return fifth != null ? fifth : new SinglePlatform();
        }

        public SinglePlatform getSixth() {
            return sixth != null ? sixth : new SinglePlatform();
        }

        public SinglePlatform getSeventh() {
            return seventh != null ? seventh : new SinglePlatform();
        }

        public SinglePlatform getEighth() {
            return eighth != null ? eighth : new SinglePlatform();
        }

        public SinglePlatform getNinth() {
            return ninth != null ? ninth : new SinglePlatform();
        }
    }

    /**
     * Statistics for one platform. It carries both a trap and a skeet breakdown, and a response
     * usually fills only the one that fits its discipline.
     */
    public static class SinglePlatform {

        /**
         * The alternate names let the same field take either trap_shots or universal_trap_shots,
         * so trap and universal trap responses share this class.
         */
        @SerializedName(value = "trap_shots", alternate = {"universal_trap_shots"})
        TrapShotType trap_shots;
        @SerializedName(value = "trap_statistics", alternate = {"universal_trap_statistics"})
        TrapShotResult trap_statistics;
        /**
         * The skeet fields have no alternate names, so they bind only to the exact JSON keys
         * skeet_shots and skeet_statistics.
         */
        SkeetShotType skeet_shots;
        SkeetShotResult skeet_statistics;
        Type types;
        Total total;
        Integer count;

        public SkeetShotResult getSkeet_statistics() {
            return skeet_statistics != null ? skeet_statistics : new SkeetShotResult();
        }

        public SkeetShotType getSkeet_shots() {
            return skeet_shots != null ? skeet_shots : new SkeetShotType();
        }

        public TrapShotResult getTrap_statistics() {
            return trap_statistics != null ? trap_statistics : new TrapShotResult();
        }

        public TrapShotType getTrap_shots() {
            return trap_shots != null ? trap_shots : new TrapShotType();
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Total getTotal() {
            return total != null ? total : new Total();
        }

        public Type getTypes() {
            return types != null ? types : new Type();
        }
    }

    /**
     * Totals for one platform, split into first try, second try and missed, with zero defaults for
     * missing numbers.
     */
    public static class Total {
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;
        Integer valid_shots;
        Float average;
        Float valid_shots_percentage;
        Integer count;

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public ShotStatus getFirst_try() {
            return first_try != null ? first_try : new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            return second_try != null ? second_try : new ShotStatus();
        }

        public ShotStatus getMissed() {
            return missed != null ? missed : new ShotStatus();
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots : 0;
        }

        public Float getAverage() {
            return average != null ? average : 0f;
        }

        public Float getValid_shots_percentage() {
            return valid_shots_percentage != null ? valid_shots_percentage : 0f;
        }
    }

    /**
     * Result of one shot outcome. All five getters fall back to 0 or 0f, so a missing time reads
     * the same as a zero time.
     */
    public static class ShotStatus {

        Float avgCallTime;
        Float avgFirstShotTime;
        Float avgSecondShotTime;
        Integer count;
        Float percentage;

        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0f;
        }

        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0f;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0f;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getPercentage() {
            return percentage != null ? percentage : 0f;
        }

    }

    /**
     * Trap breakdown by direction. A missing direction gives a new empty TrapShotResult.
     */
    public static class TrapShotType {
        TrapShotResult left;
        TrapShotResult right;
        TrapShotResult center;

        public TrapShotResult getLeft() {
            return left != null ? left : new TrapShotResult();
        }

        public TrapShotResult getCenter() {
            return center != null ? center : new TrapShotResult();
        }

        public TrapShotResult getRight() {
            return right != null ? right : new TrapShotResult();
        }

    }

    /**
     * Outcome breakdown for one trap direction, including second_try. SkeetShotResult has no
     * second_try.
     */
    public static class TrapShotResult {
        TrapStat first_try;
        TrapStat second_try;
        TrapStat missed;
        TrapStat total;

        public TrapStat getFirst_try() {
            return first_try != null ? first_try : new TrapStat();
        }

        public TrapStat getSecond_try() {
            return second_try != null ? second_try : new TrapStat();
        }

        public TrapStat getMissed() {
            return missed != null ? missed : new TrapStat();
        }

        public TrapStat getTotal() {
            return total != null ? total : new TrapStat();
        }
    }

    /**
     * Unlike most classes here, the fields are strings and the getters add no fallback, so null
     * passes through and the caller must parse any numbers.
     */
    public static class TrapStat {
        String count;
        String percentage;
        String avg_first_shot;
        String avg_second_shot;

        public String getPercentage() {
            return percentage;
        }

        public String getCount() {
            return count;
        }


        public String getAvg_first_shot() {
            return avg_first_shot;
        }

        public String getAvg_second_shot() {
            return avg_second_shot;
        }

    }

    /**
     * Raw skeet figures as strings. Like TrapStat, its getters return null for missing fields
     * instead of a default.
     */
    public static class SkeetStat {
        String count;
        String percentage;
        String call_time;
        String single;
        String double1;
        String double2;


        public String getPercentage() {
            return percentage;
        }

        public String getCount() {
            return count;
        }


        public String getCall_time() {
            return call_time;
        }

        public String getSingle() {
            return single;
        }

        public String getDouble1() {
            return double1;
        }

        public String getDouble2() {
            return double2;
        }
    }

    /**
     * Skeet breakdown by station: high1, high2, low1 and low2, each defaulting to an empty result.
     */
    public static class SkeetShotType {
        SkeetShotResult high1;
        SkeetShotResult high2;
        SkeetShotResult low1;
        SkeetShotResult low2;

        public SkeetShotResult getHigh1() {
            return high1 != null ? high1 : new SkeetShotResult();
        }

        public SkeetShotResult getHigh2() {
            return high2 != null ? high2 : new SkeetShotResult();
        }

        public SkeetShotResult getLow1() {
            return low1 != null ? low1 : new SkeetShotResult();
        }

        public SkeetShotResult getLow2() {
            return low2 != null ? low2 : new SkeetShotResult();
        }
    }

    /**
     * Has only first_try, missed and total. A skeet outcome has no second-try entry here.
     */
    public static class SkeetShotResult {
        SkeetStat first_try;
        SkeetStat missed;
        SkeetStat total;

        public SkeetStat getFirst_try() {
            return first_try != null ? first_try : new SkeetStat();
        }

        public SkeetStat getMissed() {
            return missed != null ? missed : new SkeetStat();
        }

        public SkeetStat getTotal() {
            return total != null ? total : new SkeetStat();
        }
    }


    /**
     * Combines average timings with per-direction trap entries (left, right, center) and
     * per-station skeet entries (high1 to low2) in one object. Entries that do not apply stay null
     * and read as empty TypeShot objects.
     */
    public static class Type {
        Integer count;
        Float avgCallTime;
        Float avgFirstShotTime;
        Float avgSecondShotTime;
        TypeShot left;
        TypeShot right;
        TypeShot center;
        TypeShot high1;
        TypeShot high2;
        TypeShot low1;
        TypeShot low2;


        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0f;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }


        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0f;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0f;
        }


        public TypeShot getLeft() {
            return left != null ? left : new TypeShot();
        }

        public TypeShot getRight() {
            return right != null ? right : new TypeShot();
        }

        public TypeShot getCenter() {
            return center != null ? center : new TypeShot();
        }

        public TypeShot getHigh1() {
            return high1 != null ? high1 : new TypeShot();
        }

        public TypeShot getHigh2() {
            return high2 != null ? high2 : new TypeShot();
        }

        public TypeShot getLow1() {
            return low1 != null ? low1 : new TypeShot();
        }

        public TypeShot getLow2() {
            return low2 != null ? low2 : new TypeShot();
        }
    }

    /**
     * Per-direction or per-station timing and outcome data. Every getter falls back to zero or a
     * new ShotStatus.
     */
    public static class TypeShot {
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;
        Integer count;
        Float avgCallTime;
        Float avgFirstShotTime;
        Float avgSecondShotTime;

        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0f;
        }


        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0f;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0f;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public ShotStatus getFirst_try() {
            return first_try != null ? first_try : new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            return second_try != null ? second_try : new ShotStatus();
        }

        public ShotStatus getMissed() {
            return missed != null ? missed : new ShotStatus();
        }
    }

    /**
     * Outcome split at discipline level, with each part defaulting to an empty ShotStatus.
     */
    public static class Status {
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;

        public ShotStatus getFirst_try() {
            return first_try != null ? first_try : new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            return second_try != null ? second_try : new ShotStatus();
        }

        public ShotStatus getMissed() {
            return missed != null ? missed : new ShotStatus();
        }


    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ActivityResponseModel.
     * Its getters return raw values with no fallback.
     */
    public class RealizationRateHistorical {

        String day;
        Integer realizationRate;

        public String getDay() {
            return day;
        }

        /**
         * Parses the day as a UTC date and adds 12 hours, so that the displayed
         * date is not shifted by the timezone offset.
         *
         * @return the value of the date to show in the chart
         */
        public Long getUTCTimeMillis() {
            try {
                // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
                // thread-safe. Only the leading yyyy-MM-dd part of the string has to match.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The parsed value is UTC midnight of the day, and 12 * DateUtils.HOUR_IN_MILLIS
                // adds 43,200,000 ms. A day parsing to M ms therefore returns M + 43,200,000.
                return sdf.parse(day).getTime() + (12 * DateUtils.HOUR_IN_MILLIS);
            } catch (ParseException e) {
                e.printStackTrace();
                // The return type is the boxed Long so that a failed parse can give null. Callers
                // must check before unboxing.
                return null;
            }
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

        @Override
        public String toString() {
            return "RealizationRateHistorical{" +
                    "day='" + day + '\'' +
                    ", realizationRate='" + realizationRate + '\'' +
                    '}';
        }
    }


    /**
     * Per-day totals and percentages. As an inner class it also needs an enclosing
     * ActivityResponseModel, and all its getters return raw values that may be null.
     */
    public class DailyStats {

        String day;
        Float session_hit_avg;
        Float avg_plates;
        Integer daily_first_hit;
        Integer daily_second_hit;
        Integer daily_missed;
        Integer daily_plates;
        Float first_hit_percentage;
        Float second_hit_percentage;
        Float missed_percentage;


        public String getDay() {
            return day;
        }

        /**
         * Parses the day as a UTC date and adds 12 hours, so that the displayed
         * date is not shifted by the timezone offset.
         *
         * @return the value of the date to show in the chart
         */
        public Long getUTCTimeMillis() {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Computed the same way as RealizationRateHistorical.getUTCTimeMillis: UTC
                // midnight of the day plus 12 hours, or null on a parse failure.
                return sdf.parse(day).getTime() + (12 * DateUtils.HOUR_IN_MILLIS);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Float getSession_hit_avg() {
            return session_hit_avg;
        }

        public Float getAvg_plates() {
            return avg_plates;
        }

        public Integer getDaily_first_hit() {
            return daily_first_hit;
        }

        public Integer getDaily_second_hit() {
            return daily_second_hit;
        }

        public Integer getDaily_missed() {
            return daily_missed;
        }

        public Integer getDaily_plates() {
            return daily_plates;
        }

        public Float getFirst_hit_percentage() {
            return first_hit_percentage;
        }

        public Float getSecond_hit_percentage() {
            return second_hit_percentage;
        }

        public Float getMissed_percentage() {
            return missed_percentage;
        }

        /**
         * Prints the raw fields, so any missing value appears as "null".
         */
        @Override
        public String toString() {
            return "DailyStats{" +
                    "day='" + day + '\'' +
                    "session_hit_avg='" + session_hit_avg + '\'' +
                    "avg_plates='" + avg_plates + '\'' +
                    "daily_first_hit='" + daily_first_hit + '\'' +
                    "daily_second_hit='" + daily_second_hit + '\'' +
                    "daily_missed='" + daily_missed + '\'' +
                    "daily_plates='" + daily_plates + '\'' +
                    "first_hit_percentage='" + first_hit_percentage + '\'' +
                    "second_hit_percentage='" + second_hit_percentage + '\'' +
                    "missed_percentage='" + missed_percentage + '\'' +
                    '}';
        }
    }


}
