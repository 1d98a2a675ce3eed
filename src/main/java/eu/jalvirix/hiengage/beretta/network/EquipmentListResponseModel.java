/*
 * Parses an equipment list reply: a success flag plus a list of ShootingEquipment. Either field
 * may be null.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;

import java.util.List;

public class EquipmentListResponseModel {

    Boolean success;
    List<ShootingEquipment> equipments;

    public Boolean isSuccess() {
        return success;
    }

    public List<ShootingEquipment> getEquipments() {
        return equipments;
    }
}
