/*
 * Sends the account-closing request for an openid through UserService, working on an IO thread and
 * delivering results on the main thread to the attached ViewLogout. A response counts as success
 * only when its code is 0. Any other code, and any error raised by the call, both end in
 * onLogoutFailure. Each callback goes through mvpView?, so nothing is shown if no view is
 * attached.
 */
package com.norvavan.avatar.ui.logout

import com.norvavan.avatar.api.UserService
import com.norvavan.avatar.bean.BaseResult
import com.cherish.basekit.mvp.presenter.MvpPresenter
import com.cherish.nethelper.DefaultObserver
import com.cherish.nethelper.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PresenterLogout : MvpPresenter<ViewLogout>() {

    fun logout(openid: String) {
        RetrofitHelper.getInstance()
            .createService(UserService::class.java)
            .logout(openid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DefaultObserver<BaseResult<Any>>() {

                public override fun onSuccess(result: BaseResult<Any>) {
                    if (result.code == 0) {
                        mvpView?.onLogoutSuccess()
                    } else {
                        mvpView?.onLogoutFailure()
                    }
                }

                public override fun onFailure(e: Throwable) {
                    mvpView?.onLogoutFailure()
                }

            })
    }
}
