/*
 * Describes one shooting session, including the shots list, field, tav and specialty, and orders
 * sessions by date. compareTo sorts the earliest date first, so sorting a list with
 * Collections.sort gives chronological order.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so serializing an instance needs the Date and every element in shots to be
 * serializable too.
 */
public class GestgareSession implements Comparable<GestgareSession>, Serializable{

    long progressiveId;
    Date date;
    String name;
    int result;
    int field;
    String tav;
    boolean imported;
    String specialty;
    Integer specialtyModeId;
    List<ShootingSerieShot> shots;
    Integer shooterIndex;

    /**
     * Parameters do not follow field order: specialty, shots, specialtyModeId, imported,
     * shooterIndex come last in that sequence. Positional callers must follow this order.
     */
    public GestgareSession(long progressiveId, Date date, String name, int result, int field, String tav, String specialty, List<ShootingSerieShot> shots, Integer specialtyModeId, boolean imported, Integer shooterIndex) {
        this.progressiveId = progressiveId;
        this.date = date;
        this.name = name;
        this.result = result;
        this.field = field;
        this.tav = tav;
        this.imported = imported;
        this.specialty = specialty;
        this.specialtyModeId = specialtyModeId;
        this.shots = shots;
        this.shooterIndex=shooterIndex;
    }

    public long getProgressiveId() {
        return progressiveId;
    }

    public void setProgressiveId(long progressiveId) {
        this.progressiveId = progressiveId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    public String getTav() {
        return tav;
    }

    public void setTav(String tav) {
        this.tav = tav;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public List<ShootingSerieShot> getShots() {
        return shots;
    }

    public void setShots(List<ShootingSerieShot> shots) {
        this.shots = shots;
    }

    public Integer getSpecialtyModeId() {
        return specialtyModeId;
    }

    public void setSpecialtyModeId(Integer specialtyModeId) {
        this.specialtyModeId = specialtyModeId;
    }

    public Integer getShooterIndex() {
        return shooterIndex;
    }

    public void setShooterIndex(Integer shooterIndex) {
        this.shooterIndex = shooterIndex;
    }

    /**
     * Comparing the millisecond values with relational operators gives -1, 0 or 1 without casting
     * a long difference to int. Equal times return 0, and a null date on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(GestgareSession o) {
        if(this.getDate().getTime()>o.getDate().getTime()){
            return 1;
        }else if(this.getDate().getTime()<o.getDate().getTime()){
            return -1;
        }else{
            return 0;
        }
    }
}
