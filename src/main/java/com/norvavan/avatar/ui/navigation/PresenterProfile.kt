/*
 * Drives the profile screen's account actions for an attached ViewProfile. It shows the login
 * state, puts the VIP and favourites actions behind login, uploads locally stored favourites once,
 * and handles phone binding tied to the user's openid. init must run first: it stores the Activity
 * used by every login and navigation call, where reading the lateinit earlier throws, and it
 * subscribes to login and logout bus events. The bus subscriptions and the favourite uploads share
 * compositeDisposable, which is disposed in onDetachMvpView. The shared-preference flag "uploaded"
 * decides whether the favourites action uploads first or opens ProfileLocalActivity directly.
 */
package com.norvavan.avatar.ui.navigation

import android.app.Activity
import com.norvavan.avatar.db.DaoUtils
import com.norvavan.avatar.event.LoginSuccessEvent
import com.norvavan.avatar.event.LogoutEvent
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.model.rxjava.RxBus
import com.norvavan.avatar.ui.purchase.PurchaseActivity
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.basekit.utils.ProgressDialogUtil
import com.cherish.basekit.utils.SPUtils
import com.cherish.basekit.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable

class PresenterProfile : MvpPresenter<ViewProfile>() {

    lateinit var mActivity: Activity
    /**
     * After dispose(), a CompositeDisposable disposes anything added to it at once, so this
     * presenter instance cannot subscribe again after detach.
     */
    val compositeDisposable = CompositeDisposable()

    fun init(activity: Activity) {
        this.mActivity = activity
        // Subscribe first, then push the current state, because the bus only reports later login
        // or logout changes.
        initDisposable()
        initLoginState()
    }

    private fun initDisposable() {
        //登录成功
        val loginSuccess = RxBus.getDefault().toObserverable(LoginSuccessEvent::class.java)
                .subscribe {
                    // If an event arrives while no view is attached, the mvpView?. call drops it.
                    mvpView?.onLoginSuccess(it.userBean.nickname, it.userBean.avatar)
                }
        compositeDisposable.add(loginSuccess)

        //退出登录
        val logoutSuccess = RxBus.getDefault().toObserverable(LogoutEvent::class.java)
                .subscribe {
                    mvpView?.onLogOut()
                }
        compositeDisposable.add(logoutSuccess)
    }

    fun initLoginState() {
        if (UserLoginManager.isLogin()) {
            mvpView?.onLoginSuccess(UserLoginManager.getUser().nickname, UserLoginManager.getUser().avatar)
        } else {
            mvpView?.onLogOut()
        }
    }

    fun onExitClick() {
        UserLoginManager.logout(mActivity)
    }

    fun onLoginClick() {
        // The block refreshes the header with the user's nickname and avatar; checkLoginState
        // decides when it runs.
        UserLoginManager.checkLoginState(mActivity) {
            mvpView?.onLoginSuccess(UserLoginManager.getUser().nickname, UserLoginManager.getUser().avatar)
        }
    }

    fun onVipClick() {
        // A user who is already logged in goes straight to purchase without a header refresh;
        // otherwise the header is refreshed and then purchase opens.
        if (UserLoginManager.isLogin()) {
            navToPurchase()
        } else {
            UserLoginManager.checkLoginState(mActivity) {
                mvpView?.onLoginSuccess(UserLoginManager.getUser().nickname, UserLoginManager.getUser().avatar)
                navToPurchase()
            }
        }
    }

    private fun navToPurchase() {
        PurchaseActivity.launch(mActivity)
    }

    fun onCollectClick() {
        UserLoginManager.checkLoginState(mActivity) {
            mvpView?.onLoginSuccess(UserLoginManager.getUser().nickname, UserLoginManager.getUser().avatar)
            // The flag defaults to false, so when nothing is stored, the upload runs before the
            // list opens.
            if (!SPUtils.getBoolean("uploaded", false)) {
                //上传云端收藏数据
                uploadProfileCollect()
            } else {
                ProfileLocalActivity.launch(mActivity, 0)
            }
        }
    }


