/*
 * Turns the events response, a map from group name to a list of event responses, into EventsGroup
 * objects. Each group keeps its name and gets one EventDetails per response, in list order. Groups
 * whose list is null or empty are dropped, and group order follows the map's iteration order.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.events.EventDetails;
import eu.jalvirix.hiengage.beretta.model.data.events.EventsGroup;
import eu.jalvirix.hiengage.beretta.model.remote.response.EventsResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventFactory {

    /**
     * Given the name of the group and its list of event responses, return the events group.
     */
    static EventsGroup getEventsGroup(String nameGroup, List<EventsResponseModel.EventDetailsResponseModel> eventGroupResponses) {
        List<EventDetails> eventDetails = new ArrayList<>();

        // The list must be non-null; getListOfEventsGroups filters out null lists before calling
        // here.
        for (EventsResponseModel.EventDetailsResponseModel eventGroupResponse : eventGroupResponses) {
            eventDetails.add(getEventDetails(eventGroupResponse));
        }

        return new EventsGroup(nameGroup, eventDetails);
    }

    static EventDetails getEventDetails(EventsResponseModel.EventDetailsResponseModel eventResponse) {
            // Values pass through unchanged. EventDetails converts the zone itself, so a null
            // eventZone fails there.
            return new EventDetails(eventResponse.id,
                    eventResponse.from,
                    eventResponse.to,
                    eventResponse.eventZone,
                    eventResponse.name,
                    eventResponse.participation,
                    eventResponse.favourite);
        }

    /**
     * @param eventGroupsResponse of events response
     */
    public static List<EventsGroup> getListOfEventsGroups(Map<String, List<EventsResponseModel.EventDetailsResponseModel>> eventGroupsResponse) {

        List<EventsGroup> eventsGroupList = new ArrayList<>();

        for (Map.Entry<String, List<EventsResponseModel.EventDetailsResponseModel>> eventGroup : eventGroupsResponse.entrySet()) {
            // Skipping here also keeps getEventsGroup from receiving a null list.
            if (eventGroup.getValue() == null || eventGroup.getValue().size() == 0)
                continue; //ignore if the set is empty
            eventsGroupList.add(getEventsGroup(eventGroup.getKey(), eventGroup.getValue()));
        }

        return eventsGroupList;
    }
}
