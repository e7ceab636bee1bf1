/*
 * Shows the VIP purchase screen, listing price plans in a RecyclerView and turning the user's pick
 * into a payment request. Tapping pay checks login, refreshes the VIP state, and opens
 * PayWayDialog for non-VIP users. The dialog's choice comes back as a ChoosePayEvent over RxBus,
 * which the activity routes to the presenter's ALI_PAY or Wx pay call with the selected plan's id.
 * The presenter answers through the ViewPurchase callbacks. The mealType index links the adapter
 * selection, the analytics arrays and the price lookups.
 */
package com.norvavan.avatar.ui.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.bean.PriceBean
import com.norvavan.avatar.event.ChoosePayEvent
import com.norvavan.avatar.event.LogoutEvent
import com.norvavan.avatar.model.rxjava.RxBus
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.adapter.MealAdapter
import com.norvavan.avatar.ui.widget.PayWayDialog
import com.norvavan.avatar.user.UserLoginManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.utils.ToastUtils
import com.cherish.sdk.social.SocialHelper
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_purchase.*

@CreatePresenter(PresenterPurchase::class)
class PurchaseActivity : AbsMvpAppCompatActivity<ViewPurchase, PresenterPurchase>(), ViewPurchase {
    private lateinit var mealAdapter: MealAdapter
    // Index of the selected plan, defaulting to 0 (the first row). It indexes both event arrays
    // and priceBeanList.
    var mealType: Int = 0
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PurchaseActivity::class.java))
        }
    }
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    // Entries line up with adapter positions, so selecting position 2 logs click_buyvip3month and,
    // on success, success_buyvip3month.
    val mealClickEventList = arrayOf("click_buyvipyear", "click_buyvip6month", "click_buyvip3month", "click_buyvip1month")
    val mealSuccessEvents = arrayOf("success_buyvipyear", "success_buyvip6month", "success_buyvip3month", "success_buyvip1month")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        initView()
        // initView runs first so the lateinit mealAdapter is already assigned before any presenter
        // callback reaches onPriceLoadSuccess.
        mvpPresenter.init(this)
        initVipView()
    }
    private var priceBeanList: List<PriceBean>? = ArrayList()
    private fun initView() {

        mealAdapter = MealAdapter(R.layout.item_meal_type, priceBeanList)
        meal_rv.adapter = mealAdapter
        meal_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Only records the tapped position; no payment starts until pay_tv is pressed.
        mealAdapter.setOnItemClickListener { _, _, position ->
            mealType = position
            mealAdapter.selectPos = position
        }
        purchase_back.setOnClickListener { finish() }
        pay_tv.setOnClickListener {
            UserLoginManager.checkLoginState(this) {
                // The VIP view is refreshed before the check, so a user who is already VIP sees
                // the member layout and gets no dialog.
                initVipView()
                if (!UserLoginManager.getUser().isVip)
                    showPayWayDialog()
            }
        }
        // The onSubscribe handler stores the disposable in compositeDisposable, so onDestroy ends
        // this subscription. The error and completion handlers do nothing.
        RxBus.getDefault().toObserverable(ChoosePayEvent::class.java).subscribe ({ event ->
            if (event.payWay == PayWayDialog.PayWay.ALI_PAY) {
                // Both branches read the plan id at mealType and differ only in which presenter
                // method receives it.
                val id = priceBeanList!![mealType].id
                mvpPresenter.onAliPayClick(id)
            } else {
                val id = priceBeanList!![mealType].id
                mvpPresenter.onWxPayClick(id)
            }
        },{}, {}, {
            compositeDisposable?.add(it)
        })
        RxBus.getDefault().toObserverable(LogoutEvent::class.java)
                .subscribe {
                    // Redraws the screen for the logged-out state.
                    initVipView()
                }
    }

    override fun showPaySuccess() {
        // Both arrays hold four entries, so a position of 4 or more skips analytics but still
        // shows the toast.
        if (mealType < mealClickEventList.size) {
            MobclickAgent.onEvent(this, mealSuccessEvents[mealType])
        }
        ToastUtils.showShort("支付成功")
        initVipView()
    }

    override fun showPayFailed() {
        ToastUtils.showShort("支付失败")
    }

    override fun onPriceLoadSuccess(list: List<PriceBean>) {
        mealAdapter.replaceData(list)
        mealAdapter.notifyDataSetChanged()
    }

    override fun onPriceLoadFailed() {
        Log.i(localClassName, "load error")
    }

    private fun initVipView() {
        val user = UserLoginManager.getUser()
        // With no user, the screen shows the same purchase layout as a non-VIP user.
        if (user == null) {
            showWithoutVipView()
        } else {
            if (user.isVip) {
                tv_help.visibility = View.VISIBLE
                vip_layout.visibility = View.VISIBLE
                end_date_tv.visibility = View.VISIBLE
                // vipEnd is asserted non-null for VIP users, so a null value throws here.
                end_date_tv.text = "VIP至：" + user.vipEnd!!
                Glide.with(this).load(user.avatar).apply(RequestOptions().circleCrop()).into(purchase_avatar_iv)
                purchase_nickname_tv.text = user.nickname
                pay_tv.visibility = View.GONE
                vip_title_iv.visibility = View.INVISIBLE
                vip_title_tv.visibility = View.VISIBLE
                meal_layout.visibility = View.GONE  // vip后购买界面隐藏
                purchase_exit_tv.visibility = View.VISIBLE  // 退出登录按钮可见
                purchase_exit_tv.setOnClickListener {
                    UserLoginManager.logout(this)
                }
                privilege_title_tv.text = "您的会员特权"
            } else {
                showWithoutVipView()
            }
        }
    }

    // Resets every view the VIP branch changes, so switching back from member state leaves no
    // member-only views showing.
    fun showWithoutVipView() {
        tv_help.visibility = View.GONE
        vip_title_tv.visibility = View.GONE
        vip_title_iv.visibility = View.VISIBLE
        vip_layout.visibility = View.GONE
        pay_tv.visibility = View.VISIBLE
        end_date_tv.visibility = View.GONE
        vip_title_iv.text = "现在就成为"
        meal_layout.visibility = View.VISIBLE   // 未vip购买界面显示
        purchase_exit_tv.visibility = View.INVISIBLE
        privilege_title_tv.text = "会员特权"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only when not already disposed. The null-safe call also covers the nullable
        // field.
        compositeDisposable?.run {
            if (!isDisposed)
                dispose()
        }
    }

    private fun showPayWayDialog() {
        if (mealType < mealClickEventList.size) {
            MobclickAgent.onEvent(this, mealClickEventList[mealType])
        }
        // Before prices load, or after an empty load, the user gets a toast and no dialog. The
        // click event has already been logged at this point.
        if (priceBeanList == null || priceBeanList?.size!! <= 0) {
            ToastUtils.showShort(getString(R.string.toast_load_error))
            return
        }
        val dialog = PayWayDialog(this, R.style.ActionSheetDialogStyle)
        dialog.show()
        // The amount is taken from the same mealType entry whose id the ChoosePayEvent handler
        // later sends.
        dialog.setAmount(priceBeanList!![mealType].price)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to SocialHelper after the base class handles it.
        SocialHelper.getInstance().onActivityResult(requestCode, resultCode, data)
    }


}
