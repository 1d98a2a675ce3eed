/*
 * Models a server reply describing equipment options: a success flag, an error string and an
 * EquipmentConfiguration holding lists of ConfInfo id/name pairs for brands, models, calibers,
 * scopes, earphones, ammunition and similar categories. Each list getter replaces a missing list
 * with an empty one and stores it, so callers can iterate without null checks. ConfInfo also
 * serves as a display item, since its toString returns only the name.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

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
     * Returns the raw Boolean, so it is null when the reply lacked the flag, and unboxing it would
     * then throw. GenericResponseModel treats null as success instead, but this class does not
     * extend it.
     */
    public Boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public static class EquipmentConfiguration {
        List<ConfInfo> brands;
        List<ConfInfo> models;
        List<ConfInfo> calibers;
        List<ConfInfo> scopes;
        List<ConfInfo> grips;
        List<ConfInfo> barrel_bottlenecks;
        List<ConfInfo> ammo_balls;
        List<ConfInfo> ammo_weights;
        List<ConfInfo> shoes_type;
        List<ConfInfo> ear_phones_types;
        List<ConfInfo> ear_phones_techs;
        List<ConfInfo> ear_phones_connectivities;
        List<ConfInfo> wearable_functions;
        List<ConfInfo> lens;

        /**
         * Each list getter follows one pattern: on the first call with a null field it creates and
         * keeps an empty ArrayList. Later calls return that same instance, so anything a caller
         * adds to it stays in this object.
         */
        public List<ConfInfo> getLens() {
            if(lens == null){
                lens = new ArrayList<>();
            }
            return lens;
        }

        public List<ConfInfo> getWearable_functions() {
            if(wearable_functions == null){
                wearable_functions = new ArrayList<>();
            }
            return wearable_functions;
        }

        public List<ConfInfo> getEar_phones_types() {
            if(ear_phones_types == null){
                ear_phones_types = new ArrayList<>();
            }
            return ear_phones_types;
        }

        public List<ConfInfo> getEar_phones_techs() {
            if(ear_phones_techs == null){
                ear_phones_techs = new ArrayList<>();
            }
            return ear_phones_techs;
        }

        public List<ConfInfo> getEar_phones_connectivities() {
            if(ear_phones_connectivities == null){
                ear_phones_connectivities = new ArrayList<>();
            }
            return ear_phones_connectivities;
        }

        public List<ConfInfo> getShoes_type() {
            if(shoes_type == null){
                shoes_type = new ArrayList<>();
            }
            return shoes_type;
        }

        public List<ConfInfo> getAmmo_weights() {
            if(ammo_weights == null){
                ammo_weights = new ArrayList<>();
            }
            return ammo_weights;
        }

        public List<ConfInfo> getAmmo_balls() {
            if(ammo_balls == null){
                ammo_balls = new ArrayList<>();
            }
            return ammo_balls;
        }

        public List<ConfInfo> getBrands() {
            if(brands == null){
                brands = new ArrayList<>();
            }
            return brands;
        }

        public List<ConfInfo> getModels() {
            if(models == null){
                models = new ArrayList<>();
            }
            return models;
        }

        /**
         * Reads the calibers field despite the singular method name.
         */
        public List<ConfInfo> getCaliber() {
            if(calibers == null){
                calibers = new ArrayList<>();
            }
            return calibers;
        }

        public List<ConfInfo> getScopes() {
            if(scopes == null){
                scopes = new ArrayList<>();
            }
            return scopes;
        }

        public List<ConfInfo> getGrips() {
            if(grips == null){
                grips = new ArrayList<>();
            }
            return grips;
        }

        public List<ConfInfo> getBarrel_bottlenecks() {
            if(barrel_bottlenecks == null){
                barrel_bottlenecks = new ArrayList<>();
            }
            return barrel_bottlenecks;
        }

    }

    /**
     * One selectable option with a numeric id and a display name; neither constructor nor any
     * setter assigns equipmentBrandId, so it stays null unless set by direct field access or
     * deserialization.
     */
    public static class ConfInfo {
        Long id;
        String name;
        Long equipmentBrandId;

        /**
         * The empty constructor leaves all fields null, so an object can be built first and filled
         * later through setName and setId.
         */
        public ConfInfo(){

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
            return id;
        }

        public Long getEquipmentBrandId() {
            return equipmentBrandId;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns just the name, possibly null, so anything that renders items via toString shows
         * the option's label.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
