/*
 * Hosts a single WallpaperNewestFragment for one category, passing the "cid" extra on as a
 * fragment argument and showing the "title" extra in the header. On first creation the fragment is
 * added under the tag "tfn". After recreation the framework restores it, so it is looked up by
 * that tag and shown instead. Every onResume asks the fragment to force a reload.
 */
package com.norvavan.avatar.ui.wallpaper

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.statusbar.ImmersionBar

@CreatePresenter(PresenterCustom::class)
class WallpaperListActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    private var newestFragment: WallpaperNewestFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_list)
        ImmersionBar.with(this)
            .barColor(R.color.colorPrimary)
            .statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true)
            .init()
        // A null savedInstanceState means a fresh start. On recreation the FragmentManager has
        // already restored the fragment, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            newestFragment = WallpaperNewestFragment()

            newestFragment!!.arguments = Bundle().also {
                it.putString("cid", intent.getStringExtra("cid"))
            }
            // commitAllowingStateLoss does not throw if state has already been saved, but the
            // transaction may then be lost on restore.
            supportFragmentManager.beginTransaction()
                .add(R.id.mContent, newestFragment!!, "tfn")
                .commitAllowingStateLoss()
        } else {
            // The lookup tag must match the one used when the fragment was added.
            newestFragment = supportFragmentManager.findFragmentByTag("tfn") as WallpaperNewestFragment?
            showFragment(0)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
    }

    override fun onResume() {
        super.onResume()
        // This reloads on every resume, including the return from the details screen. newestFragment stays
        // null if the tag lookup found nothing.
        newestFragment?.forceReload()
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

    /**
     * Every fragment attached to supportFragmentManager is hidden and only the one at index is
     * shown. With the single fragment here, index 0 makes it visible.
     */
    private fun showFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until supportFragmentManager.fragments.size) {
            transaction.hide(supportFragmentManager.fragments[i])
            if (i == index) {
                transaction.show(supportFragmentManager.fragments[i])
            }
        }
        transaction.commitAllowingStateLoss()
    }
}
