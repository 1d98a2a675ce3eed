/*
 * A plain holder of a person's card, category, name and enabled flag, with public fields.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class GestGareFeature {
    public String card;
    public String category;
    public boolean enabled;
    public String name;
    public String surname;

}
