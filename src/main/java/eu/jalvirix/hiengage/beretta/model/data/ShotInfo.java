/*
 * Holds one shot's count, type, degree, height and length, set only through the constructor, with
 * getters that replace null by 0, "" or 0.0f.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class ShotInfo {
    private Integer count;
    private String type;
    private Float degree;
    private Float height;
    private Float length;

    @Override
    public String toString() {
        // Prints the raw fields, so an unset value shows as null here even though its getter
        // returns a default.
        return "ShotInfo{" +
                "count=" + count +
                ", type='" + type + '\'' +
                ", degree=" + degree +
                ", height=" + height +
                ", length=" + length +
                '}';
    }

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
        // A missing count and a real zero both read as 0.
        return count != null? count: 0;
    }

    public String getType() {
        return type != null? type: "";
    }

    public Float getDegree() {
        return degree != null? degree: 0.0f;
    }

    public Float getHeight() {
        return height != null? height: 0.0f;
    }

    public Float getLength() {
        return length != null? length: 0.0f;
    }


}
