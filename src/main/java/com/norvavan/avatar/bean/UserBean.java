package com.norvavan.avatar.bean;

/**
 * The signed-in user: what the QQ/WeChat sign-in gives (nickname, sex, avatar, openid) plus the
 * server's login answer (uid and VIP state). Java, because Kotlin callers read the VIP state both
 * as isVip and as isVip(). Until the login answer is set, uid and vipEnd are null and isVip is
 * false.
 */
public class UserBean {
    private String nickname;
    private String sex;
    private String avatar;
    private String openid;
    private VipBean vip;

    public UserBean(String nickname, String sex, String avatar, String openid, VipBean vip) {
        this.nickname = nickname;
        this.sex = sex;
        this.avatar = avatar;
        this.openid = openid;
        this.vip = vip;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOpenid() {
        return openid;
    }

    public void setVip(VipBean vip) {
        this.vip = vip;
    }

    public String getUid() {
        return vip == null ? null : vip.getUid();
    }

    public boolean isVip() {
        return vip != null && vip.isVip();
    }

    public String getVipEnd() {
        return vip == null ? null : vip.getVipEnd();
    }
}
