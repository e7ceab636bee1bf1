/*
 * Opens the favourites database "avatar.db" once through init and hands out two EntityManager
 * objects, one for Avatar rows and one for WallPaperEntity rows, both sharing the single
 * DaoSession. Each manager finds and deletes rows by the idStr column rather than by the numeric
 * row key, so items parsed from server JSON can be matched. init must run before either getter,
 * which otherwise returns null.
 */
package com.norvavan.avatar.db;

import android.content.Context;

import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.greendao.AvatarDao;
import com.norvavan.avatar.greendao.DaoMaster;
import com.norvavan.avatar.greendao.DaoSession;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.greendao.WallPaperEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * The local favourites database: one manager per entity, keyed by the server id (idStr).
 */
public class DaoUtils {
    private static DaoSession daoSession;
    private static EntityManager<Avatar> avatarManager;
    private static EntityManager<WallPaperEntity> wallPaperManager;

    public static void init(Context context) {
        // DevOpenHelper creates the tables on first open. The session uses greenDAO's session
        // identity scope, so a row loaded twice comes back as the same cached object.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "avatar.db").getWritableDb()).newSession();
        avatarManager = new EntityManager<>(daoSession.getAvatarDao(), AvatarDao.Properties.IdStr);
        wallPaperManager = new EntityManager<>(daoSession.getWallPaperEntityDao(), WallPaperEntityDao.Properties.IdStr);
    }

    public static EntityManager<Avatar> getAvatarManager() {
        return avatarManager;
    }

    public static EntityManager<WallPaperEntity> getWallPaperManager() {
        return wallPaperManager;
    }

    public static class EntityManager<T> {
        private final AbstractDao<T, Long> dao;
        private final Property idStr;

        EntityManager(AbstractDao<T, Long> dao, Property idStr) {
            this.dao = dao;
            this.idStr = idStr;
        }

        public List<T> findByIdStr(String id) {
            return dao.queryBuilder().where(idStr.eq(id)).list();
        }

        /** A row with the same idStr is replaced. */
        public long insertObject(T entity) {
            return dao.insertOrReplace(entity);
        }

        /** Deletes by idStr, so an entity read from the server (without a row key) is found too. */
        public void deleteObject(T entity) {
            dao.queryBuilder().where(idStr.eq(getIdStr(entity))).buildDelete().executeDeleteWithoutDetachingEntities();
            // The bulk delete bypasses the identity scope, so clearing it keeps later reads from
            // returning cached copies of deleted rows. This clears the cache for both entity
            // types.
            daoSession.clear();
        }

        public List<T> QueryAll(Class<T> type) {
            return daoSession.loadAll(type);
        }

        public void deleteAll(Class<T> type) {
            daoSession.deleteAll(type);
        }

        private String getIdStr(T entity) {
            // Anything that is not an Avatar is cast to WallPaperEntity, so only these two types
            // are supported.
            return entity instanceof Avatar ? ((Avatar) entity).getIdStr() : ((WallPaperEntity) entity).getIdStr();
        }
    }
}
