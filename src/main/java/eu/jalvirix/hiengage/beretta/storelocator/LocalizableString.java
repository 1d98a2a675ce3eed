package eu.jalvirix.hiengage.beretta.storelocator;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * One value of a store field in one language (e.g. the "en" name of a store). The same value is
 * shared by every store that links to it.
 */
public class LocalizableString {

    /**
     * Which store field the string belongs to; the id is what the database stores.
     */
    public enum Type {
        /**
         * These ids are what the database holds; changing or reusing one changes the meaning of
         * rows already saved.
         */
        StoreName(0), Country(1), City(2), District(3), InStore(4);

        public final int id;

        Type(int id) {
            this.id = id;
        }
    }

    /**
     * Stores a Type as its id.
     */
    public static class TypeConverter implements PropertyConverter<Type, Integer> {
        @Override
        public Type convertToEntityProperty(Integer databaseValue) {
            // A null column stays null.
            if (databaseValue == null) return null;
            for (Type type : Type.values()) {
                if (type.id == databaseValue) return type;
            }
            // An id with no matching Type reads back as a null type instead of throwing.
            return null;
        }

        @Override
        public Integer convertToDatabaseValue(Type entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private Type type;
    private String string;
    private String lang;

    public LocalizableString(Long id, Type type, String string, String lang) {
        this.id = id;
        this.type = type;
        this.string = string;
        this.lang = lang;
    }

    public LocalizableString() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
