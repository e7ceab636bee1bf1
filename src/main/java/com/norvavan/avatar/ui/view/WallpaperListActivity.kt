/*
 * Shows one TabFragmentNewest below a back button and a title, passing the intent's "cid" extra as
 * the fragment argument and its "title" extra as the title. System bars are styled through
 * ImmersionBar in onCreate and released in onDestroy. The fragment is added under tag "tfn" on a
 * fresh start and looked up by that tag after recreation. Each onResume reports to analytics and
 * forces a reload.
 */
package com.norvavan.avatar.ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.tab.newest.TabFragmentNewest
import com.cherish.basekit.statusbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_wallpaper_list.*

class WallpaperListActivity : AppCompatActivity() {


    private var tfn: TabFragmentNewest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_list)
        // Primary-color bars with light status icons, and the content fitted inside the system
        // windows.
        ImmersionBar.with(this)
                .barColor(R.color.colorPrimary)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .init()

        if (savedInstanceState == null) {
            tfn = TabFragmentNewest().also {
                it.arguments = Bundle().also { b ->
                    b.putString("cid", intent.getStringExtra("cid"))
                }
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.mContent, tfn!!, "tfn")
                    .commitAllowingStateLoss()
        } else {
            tfn = supportFragmentManager.findFragmentByTag("tfn") as TabFragmentNewest?
            showFragment(0)
        }
        btnBack.setOnClickListener {
            finish()
        }
        tvTitle.text = intent.getStringExtra("title")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Runs on every resume, the first included, so the list reloads each time the screen
        // returns to the front.
        tfn?.forceReload()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }


    // Hides every fragment the manager holds and shows the one at that list position; called with
    // 0 it shows the restored fragment.
    private fun showFragment(index: Int) {
        supportFragmentManager.beginTransaction().apply {
            for (i in 0 until supportFragmentManager.fragments.size) {
                hide(supportFragmentManager.fragments[i])
                if (i == index) {
                    show(supportFragmentManager.fragments[i])
                }
            }
            commitAllowingStateLoss()
        }
    }
}
