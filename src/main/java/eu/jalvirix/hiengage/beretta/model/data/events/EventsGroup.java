package eu.jalvirix.hiengage.beretta.model.data.events;

import java.util.List;

/**
 * A named list of events; the list is stored as passed, not copied.
 */
public class EventsGroup {
    public String                 name;
    public List<EventDetails>     events;

    /**
     * Init the group with its name and its events.
     */
    public EventsGroup(String name, List<EventDetails> events) {
        this.name   = name;
        this.events = events;
    }
}
