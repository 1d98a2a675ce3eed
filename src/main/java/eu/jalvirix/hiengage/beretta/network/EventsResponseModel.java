/*
 * Parses the events listing: lists of event details grouped under string keys, and the countries
 * and ranges offered as filters. The error field is inherited, and cached defaults to false.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class to parse JSON events responses.
 */
public class EventsResponseModel extends GenericResponseModel {

    public Response response;
    public Boolean cached = false;

    public String getError() { return error; }
    public Response getResponse() { return response; }

    public class Response {
        /**
         * Each map key groups a list of events. The values are lists, so a key can hold several
         * events.
         */
        public Map<String, List<EventDetailsResponseModel>> events;
        public FilterFieldsResponseModel filter_fields;
    }

    public class FilterFieldsResponseModel {
        public List<SerieConfigurationModel.Info> countries;
        public List<SerieConfigurationModel.Info> ranges;
    }

    public class EventDetailsResponseModel {
        public  Long id;
        public String name;
        public EventZoneDetailsResponseModel eventZone;
        public Date from;
        public Date to;
        public String url;
        public String range;
        public Boolean favourite;
        public Boolean participation;

        public class EventZoneDetailsResponseModel {
            public String name;
            public String city;
            public String province;
        }
    }
}
