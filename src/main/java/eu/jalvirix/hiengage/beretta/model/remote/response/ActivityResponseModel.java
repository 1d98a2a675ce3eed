/*
 * Holds the Gson-mapped JSON reply for a user's activity: a list of days plus per-discipline
 * statistics that nest from discipline to platform to position to outcome bucket. Most object
 * getters return a fresh empty instance when the JSON lacked that key, and most numeric getters
 * return 0 for a missing value. Callers can therefore chain down the tree, e.g.
 * getSpecialties().getSkeet().getPlatforms().getFirst().getTotal().getCount(), and get 0 instead
 * of a NullPointerException. The defaults are built anew on each call and never stored, so nothing
 * written into them is kept. DailyStats and RealizationRateHistorical turn their day string into a
 * midday-UTC timestamp.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.model.data.TrendType;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Top-level reply. response stays null if the JSON has no response key, because getResponse
 * applies no default.
 */
public class ActivityResponseModel extends GenericCachedResponseModel {
    Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Payload body. getDays returns the list as parsed, which may be null, while getSpecialties
     * falls back to an empty Specialty.
     */
    public static class Response {
        ArrayList<Day> days;
        Specialty specialties;

        public ArrayList<Day> getDays() {
            return days;
        }

        public Specialty getSpecialties() {
            if (specialties != null) {
                return specialties;
            }
            return new Specialty();
        }
    }

    /**
     * One activity day. Its identity is the date string alone: equals and hashCode ignore id,
     * shootingZoneId, userId and the two flags, so two Day objects for the same date collapse into
     * one entry in a HashSet or HashMap.
     */
    public static class Day {
        int id;
        Integer shootingZoneId;
        Integer userId;
        String date;
        public Boolean standard;
        public Boolean imported;

        public Day () {}

        /**
         * Copies only the date, so the copy equals its source but has id 0 and null ids and flags.
         */
        public Day (Day day) {
            this.date = day.getStringDate();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Day day = (Day) o;
            // Compares the date strings exactly, so the same day written in two different formats
            // counts as two days.
            return this.date.equals(day.date);
        }

        // must agree with equals, which compares by date
        @Override
        public int hashCode() {
            return date != null ? date.hashCode() : 0;
        }

        public String getStringDate() {
            return date;
        }

        public int getId() {
            return id;
        }

