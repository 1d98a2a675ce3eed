package eu.jalvirix.hiengage.beretta.view.activity;

import android.widget.ImageView;

/**
 * Classes implementing this interface are capable to manage the event of opening a particular Event detail page
 */
public interface IEventListener {
    /**
     * Called to open the detail page of the given event.
     */
    void onOpenEventDetails(Long eventId, String eventName);
    void onSetEventParticipation(Long eventId, boolean setAsParticipating);
    void onSetEventPreferred(Long eventId, boolean setAsPreferred,ImageView thumb);
}
