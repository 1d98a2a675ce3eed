package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Store {
    @Id
    long id;

    private String ZipCode;
    private String Address;
    private String AddressNumber;
    private String UnitNumber;
    private String Phone;
    private String Fax;
    private String Brand;
    private double Latitude;
    private double Longitude;

    public String getCity(Context context, StoreInfoHelper helper)
    {
        return helper.getSingleForFilter(context, this.id, LocalizableString.Type.City);
    }
    @Generated(hash = 866080346)
    public Store(long id, String ZipCode, String Address, String AddressNumber,
            String UnitNumber, String Phone, String Fax, String Brand,
            double Latitude, double Longitude) {
        this.id = id;
        this.ZipCode = ZipCode;
        this.Address = Address;
        this.AddressNumber = AddressNumber;
        this.UnitNumber = UnitNumber;
        this.Phone = Phone;
        this.Fax = Fax;
        this.Brand = Brand;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
    }
    @Generated(hash = 897154168)
    public Store() {
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getZipCode() {
        return this.ZipCode;
    }
    public void setZipCode(String ZipCode) {
        this.ZipCode = ZipCode;
    }
    public String getAddress() {
        return this.Address;
    }
    public void setAddress(String Address) {
        this.Address = Address;
    }
    public String getAddressNumber() {
        return this.AddressNumber;
    }
    public void setAddressNumber(String AddressNumber) {
        this.AddressNumber = AddressNumber;
    }
    public String getUnitNumber() {
        return this.UnitNumber;
    }
    public void setUnitNumber(String UnitNumber) {
        this.UnitNumber = UnitNumber;
    }
    public String getPhone() {
        return this.Phone;
    }
    public void setPhone(String Phone) {
        this.Phone = Phone;
    }
    public String getFax() {
        return this.Fax;
    }
    public void setFax(String Fax) {
        this.Fax = Fax;
    }
    public String getBrand() {
        return this.Brand;
    }
    public void setBrand(String Brand) {
        this.Brand = Brand;
    }
    public double getLatitude() {
        return this.Latitude;
    }
    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }
    public double getLongitude() {
        return this.Longitude;
    }
    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }
}
