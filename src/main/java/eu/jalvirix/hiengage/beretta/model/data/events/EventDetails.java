/*
 * A flattened event record built from a server response, with the response's nested zone turned
 * into an EventZoneDetails holding its name, city and province. Every other value is stored
 * exactly as passed.
 */
package eu.jalvirix.hiengage.beretta.model.data.events;

import eu.jalvirix.hiengage.beretta.model.remote.response.EventsResponseModel;

import java.util.Date;

public class EventDetails {
    public Long          id;
    public Date          from;
    public Date          to;
    public EventZoneDetails zone;
    public String        name;
    public Boolean       participation;
    public Boolean       favourite;

    public EventDetails(Long id, Date from, Date to, EventsResponseModel.EventDetailsResponseModel.EventZoneDetailsResponseModel eventZone, String name, Boolean participation, Boolean favourite) {
        this.id                = id;
        this.from = from;
        this.to   = to;
        // eventZone must be non-null, because its fields are read directly here.
        this.zone = new EventZoneDetails(eventZone.name, eventZone.city, eventZone.province);
        this.name = name;
        this.participation     = participation;
        this.favourite         = favourite;
    }
}
