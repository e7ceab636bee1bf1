/*
 * Stand-in for the cherish social SDK's signed-in user info (QQ / WeChat profile). The stand-in
 * SocialHelper never signs anyone in, so no instance is ever handed out.
 */
package com.cherish.sdk.social.entities;

public class ThirdInfoEntity {

    private String nickname;
    private String sex;
    private String avatar;
    private String openId;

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
