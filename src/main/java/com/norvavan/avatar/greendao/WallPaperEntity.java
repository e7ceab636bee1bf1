/*
 * Wallpaper record that is both parsed from JSON by Gson through @SerializedName and stored as a
 * row by WallPaperEntityDao. index is the database key, filled in after insert. idStr carries the
 * JSON "id" and is unique in the table. isAdFlag and type have no @SerializedName, so Gson matches
 * them by field name.
 */
package com.norvavan.avatar.greendao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity mapped to table "WALL_PAPER_ENTITY".
 */
public class WallPaperEntity implements Serializable {

    /**
     * Null until the entity is inserted; WallPaperEntityDao.updateKeyAfterInsert then sets it to
     * the new row id.
     */
    private Long index;

    @SerializedName("id")
    private String idStr;

    @SerializedName("wp")
    private String wp;
    @SerializedName("atime")
    private int atime;
    /**
     * 壁纸缩略图
     */
    @SerializedName("thumb")
    private String thumb;
    /**
     * 壁纸大图
     */
    @SerializedName("img")
    private String img;
    /**
     * 视频壁纸预览地址
     */
    @SerializedName("preview")
    private String preview;
    /**
     * Stored as INTEGER 0 or 1 in IS_AD_FLAG.
     */
    private boolean isAdFlag;
    /**
     * 壁纸标记是第几个数据
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The argument order matches the cursor column order 0 to 8 that WallPaperEntityDao.readEntity
     * passes in, so reordering the parameters shifts data between fields.
     */
    public WallPaperEntity(Long index, String idStr, String wp, int atime, String thumb, String img, String preview, boolean isAdFlag, int type) {
        this.index = index;
        this.idStr = idStr;
        this.wp = wp;
        this.atime = atime;
        this.thumb = thumb;
        this.img = img;
        this.preview = preview;
        this.isAdFlag = isAdFlag;
        this.type = type;
    }

    /**
     * Fixed so that Java serialization of this Serializable class stays compatible while the value
     * is unchanged; changing it breaks reading instances serialized before.
     */
    private static final long serialVersionUID = 3730717666598164935L;

    public WallPaperEntity() {
    }


    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getWp() {
        return this.wp;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public int getAtime() {
        return this.atime;
    }

    public void setAtime(int atime) {
        this.atime = atime;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImg() {
        return this.img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPreview() {
        return this.preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setIsAdFlag(boolean adFlag) {
        isAdFlag = adFlag;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }


    /**
     * The ad flag. The DAO uses this getter when binding; Kotlin reads it as isAdFlag.
     */
    public boolean getIsAdFlag() {
        return this.isAdFlag;
    }
}
