/*
 * Callbacks a host implements to open an event, mark it preferred, or set participation.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.widget.ImageView;

public interface IEventListener {
    void onOpenEventDetails(Long eventId, String eventTitle);

    void onSetEventPreferred(Long eventId, boolean check, ImageView imageView);

    void onSetEventParticipation(Long eventId, boolean isParticipating);
}
