/*
 * Hosts a web page inside the tab through AgentWeb and ties that page to the fragment's lifecycle.
 * bindView builds the AgentWeb instance into mLayout and loads a fixed address. Pause, resume and
 * view destruction are forwarded to its web lifecycle. When the tab becomes invisible or pauses,
 * the page's stopPlay function is invoked through the JavaScript bridge.
 */
package com.norvavan.avatar.ui.navigation

import android.graphics.Color
import android.widget.LinearLayout
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.PermissionInterceptor

@CreatePresenter(PresenterCustom::class)
class NavRingsFragment : MvpLazyFragment<ViewCustom, PresenterCustom>(), ViewCustom {
    /**
     * This stays null until bindView runs. Every later use goes through safe calls, so lifecycle
     * events before that point do nothing.
     */
    private var mAgentWeb: AgentWeb? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_nav_rings
    }

    override fun loadData() {
    }

    override fun reloadData() {
    }

    override fun bindView() {
        // Colour of the default progress indicator, which is passed in below with the value 2.
        val indicatorColor = Color.parseColor("#fb4d4c")
        val mLayout = findViewById(R.id.mLayout) as LinearLayout

        // MATCH_PARENT both ways, so the web view fills mLayout.
        mAgentWeb = AgentWeb.with(this) //传入Activity or Fragment
                .setAgentWebParent(mLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) //传入AgentWeb 的父控件
                .useDefaultIndicator(indicatorColor, 2) // 使用默认进度条
                .setPermissionInterceptor(mPermissionInterceptor) //权限拦截
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb
                .ready()//设置 WebSettings
                .go("http://iring.diyring.cc/friendv2/YOUR_PARTNER_ID#/")
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        mAgentWeb?.jsAccessEntrace?.quickCallJs("stopPlay")
    }

    /**
     * stopPlay is sent before webLifeCycle.onPause, while the web view has not yet been paused.
     */
    override fun onPause() {
        mAgentWeb?.jsAccessEntrace?.quickCallJs("stopPlay")
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()//恢复
        super.onResume()
    }

    /**
     * Destruction follows the view rather than the fragment, matching bindView, which builds the
     * web view for each new view.
     */
    override fun onDestroyView() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

    /**
     * This interceptor answers false for every url, permission list and action.
     */
    protected var mPermissionInterceptor = PermissionInterceptor { url, permissions, action -> false }


}
