/*
 * Wraps the user endpoints (login, collect and download records, phone binding and captchas) as
 * RxJava Observables over UserService. Each method subscribes on the io pool and maps the reply,
 * checking for code 0, into its data, a Boolean, an empty default or null. Most also observe on
 * the Android main thread, but loginToWeb and loadProfileDownload do not, so their results arrive
 * on an io thread. loginToWeb is the only method that changes state elsewhere: it writes the
 * logged-in user into UserLoginManager.
 */
package com.norvavan.avatar.model.observable;

import android.util.Pair;

import com.norvavan.avatar.api.UserService;
import com.norvavan.avatar.bean.BindStatus;
import com.norvavan.avatar.bean.PictureCaptcha;
import com.norvavan.avatar.bean.UserBean;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.user.UserLoginManager;
import com.cherish.nethelper.RetrofitHelper;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserObservable {


    /**
     * 请求登陆接口
     */
    public static Observable<UserBean> loginToWeb(final UserBean userBean) {
        // On code 0 the vip data is set on the caller's own UserBean, and that same object is
        // stored as the current user and emitted. Any other code clears the stored user, so a
        // failed login also drops an earlier session, and the null return ends the stream with an
        // error under RxJava 2.
        return getUserService().login(userBean.getOpenid())
                .subscribeOn(Schedulers.io())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        userBean.setVip(baseBean.getData());
                        UserLoginManager.setUser(userBean);
                        return userBean;

                    }
                    UserLoginManager.setUser(null);
                    return null;
                });
    }



    private static UserService getUserService() {
        // A service instance is taken from the shared RetrofitHelper each time a method builds its
        // request.
        return RetrofitHelper.getInstance().createService(UserService.class);

    }



    /**
     * These lists are static, so one pair is shared across the whole process by any code that
     * reads or fills them.
     */
    public static List<WallPaperEntity> collectWallPapers = new ArrayList<>();
    public static List<Avatar> collectAvatars = new ArrayList<>();




    /**
     * 请求收藏信息
     */
    public static Observable<JsonObject> loadProfileCollect(String openId) {
        return getUserService().getProfileCollect(openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return baseBean.getData();
                    }
                    return null;
                });
    }

    /**
     * 请求下载信息
     */
    public static Observable<JsonObject> loadProfileDownload(String openId) {
        // Unlike loadProfileCollect there is no observeOn here, so the JsonObject is delivered on
        // the io thread.
        return getUserService().getProfileDownload(openId)
                .subscribeOn(Schedulers.io())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return baseBean.getData();
                    }
                    return null;
                });
    }


    /**
     * 上传收藏信息
     */
    public static Observable<Boolean> postCollect(String sid, String uid, String type) {
        // Arguments arrive as sid, uid but go to the service as uid, sid; postDownload and both
        // delete methods use the same mapping, so keep all four in step if a signature changes.
        return getUserService().postProfileCollect(uid, sid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return true;
                    }
                    return false;
                });
    }

    /**
     * 上传下载信息
     */
    public static Observable<Boolean> postDownload(String sid, String uid, String type) {
        // Same shape as postCollect: any non-zero code becomes false, and the server message is
        // dropped.
        return getUserService().postProfileDownload(uid, sid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return true;
                    }
                    return false;
                });
    }

    /**
     * 删除收藏信息
     */
    public static Observable<Boolean> deleteCollect(String sid, String uid, String type) {
        return getUserService().deleteProfileCollect(uid, sid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return true;
                    }
                    return false;
                });
    }

    /**
     * 删除下载信息
     */
    public static Observable<Boolean> deleteDownload(String sid, String uid, String type) {
        return getUserService().deleteProfileDownload(uid, sid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        return true;
                    }
                    return false;
                });
    }

    /**
     * 检测绑定状态
     */
    public static Observable<BindStatus> checkBindStatus(String openid) {
        return getUserService().checkBindStatus(openid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    // Reads getRes instead of getData, and on failure emits an empty BindStatus
                    // instead of null, so subscribers always receive an item to inspect.
                    if (baseBean.getCode() == 0) {
                        return baseBean.getRes();
                    }
                    return new BindStatus();
                });
    }


    /**
     * 请求图片验证码
     */
    public static Observable<PictureCaptcha> getPictureCaptcha() {
        return getUserService().getPictureCaptcha()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    if (baseBean.getCode() == 0) {
                        // Like checkBindStatus this reads getRes, but a non-zero code yields null.
                        return baseBean.getRes();
                    }
                    return null;
                });
    }

    /**
     * 请求短信验证码
     */
    public static Observable<Pair<Boolean, String>> getSmsCodeCaptcha(String phone, String id, String code) {
        return getUserService().getSmsCodeCaptcha(phone, id, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> {
                    // The server message is kept for both outcomes, so the caller can show why
                    // sending failed; for example, code 5 with a message gives Pair(false,
                    // message).
                    return new Pair<>(baseBean.getCode() == 0, baseBean.getMsg());
                });
    }

    /**
     * 绑定手机
     */
    public static Observable<Boolean> bind(String openid, String phone, String code) {
        return getUserService().bindPhone(openid, phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> baseBean.getCode() == 0);
    }

    /**
     * 解绑手机
     */
    public static Observable<Boolean> unbind(String openid, String phone, String code) {
        return getUserService().unbindPhone(openid, phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> baseBean.getCode() == 0);
    }

    /**
     * 发送验证码
     */
    public static Observable<Boolean> sendCode(String phone) {
        return getUserService().sendCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseBean -> baseBean.getCode() == 0);
    }
}
