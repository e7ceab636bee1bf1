/*
 * Hosts one AvatarHotFragment in mContent under the tag "tfh" and passes it the intent's cid. The
 * intent's title is shown with a back button that finishes the activity. After recreation, the
 * existing fragment is looked up by tag rather than added a second time. Each onResume asks the
 * fragment to reload if its data is missing.
 */
package com.norvavan.avatar.ui.avatar

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter

@CreatePresenter(PresenterCustom::class)
class AvatarListActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(),
    ViewCustom {

    private var hotFragment: AvatarHotFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_list)
        if (savedInstanceState == null) {
            hotFragment = AvatarHotFragment().apply {
                arguments = Bundle().apply {
                    putString("cid", intent.getStringExtra("cid"))
                }
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.mContent, hotFragment!!, "tfh").commitAllowingStateLoss()
        } else {
            hotFragment = supportFragmentManager.findFragmentByTag("tfh") as AvatarHotFragment?
            showFragment(0)
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
    }

    override fun onResume() {
        super.onResume()
        hotFragment?.forceReload()
    }

    /**
     * Hides every fragment the manager holds and, in the same transaction, shows the one at index;
     * an index past the end leaves all of them hidden.
     */
    private fun showFragment(index: Int) {
        val ft = supportFragmentManager.beginTransaction()
        (0 until supportFragmentManager.fragments.size).forEach { i ->
            ft.hide(supportFragmentManager.fragments[i])
            if (i == index) {
                ft.show(supportFragmentManager.fragments[i])
            }
        }
        ft.commitAllowingStateLoss()
    }
}
