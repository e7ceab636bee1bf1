/*
 * Holds one greenDAO DAO per entity, Avatar and WallPaperEntity, over one database. The
 * constructor clones each shared DaoConfig, gives the clone an identity scope of the requested
 * type, builds the DAO on it, and registers it by entity class so generic session calls can find
 * it. clear empties both identity scopes.
 */
package com.norvavan.avatar.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final AvatarDao avatarDao;
    private final WallPaperEntityDao wallPaperEntityDao;

    private final DaoConfig avatarDaoConfig;
    private final DaoConfig wallPaperEntityDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions built from the
        // same map. The map must contain both DAO classes, or get returns null and clone throws.
        avatarDaoConfig = daoConfigMap.get(AvatarDao.class).clone();
        avatarDaoConfig.initIdentityScope(type);

        wallPaperEntityDaoConfig = daoConfigMap.get(
                WallPaperEntityDao.class).clone();
        wallPaperEntityDaoConfig.initIdentityScope(type);


        avatarDao = new AvatarDao(avatarDaoConfig, this);
        wallPaperEntityDao = new WallPaperEntityDao(wallPaperEntityDaoConfig,
                this);

        registerDao(Avatar.class, avatarDao);
        registerDao(WallPaperEntity.class, wallPaperEntityDao);
    }

    public void clear() {
        avatarDaoConfig.clearIdentityScope();
        wallPaperEntityDaoConfig.clearIdentityScope();
    }

    public AvatarDao getAvatarDao() {
        return avatarDao;
    }

    public WallPaperEntityDao getWallPaperEntityDao() {
        return wallPaperEntityDao;
    }

}
