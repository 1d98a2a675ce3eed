/*
 * Holds a shot's count, type, degree, height and length, which can be set only through the
 * five-argument constructor. The getters never return null and substitute 0, 0.0f or "" for a
 * missing value, whereas toString prints the raw fields, so an unset value appears there as null.
 */
package eu.jalvirix.hiengage.beretta.models;

public class ShotInfo {
    private Integer count;
    private String type;
    private Float degree;
    private Float height;
    private Float length;

    @Override
    public String toString() {
        return "ShotInfo{" +
                "count=" + count +
                ", type='" + type + '\'' +
                ", degree=" + degree +
                ", height=" + height +
                ", length=" + length +
                '}';
    }

    /**
     * Leaves every field null, so the getters report their defaults.
     */
    public ShotInfo() {
    }

    public ShotInfo(Integer count, String type, Float degree, Float height, Float length) {
        this.count = count;
        this.type = type;
        this.degree = degree;
        this.height = height;
        this.length = length;
    }

    public Integer getCount() {
        return count != null ? count : 0;
    }

    public String getType() {
        return type != null ? type : "";
    }

    public Float getDegree() {
        return degree != null ? degree : 0.0f;
    }

    public Float getHeight() {
        return height != null ? height : 0.0f;
    }

    public Float getLength() {
        return length != null ? length : 0.0f;
    }
}
