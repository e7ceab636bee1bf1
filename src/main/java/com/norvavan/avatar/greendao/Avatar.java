/*
 * Entity for one image record, read from server JSON by Gson and stored as a row of "AVATAR"
 * through AvatarDao. index is the row key: it stays null for items parsed from JSON and is filled
 * in by the DAO once the row is inserted. idStr carries the server id that lookups and deletes
 * use. user is never persisted, so rows read back from the table have it null.
 */
package com.norvavan.avatar.greendao;

import com.norvavan.avatar.bean.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity mapped to table "AVATAR". The uploader (user) is read from JSON but not stored.
 */
public class Avatar implements Serializable {

    /**
     * Null until inserted. AvatarDao binds nothing for a null key, so SQLite assigns the next
     * AUTOINCREMENT value.
     */
    private Long index;
    /**
     * The JSON "id" lands here. The table keeps a unique index on this column.
     */
    @SerializedName("id")
    private String idStr;
    private long time;
    private int ncos;
    private String thumb;
    private String img;
    private int rank;
    private String name;
    private int view;
    private int favs;
    private String desc;
    /**
     * Stored as 0 or 1 in FLAG_IS_AD.
     */
    private boolean flagIsAd;
    private User user;

    /**
     * Gson uses this no-argument constructor and then fills the fields from JSON.
     */
    public Avatar() {
    }

    /**
     * The argument order matches the column order that AvatarDao.readEntity reads. The user field
     * is not among the arguments.
     */
    public Avatar(Long index, String idStr, long time, int ncos, String thumb, String img, int rank, String name, int view, int favs, String desc, boolean flagIsAd) {
        this.index = index;
        this.idStr = idStr;
        this.time = time;
        this.ncos = ncos;
        this.thumb = thumb;
        this.img = img;
        this.rank = rank;
        this.name = name;
        this.view = view;
        this.favs = favs;
        this.desc = desc;
        this.flagIsAd = flagIsAd;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNcos() {
        return ncos;
    }

    public void setNcos(int ncos) {
        this.ncos = ncos;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getFavs() {
        return favs;
    }

    public void setFavs(int favs) {
        this.favs = favs;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean getFlagIsAd() {
        return flagIsAd;
    }

    public void setFlagIsAd(boolean flagIsAd) {
        this.flagIsAd = flagIsAd;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
