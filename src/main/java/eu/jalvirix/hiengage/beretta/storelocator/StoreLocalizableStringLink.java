/*
 * Holds a link row's store id and string id plus a lazily loaded LocalizableString. Loading needs
 * the daoSession set through __setDaoSession. string__resolvedKey records which string_id the
 * cached object was loaded for, so a changed id triggers a fresh load.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

/**
 * Links a store to one of its localizable strings (name, city, in-store items, ...).
 */
public class StoreLocalizableStringLink {

    private Long id;
    private long store_id;
    private long string_id;

    private LocalizableString string;
    /**
     * Null while nothing is cached; otherwise the string_id the cached string belongs to.
     */
    private Long string__resolvedKey;
    private transient DaoSession daoSession;

    public StoreLocalizableStringLink(Long id, long store_id, long string_id) {
        this.id = id;
        this.store_id = store_id;
        this.string_id = string_id;
    }

    public StoreLocalizableStringLink() {
    }

    /** Called by the DAO when the entity is attached to a session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStore_id() {
        return store_id;
    }

    public void setStore_id(long store_id) {
        this.store_id = store_id;
    }

    public long getString_id() {
        return string_id;
    }

    public void setString_id(long string_id) {
        this.string_id = string_id;
    }

    /**
     * The linked string, loaded on first access (or after string_id changed).
     */
    public LocalizableString getString() {
        // If the string was cached for id 7 and setString_id(9) was called since, this reloads for
        // 9.
        if (string__resolvedKey == null || string__resolvedKey != string_id) {
            if (daoSession == null) {
                throw new IllegalStateException("Entity is detached from DAO context");
            }
            // When no row has this id, the null result is cached for the current string_id.
            string = daoSession.getLocalizableStringDao().load(string_id);
            string__resolvedKey = string_id;
        }
        return string;
    }

    public void setString(LocalizableString string) {
        this.string = string;
        // A string without an id leaves string_id unchanged, yet it is still cached as resolved
        // for the current string_id.
        if (string != null && string.getId() != null) {
            string_id = string.getId();
        }
        string__resolvedKey = string == null ? null : string_id;
    }
}
