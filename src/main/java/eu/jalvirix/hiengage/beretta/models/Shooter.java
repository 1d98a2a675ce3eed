/*
 * Holds a shooter's profile as a serializable model whose @Expose fields map to JSON keys. Every
 * String getter except getRealCategory turns null into an empty string, and getId turns null into
 * 0. Because equals and the copy constructor both go through these getters, a null field and an
 * empty one look the same to them. Dates are compared in equals by their text from GenericUtils
 * rather than as Date objects, while hashCode reads the raw fields directly.
 */
package eu.jalvirix.hiengage.beretta.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.io.Serializable;
import java.util.Date;

public class Shooter implements Serializable {

    @Expose
    private Long id;

    @Expose
    private String email;

    @Expose
    private String mobilePhoneNumber;

    @Expose
    private String name;

    @Expose
    private String surname;

    @Expose
    private String address;

    @Expose
    private String nation;

    @Expose
    private String province;

    @Expose
    @SerializedName(alternate = {"birthDate"}, value = "birth_date")
    private Date birthDate;

    @Expose
    private String cap;

    @Expose
    private String city;

    @Expose
    @SerializedName(alternate = {"licenseNumber"}, value = "license_number")
    private String licenseNumber;

    @Expose
    @SerializedName(alternate = {"licenseExpirationDate"}, value = "license_expiration_date")
    private Date licenseExpirationDate;


    @Expose
    private String weight;

    @Expose
    private String height;

    @Expose
    @SerializedName(alternate = {"birthPlace"}, value = "birth_place")
    private String birthPlace;

    @Expose
    @SerializedName(alternate = {"shoesNumber"}, value = "shoes_number")
    private String shoesNumber;

    @Expose
    @SerializedName(alternate = {"fitavCode"}, value = "fitav_code")
    private String fitavCode;

    /**
     * With serialize set to false, Gson reads this from JSON but never writes it out; a null here
     * is hidden by getProfileImage.
     */
    @Expose (serialize = false)
    private ProfileImage profileImage;

    @SerializedName(alternate = {"profileCompletionPercentage"}, value = "profile_completion_percentage")
    private Double profileCompletionPercentage;

    @Expose
    private String sex;

    @Expose
    @SerializedName(alternate = {"favoriteHand"}, value = "favorite_hand")
    private String favoriteHand;

    @Expose
    @SerializedName(alternate = {"realCategory"}, value = "real_category")
    private String realCategory;

    @Expose
    private String size;

    /**
     * The constructor starts with id -1 and every other field null. The null fields read back as
     * empty strings through their getters, while getId returns -1 here rather than the 0 used for
     * a null id.
     */
    public Shooter() {
        id = -1l;
        email = null;
        mobilePhoneNumber = null;
        name = null;
        surname = null;
        address = null;
        nation = null;
        province = null;
        birthDate = null;
        cap = null;
        city = null;
        licenseNumber = null;
        licenseExpirationDate = null;
        weight = null;
        height = null;
        birthPlace = null;
        shoesNumber= null;
        fitavCode = null;
        profileImage = null;
        profileCompletionPercentage = null;

    }

    /**
     * Copies through the getters, so the copy gets empty strings where the source held null, 0L
     * for a null id, and a new ProfileImage when the source had none. Date and non-null
     * ProfileImage objects are shared rather than cloned, so mutating a Date on one shooter shows
     * on the other.
     */
    public Shooter(Shooter shooter) {
        id = shooter.getId();
        email = shooter.getEmail();
        mobilePhoneNumber = shooter.getMobilePhoneNumber();
        name = shooter.getName();
        surname = shooter.getSurname();
        address = shooter.getAddress();
        nation = shooter.getNation();
        province = shooter.getProvince();
        birthDate = shooter.getBirthDate();
        cap = shooter.getCap();
        size = shooter.getSize();
        height = shooter.getHeight();
        weight = shooter.getWeight();
        licenseExpirationDate = shooter.getLicenseExpirationDate();
        licenseNumber = shooter.getLicenseNumber();
        shoesNumber = shooter.getShoesNumber();
        city = shooter.getCity();
        sex = shooter.getSex();
        favoriteHand = shooter.getFavoriteHand();
        birthPlace = shooter.getBirthPlace();
        fitavCode = shooter.getFitavCode();
        profileImage = shooter.getProfileImage();
        realCategory = shooter.getRealCategory();
        profileCompletionPercentage = shooter.getProfileCompletionPercentage();
    }

