/*
 * Gives one unit of work over the six registered DAOs, each with its own identity scope. The
 * constructor clones each shared DaoConfig from DaoMaster's map and sets the requested scope type
 * on the clone. It then builds the DAO on that config and registers it against its entity class.
 * clear empties every DAO's entity cache without touching database rows. The getters return the
 * same DAO instances for the session's lifetime.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheModel;
import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheModelDao;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModelDao;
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

public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are private clones, so identity caches are not shared between sessions.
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

        // Cloning before initIdentityScope keeps the scope on this session's copy and leaves the
        // DaoMaster template unchanged. If the class was never registered, get returns null and
        // clone throws NullPointerException.
        shootingNoteDaoConfig = daoConfigMap.get(ShootingNoteDao.class).clone();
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

        // DAOs are created only after their configs hold an identity scope, since each DAO takes
        // the config as built.
        shootingNoteDao = new ShootingNoteDao(shootingNoteDaoConfig, this);
        imagesCacheModelDao = new ImagesCacheModelDao(imagesCacheModelDaoConfig, this);
        requestsCacheModelDao = new RequestsCacheModelDao(requestsCacheModelDaoConfig, this);
        localizableStringDao = new LocalizableStringDao(localizableStringDaoConfig, this);
        storeDao = new StoreDao(storeDaoConfig, this);
        storeLocalizableStringLinkDao = new StoreLocalizableStringLinkDao(storeLocalizableStringLinkDaoConfig, this);

        // Maps the entity class to its DAO. Generic session operations on an entity object use
        // this map to find the right DAO.
        registerDao(ShootingNote.class, shootingNoteDao);
        registerDao(ImagesCacheModel.class, imagesCacheModelDao);
        registerDao(RequestsCacheModel.class, requestsCacheModelDao);
        registerDao(LocalizableString.class, localizableStringDao);
        registerDao(Store.class, storeDao);
        registerDao(StoreLocalizableStringLink.class, storeLocalizableStringLinkDao);
    }
    
    /**
     * Call this to discard cached entities, for example after the database is changed outside
     * these DAOs. Without it, later loads can return stale cached objects.
     */
    public void clear() {
        shootingNoteDaoConfig.clearIdentityScope();
        imagesCacheModelDaoConfig.clearIdentityScope();
        requestsCacheModelDaoConfig.clearIdentityScope();
        localizableStringDaoConfig.clearIdentityScope();
        storeDaoConfig.clearIdentityScope();
        storeLocalizableStringLinkDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor, never a new one.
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
