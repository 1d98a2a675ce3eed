/*
 * Read-only holder, set at construction, that pairs a mode code and a specialty id with an
 * Integer-keyed map of ModeDescriptionModel. The map reference is stored and returned without
 * copying, so changes made through the getter show up in this object.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.util.Map;

public class SpecialtyModeDescriptionModel {
    private String modeCode;
    private int specialtyId;
    private Map<Integer, ModeDescriptionModel> modeDescription;

    public SpecialtyModeDescriptionModel(String modeCode, int specialtyId, Map<Integer, ModeDescriptionModel> modeDescription)
    {
        this.modeCode = modeCode;
        this.specialtyId = specialtyId;
        this.modeDescription = modeDescription;
    }

    public String getModeCode() {
        return modeCode;
    }

    public int getSpecialtyId() {
        return specialtyId;
    }

    public Map<Integer, ModeDescriptionModel> getModeDescription() {
        return modeDescription;
    }

}
