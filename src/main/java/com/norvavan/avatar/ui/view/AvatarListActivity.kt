/*
 * Shows one TabFragmentHot below a back button and a title, both fed from the launching intent's
 * extras. A fresh start builds the fragment and adds it under tag "tfh". After recreation the
 * restored fragment is found by that tag instead, so it is not added twice. Each onResume reports
 * to the analytics agent and asks the fragment to reload.
 */
package com.norvavan.avatar.ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.tab.hot.TabFragmentHot
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_avatar_list.*

class AvatarListActivity : AppCompatActivity() {

    private var tfh: TabFragmentHot? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_list)

        // Only a fresh start builds the fragment; a missing "cid" extra is passed on as null.
        if (savedInstanceState == null) {
            tfh = TabFragmentHot().also {
                it.arguments = Bundle().also { b ->
                    b.putString("cid", intent.getStringExtra("cid"))
                }
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.mContent, tfh!!, "tfh")
                    .commitAllowingStateLoss()
        } else {
            tfh = supportFragmentManager.findFragmentByTag("tfh") as TabFragmentHot?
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
        // Runs on every resume, the first one included; the safe call skips it if the tag lookup
        // found nothing.
        tfh?.forceReload()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    // Hides each fragment the manager holds and shows only the one at that list position; an index
    // past the end leaves all hidden.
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
