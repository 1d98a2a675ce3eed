package eu.jalvirix.hiengage.beretta.model.data.events;

/**
 * Where an event takes place: the range name, its city and province.
 */
public class EventZoneDetails {
    public String name;
    public String city;
    public String province;

    public EventZoneDetails(String name, String city, String province) {
        this.name = name;
        this.city = city;
        this.province = province;
    }

    /**
     * The place as shown in the event list, e.g. "Range - City (PR)"; missing parts are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name != null ? name : "");
        if (city != null && !city.isEmpty())
            sb.append(sb.length() > 0 ? " - " : "").append(city);
        if (province != null && !province.isEmpty())
            sb.append(" (").append(province).append(")");
        return sb.toString();
    }
}
