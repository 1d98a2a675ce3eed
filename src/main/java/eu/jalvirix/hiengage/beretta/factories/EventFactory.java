/*
 * Turns the events response, a map from group name to event lists, into EventsGroup objects
 * holding one EventDetails per event. Groups whose list is null or empty are dropped. The
 * remaining groups come out in the map's iteration order.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.events.EventDetails;
import eu.jalvirix.hiengage.beretta.models.events.EventsGroup;
import eu.jalvirix.hiengage.beretta.network.EventsResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventFactory {

    /**
     * Requires a non-null list, and the events keep their input order.
     */
    static EventsGroup getEventsGroup (String eventName, List<EventsResponseModel.EventDetailsResponseModel> eventDetailsResponseModels) {
        List<EventDetails> eventDetailsList = new ArrayList<>();
        for (EventsResponseModel.EventDetailsResponseModel eventDetailsResponseModel : eventDetailsResponseModels) {
            eventDetailsList.add(getEventDetails(eventDetailsResponseModel));
        }
        return new EventsGroup(eventName, eventDetailsList);
    }

    /**
     * Copies the seven response fields positionally, so their order must match the EventDetails
     * constructor.
     */
    static EventDetails getEventDetails(EventsResponseModel.EventDetailsResponseModel model) {
        return new EventDetails(model.id, model.from, model.to, model.eventZone, model.name, model.participation, model.favourite);
    }

    public static List<EventsGroup> getListOfEventsGroups(Map<String, List<EventsResponseModel.EventDetailsResponseModel>> insertedEvents) {
        List<EventsGroup> eventsGroupList = new ArrayList<>();
        for (Map.Entry<String, List<EventsResponseModel.EventDetailsResponseModel>> entry : insertedEvents.entrySet()) {
            if (entry.getValue() != null && entry.getValue().size() != 0) {
                eventsGroupList.add(getEventsGroup(entry.getKey(),entry.getValue()));
            }
        }
        return eventsGroupList;
    }

}
