/*
 * Read-only holder that ties a mode code and a specialty id to a map of mode descriptions keyed by
 * Integer. The map is kept as passed and returned unwrapped, so its contents can still change
 * through any other reference to it.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Map;

public class SpecialtyModeDescriptionModel {

    private String modeCode;
    private int specialtyId;
    private Map<Integer,ModeDescriptionModel> modeDescription;

    public SpecialtyModeDescriptionModel(String modeCode, int specialtyId,
        Map<Integer, ModeDescriptionModel> modeDescription) {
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
