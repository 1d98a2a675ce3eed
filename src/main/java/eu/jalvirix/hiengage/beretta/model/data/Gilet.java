/*
 * A vest equipment item that adds a brand id to the ShootingEquipment fields and defines equality
 * by brand and model. The no-argument constructor sets the brand and model strings to empty, so a
 * fresh Gilet starts blank rather than null. The copy constructor copies id and the brand and
 * model strings but not brand_id.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import com.google.gson.annotations.Expose;

public class Gilet extends ShootingEquipment {
    @Expose
    private Long brand_id;

    /**
     * brand_id is not copied, so the copy starts with a null brand id.
     */
    public Gilet(Gilet gilet) {
        this.id = gilet.getId();
        this.equipment_brand = gilet.getEquipment_brand();
        this.custom_model = gilet.getCustom_model();
        this.custom_brand = gilet.getCustom_brand();
    }

    /**
     * Empty strings give a new, unfilled gilet a non-null brand and model.
     */
    public Gilet() {
        super();
        this.equipment_brand = "";
        this.custom_brand = "";
        this.custom_model = "";
    }

    public Long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    /**
     * Equality and hashCode both use the brand and model accessors, so equal gilets hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Gilet gilet = (Gilet) o;

        // The brand is compared first, and the model is checked only when the brands match.
        if(!getBrand().equals(gilet.getBrand()))
            return false;

        return getModel().equals(gilet.getModel());
    }

    @Override
    public int hashCode() {
        // Uses the same accessors as equals, so two gilets with equal brand and model give the
        // same hash.
        return 31 * getBrand().hashCode() + getModel().hashCode();
    }

}
