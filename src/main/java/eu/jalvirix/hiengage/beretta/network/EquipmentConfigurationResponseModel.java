/*
 * Parses the equipment configuration reply: for each equipment attribute, a list of id/name
 * options, together with success and error fields. The option getters create and keep an empty
 * list on first access when the reply omitted that attribute.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.ArrayList;
import java.util.List;

public class EquipmentConfigurationResponseModel {


    EquipmentConfiguration configurations;
    String error;
    Boolean success;

    public EquipmentConfiguration getConfigurations() {
        return configurations;
    }

    /**
     * Returns the raw Boolean, which is null when success was absent. Unboxing it in a condition
     * then throws a NullPointerException.
     */
    public Boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public static class EquipmentConfiguration {

        List<ConfInfo> ammo_weights;

        List<ConfInfo> ammo_balls;

        List<ConfInfo> brands;

        List<ConfInfo> models;

        List<ConfInfo> calibers;

        List<ConfInfo> scopes;

        List<ConfInfo> grips;

        List<ConfInfo> barrel_bottlenecks;

        List<ConfInfo> lens;

        List<ConfInfo> wearable_functions;

        List<ConfInfo> shoes_type;

        List<ConfInfo> ear_phones_types;

        List<ConfInfo> ear_phones_techs;

        List<ConfInfo> ear_phones_connectivities;

        public List<ConfInfo> getLens() {
            // The empty list is assigned back to the field. Repeated calls therefore return the
            // same instance, and items added to it persist in this object. All of this class's
            // getters follow the same pattern.
            return lens == null ? (lens = new ArrayList<>()) : lens;
        }

        public List<ConfInfo> getWearable_functions() {
            return wearable_functions == null ? (wearable_functions = new ArrayList<>()) : wearable_functions;
        }

        public List<ConfInfo> getEar_phones_types() {
            return ear_phones_types == null ? (ear_phones_types = new ArrayList<>()) : ear_phones_types;
        }

        public List<ConfInfo> getEar_phones_techs() {
            return ear_phones_techs == null ? (ear_phones_techs = new ArrayList<>()) : ear_phones_techs;
        }

        public List<ConfInfo> getEar_phones_connectivities() {
            return ear_phones_connectivities == null ? (ear_phones_connectivities = new ArrayList<>()) : ear_phones_connectivities;
        }

        public List<ConfInfo> getShoes_type() {
            return shoes_type == null ? (shoes_type = new ArrayList<>()) : shoes_type;
        }

        public List<ConfInfo> getAmmo_weights() {
            return ammo_weights == null ? (ammo_weights = new ArrayList<>()) : ammo_weights;
        }

        public List<ConfInfo> getAmmo_balls() {
            return ammo_balls == null ? (ammo_balls = new ArrayList<>()) : ammo_balls;
        }

        public List<ConfInfo> getBrands() {
            return brands == null ? (brands = new ArrayList<>()) : brands;
        }

        public List<ConfInfo> getModels() {
            return models == null ? (models = new ArrayList<>()) : models;
        }

        /**
         * The getter name is singular, but it returns the calibers list.
         */
        public List<ConfInfo> getCaliber() {
            return calibers == null ? (calibers = new ArrayList<>()) : calibers;
        }

        public List<ConfInfo> getScopes() {
            return scopes == null ? (scopes = new ArrayList<>()) : scopes;
        }

        public List<ConfInfo> getGrips() {
            return grips == null ? (grips = new ArrayList<>()) : grips;
        }

        public List<ConfInfo> getBarrel_bottlenecks() {
            return barrel_bottlenecks == null ? (barrel_bottlenecks = new ArrayList<>()) : barrel_bottlenecks;
        }
    }

    /**
     * A single selectable option with an id and a name. equipmentBrandId is optional and has no
     * setter in this class.
     */
    public static class ConfInfo {

        Long id;
        Long equipmentBrandId;
        String name;

        public ConfInfo() {
        }

        public ConfInfo(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return this.id;
        }

        public Long getEquipmentBrandId() {
            return equipmentBrandId;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            // Returns only the name, which can be null, so a display that relies on toString shows
            // the bare option name.
            return this.name;
        }
    }

}
