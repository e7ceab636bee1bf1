/*
 * Shows the account being closed in masked form and moves the flow on to the reason screen. The
 * account arrives through the "key_data" argument set by newInstance, and onViewCreated reads it,
 * masks it with getAccount and puts it in tv_account. Tapping tv_next asks the hosting
 * UserLogoutActivity to add LogoutReasonFragment, passing the account stored by the activity
 * rather than this fragment's argument.
 */
package com.norvavan.avatar.ui.logout

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpFragment

import kotlinx.android.synthetic.main.fragment_logout_account.*

@CreatePresenter(PresenterCustom::class)
class LogoutAccountFragment : MvpFragment<ViewCustom, PresenterCustom>(), ViewCustom {

    companion object {
        fun newInstance(account: String?): LogoutAccountFragment {
            val args = Bundle()
            args.putString("key_data", account)
            val fragment = LogoutAccountFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val account = arguments?.getString("key_data")
        // A missing or empty account leaves tv_account with whatever the layout gives it.
        if (!TextUtils.isEmpty(account)) {
            tv_account.text = getAccount(account)
        }
        tv_next.setOnClickListener {
            val activity = activity
            // Only a UserLogoutActivity host can push the next screen; under any other host the
            // tap does nothing.
            if (activity is UserLogoutActivity) {
                activity.launchFragment(LogoutReasonFragment.newInstance(activity.getAccount()))
            }
        }
    }

    // Masks the middle part of the account before showing it
    private fun getAccount(account: String?): String {
        var data = account
        if (account != null) {
            // Keeps the first two characters and replaces the middle with four asterisks, whatever
            // its real length: "abcdefgh" (8) gives "ab****efgh", "abcde" (5) gives "ab****de",
            // and four or fewer characters stay unmasked.
            data = when {
                account.length > 6 -> {
                    val start = account.substring(0, 2)
                    val end = account.substring(account.length - 4)
                    "${start}****${end}"
                }
                account.length > 4 -> {
                    val start = account.substring(0, 2)
                    val end = account.substring(account.length - 2)
                    "${start}****${end}"
                }
                else -> account
            }
        }

        // The masked value is placed inside a fixed sentence rather than shown alone.
        return "将${data}账号注销"
    }

    override fun bindView() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_logout_account
    }

}
