/*
 * Models a server reply listing events: filter options for ranges and countries, reusing
 * SerieConfigurationModel.Info, and events grouped in a map under string keys. Each event has
 * dates, flags and a zone giving name, province and city.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventsResponseModel extends GenericCachedResponseModel {
    public Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * These inner classes are non-static, so creating one needs an enclosing instance.
     */
    public class Response{
        public FilterFieldsResponseModel filter_fields;
        public Map<String, List<EventDetailsResponseModel>> events;

    }

    public class FilterFieldsResponseModel {
        public List<SerieConfigurationModel.Info> ranges;
        public List<SerieConfigurationModel.Info> countries;
    }

    public class EventDetailsResponseModel {

        public Long id;
        public String name;
        public String url;
        public String range;
        public Date from;
        public Date to;
        public Boolean favourite;
        public Boolean participation;
        public EventZoneDetailsResponseModel eventZone;

        public class EventZoneDetailsResponseModel {

            public String name;
            public String province;
            public String city;

        }
    }
}