    public ProfileImage getProfileImage() {
        // Never returns null: each call with no image set builds a new ProfileImage from an empty
        // string, so changes made to that returned object are not kept on the shooter.
        return profileImage == null ? new ProfileImage("") : profileImage;
    }

    public void setProfileImage(ProfileImage profileImage) {
        this.profileImage = profileImage;
    }

    public String getFitavCode() {
        return fitavCode == null ? "" : fitavCode;
    }

    public String getHeight() {
        return height == null ? "" : height;
    }

    public String getCap() {
        return cap == null ? "" : cap;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getBirthPlace() {
        return birthPlace == null ? "" : birthPlace;
    }

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public String getWeight() {
        return weight == null ? "" : weight;
    }

    public String getFavoriteHand() {
        return favoriteHand == null ? "" : favoriteHand;
    }

    public String getShoesNumber() {
        return shoesNumber == null ? "" : shoesNumber;
    }

    public String getSize() {
        return size == null ? "" : size;
    }

    public String getLicenseNumber() {
        return licenseNumber == null ? "" : licenseNumber;
    }

    /**
     * Unlike the String getters, this returns null when unset; getLicenseExpirationDateString
     * gives a null-free form.
     */
    public Date getLicenseExpirationDate() {
        return licenseExpirationDate;
    }

    public Long getId() {
        // The conditional unboxes id and then boxes the long result, so a null id yields 0L and
        // equals can call equals on the result without its own null check.
        return id == null ? 0 : id;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber == null ? "" : mobilePhoneNumber;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getSurname() {
        return surname == null ? "" : surname;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getNation() {
        return nation == null ? "" : nation;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }


    /**
     * Formats through GenericUtils.getStandardDateFormat, or returns an empty string for a null
     * date. Since equals compares this text, two dates that format identically count as equal even
     * when their Date values differ.
     */
    public String getLicenseExpirationDateString() {
        if(licenseExpirationDate != null)
            return GenericUtils.getStandardDateFormat(licenseExpirationDate);
        return "";
    }

    /**
     * Uses the same null-to-empty formatting as the license date, and equals makes it its final
     * comparison.
     */
    public String getBirthDateString() {
        if(birthDate != null)
            return GenericUtils.getStandardDateFormat(birthDate);
        return "";
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public Double getProfileCompletionPercentage() {
        return profileCompletionPercentage;
    }

    public void setFitavCode(String fitavCode) {
        this.fitavCode = fitavCode;
    }
    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public void setHeight(String height) {
        this.height = height;
    }
    public void setWeight(String weight) {
        this.weight = weight;
    }
    public void setFavoriteHand(String favoriteHand) {
        this.favoriteHand = favoriteHand;
    }
    public void setShoesNumber(String shoesNumber) {
        this.shoesNumber = shoesNumber;
    }
    public void setSize(String size) {
        this.size = size;
    }

    public void setCity(String city) {
        this.city = city;
    }
    public void setCap(String cap) {
        this.cap = cap;
    }
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
    public void setLicenseExpirationDate(Date licenseExpirationDate) {
        this.licenseExpirationDate = licenseExpirationDate;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSurname(String surname) {
        this.surname = surname;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setNation(String nation) {
        this.nation = nation;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Returns the raw field, possibly null, which is why equals checks this one for null itself.
     */
    public String getRealCategory() {
        return realCategory;
    }

    public void setRealCategory(String realCategory) {
        this.realCategory = realCategory;
    }

    public void setProfileCompletionPercentage(Double profileCompletionPercentage) {
        this.profileCompletionPercentage = profileCompletionPercentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain Shooter.
        if (o == null || getClass() != o.getClass()) return false;
        Shooter shooter = (Shooter) o;
        // Comparison goes through the getters, so null and an empty string match, and a null id
        // matches an id of 0.
        if (!getId().equals(shooter.getId())) return false;
        if (!getEmail().equals(shooter.getEmail())) return false;
        if (!getMobilePhoneNumber().equals(shooter.getMobilePhoneNumber())) return false;
        if (!getName().equals(shooter.getName())) return false;
        if (!getSurname().equals(shooter.getSurname())) return false;
        if (!getAddress().equals(shooter.getAddress())) return false;
        if (!getNation().equals(shooter.getNation())) return false;
        if (!getProvince().equals(shooter.getProvince())) return false;
        if (!getCity().equals(shooter.getCity())) return false;
        if (!getCap().equals(shooter.getCap())) return false;
        if (!getLicenseExpirationDateString().equals(shooter.getLicenseExpirationDateString())) return false;
        if (!getLicenseNumber().equals(shooter.getLicenseNumber())) return false;
        if (!getBirthPlace().equals(shooter.getBirthPlace())) return false;
        if (!getFavoriteHand().equals(shooter.getFavoriteHand())) return false;
        if (!getSex().equals(shooter.getSex())) return false;
        if (!getHeight().equals(shooter.getHeight())) return false;
        if (!getWeight().equals(shooter.getWeight())) return false;
        if (!getSize().equals(shooter.getSize())) return false;
        if (!getShoesNumber().equals(shooter.getShoesNumber())) return false;
        if (!getFitavCode().equals(shooter.getFitavCode())) return false;
        // profileCompletionPercentage has no null fallback, so nulls are handled by hand here:
        // both null counts as equal.
        if (getProfileCompletionPercentage() == null ? shooter.getProfileCompletionPercentage() != null
                : !getProfileCompletionPercentage().equals(shooter.getProfileCompletionPercentage()))
            return false;
        // Both null counts as equal; null here against a non-null value there fails, and the next
        // check covers the case where this side is non-null.
        if (getRealCategory() == null && shooter.getRealCategory() != null)
            return false;
        if (getRealCategory() != null && !getRealCategory().equals(shooter.getRealCategory()))
            return false;
        // Two missing birth dates both format to an empty string and so match.
        return getBirthDateString().equals(shooter.getBirthDateString());
    }

    @Override
    public int hashCode() {
        // Hashes the raw fields rather than the getters, with 0 in place of null, folding each in
        // as 31 * result + hash. For example, id 5 with every other field null gives 5 * 31^21,
        // wrapped on int overflow.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (surname != null ? surname.hashCode() : 0);
        result = 31 * result + (birthDate != null ? birthDate.hashCode() : 0);
        result = 31 * result + (birthPlace != null ? birthPlace.hashCode() : 0);
        result = 31 * result + (sex != null ? sex.hashCode() : 0);
        result = 31 * result + (height != null ? height.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (favoriteHand != null ? favoriteHand.hashCode() : 0);
        result = 31 * result + (shoesNumber != null ? shoesNumber.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (mobilePhoneNumber != null ? mobilePhoneNumber.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (nation != null ? nation.hashCode() : 0);
        result = 31 * result + (province != null ? province.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (cap != null ? cap.hashCode() : 0);
        result = 31 * result + (licenseNumber != null ? licenseNumber.hashCode() : 0);
        result = 31 * result + (licenseExpirationDate != null ? licenseExpirationDate.hashCode() : 0);
        result = 31 * result + (fitavCode != null ? fitavCode.hashCode() : 0);
        result = 31 * result + (profileCompletionPercentage != null ? profileCompletionPercentage.hashCode() : 0);
        return result;
    }
}
