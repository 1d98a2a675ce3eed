/*
 * Pairs a group name with its events; the list is kept as passed, not copied.
 */
package eu.jalvirix.hiengage.beretta.models.events;

import java.util.List;

public class EventsGroup
{
    public String name;

    public List< EventDetails > events;


    public EventsGroup( String name, List< EventDetails > events )
    {
        this.name = name;

        this.events = events;
    }
}
