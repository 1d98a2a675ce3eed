/*
 * Models one entry of a most-missed shots list: count, configuration id, platform, type, geometry
 * values and summary text. Getters replace missing values with 0 or an empty string, and
 * toShotInfo converts the entry into the ShotInfo model.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShotInfo;

public class TopMissedResponseModel {
    // note: we don't have realization, realization rate etc
    private Integer count, shotConfigurationId, platform;
    private String type, resultSummary, configuration;
    private Float degree, height, length;

    public Integer getCount() {
        return count != null ? count : 0;
    }

    public Integer getShotConfigurationId() {
        return shotConfigurationId != null ? shotConfigurationId : 0;
    }

    public String getType() {
        return type != null ? type : "";
    }

    public Float getDegree() {
        return degree != null ? degree : 0;
    }

    public Float getHeight() {
        return height != null ? height : 0;
    }

    public Float getLength() {
        return length != null ? length : 0;
    }

    public Integer getPlatform() {
        return platform != null ? platform : 0;
    }

    public String getConfiguration() {
        return configuration != null ? configuration : "";
    }

    public String getResultSummary() {
        return resultSummary != null ? resultSummary : "";
    }

    public ShotInfo toShotInfo() {
        // Passes the raw fields rather than the defaulting getters, so missing values reach
        // ShotInfo as null. Platform, configuration id and summary are not carried over.
        return new ShotInfo(count, type, degree, height, length);
    }
}
