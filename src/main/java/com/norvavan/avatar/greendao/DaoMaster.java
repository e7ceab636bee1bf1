/*
 * Holds the schema of the favourites store. The constructor registers both DAO classes, so each
 * session built from this master gets a config for each of them. DevOpenHelper creates or rebuilds
 * the two tables when Android opens the file.
 */
package com.norvavan.avatar.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema: creates the tables of {@link AvatarDao} and {@link WallPaperEntityDao} and
 * hands out {@link DaoSession}s.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes DevOpenHelper.onUpgrade drop both tables on the next open, so all
     * stored rows are lost.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AvatarDao.createTable(db, ifNotExists);
        WallPaperEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AvatarDao.dropTable(db, ifExists);
        WallPaperEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AvatarDao.class);
        registerDaoClass(WallPaperEntityDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key again returns the
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an upgrade drops and recreates them. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS tolerates a missing table. Recreating then uses plain CREATE, since the
            // tables were just dropped.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
