/*
 * Immutable description of a shooting mode: a platform count, a pull type and a map from clay
 * number to clay type, all given once in the constructor.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Map;

public class ModeDescriptionModel {

    private Integer platformNumber; //1 or more than 1
    private PullType pullType;
    private Map<Integer, ClayType> clays; // Map of (clayNumber, clayType) couples

    public ModeDescriptionModel(Integer platformNumber, PullType pullType, Map<Integer, ClayType> clays) {
        this.platformNumber = platformNumber;
        this.pullType = pullType;
        this.clays = clays;
    }

    public Integer getPlatformNumber(){
        return platformNumber;
    }

    public PullType getPullType(){
        return pullType;
    }

    public Map<Integer, ClayType> getClays(){
        return clays;
    }

}
