/*
 * Gives one unit of work its own DAOs for the six tables, built from the configs DaoMaster
 * registered. Each config is cloned before its identity scope is set up, so entity caches belong
 * to this session alone. Each DAO is then registered under its entity class, so the base session's
 * generic methods can route an entity to the right DAO. clear empties all six caches at once.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.storage.ImagesCacheModel;
import eu.jalvirix.hiengage.beretta.storage.ImagesCacheModelDao;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModelDao;
import eu.jalvirix.hiengage.beretta.storelocator.LocalizableString;
import eu.jalvirix.hiengage.beretta.storelocator.LocalizableStringDao;
import eu.jalvirix.hiengage.beretta.storelocator.Store;
import eu.jalvirix.hiengage.beretta.storelocator.StoreDao;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocalizableStringLink;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocalizableStringLinkDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings("ALL")
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs, holding this session's identity scope.
     */
    private final DaoConfig shootingNoteDaoConfig;
    private final DaoConfig imagesCacheModelDaoConfig;
    private final DaoConfig requestsCacheModelDaoConfig;
    private final DaoConfig localizableStringDaoConfig;
    private final DaoConfig storeDaoConfig;
    private final DaoConfig storeLocalizableStringLinkDaoConfig;

    private final ShootingNoteDao shootingNoteDao;
    private final ImagesCacheModelDao imagesCacheModelDao;
    private final RequestsCacheModelDao requestsCacheModelDao;
    private final LocalizableStringDao localizableStringDao;
    private final StoreDao storeDao;
    private final StoreLocalizableStringLinkDao storeLocalizableStringLinkDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope off the config shared by every session of the same
        // DaoMaster. The lookup needs ShootingNoteDao registered in DaoMaster, or get returns null
        // and the clone call fails.
        shootingNoteDaoConfig = daoConfigMap.get(ShootingNoteDao.class).clone();
        // The scope type passed in decides whether loaded entities are cached: Session caches
        // them, None does not.
        shootingNoteDaoConfig.initIdentityScope(type);

        imagesCacheModelDaoConfig = daoConfigMap.get(ImagesCacheModelDao.class).clone();
        imagesCacheModelDaoConfig.initIdentityScope(type);

        requestsCacheModelDaoConfig = daoConfigMap.get(RequestsCacheModelDao.class).clone();
        requestsCacheModelDaoConfig.initIdentityScope(type);

        localizableStringDaoConfig = daoConfigMap.get(LocalizableStringDao.class).clone();
        localizableStringDaoConfig.initIdentityScope(type);

        storeDaoConfig = daoConfigMap.get(StoreDao.class).clone();
        storeDaoConfig.initIdentityScope(type);

        storeLocalizableStringLinkDaoConfig = daoConfigMap.get(StoreLocalizableStringLinkDao.class).clone();
        storeLocalizableStringLinkDaoConfig.initIdentityScope(type);

        // Each DAO gets its session-specific config, so its loads go through this session's cache.
        shootingNoteDao = new ShootingNoteDao(shootingNoteDaoConfig, this);
        imagesCacheModelDao = new ImagesCacheModelDao(imagesCacheModelDaoConfig, this);
        requestsCacheModelDao = new RequestsCacheModelDao(requestsCacheModelDaoConfig, this);
        localizableStringDao = new LocalizableStringDao(localizableStringDaoConfig, this);
        storeDao = new StoreDao(storeDaoConfig, this);
        storeLocalizableStringLinkDao = new StoreLocalizableStringLinkDao(storeLocalizableStringLinkDaoConfig, this);

        // Keying by entity class lets a call such as insert(entity) on the session find the
        // matching DAO. An entity left off this list cannot go through those generic calls.
        registerDao(ShootingNote.class, shootingNoteDao);
        registerDao(ImagesCacheModel.class, imagesCacheModelDao);
        registerDao(RequestsCacheModel.class, requestsCacheModelDao);
        registerDao(LocalizableString.class, localizableStringDao);
        registerDao(Store.class, storeDao);
        registerDao(StoreLocalizableStringLink.class, storeLocalizableStringLinkDao);
    }

    public void clear() {
        // Clears only the in-memory caches. Database rows stay untouched, and later loads read
        // them again.
        shootingNoteDaoConfig.clearIdentityScope();
        imagesCacheModelDaoConfig.clearIdentityScope();
        requestsCacheModelDaoConfig.clearIdentityScope();
        localizableStringDaoConfig.clearIdentityScope();
        storeDaoConfig.clearIdentityScope();
        storeLocalizableStringLinkDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public ShootingNoteDao getShootingNoteDao() {
        return shootingNoteDao;
    }

    public ImagesCacheModelDao getImagesCacheModelDao() {
        return imagesCacheModelDao;
    }

    public RequestsCacheModelDao getRequestsCacheModelDao() {
        return requestsCacheModelDao;
    }

    public LocalizableStringDao getLocalizableStringDao() {
        return localizableStringDao;
    }

    public StoreDao getStoreDao() {
        return storeDao;
    }

    public StoreLocalizableStringLinkDao getStoreLocalizableStringLinkDao() {
        return storeLocalizableStringLinkDao;
    }

}
