/*
 * A row of the image cache, with one static expiry limit shared by every instance. The two field
 * constructors differ only in whether the row id is already known. The empty one leaves every
 * field null.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import java.util.Calendar;

/**
 * One cached image (PNG bytes) per key, usually the image URL. lastUpdate is in epoch milliseconds
 * and drives both expiry and eviction.
 */
public class ImagesCacheModel {

    /**
     * -1 means entries never expire. The value is static, so setExpirationTime changes it for
     * every instance at once.
     */
    public static long EXPIRATION_TIME = -1;
    Long id;
    String key;
    byte[] image;
    Long lastUpdate;

    public ImagesCacheModel(String key, byte[] image, Long lastUpdate) {
        this.key = key;
        this.image = image;
        this.lastUpdate = lastUpdate;
    }

    public ImagesCacheModel(Long id, String key, byte[] image, Long lastUpdate) {
        this.id = id;
        this.key = key;
        this.image = image;
        this.lastUpdate = lastUpdate;
    }

    public ImagesCacheModel() {
    }

    /**
     * Expired when the current age exceeds the limit. With a limit of 60000 and lastUpdate 100000
     * ms before now, 100000 > 60000 gives true. With a limit set, a null lastUpdate throws when it
     * is unboxed.
     */
    public boolean isExpired() {
        return (EXPIRATION_TIME != -1) &&
                (Calendar.getInstance().getTimeInMillis() - lastUpdate > EXPIRATION_TIME);
    }

    public static void setExpirationTime(long expirationTime) {
        EXPIRATION_TIME = expirationTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
