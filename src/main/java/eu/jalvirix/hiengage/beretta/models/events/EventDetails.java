/*
 * Holds one event built from network response values, turning the response's zone into an
 * EventZoneDetails made from its name, city and province.
 */
package eu.jalvirix.hiengage.beretta.models.events;

import eu.jalvirix.hiengage.beretta.network.EventsResponseModel;

import java.util.Date;

public class EventDetails
{
    public Long id;

    public Date from;

    public Date to;

    public EventZoneDetails zone;

    public String name;

    public Boolean participation;

    public Boolean favourite;


    public EventDetails( Long id, Date from, Date to, EventsResponseModel.EventDetailsResponseModel.EventZoneDetailsResponseModel zoneDetailsResponse, String name, Boolean participation, Boolean favourite )
    {
        this.id = id;

        this.from = from;

        this.to = to;

        // zoneDetailsResponse must not be null; a null zone throws NullPointerException here.
        this.zone = new EventZoneDetails( zoneDetailsResponse.name, zoneDetailsResponse.city, zoneDetailsResponse.province );

        this.name = name;

        this.participation = participation;

        this.favourite = favourite;
    }
}
