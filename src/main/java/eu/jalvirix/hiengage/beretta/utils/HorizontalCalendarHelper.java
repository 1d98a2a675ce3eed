/*
 * A process-wide singleton that keeps two ordered lists of days, one full and one trained-only,
 * each with its own current-day cursor, and steps through them. Every method takes the trained
 * flag to pick the list and cursor, and all access holds the static lock that getInstance uses.
 * Callers load a list with setDates and set a cursor with setCurrentDate. They then check
 * nextDates or prevDates before calling getNextDate or getPrevDate, which index without bounds
 * checks.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.util.Log;

import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;

import java.util.ArrayList;

public class HorizontalCalendarHelper {

    /**
     * Guards both the lazy creation of the instance and all list and cursor access.
     */
    private static final Object itemLock = new Object();
    private static HorizontalCalendarHelper sHelper;

    private HorizontalCalendarHelper(){}

    public static HorizontalCalendarHelper getInstance(){
        synchronized (itemLock) {
            if (sHelper == null) {
                sHelper = new HorizontalCalendarHelper();
            }
            return sHelper;
        }
    }


    private ArrayList<ActivityResponseModel.Day> dates = new ArrayList<>();
    private ArrayList<ActivityResponseModel.Day> trained_dates = new ArrayList<>();

    /**
     * The cursors are private copies of the day passed in, so their position is found again
     * through List.indexOf, which relies on Day's equals.
     */
    private ActivityResponseModel.Day currentDate;
    private ActivityResponseModel.Day currentTrainedDate;

    /**
     * A null list is ignored and keeps the previous contents. Otherwise the days are copied into
     * the internal list, so later changes to the caller's list have no effect. The matching cursor
     * is not reset.
     */
    public void setDates( ArrayList<ActivityResponseModel.Day> days,boolean trained){
        synchronized (itemLock) {
            if(days==null)
                return;

            if(!trained ) {
                dates.clear();
                dates.addAll(days);
            }else{
                trained_dates.clear();
                trained_dates.addAll(days);
            }

        }
    }
    /**
     *  Returns the date following the current one, taken from the trained
     *  or the full list of dates.
     */
    public ActivityResponseModel.Day getNextDate(boolean trained){
       synchronized (itemLock) {
           // Example: a cursor at index 3 of five days returns index 4. A cursor at the last index
           // throws IndexOutOfBoundsException, and a cursor not in the list (indexOf -1) returns
           // the first day.
           if (!trained)
               return dates.get((dates.indexOf(currentDate) + 1));
           else
               return trained_dates.get((trained_dates.indexOf(currentTrainedDate) + 1));
       }
    }

    public ActivityResponseModel.Day getPrevDate(boolean trained){
       synchronized (itemLock) {
           // A cursor at index 0 gives index -1, and one not in the list gives -2, and either
           // throws IndexOutOfBoundsException.
           if (!trained)
               return dates.get((dates.indexOf(currentDate) - 1));
           else
               return trained_dates.get((trained_dates.indexOf(currentTrainedDate) - 1));
       }
    }

    /**
     * Stores a copy, so later edits to the caller's Day do not move the cursor.
     */
    public void setCurrentDate(ActivityResponseModel.Day day,boolean trained){
        synchronized (itemLock) {
            if (!trained)
                currentDate = new ActivityResponseModel.Day(day);
            else
                currentTrainedDate = new ActivityResponseModel.Day(day);
            LogUtils.LOGD("xlogger","setCurrentDate: "+day.getStringDate());
        }
    }

    /**
     * Returns a copy, or null before any cursor was set, so callers cannot alter the stored
     * cursor.
     */
    public ActivityResponseModel.Day getCurrentDate(boolean trained){
         synchronized (itemLock) {
             if (!trained)
                 return currentDate != null ? new ActivityResponseModel.Day(currentDate) : null;
             else
                 return currentTrainedDate != null ? new ActivityResponseModel.Day(currentTrainedDate) : null;
         }
    }

    /**
     * Searches the list in order by the day's string date. The first match is returned as the
     * list's own object, not a copy, and the result is null when nothing matches.
     */
    public ActivityResponseModel.Day getDayByDate(String date,boolean trained){
        ActivityResponseModel.Day ret = null;
        boolean found = false;
        synchronized (itemLock) {
            Log.d("xlogger","looking for :"+date);
            ArrayList<ActivityResponseModel.Day> search;
            if(trained)
                search = trained_dates;
            else
                search = dates;

            for(ActivityResponseModel.Day it: search) {
                Log.d("xlogger","All :"+it.getStringDate());
                if (it.getStringDate().equals(date)) {
                    Log.d("xlogger","find:"+date);
                    found = true;
                    ret = it;
                    break;
                }
            }
            if(!found)
                Log.d("xlogger","NULL :NOT find:"+date);
        }
        return ret;
    }

    public boolean nextDates(boolean trained){
          synchronized (itemLock) {
              if (!trained){
                  int ncd =dates.indexOf(currentDate);
                  int dim = dates.size();
                  // True while the cursor is before the last index. With five days, index 3 gives
                  // 4 > 3, which is true, and index 4 gives false. An absent cursor (-1) on a
                  // non-empty list also gives true.
                  if((dim-1)>ncd)
                      return true;
                  else
                      return false;
              }

              else{
                  int ncd = trained_dates.indexOf(currentTrainedDate);
                  int dim = trained_dates.size();
                  if((dim-1)>ncd)
                      return true;
                  else
                      return false;
              }
          }
    }

    public boolean prevDates(boolean trained){
        synchronized (itemLock) {
            if (!trained){
                int ncd =dates.indexOf(currentDate);
                // An absent current day (-1) reports false, as getPrevDate would then
                // throw.
                if(0<ncd)
                    return true;
                else
                    return false;
            }else{
                int ncd =trained_dates.indexOf(currentTrainedDate);
                if(0<ncd)
                    return true;
                else
                    return false;
            }
        }
    }
}
