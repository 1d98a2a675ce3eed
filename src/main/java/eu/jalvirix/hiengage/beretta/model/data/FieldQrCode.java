/*
 * Holds a field number and zone read from a QR code, exposed through getters only.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class FieldQrCode {
    /**
     * There are no setters or constructors taking values, so these fields change only from package
     * code or by reflection. Otherwise they stay null.
     */
    Long fieldId;
    Integer fieldNumber;
    Long zoneId;
    String zoneName;

    public Long getFieldId() {
        return fieldId;
    }
    public Integer getFieldNumber() {
        return fieldNumber;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    @Override
    public String toString() {
        // Prints all four fields, with zoneName quoted.
        return "FieldQrCode{" +
                "fieldId=" + fieldId +
                ", fieldNumber=" + fieldNumber +
                ", zoneId=" + zoneId +
                ", zoneName='" + zoneName + '\'' +
                '}';
    }
}
