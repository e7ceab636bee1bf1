/*
 * Stand-in for the cherish social SDK's signed-in user info (QQ / WeChat profile): the stand-in
 * SocialHelper hands one out for the device's stand-in account at each login.
 */
package com.cherish.sdk.social.entities;

public class ThirdInfoEntity {

    private String nickname;
    private String sex;
    private String avatar;
    private String openId;

    public ThirdInfoEntity(String nickname, String sex, String avatar, String openId) {
        this.nickname = nickname;
        this.sex = sex;
        this.avatar = avatar;
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOpenId() {
        return openId;
    }
}
