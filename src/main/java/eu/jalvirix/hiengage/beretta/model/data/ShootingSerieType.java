/*
 * A serializable bean for a serie type, made through the empty constructor and filled by the
 * setters. Its id and name may each be null.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;

/**
 * Type (scheme) of a shooting serie.
 */
public class ShootingSerieType implements Serializable {

    Long id;
    String name;

    public ShootingSerieType() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints, for example, as ShootingSerieType{id=3, name='null'} when the name was never
        // set.
        return "ShootingSerieType{id=" + id + ", name='" + name + "'}";
    }
}
