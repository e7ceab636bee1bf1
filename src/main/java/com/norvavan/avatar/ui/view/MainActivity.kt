/*
 * Hosts home, wallpaper and profile tabs as fragments stacked in one container, switched by a
 * radio group that hides all and shows one. The visible tab's number lives in index, goes into the
 * instance bundle and is reapplied after recreation, when the fragments are found by tag rather
 * than built again. Each onCreate reads and increments a launch counter, and a rating dialog
 * appears when it reads 2.
 */
package com.norvavan.avatar.ui.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.DialogUtils
import com.norvavan.avatar.ext.Preference
import com.norvavan.avatar.ui.navigation.home.NavHomeFragment
import com.norvavan.avatar.ui.navigation.profile.NavProfileFragment
import com.norvavan.avatar.ui.navigation.wallpaper.NavWallpaperFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    private var hf: NavHomeFragment? = null
    private var pf: NavProfileFragment? = null
    private var wf: NavWallpaperFragment? = null
    // List position of the visible fragment: 0 home, 1 wallpaper, 2 profile, matching the order
    // they were added.
    private var index: Int = 0

    // Delegated counter under key "launchAppCount" with default 1, the same key SplashActivity
    // reads.
    private var launchAppCount: Int by Preference(this, "launchAppCount", 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (savedInstanceState == null) {
            hf = NavHomeFragment()
            wf = NavWallpaperFragment()
            pf = NavProfileFragment()
            // Add order fixes positions 0, 1, 2; hiding two leaves home shown, which matches index
            // starting at 0.
            supportFragmentManager.beginTransaction()
                    .add(R.id.mContent, hf!!, "hf")
                    .add(R.id.mContent, wf!!, "wf")
                    .add(R.id.mContent, pf!!, "pf")
                    .hide(wf!!)
                    .hide(pf!!)
                    .commitAllowingStateLoss()
        } else {
            hf = supportFragmentManager.findFragmentByTag("hf") as NavHomeFragment?
            wf = supportFragmentManager.findFragmentByTag("wf") as NavWallpaperFragment?
            pf = supportFragmentManager.findFragmentByTag("pf") as NavProfileFragment?
            showFragment(savedInstanceState.getInt("index", 0))
        }
        rgMain.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId ) {
                R.id.rbHome -> showFragment(0)
                R.id.rbWallpaper -> showFragment(1)
                R.id.rbProfile -> showFragment(2)
            }
        }

        //第二次启动时弹出
        if (launchAppCount == 2) {
            DialogUtils.showAlertRate(this, this.packageName, "")
        }
        // Incremented after the check, so from 1 the dialog shows on the second creation;
        // recreation counts too, since onCreate runs again.
        launchAppCount++
    }

    // Records the new position first, then hides every fragment in the manager's list and shows
    // the one at index; an out-of-range index leaves all hidden.
    private fun showFragment(index: Int) {
        this.index = index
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

    // Saving index lets onCreate bring back the same tab after recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putInt("index", index)
    }

    override fun onRestoreInstanceState(inState: Bundle) {
        super.onRestoreInstanceState(inState)
        if (inState != null) {
            index = inState.getInt("index", 0)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 233, whatever the result code, switches to the profile tab at position 2.
        if (requestCode == 233) {
            showFragment(2)
        }
    }
}