        /**
         * Parses the stored date with the shared GenericUtils.server_date_format. On a
         * ParseException it prints the trace and returns null, so callers must handle a null
         * result.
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
     * Per-day aggregate: averages, first-hit, second-hit and missed counts, plates and their
     * percentages. All fields are boxed and returned as parsed, so any getter may return null.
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
         * Turns the yyyy-MM-dd day into epoch milliseconds at midday UTC. The formatter is set to
         * UTC so the parsed midnight does not depend on the device zone. Adding 43,200,000 ms (12
         * × 60 × 60 × 1000) then moves it to noon, so converting to any zone within twelve hours
         * of UTC still lands on the same calendar day. For the epoch day itself, parse gives 0 and
         * the result is 43,200,000. An unparseable day yields null.
         */
        public Long getUTCTimeMillis () {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //set the time zone
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(this.getDay());
                //add 12 hours
                Long dayInMilliSeconds = date.getTime() + 43200000;
                return dayInMilliSeconds;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        public Float getSession_hit_avg () {
            return session_hit_avg;
        }

        public Float getAvg_plates () {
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

        public Float getFirst_hit_percentage () {
            return first_hit_percentage;
        }

        public Float getSecond_hit_percentage () {
            return second_hit_percentage;
        }

        public Float getMissed_percentage () {
            return missed_percentage;
        }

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

    /**
     * Realization rate for one day. Unlike the other types here it has setters, so it can be built
     * or changed in code as well as parsed.
     */
    public class RealizationRateHistorical {
        String day;
        Integer realizationRate;

        public String getDay() {
            return day;
        }

        /**
         * Same midday-UTC conversion as DailyStats.getUTCTimeMillis: midnight UTC plus 43,200,000
         * ms, or null when day cannot be parsed.
         */
        public Long getUTCTimeMillis () {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //set the time zone
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(this.getDay());
                //add 12 hours
                Long dayInMilliSeconds = date.getTime() + 43200000;
                return dayInMilliSeconds;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }


        public void setDay (String day){
            this.day = day;
        }

        public Integer getRealizationRate () {
            return realizationRate;
        }

        public void setRealizationRate (Integer realizationRate){
            this.realizationRate = realizationRate;
        }

        @Override
        public String toString () {
            return "RealizationRateHistorical{" +
                    "day='" + day + '\'' +
                    ", realizationRate='" + realizationRate + '\'' +
                    '}';
        }
    }

    /**
     * Trap figures kept as raw strings. These getters have no defaults and return null for a
     * missing key, so only the surrounding containers are null-safe.
     */
    public static class TrapStat {
        String percentage;
        String count;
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
     * Skeet counterpart of TrapStat. It adds call time and the single, double1 and double2 values,
     * all raw strings that may be null.
     */
    public static class SkeetStat {
        String percentage;
        String count;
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
     * Skeet outcome split into first try, missed and total. Unlike TrapShotResult it has no second
     * try.
     */
    public static class SkeetShotResult {
        SkeetStat first_try;
        SkeetStat missed;
        SkeetStat total;

        public SkeetStat getFirst_try() {
            if (first_try != null) {
                return first_try;
            }
            return new SkeetStat();
        }

        public SkeetStat getMissed() {
            if (missed != null) {
                return missed;
            }
            return new SkeetStat();
        }

        public SkeetStat getTotal() {
            if (total != null) {
                return total;
            }
            return new SkeetStat();
        }
    }

    /**
     * Trap outcome split into first try, second try, missed and total, each defaulting to an empty
     * TrapStat whose strings are null.
     */
    public static class TrapShotResult {
        TrapStat first_try;
        TrapStat second_try;
        TrapStat missed;
        TrapStat total;

        public TrapStat getFirst_try() {
            if (first_try != null) {
                return first_try;
            }
            return new TrapStat();
        }

        public TrapStat getSecond_try() {
            if (second_try != null) {
                return second_try;
            }
            return new TrapStat();
        }

        public TrapStat getMissed() {
            if (missed != null) {
                return missed;
            }
            return new TrapStat();
        }

        public TrapStat getTotal() {
            if (total != null) {
                return total;
            }
            return new TrapStat();
        }
    }

    /**
     * Trap results per direction (left, center and right), each defaulting to an empty
     * TrapShotResult.
     */
    public static class TrapShotType {
        TrapShotResult left;
        TrapShotResult center;
        TrapShotResult right;

        public TrapShotResult getLeft() {
            if (left != null) {
                return left;
            }
            return new TrapShotResult();
        }

        public TrapShotResult getCenter() {
            if (center != null) {
                return center;
            }
            return new TrapShotResult();
        }

        public TrapShotResult getRight() {
            if (right != null) {
                return right;
            }
            return new TrapShotResult();
        }
    }

    /**
     * Skeet results per position (high1, high2, low1 and low2), each defaulting to an empty
     * SkeetShotResult.
     */
    public static class SkeetShotType {
        SkeetShotResult low1;
        SkeetShotResult low2;
        SkeetShotResult high1;
        SkeetShotResult high2;

        public SkeetShotResult getHigh1() {
            if (high1 != null) {
                return high1;
            }
            return new SkeetShotResult();
        }

        public SkeetShotResult getHigh2() {
            if (high2 != null) {
                return high2;
            }
            return new SkeetShotResult();
        }

        public SkeetShotResult getLow1() {
            if (low1 != null) {
                return low1;
            }
            return new SkeetShotResult();
        }

        public SkeetShotResult getLow2() {
            if (low2 != null) {
                return low2;
            }
            return new SkeetShotResult();
        }
    }

    /**
     * Statistics per discipline. Each of trap, universal_trap and skeet falls back to an empty
     * DisciplineResponseModel whose numbers read 0 and whose strings read empty.
     */
    public static class Specialty {
        DisciplineResponseModel trap;
        DisciplineResponseModel universal_trap;
        DisciplineResponseModel skeet;

        public DisciplineResponseModel getUniversal_trap() {
            if (universal_trap != null) {
                return universal_trap;
            }
            return new DisciplineResponseModel();
        }

        public DisciplineResponseModel getTrap() {
            if (trap != null) {
                return trap;
            }
            return new DisciplineResponseModel();
        }

        public DisciplineResponseModel getSkeet() {
            if (skeet != null) {
                return skeet;
            }
            return new DisciplineResponseModel();
        }

    }

    /**
     * One outcome bucket with count, percentage and average times. Each getter turns a missing
     * value into 0 (0.0f for the Float ones, through numeric promotion of the int literal), so a
     * missing value and a real zero look the same to callers.
     */
    public static class ShotStatus {
        Integer count;
        Float percentage;
        Float avgFirstShotTime;
        Float avgSecondShotTime;
        Float avgCallTime;

        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0;
        }

        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getPercentage() {
            return percentage != null ? percentage : 0;
        }


    }

    /**
     * Discipline-wide outcome buckets. Unlike Total, it has no count or valid-shot figures.
     */
    public static class Status {
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;

        public ShotStatus getFirst_try() {
            if (first_try != null) {
                return first_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            if (second_try != null) {
                return second_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getMissed() {
            if (missed != null) {
                return missed;
            }
            return new ShotStatus();
        }
    }

    /**
     * Statistics for one platform. The alternate names let the same fields take trap or universal
     * trap keys: trap_statistics or universal_trap_statistics both fill trap_statistics, and
     * likewise for trap_shots. Skeet data has its own fields, so one class serves all three
     * disciplines.
     */
    public static class SinglePlatform {
        Integer count;
        @SerializedName(alternate = "universal_trap_statistics", value = "trap_statistics")
        TrapShotResult trap_statistics;
        @SerializedName(alternate = "universal_trap_shots", value = "trap_shots")
        TrapShotType trap_shots;
        SkeetShotResult skeet_statistics;
        SkeetShotType skeet_shots;
        Total total;
        Type types;

        public SkeetShotResult getSkeet_statistics() {
            if (skeet_statistics != null) {
                return skeet_statistics;
            }
            return new SkeetShotResult();
        }

        public SkeetShotType getSkeet_shots() {
            if (skeet_shots != null) {
                return skeet_shots;
            }
            return new SkeetShotType();
        }

        public TrapShotResult getTrap_statistics() {
            if (trap_statistics != null) {
                return trap_statistics;
            }
            return new TrapShotResult();
        }

        public TrapShotType getTrap_shots() {
            if (trap_shots != null) {
                return trap_shots;
            }
            return new TrapShotType();
        }

        /**
         * A missing count reads as 0, which is also what an empty default SinglePlatform from
         * Platforms reports.
         */
        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Total getTotal() {
            if (total != null) {
                return total;
            }
            return new Total();
        }

        public Type getTypes() {
            if (types != null) {
                return types;
            }
            return new Type();
        }
    }

    /**
     * Per-position breakdown using the position names of TrapShotType (left, center, right) and
     * SkeetShotType (high1, high2, low1, low2), plus a count and average times. Missing positions
     * become empty TypeShot objects, and missing numbers become 0.
     */
    public static class Type{
        TypeShot left;
        TypeShot right;
        TypeShot center;
        TypeShot high1;
        TypeShot high2;
        TypeShot low1;
        TypeShot low2;
        Integer count;
        Float avgFirstShotTime;
        Float avgSecondShotTime;
        Float avgCallTime;

        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0;
        }

        public TypeShot getLeft() {
            if (left != null) {
                return left;
            }
            return new TypeShot();
        }

        public TypeShot getRight() {
            if (right != null) {
                return right;
            }
            return new TypeShot();
        }

        public TypeShot getCenter() {
            if (center != null) {
                return center;
            }
            return new TypeShot();
        }

        public TypeShot getHigh1() {
            if (high1 != null) {
                return high1;
            }
            return new TypeShot();
        }

        public TypeShot getHigh2() {
            if (high2 != null) {
                return high2;
            }
            return new TypeShot();
        }

        public TypeShot getLow1() {
            if (low1 != null) {
                return low1;
            }
            return new TypeShot();
        }

        public TypeShot getLow2() {
            if (low2 != null) {
                return low2;
            }
            return new TypeShot();
        }
    }

    /**
     * Outcome buckets, count and average times for one position. Buckets default to an empty
     * ShotStatus and numbers to 0.
     */
    public static class TypeShot {
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;
        Integer count;
        Float avgFirstShotTime;
        Float avgSecondShotTime;
        Float avgCallTime;

        public Float getAvgCallTime() {
            return avgCallTime != null ? avgCallTime : 0;
        }


        public Float getAvgFirstShotTime() {
            return avgFirstShotTime != null ? avgFirstShotTime : 0;
        }

        public Float getAvgSecondShotTime() {
            return avgSecondShotTime != null ? avgSecondShotTime : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public ShotStatus getFirst_try() {
            if (first_try != null) {
                return first_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            if (second_try != null) {
                return second_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getMissed() {
            if (missed != null) {
                return missed;
            }
            return new ShotStatus();
        }


    }

    /**
     * Platform totals: shot count, outcome buckets, valid shots with their percentage, and an
     * average. Each reads 0 or an empty ShotStatus when missing.
     */
    public static class Total {
        Integer count;
        ShotStatus first_try;
        ShotStatus second_try;
        ShotStatus missed;
        Integer valid_shots;
        Float valid_shots_percentage;
        Float average;

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public ShotStatus getFirst_try() {
            if (first_try != null) {
                return first_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getSecond_try() {
            if (second_try != null) {
                return second_try;
            }
            return new ShotStatus();
        }

        public ShotStatus getMissed() {
            if (missed != null) {
                return missed;
            }
            return new ShotStatus();
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots : 0;
        }

        public Float getAverage() {
            return average != null ? average : 0;
        }

        public Float getValid_shots_percentage() {
            return valid_shots_percentage != null ? valid_shots_percentage : 0;
        }
    }

    /**
     * Per-platform statistics keyed by the JSON names "1" to "9", which are not legal Java
     * identifiers and so are mapped to named fields. Keys outside that range have no field and are
     * skipped by Gson. A missing platform reads as an empty SinglePlatform with count 0.
     */
    public static class Platforms {
        @SerializedName(value = "1")
        SinglePlatform first;
        @SerializedName(value = "2")
        SinglePlatform second;
        @SerializedName(value = "3")
        SinglePlatform third;
        @SerializedName(value = "4")
        SinglePlatform fourth;
        @SerializedName(value = "5")
        SinglePlatform fifth;
        @SerializedName(value = "6")
        SinglePlatform sixth;
        @SerializedName(value = "7")
        SinglePlatform seventh;
        @SerializedName(value = "8")
        SinglePlatform eighth;
        @SerializedName(value = "9")
        SinglePlatform ninth;

        public SinglePlatform getFirst() {
            if (first != null) {
                return first;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getSecond() {
            if (second != null) {
                return second;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getThird() {
            if (third != null) {
                return third;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getFourth() {
            if (fourth != null) {
                return fourth;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getFifth() {
            if (fifth != null) {
                return fifth;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getSixth() {
            if (sixth != null) {
                return sixth;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getSeventh() {
            if (seventh != null) {
                return seventh;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getEighth() {
            if (eighth != null) {
                return eighth;
            }
            return new SinglePlatform();
        }

        public SinglePlatform getNinth() {
            if (ninth != null) {
                return ninth;
            }
            return new SinglePlatform();
        }
    }


    /**
     * Statistics for one discipline: totals, per-platform data, outcome buckets, a trend string
     * and performance-assistant data.
     */
    public static class DisciplineResponseModel {
        Integer specialty_id;
        String specialty_name;
        Integer count;
        Float valid_shots_percentage;
        Integer valid_shots;
        Float avg;
        Platforms platforms;
        Status statuses;
        String trend;
        PerformanceAssistantResponseModel performance_assistant;

        /**
         * Falls back to a new PerformanceAssistantResponseModel built with its no-argument
         * constructor.
         */
        public PerformanceAssistantResponseModel getPerformanceAssistant() {
            if (performance_assistant != null) {
                return performance_assistant;
            }
            return new PerformanceAssistantResponseModel();
        }

        /**
         * Gives the empty string for a missing trend, so callers can compare or show it without a
         * null check.
         */
        public String getTrend() {
            if (trend != null) {
                return trend;
            }
            return "";
        }

        /**
         * Passes the raw trend, which may be null, to TrendType.fromString. Unlike getTrend, it
         * does not substitute the empty string.
         */
        public TrendType getTrendEnum() {
            return TrendType.fromString(trend);
        }

        /**
         * The only getter in this class without a default: it returns null when specialty_id was
         * absent.
         */
        public Integer getSpecialty_id() {
            return specialty_id;
        }

        public String getSpecialty_name() {
            if (specialty_name != null) {
                return specialty_name;
            }
            return "";
        }

        public Float getValid_shots_percentage() {
            return valid_shots_percentage != null ? valid_shots_percentage : 0;
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getAvg() {
            return avg != null ? avg : 0;
        }

        public Platforms getPlatforms() {
            if (platforms != null) {
                return platforms;
            }
            return new Platforms();
        }

        public Status getStatuses() {
            if (statuses != null) {
                return statuses;
            }
            return new Status();
        }

        /**
         * Prints the raw fields, so absent values show as null rather than the 0 or empty string
         * the getters give.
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


}
