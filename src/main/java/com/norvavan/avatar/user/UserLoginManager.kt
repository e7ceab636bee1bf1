package com.norvavan.avatar.user

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.UserBean
import com.norvavan.avatar.event.LoginSuccessEvent
import com.norvavan.avatar.event.LogoutEvent
import com.norvavan.avatar.model.observable.UserObservable
import com.norvavan.avatar.model.rxjava.RxBus
import com.norvavan.avatar.ui.widget.LoginDialog
import com.cherish.basekit.utils.SPUtils
import com.cherish.basekit.utils.ToastUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The signed-in user, kept as JSON in SPUtils so it outlives a restart. A user counts as logged
 * in once the server's login answer (its uid) is stored with it; only that answer carries the VIP
 * state. Changes are told on RxBus, on the main thread: LoginSuccessEvent when a logged-in user
 * is stored, LogoutEvent when the user is removed.
 */
object UserLoginManager {

    private const val KEY_USER = "login_user"

    private val gson = Gson()

    /**
     * The stored user, or a blank one (no openid, no uid, not VIP) when nobody is stored.
     */
    @JvmStatic
    fun getUser(): UserBean {
        return stored() ?: UserBean(null, null, null, null, null)
    }

    /**
     * Stores the user, or removes it for null. May run on any thread (the login answer is stored
     * on the io thread).
     */
    @JvmStatic
    @Synchronized
    fun setUser(user: UserBean?) {
        if (user == null) {
            SPUtils.remove(KEY_USER)
            // the cached server favourites belong to the user who left
            UserObservable.collectAvatars.clear()
            UserObservable.collectWallPapers.clear()
            post(LogoutEvent())
        } else {
            SPUtils.putString(KEY_USER, gson.toJson(user))
            if (isLogin()) post(LoginSuccessEvent(user))
        }
    }

    @JvmStatic
    fun isLogin(): Boolean {
        val user = stored() ?: return false
        return !user.openid.isNullOrEmpty() && !user.uid.isNullOrEmpty()
    }

    @JvmStatic
    fun isVip(): Boolean {
        return isLogin() && getUser().isVip
    }

    /**
     * Forgets the user (after logout or account removal).
     */
    @JvmStatic
    fun clear() {
        setUser(null)
    }

    /**
     * Asks for confirmation, then forgets the user.
     */
    @JvmStatic
    fun logout(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("确定退出登录吗？")
            .setPositiveButton("退出") { _, _ ->
                clear()
                ToastUtils.showShort("已退出登录")
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Runs the listener at once for a logged-in user; otherwise opens the login dialog, which runs
     * it after a successful login.
     */
    @JvmStatic
    fun checkLoginState(activity: Activity, listener: LoginStateListener) {
        if (isLogin()) {
            listener.handleLogin()
        } else {
            LoginDialog(activity, R.style.ActionSheetDialogStyle, listener).show()
        }
    }

    private fun stored(): UserBean? {
        val json = SPUtils.getString(KEY_USER, null) ?: return null
        return try {
            gson.fromJson(json, UserBean::class.java)
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            RxBus.getDefault().post(event)
        } else {
            AndroidSchedulers.mainThread().scheduleDirect { RxBus.getDefault().post(event) }
        }
    }

    fun interface LoginStateListener {
        fun handleLogin()
    }
}
