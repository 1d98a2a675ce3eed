/*
 * Carries one shot configuration with its count, type, platform and geometry, and can convert to
 * ShotInfo. Its getters turn absent values into 0, 0f or an empty string.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;

public class TopMissedResponseModel {
    private Integer count;
    private Integer shotConfigurationId,platform;
    private String type,configuration,resultSummary;
    private Float degree,height,length;

    public Integer getCount() {
        return count != null ? count : 0;
    }

    public Integer getShotConfigurationId() {
        return shotConfigurationId != null ? shotConfigurationId : 0;
    }

    public String getType() {
        return type != null ? type :"";
    }

    public Float getDegree() {
        return degree != null ? degree : 0f;
    }

    public Float getHeight() {
        return height != null ? height : 0f;
    }

    public Float getLength() {
        return length != null ? length : 0f;
    }

    public Integer getPlatform() {
        return platform != null ? platform :  0;
    }

    public String getConfiguration() {
        return configuration != null ? configuration :"";
    }

    public String getResultSummary() {
        return resultSummary != null ? resultSummary :"";
    }

    /**
     * Uses the raw fields, not the defaulting getters, so a missing count or geometry value
     * reaches ShotInfo as null; platform, configuration and resultSummary are not passed on.
     */
    public ShotInfo toShotInfo(){
        return new ShotInfo(this.count,type,degree,height,length);
    }

}