    /**
     * Each kind is posted as one comma-joined id string. For example, ids 3, 7 and 9 become
     * "3,7,9". Local rows of a kind are deleted only after the server returns true. uploadFinish
     * runs only once both flags are true. A kind with no rows counts as finished from the start.
     * Both posts are disposed with the bus subscriptions when the view detaches; a failed request
     * ends as a false answer does.
     */
    fun uploadProfileCollect() {
        val avatars = DaoUtils.getAvatarManager().QueryAll(Avatar::class.java)
        val walls = DaoUtils.getWallPaperManager().QueryAll(WallPaperEntity::class.java)

        // With nothing stored locally, the flag is set without any request and the list opens at
        // once.
        if (avatars.isEmpty() && walls.isEmpty()) {
            SPUtils.putBoolean("uploaded", true)
            ProfileLocalActivity.launch(mActivity, 0)
            return
        }

        // The dialog is dismissed either in uploadFinish or in a failure branch.
        ProgressDialogUtil.showProgress(mActivity, "收藏数据上传中...")

        // Both requests' callbacks change these captured locals; whichever success callback finds
        // the other flag already true calls uploadFinish.
        var uploadAvatarFinish = false
        var uploadWallpaperFinish = false

        val sb = StringBuilder()
        if (avatars != null && !avatars.isEmpty()) {
            for (i in 0 until avatars.size) {
                // The comma is added before every id except the first.
                if (0 != i) sb.append(",")
                sb.append(avatars.get(i).getIdStr())
            }
            compositeDisposable.add(UserObservable.postCollect(sb.toString(), UserLoginManager.getUser().getUid(), "avatar")
                    .subscribe({
                        if (it) {
                            DaoUtils.getAvatarManager().deleteAll(Avatar::class.java)
                            uploadAvatarFinish = true
                            if (uploadWallpaperFinish) uploadFinish()
                        } else {
                            // On failure the flag stays false and "uploaded" is not set. For
                            // example, if wallpapers succeed and avatars fail, the wallpaper rows
                            // are already deleted, and the next tap re-queries and posts only the
                            // avatars.
                            ToastUtils.showShort("数据上传失败")
                            ProgressDialogUtil.dismiss()
                        }
                    }, {
                        ToastUtils.showShort("数据上传失败")
                        ProgressDialogUtil.dismiss()
                    }))
        } else {
            uploadAvatarFinish = true
        }

        val sb1 = StringBuilder()
        if (walls != null && !walls.isEmpty()) {
            for (i in 0 until walls.size) {
                if (0 != i) sb1.append(",")
                sb1.append(walls.get(i).getIdStr())
            }
            compositeDisposable.add(UserObservable.postCollect(sb1.toString(), UserLoginManager.getUser().getUid(), "wallpaper")
                    .subscribe({
                        if (it) {
                            uploadWallpaperFinish = true
                            DaoUtils.getWallPaperManager().deleteAll(WallPaperEntity::class.java)
                            if (uploadAvatarFinish) uploadFinish()
                        } else {
                            ToastUtils.showShort("数据上传失败")
                            ProgressDialogUtil.dismiss()
                        }
                    }, {
                        ToastUtils.showShort("数据上传失败")
                        ProgressDialogUtil.dismiss()
                    }))
        } else {
            uploadWallpaperFinish = true
        }
    }

    /**
     * Setting "uploaded" makes every later favourites tap skip the upload and open
     * ProfileLocalActivity with argument 0.
     */
    fun uploadFinish() {
        ProgressDialogUtil.dismiss()
        SPUtils.putBoolean("uploaded", true)
        ToastUtils.showShort("数据上传成功")
        ProfileLocalActivity.launch(mActivity, 0)
    }

    fun checkBindStatus() {
        // With a null or empty openid nothing is sent and the view gets no answer. This request is
        // not added to compositeDisposable.
        UserLoginManager.getUser().openid?.takeIf { it.isNotEmpty() }?.let { openid ->
            UserObservable.checkBindStatus(openid)
                    .subscribe({
                        mvpView?.onBindStatus(it)
                    }, { it.printStackTrace() })
        }
    }

    fun sendCode(tel: String) {
        // Only a false result is shown to the user; a successful send is silent.
        UserObservable.sendCode(tel)
                .subscribe {
                    if (!it) {
                        ToastUtils.showShort("获取验证码失败")
                    }
                }
    }

    fun bind(tel: String, code: String, bindCallback: BindCallback?) {
        // With a null or empty openid the request is skipped and bindCallback is never called.
        UserLoginManager.getUser().openid?.takeIf { it.isNotEmpty() }?.let { openid ->
            UserObservable.bind(openid, tel, code)
                    .subscribe {
                        if (it) {
                            bindCallback?.bindResult(true)
                        } else {
                            bindCallback?.bindResult(false)
                        }
                    }
        }
    }

    /**
     * Same flow as bind, but the result is reported through unbindResult.
     */
    fun unbind(tel: String, code: String, bindCallback: BindCallback?) {
        UserLoginManager.getUser().openid?.takeIf { it.isNotEmpty() }?.let { openid ->
            UserObservable.unbind(openid, tel, code)
                    .subscribe {
                        if (it) {
                            bindCallback?.unbindResult(true)
                        } else {
                            bindCallback?.unbindResult(false)
                        }
                    }
        }
    }

    override fun onDetachMvpView() {
        // The check avoids disposing twice if detach is signalled more than once.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        super.onDetachMvpView()
    }

    /**
     * Both methods default to doing nothing, so a caller overrides only the result it needs.
     */
    open class BindCallback {
        open fun bindResult(success: Boolean) {}

        open fun unbindResult(success: Boolean) {}
    }

}
