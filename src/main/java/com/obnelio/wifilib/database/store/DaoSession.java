/*
 * Holds one APEntityDao for a session, built from a private copy of the master's config with its
 * own identity scope, which clear empties.
 */
package com.obnelio.wifilib.database.store;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig aPEntityDaoConfig;

    private final APEntityDao aPEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate; the map must hold APEntityDao,
        // which the DaoMaster constructor registers.
        aPEntityDaoConfig = daoConfigMap.get(APEntityDao.class).clone();
        aPEntityDaoConfig.initIdentityScope(type);

        aPEntityDao = new APEntityDao(aPEntityDaoConfig, this);

        registerDao(APEntity.class, aPEntityDao);
    }
    
    public void clear() {
        aPEntityDaoConfig.getIdentityScope().clear();
    }

    public APEntityDao getAPEntityDao() {
        return aPEntityDao;
    }

}
