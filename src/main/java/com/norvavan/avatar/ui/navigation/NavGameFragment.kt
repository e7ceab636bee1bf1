/*
 * Hosts the mini-game list: on view creation it shows a loading indicator, inflates the GameView
 * after a 100 ms delay, and registers SDK callbacks that record game-click analytics and hide the
 * indicator once the list is ready. Those callbacks are removed in onDestroy, so registration and
 * removal are paired over the fragment's lifetime.
 */
package com.norvavan.avatar.ui.navigation

import android.os.Bundle
import android.view.View
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cmcm.cmgame.CmGameSdk
import com.cmcm.cmgame.GameView
import com.umeng.analytics.MobclickAgent
import com.wang.avi.AVLoadingIndicatorView

@CreatePresenter(PresenterCustom::class)
class NavGameFragment : MvpLazyFragment<ViewCustom, PresenterCustom>(),
    ViewCustom {


    override fun setLayoutResId(): Int {
        return R.layout.fragment_game
    }

    override fun bindView() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initGameView runs after super.onViewCreated so that requireView() returns the created
        // layout; the analytics event is recorded once per view creation.
        initGameView()
        //统计
        MobclickAgent.onEvent(context, "avatar_game")
    }

    private fun initGameView() {
        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_view).smoothToShow()
        //添加游戏
        requireView().findViewById<GameView>(R.id.gameView).postDelayed({
            // Inflation is deferred by 100 ms through the view's handler instead of running
            // synchronously inside onViewCreated.
            requireView().findViewById<GameView>(R.id.gameView).inflate(activity)
        }, 100)


        //监听游戏点击
        CmGameSdk.setGameClickCallback { gameName: String, gameId: String ->
            //游戏列表点击埋点落地
            MobclickAgent.onEvent(context, "avatar_play_game", gameName)
        }

        // Uses view?. rather than requireView() because the SDK may call back after this
        // fragment's view is gone, in which case the indicator is left untouched.
        CmGameSdk.setGameListReadyCallback {
            view?.findViewById<AVLoadingIndicatorView>(R.id.loading_view)?.smoothToHide()
        }


    }


    override fun loadData() {
    }

    override fun reloadData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears both callbacks registered in initGameView so the SDK no longer holds lambdas that
        // capture this fragment.
        CmGameSdk.removeGameClickCallback()
        CmGameSdk.removeGameListReadyCallback()
    }
}
