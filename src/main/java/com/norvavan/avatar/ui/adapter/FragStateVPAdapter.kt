package com.norvavan.avatar.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of a ViewPager, one per fragment of the list, in list order. It keeps the classic paging
 * behaviour: the page shown gets setUserVisibleHint(true) and the others false, which the lazy
 * fragments use to load when first shown.
 */
@Suppress("DEPRECATION")
class FragStateVPAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
