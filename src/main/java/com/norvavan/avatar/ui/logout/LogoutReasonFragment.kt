/*
 * Collects at least one reason for closing the account, then asks PresenterLogout to close it.
 * initCheckBox fills ll_reasons with one CheckBox per entry of reasonsArray. Tapping tv_logout
 * runs isReasonEmpty, which passes when a box is ticked or et_reason holds non-blank text, and
 * shows a toast otherwise. When it passes, the presenter is called with the logged-in user's
 * openid only, so the reasons act as a gate. The presenter's callbacks then either finish the
 * activity and clear the stored login, or show a failure toast.
 */
package com.norvavan.avatar.ui.logout

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import com.norvavan.avatar.R
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpFragment
import com.cherish.basekit.utils.DisplayUtils
import com.cherish.basekit.utils.ToastUtils

import kotlinx.android.synthetic.main.fragment_logout_reason.*

@CreatePresenter(PresenterLogout::class)
class LogoutReasonFragment : MvpFragment<ViewLogout, PresenterLogout>(), ViewLogout {

    // Each entry becomes one checkbox, in this order.
    private val reasonsArray = arrayOf("有其他常用账号", "以后不想使用这个APP了", "隐私考虑", "不想接受营销信息", "其他原因")

    companion object {
        fun newInstance(account: String?): LogoutReasonFragment {
            val args = Bundle()
            args.putString("key_data", account)
            val fragment = LogoutReasonFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCheckBox()
        tv_logout.setOnClickListener {
            if (isReasonEmpty()) {
                ToastUtils.showShort("请勾选或者输入注销原因")
            } else {
                mvpPresenter?.logout(UserLoginManager.getUser().openid)
            }
        }
    }

    private fun initCheckBox() {
        // Clearing first leaves ll_reasons holding only these checkboxes, which isReasonEmpty
        // relies on when it casts every child to CheckBox.
        ll_reasons.removeAllViews()
        // One params object is shared by all boxes: full width and 44dp tall.
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(44))
        for (reason in reasonsArray) {
            val checkBox = CheckBox(context)
            checkBox.setTextColor(Color.parseColor("#333333"))
            checkBox.textSize = 13f
            checkBox.setPadding(DisplayUtils.dp2px(8), 0, 0, 0)
            checkBox.gravity = Gravity.CENTER_VERTICAL
            checkBox.text = reason
            checkBox.setButtonDrawable(R.drawable.selector_reason_check)
            ll_reasons.addView(checkBox, layoutParams)
        }
    }

    override fun onLogoutSuccess() {
        // Closes the whole logout activity instead of popping back, then clears the login state
        // held by UserLoginManager.
        activity?.finish()
        UserLoginManager.clear()
    }

    override fun onLogoutFailure() {
        ToastUtils.showShort("注销账户失败,请稍后再试!")
    }

    private fun isReasonEmpty(): Boolean {
        // Trimming makes text of only spaces count as no reason.
        val customReason = et_reason.text.toString().trim()
        val count = ll_reasons.childCount
        var isCheck = false
        for (i in 0 until count) {
            val childAt = ll_reasons.getChildAt(i)
            if ((childAt as CheckBox).isChecked) {
                isCheck = true
            }
        }
        // True only when no box is ticked and the trimmed text is empty; for example, one ticked
        // box with blank text gives false, so logout proceeds.
        return !isCheck && TextUtils.isEmpty(customReason)
    }

    override fun bindView() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_logout_reason
    }

}
