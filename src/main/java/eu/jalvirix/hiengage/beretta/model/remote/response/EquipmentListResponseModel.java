/*
 * Holds a server reply's list of shooting equipment plus the inherited cached, success and error
 * state.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;

import java.util.List;

public class EquipmentListResponseModel extends GenericCachedResponseModel {

    List<ShootingEquipment> equipments;

    public List<ShootingEquipment> getEquipments() {
        return equipments;
    }

}
