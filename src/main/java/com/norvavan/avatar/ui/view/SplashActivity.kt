/*
 * Shows a splash ad before opening MainActivity, or opens it at once when no network is available.
 * The ad load is posted to the main looper. It waits 500 ms while the stored launch count is still
 * 1 and starts at once otherwise. The ad listener's shouldLaunch callback moves on. Back and home
 * key events are consumed while this screen is up.
 */
package com.norvavan.avatar.ui.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.listener.SplashAdListener
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.Preference
import com.norvavan.avatar.ui.MainActivity
import com.cherish.basekit.utils.NetworkUtils
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 启动页
 *
 */
class SplashActivity : AppCompatActivity() {


    // Same key as MainActivity, which increments it; here it still reads 1 on a first launch.
    private var launchAppCount: Int by Preference(this, "launchAppCount", 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (TextUtils.equals("huawei", "xiaomi") || !NetworkUtils.isAvailable(this)) {
            // Returns right after launching so no ad load is scheduled.
            launchMain()
            return
        }
        //首次启动延时500毫秒
        val delayMillis = if (launchAppCount == 1) 500L else 0L
        Handler(Looper.getMainLooper()).postDelayed({
            val jAdSDK = JAdSDK.with(this)
            jAdSDK.splash
                    .loadSplash(splash_fr, object : SplashAdListener() {
                        // The ad SDK calls this when the splash should end.
                        override fun shouldLaunch() {
                            launchMain()
                        }

                        override fun onAdTick(p0: Long) {

                        }

                        // Once the splash ad has loaded, native ads are initialised through a
                        // handle bound to this activity.
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            //初始化广告
                            val jAdSDK = JAdSDK.with(this@SplashActivity)
                            jAdSDK.native.init()
                        }
                    })

        }, delayMillis)
    }



    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * 启动首页
     */
    private fun launchMain() {
        // Skips a second start of MainActivity once this activity is already finishing.
        if (!this@SplashActivity.isFinishing) {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes these keys, so back cannot close the splash while the ad flow
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
