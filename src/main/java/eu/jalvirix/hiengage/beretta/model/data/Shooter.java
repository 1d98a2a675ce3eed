/*
 * Holds a shooter's profile for JSON exchange through Gson and for Java serialization. Each
 * @SerializedName writes the snake_case value and also accepts the camelCase alternate when
 * reading. Most getters replace a null field with "" (or 0 for the id). equals compares through
 * those getters, so a null field and an empty one count as equal, while hashCode reads the raw
 * fields. The copy constructor also goes through the getters, so a copy carries those substituted
 * defaults instead of the nulls.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Java serialization of a Shooter needs every field type, including ProfileImage, to be
 * serializable itself, or writing fails at runtime with NotSerializableException.
 */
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
    @SerializedName(value = "birth_date", alternate = "birthDate")
    private Date birthDate;
    @Expose
    private String cap;
    @Expose
    private String city;
    @Expose
    @SerializedName(value = "license_number", alternate = "licenseNumber")
    private String licenseNumber;

    @Expose
    @SerializedName(value = "license_expiration_date", alternate = "licenseExpirationDate")
    private Date licenseExpirationDate;

    /**
     * Weight and height are kept as text, so equals compares them as strings: "70" and "70.0"
     * count as different.
     */
    @Expose
    private String weight;
    @Expose
    private String height;

    @Expose
    @SerializedName(value = "birth_place", alternate = "birthPlace")
    private String birthPlace;
    @Expose
    @SerializedName(value = "shoes_number", alternate = "shoesNumber")
    private String shoesNumber;
    @Expose
    @SerializedName(value = "fitav_code", alternate = "fitavCode")
    private String fitavCode;

    /**
     * serialize = false lets an expose-only Gson read the image from JSON but leave it out when
     * writing a shooter back.
     */
    @Expose(serialize = false)
    private ProfileImage profileImage;

    @SerializedName(value = "profile_completion_percentage", alternate = "profileCompletionPercentage")
    private Double profileCompletionPercentage;

    @Expose
    private String size;

    @Expose
    private String sex;

    @Expose
    @SerializedName(value = "favorite_hand", alternate = "favoriteHand")
    private String favoriteHand;

    @Expose
    @SerializedName(value = "real_category", alternate = "realCategory")
    private String realCategory;

    /*
     * Constructor, initializes a Shooter object
     */
    public Shooter() {
        // -1 marks a shooter with no id yet, and getId returns it as is. Only a null id reads as
        // 0.
        id = -1L;
        // These explicit nulls match Java's defaults. size, sex, favoriteHand and realCategory are
        // not listed and are null by default as well.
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
        shoesNumber = null;
        fitavCode = null;
        profileImage = null;
        profileCompletionPercentage = null;
    }

    /**
     * Makes a shallow copy through the getters. Null strings become "", a null id becomes 0, and a
     * missing image becomes a new empty ProfileImage. realCategory and the percentage stay null.
     * Passing null throws NullPointerException.
     */
    public Shooter(Shooter shooter) {
        this.id = shooter.getId();
        this.email = shooter.getEmail();
        this.mobilePhoneNumber = shooter.getMobilePhoneNumber();
        this.name = shooter.getName();
        this.surname = shooter.getSurname();
        this.address = shooter.getAddress();
        this.nation = shooter.getNation();
        this.province = shooter.getProvince();
        // getBirthDate hands back the stored Date itself, so both shooters share one mutable Date,
        // and changing it in place through either affects both. licenseExpirationDate is shared
        // the same way.
        this.birthDate = shooter.getBirthDate();
        this.cap = shooter.getCap();
        this.size = shooter.getSize();
        this.height = shooter.getHeight();
        this.weight = shooter.getWeight();
        this.licenseExpirationDate = shooter.getLicenseExpirationDate();
        this.licenseNumber = shooter.getLicenseNumber();
        this.shoesNumber = shooter.getShoesNumber();
        this.city = shooter.getCity();
        this.sex = shooter.getSex();
        this.favoriteHand = shooter.getFavoriteHand();
        this.birthPlace = shooter.getBirthPlace();
        this.fitavCode = shooter.getFitavCode();
        this.profileImage = shooter.getProfileImage();
        this.realCategory = shooter.getRealCategory();
        this.profileCompletionPercentage = shooter.getProfileCompletionPercentage();
    }

    /*
     * Gets profile image to display
     */
    public ProfileImage getProfileImage() {
        // Never returns null. When no image is set, a fresh ProfileImage built from an empty
        // string is made on each call and not stored, so changes made to it are lost.
        if (null != profileImage) {
            return profileImage;
        }

        return new ProfileImage("");
    }

    /*
     * Set profile image
     */
    public void setProfileImage(ProfileImage profileImage) {
        this.profileImage = profileImage;
    }

    /*
     * Gets fitav code
     *
     * @return fitav code
     */
    public String getFitavCode() {
        // Like most string getters here, a null field becomes "", so callers and equals can call
        // methods on the result without a null check.
        if (null != fitavCode) {
            return fitavCode;
        }

        return "";
    }

    /*
     * Gets height
     *
     * @return height
     */
    public String getHeight() {
        if (null != height) {
            return height;
        }
        return "";

    }


    /*
     * Gets cap
     *
     * @return cap
     */
    public String getCap() {
        if (null != cap) {
            return cap;
        }

        return "";
    }

    /*
     * Gets city
     *
     * @return city
     */
    public String getCity() {
        if (null != city) {
            return city;
        }

        return "";
    }

    /*
     * Gets birthplace
     *
     * @return birthplace
     */
    public String getBirthPlace() {
        if (null != birthPlace) {
            return birthPlace;
        }

        return "";
    }

    /*
     * Gets sex
     *
     * @return sex
     */
    public String getSex() {
        if (null != sex) {
            return sex;
        }

        return "";
    }

    /*
     * Gets weight
     *
     * @return weight
     */
    public String getWeight() {
        if (null != weight) {
            return weight;
        }

        return "";
    }

    /*
     * Gets favorite hand
     *
     * @return favorite hand
     */
    public String getFavoriteHand() {
        if (null != favoriteHand) {
            return favoriteHand;
        }
        return "";
    }

    /*
     * Gets shoes number
     *
     * @return shoes number
     */
    public String getShoesNumber() {
        if (null != shoesNumber) {
            return shoesNumber;
        }
        return "";
    }

    /*
     * Gets size
     *
     * @return size
     */
    public String getSize() {
        if (null != size) {
            return size;
        }
        return "";
    }

    /*
     * Gets license number
     *
     * @return license number
     */
    public String getLicenseNumber() {
        if (null != licenseNumber) {
            return licenseNumber;
        }

        return "";
    }

    /*
     * Gets license expiration date
     */
    public Date getLicenseExpirationDate() {
        // Unlike the string getters, this returns null when unset and hands out the stored Date
        // object itself.
        return licenseExpirationDate;
    }


    /*
     * Gets id
     *
     * @return id
     */
    public Long getId() {
        // A null id reads as 0, so equals treats a null id and a 0 id as the same. A new Shooter
        // still reports -1.
        return (null == id ? 0L : id);
    }

    /*
     * Gets email
     *
     * @return email
     */
    public String getEmail() {
        if (null != email) {
            return email;
        }

        return "";
    }

    /*
     * Gets mobile phone number
     *
     * @return phone number
     */
    public String getMobilePhoneNumber() {
        if (null != mobilePhoneNumber) {
            return mobilePhoneNumber;
        }

        return "";
    }

    /*
         * Gets name
         *
         * @return name
         */
    public String getName() {
        if (null != name) {
            return name;
        }

        return "";
    }

    /*
     * Gets surname
     *
     * @return surname
     */
    public String getSurname() {
        if (null != surname) {
            return surname;
        }

        return "";
    }

    /*
     * Gets address
     *
     * @return address
     */
    public String getAddress() {
        if (null != address) {
            return address;
        }

        return "";
    }

    /*
     * Gets nation
     *
     * @return nation
     */
    public String getNation() {
        if (null != nation) {
            return nation;
        }

        return "";
    }

    /*
     * Gets province
     *
     * @return province
     */
    public String getProvince() {
        if (null != province) {
            return province;
        }

        return "";
    }

    /*
     * Gets license expiration date as a string
     *
     * @return license expiration date
     */
    public String getLicenseExpirationDateString() {
        // A null date gives "", so formatting is only attempted with a real date. This text,
        // produced by GenericUtils, is what equals compares instead of the Date.
        if (null != licenseExpirationDate) {
            return GenericUtils.getStandardDateFormat(licenseExpirationDate);
        }

        return "";
    }

    /*
     * Gets birth date as a string
     *
     * @return birth date
     */
    public String getBirthDateString() {
        if (null != birthDate) {
            return GenericUtils.getStandardDateFormat(birthDate);
        }

        return "";
    }

    /*
     * Gets birth date
     *
     * @return birth date as a Date object
     */
    public Date getBirthDate() {
        return birthDate;
    }

    /*
     * Gets the percentage of the filled out fields
     *
     * @return profileCompletionPercentage
     */
    public Double getProfileCompletionPercentage() {
        // Can be null. equals handles a null here: both null counts as equal.
        return profileCompletionPercentage;
    }

    /*
     * Sets fitav code
     */
    public void setFitavCode(String fitavCode) {
        this.fitavCode = fitavCode;
    }


    /*
     * Sets birthplace
     */
    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    /*
     * Sets sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /*
     * Set height
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /*
     * Set weight
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    /*
     * Set favorite hand
     */
    public void setFavoriteHand(String favoriteHand) {
        this.favoriteHand = favoriteHand;
    }

    /*
     * Set shoes number
     */
    public void setShoesNumber(String shoesNumber) {
        this.shoesNumber = shoesNumber;
    }

    /*
     * Sets size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /*
     * Sets city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /*
     * Sets cap
     */
    public void setCap(String cap) {
        this.cap = cap;
    }

    /*
     * Set license number
     */
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /*
     * Set license expiration date
     */
    public void setLicenseExpirationDate(Date licenseExpirationDate) {
        this.licenseExpirationDate = licenseExpirationDate;
    }

    /*
     * Sets id
     */
    public void setId(Long id) {
        // Accepts null, after which getId reports 0 instead of the -1 set by the default
        // constructor.
        this.id = id;
    }

    /*
     * Sets email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /*
     * Sets phone number
     */
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /*
     * Sets name
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * Sets surname
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /*
     * Sets address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /*
     * Sets nation
     */
    public void setNation(String nation) {
        this.nation = nation;
    }

    /*
     * Sets province
     */
    public void setProvince(String province) {
        this.province = province;
    }

    /*
     * Sets birth date
     */
    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    /*
     * Gets real category as a string
     *
     * @return real category
     */
    public String getRealCategory() {
        // Returns null when unset, unlike the other string getters, which is why equals has to
        // check this field for null itself.
        return realCategory;
    }

    /*
     * Sets real category
     */
    public void setRealCategory(String realCategory) {
        this.realCategory = realCategory;
    }

    /*
     * Sets profile completion percentage
     */
    public void setProfileCompletionPercentage(Double profileCompletionPercentage) {
        this.profileCompletionPercentage = profileCompletionPercentage;
    }

    /*
     * Compare this object with an object that is passed by parameter
     *
     * @return true if they are equals, false otherwise
     */
    @Override
    public boolean equals(Object object) {
        // Returns true at once for the same instance. Using getClass instead of instanceof means
        // an instance of a subclass never equals a plain Shooter.
        if (this == object) return true;
        if (null == object || getClass() != object.getClass()) return false;

        Shooter shooter = (Shooter) object;
        // Fields are compared through the getters, so name null on one side and "" on the other
        // passes. The first mismatch returns false. profileImage is never compared.
        if (!(getId().equals(shooter.getId()))) return false;
        if (!(getEmail().equals(shooter.getEmail()))) return false;
        if (!(getMobilePhoneNumber().equals(shooter.getMobilePhoneNumber()))) return false;
        if (!(getName().equals(shooter.getName()))) return false;
        if (!(getSurname().equals(shooter.getSurname()))) return false;
        if (!(getAddress().equals(shooter.getAddress()))) return false;
        if (!(getNation().equals(shooter.getNation()))) return false;
        if (!(getProvince().equals(shooter.getProvince()))) return false;
        if (!(getCity().equals(shooter.getCity()))) return false;
        if (!(getCap().equals(shooter.getCap()))) return false;
        // Dates are compared as formatted strings, so two dates that differ only in parts the
        // format leaves out count as equal.
        if (!(getLicenseExpirationDateString()
                .equals(shooter.getLicenseExpirationDateString()))) return false;
        if (!(getLicenseNumber().equals(shooter.getLicenseNumber()))) return false;
        if (!(getBirthPlace().equals(shooter.getBirthPlace()))) return false;
        if (!(getFavoriteHand().equals(shooter.getFavoriteHand()))) return false;
        if (!(getSex().equals(shooter.getSex()))) return false;
        if (!(getHeight().equals(shooter.getHeight()))) return false;
        if (!(getWeight().equals(shooter.getWeight()))) return false;
        if (!(getSize().equals(shooter.getSize()))) return false;
        if (!(getShoesNumber().equals(shooter.getShoesNumber()))) return false;
        if (!(getFitavCode().equals(shooter.getFitavCode()))) return false;
        if (getProfileCompletionPercentage() == null ? shooter.getProfileCompletionPercentage() != null
                : !(getProfileCompletionPercentage().equals(shooter.getProfileCompletionPercentage()))) return false;
        // realCategory gets the same null-aware comparison as the percentage, because its getter
        // can return null.
        if (getRealCategory() == null ? shooter.getRealCategory() != null
                : !(getRealCategory().equals(shooter.getRealCategory()))) return false;
        // The birth date check comes last and decides the result once every other field has
        // matched.
        return getBirthDateString().equals(shooter.getBirthDateString());

    }

    /*
     * HashCode of the shooter
     *
     * @return hashcode of the shooter
     */
    @Override
    public int hashCode() {
        // Builds the usual 31-multiplier hash over the raw fields, using 0 for null, and int
        // overflow simply wraps. For example, id 5 gives 5, and a null name then gives 31*5+0 =
        // 155. realCategory and profileImage take no part in it.
        int result = (id != null ? id.hashCode() : 0);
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
