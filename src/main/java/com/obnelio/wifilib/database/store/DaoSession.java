package com.obnelio.wifilib.database.store;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.a.a;
import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends c {

    private final a aPEntityDaoConfig;

    private final APEntityDao aPEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, a> daoConfigMap) {
        super(db);

        // Each session takes its own config for APEntityDao from the map and applies its scope
        // type before building the DAO from it.
        aPEntityDaoConfig = daoConfigMap.get(APEntityDao.class).a();
        aPEntityDaoConfig.a(type);

        aPEntityDao = new APEntityDao(aPEntityDaoConfig, this);

        // Registers the DAO under the entity class, so the session can find it for APEntity
        // instances.
        registerDao(APEntity.class, aPEntityDao);
    }
    
    public void clear() {
        aPEntityDaoConfig.b().a();
    }

    public APEntityDao getAPEntityDao() {
        return aPEntityDao;
    }

}
