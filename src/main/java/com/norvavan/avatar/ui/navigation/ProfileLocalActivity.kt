/*
 * Shows a local-content screen whose pages are NavLocalFragment instances in a ViewPager linked to
 * a TabLayout, chosen by a category code. launch stores the code both statically and in the
 * Intent, and onCreate reads it back from the Intent before calling bindView. bindView is the
 * first reader of the lazy fragList, so the pages and the title are both built from the code that
 * is current at that moment. Category 2 hides the tabs and shows a single page.
 */
package com.norvavan.avatar.ui.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norvavan.avatar.R
import com.norvavan.avatar.ext.reflexWidth
import com.norvavan.avatar.ui.AbsMvpAppCompatActivity
import com.norvavan.avatar.ui.PresenterCustom
import com.norvavan.avatar.ui.ViewCustom
import com.norvavan.avatar.ui.adapter.FragStateVPAdapter
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.utils.LogUtils
import com.google.android.material.tabs.TabLayout

@CreatePresenter(PresenterCustom::class)
class ProfileLocalActivity : AbsMvpAppCompatActivity<ViewCustom, PresenterCustom>(),ViewCustom {

    companion object{
        /**
         * Static, so it keeps the code from the last launch call. Each screen sets it again from
         * its own Intent in onCreate, before fragList and bindView read it to build its pages.
         */
        var request_category=0

        /**
         * Writes the static field first and then passes the same code as the "request_category"
         * extra, which is what the new screen actually reads in onCreate.
         */
        fun launch(context: Context,code:Int){
            request_category=code
            context.startActivity(Intent(context,ProfileLocalActivity::class.java).putExtra("request_category",code))
        }
    }

    // One page per request type; category 2 only has the first page
    private val fragList:ArrayList<Fragment> by lazy {
        val array=ArrayList<Fragment>()
        val localFragFav=NavLocalFragment()
        val bundle=Bundle()
        bundle.putInt("category_type", request_category)
        bundle.putInt("request_type", 0)
        localFragFav.arguments=bundle
        array.add(localFragFav)

        if(request_category!=2){
            val localFragDown=NavLocalFragment()
            val bundleDown=Bundle()
            bundleDown.putInt("category_type", request_category)
            bundleDown.putInt("request_type", 1)
            localFragDown.arguments=bundleDown
            array.add(localFragDown)
        }
        array
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_profile)
        // If the extra is missing, the current static value is kept. This must come before
        // bindView, because the first read of fragList freezes its pages for this instance.
        request_category=intent.getIntExtra("request_category",request_category)
        bindView()
    }

    fun bindView(){
        val tabLayout=findViewById<TabLayout>(R.id.tabLayout)
        val viewPager=findViewById<ViewPager>(R.id.viewPager)
        // Reading fragList here runs its lazy initializer, giving two pages for categories 0 and 1
        // and one page for category 2.
        val adapter=FragStateVPAdapter(supportFragmentManager,fragList)
        viewPager.adapter=adapter
        // Together with the next line, this keeps swipes and tab taps in step in both directions.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        tabLayout.reflexWidth()
        // Any code other than 0, 1 or 2 keeps the layout's own title and leaves the tabs visible
        // with two pages.
        when(request_category){
            0->{
                findViewById<TextView>(R.id.local_title_tv).text= "我的收藏"
            }
            1->{
                findViewById<TextView>(R.id.local_title_tv).text= "我的下载"
            }
            2->{
                tabLayout.visibility=View.GONE
                findViewById<TextView>(R.id.local_title_tv).text="我的头像制作"
            }
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener{finish()}
    }

    /**
     * Only writes a debug log line with the simple class name.
     */
    fun loadData() {
        LogUtils.d("loadData----->${this::class.java.simpleName}")

    }
}
