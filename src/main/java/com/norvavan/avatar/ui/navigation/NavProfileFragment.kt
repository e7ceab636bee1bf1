/*
 * Shows the profile tab and keeps its widgets in step with the login and phone-binding state.
 * bindView looks up every widget and routes clicks either to the presenter or straight to other
 * activities. The ViewProfile callbacks onLoginSuccess and onLogOut switch the logged-in and
 * logged-out widgets, and both refresh the binding panel through updateBindPhoneView. While a user
 * is logged in, checkBindStatus is requested after login and again on every onResume, and
 * onBindStatus rewrites the binding texts and the click action.
 */
package com.norvavan.avatar.ui.navigation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.BindStatus
import com.norvavan.avatar.constant.GlobalConst
import com.norvavan.avatar.ui.bind.BindActivity
import com.norvavan.avatar.ui.logout.UserLogoutActivity
import com.norvavan.avatar.ui.purchase.ProtocolActivity
import com.norvavan.avatar.user.UserLoginManager
import com.bumptech.glide.Glide
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.tuolu.verify.ArkPhoneCompact

@CreatePresenter(PresenterProfile::class)
class NavProfileFragment : MvpLazyFragment<ViewProfile, PresenterProfile>(), ViewProfile {

    /**
     * These are assigned only in bindView, and reading any of them earlier throws because they are
     * lateinit.
     */
    private lateinit var loginTv: TextView
    private lateinit var nickNameTv: TextView
    private lateinit var avatarIv: ImageView
    private lateinit var downloadTv: TextView
    private lateinit var collectTv: TextView
    private lateinit var diyTv: TextView
    private lateinit var vipTv: TextView
    private lateinit var exitIv: ImageView
    private lateinit var contactTv: TextView
    private lateinit var feedbackTv: TextView
    private lateinit var privacyTv: TextView
    private lateinit var userPolicyTv: TextView

    override fun setLayoutResId(): Int {
        return R.layout.fragment_profile
    }

    /**
     * The safe call does nothing while no presenter is attached.
     */
    override fun loadData() {
        mvpPresenter?.initLoginState()
    }

    override fun bindView() {
        loginTv = findViewById(R.id.login_tv) as TextView
        nickNameTv = findViewById(R.id.nickname_tv) as TextView
        avatarIv = findViewById(R.id.avatar_iv) as ImageView
        downloadTv = findViewById(R.id.download_tv) as TextView
        collectTv = findViewById(R.id.collect_tv) as TextView
        diyTv = findViewById(R.id.diy_tv) as TextView
        vipTv = findViewById(R.id.vip_tv) as TextView
        exitIv = findViewById(R.id.exit_iv) as ImageView
        contactTv = findViewById(R.id.contact_tv) as TextView
        feedbackTv = findViewById(R.id.feedback_tv) as TextView
        privacyTv = findViewById(R.id.privacy_tv) as TextView
        userPolicyTv = findViewById(R.id.user_policy_tv) as TextView

        loginTv.setOnClickListener { mvpPresenter?.onLoginClick() }
        vipTv.setOnClickListener { mvpPresenter?.onVipClick() }
        exitIv.setOnClickListener { mvpPresenter?.onExitClick() }
        collectTv.setOnClickListener { mvpPresenter?.onCollectClick() }
        // This shares ProfileLocalActivity with the download entry below, and the two are told
        // apart only by the integer argument, 2 here and 1 there.
        diyTv.setOnClickListener { ProfileLocalActivity.launch(mActivity, 2) }
        downloadTv.setOnClickListener{
            // 本地下载
            ProfileLocalActivity.launch(mActivity, 1)
        }

        feedbackTv.setOnClickListener {
            // 复制客服QQ
            clipQQNumber()
        }

        privacyTv.setOnClickListener{ProtocolActivity.launch(mActivity, GlobalConst.PRIVACY_POLICY)}
        userPolicyTv.setOnClickListener{ProtocolActivity.launch(mActivity, GlobalConst.USER_POLICY)}
    }

    /**
     * This puts a fixed number on the clipboard under the label "Label" and then confirms it with
     * a short toast.
     */
    private fun clipQQNumber(){
        val clipboard: ClipboardManager? = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(mActivity, "客服QQ123456789已复制", Toast.LENGTH_SHORT).show()
    }

