/*
 * Maps WallPaperEntity to the WALL_PAPER_ENTITY table for greenDAO. Each Properties ordinal is
 * also the cursor offset used by readEntity, and one less than the 1-based bind index in
 * bindValues. These three must stay in step with the column list in createTable. The key is the
 * Long index, an autoincrement row id that is written back into the entity after insert.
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
 * DAO for table "WALL_PAPER_ENTITY".
 */
public class WallPaperEntityDao extends AbstractDao<WallPaperEntity, Long> {

    public static final String TABLENAME = "WALL_PAPER_ENTITY";

    /**
     * Properties of entity WallPaperEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named "index" in lower case, unlike the others. Since INDEX is an SQL
         * keyword, createTable quotes every column name.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property IdStr = new Property(1, String.class, "idStr", false, "ID_STR");
        public final static Property Wp = new Property(2, String.class, "wp", false, "WP");
        public final static Property Atime = new Property(3, int.class, "atime", false, "ATIME");
        public final static Property Thumb = new Property(4, String.class, "thumb", false, "THUMB");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property Preview = new Property(6, String.class, "preview", false, "PREVIEW");
        public final static Property IsAdFlag = new Property(7, boolean.class, "isAdFlag", false, "IS_AD_FLAG");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");

    }


    public WallPaperEntityDao(DaoConfig config) {
        super(config);
    }


    public WallPaperEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建数据库表
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +//
                "\"index\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID_STR\" TEXT," + // 1: idStr
                "\"WP\" TEXT," + // 2: wp
                "\"ATIME\" INTEGER NOT NULL ," + // 3: atime
                "\"THUMB\" TEXT," + // 4: thumb
                "\"IMG\" TEXT," + // 5: img
                "\"PREVIEW\" TEXT," + // 6: preview
                "\"IS_AD_FLAG\" INTEGER NOT NULL ," + // 7: isAdFlag
                "\"TYPE\" INTEGER NOT NULL );"); // 8: type
        // With ifNotExists the index also gets IF NOT EXISTS. A second row with the same ID_STR
        // fails the unique constraint, while rows with NULL ID_STR do not collide in SQLite.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_WALL_PAPER_ENTITY_ID_STR ON \"" + TABLENAME + "\" (\"ID_STR\" ASC);");
    }

    /**
     * 删除数据库表
     */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its ID_STR index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * Must bind exactly as the SQLiteStatement overload does.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WallPaperEntity entity) {
        // Resets every parameter to NULL, so a null field leaves NULL rather than a value bound
        // earlier on the same statement.
        stmt.clearBindings();

        Long index = entity.getIndex();
        // A null index stays NULL, so SQLite assigns a new autoincrement row id on insert.
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String wp = entity.getWp();
        if (wp != null) {
            stmt.bindString(3, wp);
        }
        stmt.bindLong(4, entity.getAtime());

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }

        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }
        // The boolean becomes 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsAdFlag() ? 1L : 0L);
        stmt.bindLong(9, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WallPaperEntity entity) {
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String idStr = entity.getIdStr();
        if (idStr != null) {
            stmt.bindString(2, idStr);
        }

        String wp = entity.getWp();
        if (wp != null) {
            stmt.bindString(3, wp);
        }
        stmt.bindLong(4, entity.getAtime());

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(5, thumb);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }

        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(7, preview);
        }
        stmt.bindLong(8, entity.getIsAdFlag() ? 1L : 0L);
        stmt.bindLong(9, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor row; a NULL key gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public WallPaperEntity readEntity(Cursor cursor, int offset) {
        // Columns 3, 7 and 8 are NOT NULL in the schema, so they are read without a null check.
        WallPaperEntity entity = new WallPaperEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idStr
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wp
                cursor.getInt(offset + 3), // atime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumb
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // preview
                cursor.getShort(offset + 7) != 0, // isAdFlag
                cursor.getInt(offset + 8) // type
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, WallPaperEntity entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAtime(cursor.getInt(offset + 3));
        entity.setThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPreview(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsAdFlag(cursor.getShort(offset + 7) != 0);
        entity.setType(cursor.getInt(offset + 8));
    }

    /**
     * The INTEGER PRIMARY KEY column aliases SQLite's rowid, so the returned rowId is the new
     * index value.
     */
    @Override
    protected final Long updateKeyAfterInsert(WallPaperEntity entity, long rowId) {
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WallPaperEntity entity) {
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity, whereas getKey returns null for a null entity.
     */
    @Override
    public boolean hasKey(WallPaperEntity entity) {
        return entity.getIndex() != null;
    }

    /**
     * Returning true allows greenDAO update calls on this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


}
