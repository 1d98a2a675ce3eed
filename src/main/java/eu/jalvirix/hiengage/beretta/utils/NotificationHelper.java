/*
 * Chooses where a notification should lead by looking for known extras in the launching Intent.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Intent;

public class NotificationHelper {

    public enum NotificationDestinations{

        DEFAULT(0,"default"),
        EVENTS(1,"notification_event_id"),
        TRAINING(2,"notification_trainer_id");


        NotificationDestinations(int i,String s) {
            id = i;
            value = s;
        }
        int id;
        String value;
    }


    /**
     * Enum values are tried in declaration order, and the first whose extra key is present as a
     * string wins. DEFAULT is also the fallback when none is found.
     */
    public NotificationDestinations getNextDestination(Intent intent){
        for (NotificationDestinations e: NotificationDestinations.values()){
            if(intent.getStringExtra(e.value)!=null)
                return e;

        }
        return NotificationDestinations.DEFAULT;
    }
}