    /**
     * Hidden widgets use INVISIBLE rather than GONE, so they keep their space and the layout does
     * not shift between the two states.
     */
    override fun onLoginSuccess(nickname: String, avatar: String) {
        nickNameTv.visibility = View.VISIBLE
        avatarIv.visibility = View.VISIBLE
        loginTv.visibility = View.INVISIBLE

        nickNameTv.text = nickname
        exitIv.visibility = View.VISIBLE

        Glide.with(avatarIv)
            .load(avatar)
            .into(avatarIv)

        // Only the VIP branch sets vipTv's text. A non-VIP login keeps whatever text vipTv already
        // has, which after onLogOut is that method's upgrade text.
        if (UserLoginManager.getUser().isVip()) {
            vipTv.text = "我的VIP"
            contactTv.visibility = View.VISIBLE
        } else {
            contactTv.visibility = View.INVISIBLE
        }

        // 获取绑定状态，更新
        updateBindPhoneView()
        // This is the same check as in onResume, so it runs right after login without waiting for
        // the next resume.
        if (UserLoginManager.isLogin()) {
            mvpPresenter.checkBindStatus() // 检查绑定状态
        }
    }

    override fun onLogOut() {
        nickNameTv.visibility = View.INVISIBLE
        avatarIv.visibility = View.INVISIBLE
        loginTv.visibility = View.VISIBLE
        exitIv.visibility = View.INVISIBLE

        vipTv.text = "升级到VIP"
        contactTv.visibility = View.INVISIBLE

        // 更新手机绑定信息
        updateBindPhoneView()
    }

    /**
     * Each call replaces bind_tv's click listener, so only the action for the latest status stays
     * attached. When the phone is bound, the tel value is shown inside the label.
     */
    override fun onBindStatus(bindStatus: BindStatus) {
        if (bindStatus.bind) {
            requireView().findViewById<TextView>(R.id.bind_phone_tv)
                .setText("手机尾号${bindStatus.tel}的号码已绑定")
            requireView().findViewById<TextView>(R.id.bind_tv).setText("修改绑定")
            requireView().findViewById<TextView>(R.id.bind_tv).setOnClickListener {
                launchChangeBind()
            }
        } else {
            requireView().findViewById<TextView>(R.id.bind_phone_tv).setText("绑定手机号")
            requireView().findViewById<TextView>(R.id.bind_tv).setText("去绑定")
            requireView().findViewById<TextView>(R.id.bind_tv).setOnClickListener {
                launchBind()
            }
        }
    }

    /**
     * The boolean passed to BindActivity is the only difference between the two flows: true for a
     * first binding and false for changing one.
     */
    private fun launchBind() {
        BindActivity.launch(requireContext(), true)
    }

    private fun launchChangeBind() {
        BindActivity.launch(requireContext(), false)
    }

    /**
     * This is left empty on purpose.
     */
    override fun reloadData() = Unit

    /**
     * The presenter is given the host activity before anything else can reach it. The binding
     * panel can be set up here because requireView now has a view to return.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mvpPresenter.init(mActivity)
        // 获取绑定状态，更新
        updateBindPhoneView()

        // 打开注销页面
        requireView().findViewById<TextView>(R.id.logout_tv).setOnClickListener {
            // The openid is read when the click happens, not when the view is created. If the
            // fragment is detached, context is null and the click does nothing.
            this.context?.let { it1 ->
                UserLogoutActivity.launch(it1, UserLoginManager.getUser().openid)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        if (UserLoginManager.isLogin()) {
            mvpPresenter.checkBindStatus() // 检查绑定状态
        }
    }

    /**
     * GONE removes the binding panel and the logout entry from the layout entirely. Each logged-in
     * pass also passes the app's primary colour to ArkPhoneCompact.
     */
    private fun updateBindPhoneView() {
        if (UserLoginManager.isLogin()) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bind).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.logout_tv).visibility = View.VISIBLE
            ArkPhoneCompact.setPrimaryColor(resources.getColor(R.color.colorPrimary))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bind).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.logout_tv).visibility = View.GONE
        }
    }

}
