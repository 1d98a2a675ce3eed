/*
 * Holds weather readings for a shooting series: temperature, humidity, rain, wind and pressure,
 * plus an id and an openweather_id value. It passes them between Android components as a
 * Parcelable. The readings are boxed Floats, so any of them can be null. Only the id and
 * openweather_id have setters here.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSerieMeteo implements Parcelable {

    Long id;
    Float temperature;
    Float humidity;
    Float rain;
    Float wind;
    Float pressure;

    /**
     * Read back through getOpenWeatherId and written through setOpenweather_id.
     */
    Integer openweather_id;

    public ShootingSerieMeteo(){

    }

    /**
     * Returns the stored value as is, including null, so callers must check it before unboxing to
     * a float.
     */
    public Float getTemperature() {
        return temperature;
    }

    public Float getHumidity() {
        return humidity;
    }

    public Float getRain() {
        return rain;
    }

    public Float getWind() {
        return wind;
    }

    public Float getPressure() {
        return pressure;
    }

    public Integer getOpenWeatherId(){ return openweather_id; }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOpenweather_id(Integer openweather_id) {
        this.openweather_id = openweather_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven values are written with writeValue, which keeps nulls. The Parcel constructor
        // must read them back in this exact order and with the same boxed types.
        dest.writeValue(id);
        dest.writeValue(temperature);
        dest.writeValue(humidity);
        dest.writeValue(rain);
        dest.writeValue(wind);
        dest.writeValue(pressure);
        dest.writeValue(openweather_id);
    }

    protected ShootingSerieMeteo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        temperature = (Float) in.readValue(Float.class.getClassLoader());
        humidity = (Float) in.readValue(Float.class.getClassLoader());
        rain = (Float) in.readValue(Float.class.getClassLoader());
        wind = (Float) in.readValue(Float.class.getClassLoader());
        pressure = (Float) in.readValue(Float.class.getClassLoader());
        // Read as Integer, the type that writeValue recorded for this field.
        openweather_id = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<ShootingSerieMeteo> CREATOR = new Creator<ShootingSerieMeteo>() {
        @Override
        public ShootingSerieMeteo createFromParcel(Parcel in) {
            return new ShootingSerieMeteo(in);
        }

        @Override
        public ShootingSerieMeteo[] newArray(int size) {
            return new ShootingSerieMeteo[size];
        }
    };
}
