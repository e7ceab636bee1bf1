/*
 * Hosts the logout flow as a stack of fragments in fl_container, keeping the account that launch
 * passes under "key_data". onCreate reads that account and shows LogoutAccountFragment first.
 * Later screens are added with launchFragment, which the fragments call on their host. Back from
 * iv_back or the system button goes through popStack, which removes the top fragment, or closes
 * the activity when only one is left.
 */
package com.norvavan.avatar.ui.logout

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.norvavan.avatar.R
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.cherish.basekit.mvp.factory.CreatePresenter

import kotlinx.android.synthetic.main.activity_user_logout.*

@CreatePresenter(PresenterCustom::class)
class UserLogoutActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(), ViewCustom {

    // Set once in onCreate; LogoutAccountFragment reads it through getAccount when it opens the
    // reason screen.
    private var mAccount: String? = null
    fun getAccount() = mAccount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_logout)
        mAccount = intent.getStringExtra("key_data")
        // The first fragment also goes on the back stack, so popStack can tell the first screen
        // from later ones. A recreated activity gets its fragments back and adds none.
        if (savedInstanceState == null) launchFragment(LogoutAccountFragment.newInstance(mAccount))
        iv_back.setOnClickListener { popStack() }
    }

    companion object {
        fun launch(context: Context, account: String?) {
            val intent = Intent(context, UserLogoutActivity::class.java)
            val bundle = Bundle()
            bundle.putString("key_data", account)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    fun launchFragment(fragment: Fragment) {
        // Each fragment is added over the previous one, not in place of it, and goes on the back
        // stack, so popBackStack removes them one at a time.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragment, fragment::class.java.simpleName)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    private fun popStack() {
        // This counts fragments held by the manager, not back stack entries. With the account and
        // reason screens both present it pops back to the account screen; with one it finishes.
        if (supportFragmentManager.fragments.size > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        popStack()
    }

}
