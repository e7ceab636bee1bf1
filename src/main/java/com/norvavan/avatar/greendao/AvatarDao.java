/*
 * Maps Avatar objects to rows of the SQLite table "AVATAR" for greenDAO. Properties describes each
 * column, createTable and dropTable manage the schema, the two bindValues methods write an entity
 * into an insert or update statement, and readKey and the two readEntity methods build or refill
 * entities from a cursor. Every part uses one column order: Property ordinal n is statement
 * parameter n+1 and cursor column offset+n. Adding or moving a column therefore means changing
 * Properties, the table SQL, both bindValues methods and both readEntity methods together.
 */
package com.norvavan.avatar.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AVATAR", laid out like {@link WallPaperEntityDao}.
 */
public class AvatarDao extends AbstractDao<Avatar, Long> {

    public static final String TABLENAME = "AVATAR";

    public static class Properties {
        /**
         * The primary key, with the lower-case column name "index". createTable quotes it because
         * INDEX is an SQL keyword.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        /**
         * DaoUtils queries and deletes by this property.
         */
        public final static Property IdStr = new Property(1, String.class, "idStr", false, "ID_STR");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Ncos = new Property(3, int.class, "ncos", false, "NCOS");
        public final static Property Thumb = new Property(4, String.class, "thumb", false, "THUMB");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property Rank = new Property(6, int.class, "rank", false, "RANK");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property View = new Property(8, int.class, "view", false, "VIEW");
        public final static Property Favs = new Property(9, int.class, "favs", false, "FAVS");
        public final static Property Desc = new Property(10, String.class, "desc", false, "DESC");
        public final static Property FlagIsAd = new Property(11, boolean.class, "flagIsAd", false, "FLAG_IS_AD");
    }

    public AvatarDao(DaoConfig config) {
        super(config);
    }

    public AvatarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists only adds "IF NOT EXISTS ". DevOpenHelper passes false on first create, so
        // the table must not exist yet at that point.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"index\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"ID_STR\" TEXT," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"NCOS\" INTEGER NOT NULL," +
                "\"THUMB\" TEXT," +
                "\"IMG\" TEXT," +
                "\"RANK\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"VIEW\" INTEGER NOT NULL," +
                "\"FAVS\" INTEGER NOT NULL," +
                "\"DESC\" TEXT," +
                "\"FLAG_IS_AD\" INTEGER NOT NULL);");
        // With this unique index, an INSERT OR REPLACE whose ID_STR already exists deletes the old
        // row and inserts the new one, so each server id is stored once. SQLite treats NULL values
        // as distinct, so rows with a null idStr are never merged.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AVATAR_ID_STR ON \"" + TABLENAME + "\" (\"ID_STR\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Avatar entity) {
        // The statement is reused, so clearing it first matters: a null field left unbound must
        // become SQL NULL and must not keep the previous entity's value.
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            // When no index is bound, the key parameter is NULL and SQLite picks the AUTOINCREMENT
            // key.
            stmt.bindLong(1, index);
        }
        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getNcos());
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getRank());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getView());
        stmt.bindLong(10, entity.getFavs());
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        // Booleans are stored as 1 or 0.
        stmt.bindLong(12, entity.getFlagIsAd() ? 1L : 0L);
    }

    /**
     * This method makes the same bindings as the one above, but on Android's SQLiteStatement. The
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Avatar entity) {
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getNcos());
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getRank());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getView());
        stmt.bindLong(10, entity.getFavs());
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        stmt.bindLong(12, entity.getFlagIsAd() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, read at offset, and is null when the row has none.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Avatar readEntity(Cursor cursor, int offset) {
        // The key and the nullable text columns use isNull checks. The NOT NULL integer columns
        // are read directly, and FLAG_IS_AD becomes true for any nonzero value.
        return new Avatar(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.getShort(offset + 11) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, Avatar entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructor call
        // above. user is left untouched.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setNcos(cursor.getInt(offset + 3));
        entity.setThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRank(cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setView(cursor.getInt(offset + 8));
        entity.setFavs(cursor.getInt(offset + 9));
        entity.setDesc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFlagIsAd(cursor.getShort(offset + 11) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Avatar entity, long rowId) {
        // Copies the SQLite row id into the entity, so a later update or delete by key finds this
        // row.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Avatar entity) {
        return entity != null ? entity.getIndex() : null;
    }

    @Override
    public boolean hasKey(Avatar entity) {
        // An entity parsed from JSON has no index, so it counts as keyless until it is inserted.
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on these entities.
        return true;
    }
}
