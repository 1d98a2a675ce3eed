/*
 * Copies parsed store JSON models into the greenDAO tables. Each store becomes a Store row, and
 * each localized text becomes a LocalizableString row tied to that store by a
 * StoreLocalizableStringLink row. The two public entry points share the same per-store loop:
 * insertAndDeletePrevious first empties all three tables, while insert adds on top of what is
 * already stored. Per-language maps go through insertLocalizableStrings or
 * insertLocalizableStringsArray, and both end in the private insert, which writes one string and
 * one link. Strings are shared: when inserting a string throws, the existing row with the same
 * text, type id and lang is looked up and linked instead.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.util.Log;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageUpdateHelper {
    private static final String TAG = "StorageUpdateHelper";

    /**
     * Replaces the whole store data set with the given list. A null list returns before anything
     * is deleted, so the old data stays. An empty list clears all three tables and inserts
     * nothing.
     */
    public static void insertAndDeletePrevious(DaoSession session, List<StoreGsonModel.StoreJsonModel> stores) {
        if (stores != null) {
            LocalizableStringDao localizableStringDao = session.getLocalizableStringDao();
            StoreDao storeDao = session.getStoreDao();
            StoreLocalizableStringLinkDao linkDao = session.getStoreLocalizableStringLinkDao();

            // All three tables are cleared up front, so no link is left pointing at a store or
            // string from the previous data set.
            localizableStringDao.deleteAll();
            storeDao.deleteAll();
            linkDao.deleteAll();

            Log.d(TAG, "preparing to insert " + stores.size() + " store elements");
            for (StoreGsonModel.StoreJsonModel currentStore: stores) {
                Store daoStore = new Store();
                daoStore.setId(currentStore.Id);
                daoStore.setAddress(currentStore.Address);
                daoStore.setZipCode(currentStore.ZipCode);
                daoStore.setAddressNumber(currentStore.AddressNumber);
                daoStore.setUnitNumber(currentStore.UnitNumber);
                daoStore.setPhone(currentStore.Phone);
                daoStore.setFax(currentStore.Fax);
                daoStore.setBrand(currentStore.Brand);
                daoStore.setLatitude(currentStore.Latitude);
                daoStore.setLongitude(currentStore.Longitude);

                // The Id from the JSON is kept as the primary key, so a repeated Id replaces the
                // earlier row instead of adding one. The returned key is the store id used for
                // every link below.
                long currentStoreId = storeDao.insertOrReplace(daoStore);

                // Each map must be non-null, because its entrySet is read without a check; an
                // empty map adds no rows. A map {"en":"Milan","it":"Milano"} gives two strings and
                // two links of type StoreName.
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.Name, LocalizableString.Type.StoreName);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.Country, LocalizableString.Type.Country);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.City, LocalizableString.Type.City);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.District, LocalizableString.Type.District);
                insertLocalizableStringsArray(localizableStringDao, linkDao, currentStoreId, currentStore.InStore, LocalizableString.Type.InStore);
                Log.d(TAG, "inserted " +currentStore.Id);
            }
        }
    }

    /**
     * Runs the same loop as insertAndDeletePrevious without the deletes. Existing strings and
     * links remain, and links for a reused store id are added beside the old ones.
     */
    public static void insert(DaoSession session, List<StoreGsonModel.StoreJsonModel> stores) {
        if (stores != null) {
            LocalizableStringDao localizableStringDao = session.getLocalizableStringDao();
            StoreDao storeDao = session.getStoreDao();
            StoreLocalizableStringLinkDao linkDao = session.getStoreLocalizableStringLinkDao();

            Log.d(TAG, "preparing to insert " + stores.size() + " store elements");
            for (StoreGsonModel.StoreJsonModel currentStore: stores) {
                Store daoStore = new Store();
                daoStore.setId(currentStore.Id);
                daoStore.setAddress(currentStore.Address);
                daoStore.setZipCode(currentStore.ZipCode);
                daoStore.setAddressNumber(currentStore.AddressNumber);
                daoStore.setUnitNumber(currentStore.UnitNumber);
                daoStore.setPhone(currentStore.Phone);
                daoStore.setFax(currentStore.Fax);
                daoStore.setBrand(currentStore.Brand);
                daoStore.setLatitude(currentStore.Latitude);
                daoStore.setLongitude(currentStore.Longitude);

                long currentStoreId = storeDao.insertOrReplace(daoStore);

                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.Name, LocalizableString.Type.StoreName);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.Country, LocalizableString.Type.Country);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.City, LocalizableString.Type.City);
                insertLocalizableStrings(localizableStringDao, linkDao, currentStoreId, currentStore.District, LocalizableString.Type.District);
                insertLocalizableStringsArray(localizableStringDao, linkDao, currentStoreId, currentStore.InStore, LocalizableString.Type.InStore);
                Log.d(TAG, "inserted " +currentStore.Id);
            }
        }
    }

    /**
     * Handles maps from a language key to a list of values. Every element of every list becomes
     * its own string and link, so {"en":["Parts","Service"]} yields two rows with the same type
     * and lang.
     */
    private static void insertLocalizableStringsArray(LocalizableStringDao localizableStringDao, StoreLocalizableStringLinkDao linkDao, long currentStoreId, HashMap<String, List<String>> field, LocalizableString.Type type) {
        for (Map.Entry<String, List<String>> entry: field.entrySet()) {
            String lang = entry.getKey();
            for (String currentValue: entry.getValue()) {
                insert(localizableStringDao, linkDao, currentStoreId, lang, currentValue, type);
            }
        }
    }

    private static void insertLocalizableStrings(LocalizableStringDao localizableStringDao, StoreLocalizableStringLinkDao linkDao, long currentStoreId, HashMap<String, String> field, LocalizableString.Type type) {
        for (Map.Entry<String, String> entry: field.entrySet()) {
            String lang = entry.getKey();
            String currentValue = entry.getValue();
            insert(localizableStringDao, linkDao, currentStoreId, lang, currentValue, type);
        }
    }

    /**
     * Writes one localized string for one store and links it to that store.
     */
    private static void insert(LocalizableStringDao localizableStringDao, StoreLocalizableStringLinkDao linkDao, long currentStoreId, String lang, String currentValue, LocalizableString.Type type) {
        // A null id lets the DAO assign the new row's key on insert.
        LocalizableString localizableString = new LocalizableString(null, type, currentValue, lang);
        long stringId;
        try {
            stringId = localizableStringDao.insert(localizableString);
        } catch (Exception e) {
            // the string already exists: reuse the stored one
            QueryBuilder<LocalizableString> query = localizableStringDao.queryBuilder().where(
                    LocalizableStringDao.Properties.String.eq(localizableString.getString()),
                    LocalizableStringDao.Properties.Type.eq(localizableString.getType().id), LocalizableStringDao.Properties.Lang.eq(localizableString.getLang())
            );

            // The lookup matches on the text, the type's numeric id and the lang, and unique()
            // takes the id of the single matching row.
            stringId = query.build().unique().getId();

        }

        // The link also gets a null id, so each call adds a new link row pairing the store key
        // with the string key.
        linkDao.insertOrReplace(new StoreLocalizableStringLink(null, currentStoreId, stringId));
    }
}
