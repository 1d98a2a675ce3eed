package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;

import androidx.core.util.Pair;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Looks up store data through queries that are built once and then re-run with new parameters, so
 * one instance must not be used from two threads at once.
 */
public class StoreInfoHelper {

    public StoreInfoHelper(DaoSession daoSession, String appLang, String dflLang) {

        this.appLang = appLang;
        DFL_LANG = dflLang;

        // The query is built with placeholder values; callers overwrite its parameters before each
        // run.
        this.localizableStringQuery = compose(daoSession, this.appLang, this.DFL_LANG);

        Pair<Query<Store>, Query<Store>> s = prepareQueries(daoSession);
        this.normal = s.first;
        this.bearingSea = s.second;

        this.allStores = daoSession.getStoreDao()
                                          .queryBuilder()
                                          .build();
    }

    private final String appLang;
    private final String DFL_LANG;
    final Query<LocalizableString> localizableStringQuery;
    private final Query<Store> normal;
    private final Query<Store> bearingSea;
    private final Query<Store> allStores;


    /**
     * Parameter order in the built query is 0 = type, 1 = app language, 2 = default language, 3 =
     * store id, which is the order setParameter calls elsewhere rely on.
     */
    public static Query<LocalizableString> compose(DaoSession daoSession, String appLang, String dflLang) {


        QueryBuilder<LocalizableString> localizableStringBuilder = daoSession.getLocalizableStringDao().queryBuilder();
        localizableStringBuilder.where(LocalizableStringDao.Properties.Type.eq(0),
                localizableStringBuilder.or(LocalizableStringDao.Properties.Lang.eq(appLang), LocalizableStringDao.Properties.Lang.eq(dflLang))
        );
        // The join keeps only strings linked to one store; the fixed id is a placeholder that
        // parameter 3 replaces.
        localizableStringBuilder.join(LocalizableStringDao.Properties.Id, StoreLocalizableStringLink.class, StoreLocalizableStringLinkDao.Properties.String_id)
                                .where(StoreLocalizableStringLinkDao.Properties.Store_id.eq(999L));

        return localizableStringBuilder.build();

    }


    /**
     * Builds a fresh query on each call instead of reusing the shared one, so calls that hold no
     * shared query state do not touch localizableStringQuery.
     */
    public String getSingleForFilter(Context context, long id, LocalizableString.Type type) {

        final Query<LocalizableString> query = compose(MyDaoOpenHelper.getInstance(context).getSession(), this.appLang, this.DFL_LANG);
        query.setParameter(0, type.id);
        query.setParameter(3, id);

        List<LocalizableString> localizableStrings = query.list();

        // An empty result yields null, not an empty string.
        if (localizableStrings.size() < 1) return null;

        if (localizableStrings.size() == 1) return localizableStrings.get(0).getString();

        //two results: one in the app lang and one in the default lang
        LocalizableString localizableString0 = localizableStrings.get(0);
        LocalizableString localizableString1 = localizableStrings.get(1);


        //if the first is in the default language return the second, else return the first
        if (localizableString0.getLang().equals(DFL_LANG)) return localizableString1.getString();

        return localizableString0.getString();
    }

    /**
     * @param id   cmsId of the store
     * @param type Type of the LocalizableString that you want
     * @return the associated LocalizableString with this id and this type in the current language, if not present, in the default language (null if none is found)
     */
    public String getSingle(long id, LocalizableString.Type type) {

        // Parameters 1 and 2 keep whatever values were last set, so the app and default languages
        // must hold here; getMulti puts them back before returning.
        localizableStringQuery.setParameter(0, type.id);
        localizableStringQuery.setParameter(3, id);


        List<LocalizableString> localizableStrings = localizableStringQuery.list();
        if (localizableStrings.size() < 1) return null;

        if (localizableStrings.size() == 1) return localizableStrings.get(0).getString();

        //two results: one in the app lang and one in the default lang
        LocalizableString localizableString0 = localizableStrings.get(0);
        LocalizableString localizableString1 = localizableStrings.get(1);


        //if the first is in the default language return the second, else return the first
        if (localizableString0.getLang().equals(DFL_LANG)) return localizableString1.getString();

        return localizableString0.getString();
    }


    /**
     * @param id
     * @param type
     * @return a list with all the values for this id in the app language, or in the app and default language if none is in the app language
     */
    public List<String> getMulti(long id, LocalizableString.Type type) {

        localizableStringQuery.setParameter(0, type.id);
        localizableStringQuery.setParameter(3, id);


        // 1 - first try without the default language
        localizableStringQuery.setParameter(1, appLang);
        // A value that matches no language turns the OR clause into "app language only" without
        // rebuilding the query.
        localizableStringQuery.setParameter(2, "NOT_A_LANG");
        LazyList<LocalizableString> stringLazyList = localizableStringQuery.listLazy();
        List<String> stuff = new ArrayList<>();
        if (stringLazyList.size() > 0) {
            for (LocalizableString s : stringLazyList) {
                stuff.add(s.getString());
            }
            // The lazy list keeps a cursor open and is closed only in this branch; when it is
            // empty it is never closed here.
            stringLazyList.close();
        } else {
            // 2 - if the list is empty use the classic scheme (app lang + default lang)
            localizableStringQuery.setParameter(2, DFL_LANG);
            for (LocalizableString s : localizableStringQuery.list()) {
                stuff.add(s.getString());
            }
        }
        // Puts the language parameters back so getSingle, which shares this query, again matches
        // app plus default language.
        localizableStringQuery.setParameter(1, appLang);
        localizableStringQuery.setParameter(2, DFL_LANG);
        return stuff;
    }


    public List<String> getInStoreStuff(long id) {
        return getMulti(id, LocalizableString.Type.InStore);
    }


    /**
     * Does nothing; the queries hold no resources to free here.
     */
    public void close() {
    }


    /**
     * Both queries are built with zero bounds as placeholders; getStoresInBound sets parameters 0
     * and 1 to latitude and 2 and 3 to longitude.
     */
    static Pair<Query<Store>, Query<Store>> prepareQueries(DaoSession daoSession) {

        //NORMAL QUERY
        //build the query latitude[min,max] && longitude[min,max]
        WhereCondition lat = StoreDao.Properties.Latitude.between(0.0, 0.0);

        Query<Store> normal = daoSession.getStoreDao().queryBuilder().where(
                lat,
                StoreDao.Properties.Longitude.between(0.0, 0.0)
        ).build();

        //BEARING SEA QUERY
        //longitude range crossing the 180th meridian: longitude > min || longitude < max
        QueryBuilder<Store> bearingSea = daoSession
                .getStoreDao()
                .queryBuilder().where(lat);
        // Longitude above the minimum or below the maximum, covering a box that crosses the 180th
        // meridian, e.g. 170 to -170.
        bearingSea.whereOr(StoreDao.Properties.Longitude.gt(0.0), StoreDao.Properties.Longitude.lt(0.0));

        return new Pair<>(normal, bearingSea.build());
    }

    public List<Store> getAllStores() {
        return allStores.list();
    }

    /**
     * @param latMin min latitude
     * @param latMax max latitude
     * @param lngMin min longitude
     * @param lngMax max longitude
     * @return list of store in the boundaries
     */
    public List<Store> getStoresInBound(double latMin, double latMax, double lngMin, double lngMax) {
        Query<Store> query;
        // A maximum below the minimum means the box wraps across the 180th meridian, so the OR
        // query is used.
        if (lngMax < lngMin) {
            query = this.bearingSea;
        } else
            query = this.normal;

        query.setParameter(0, latMin);
        query.setParameter(1, latMax);
        query.setParameter(2, lngMin);
        query.setParameter(3, lngMax);

        List<Store> stores = query.list();
        return stores;
    }


}
