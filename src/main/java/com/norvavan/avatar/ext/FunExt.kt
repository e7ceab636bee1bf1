/*
 * Provides two small helpers: a guard that runs a block only when two values are both non-null,
 * and a TabLayout extension that sizes each tab to its text and keeps the selected tab's text
 * bold. reflexWidth does its work inside post, reading each tab's text view by reflection, and
 * then adds a listener that calls updateTypeface again on every selection change.
 */
package com.norvavan.avatar.ext

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.cherish.basekit.utils.DisplayUtils
import com.google.android.material.tabs.TabLayout

/**
 * Being inline, a return inside the block returns from the caller; if either value is null the
 * block is skipped.
 */
inline fun <T1 : Any, T2 : Any> ifNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}

/**
 * The same check called on the first value: `a.ifNotNull(b) { x, y -> }`.
 */
@JvmName("ifNotNullWith")
inline fun <T1 : Any, T2 : Any> T1?.ifNotNull(value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    // The JvmName keeps this from clashing with the two-argument function above, since both
    // compile to the same JVM signature.
    ifNotNull(this, value2, bothNotNull)
}

// Sizes each tab to its text width (read through the private textView field of material's TabView) and bolds the selected tab.
fun TabLayout.reflexWidth() {
    // post waits until the view has been laid out, so text widths are known; child 0 is cast as
    // the tab strip.
    post {
        try {
            val tabStrip = this.getChildAt(0) as LinearLayout
            val padding = DisplayUtils.dp2px(context, 10f)
            for (i in 0 until tabStrip.childCount) {
                val tabView = tabStrip.getChildAt(i)
                val mTextViewField = tabView.javaClass.getDeclaredField("textView")
                mTextViewField.isAccessible = true
                val mTextView = mTextViewField.get(tabView) as TextView
                // Every tab is restyled before widths are read, so the selected tab is already
                // bold when it is measured.
                updateTypeface(tabStrip, selectedTabPosition)
                tabView.setPadding(0, 0, 0, 0)
                var width = mTextView.width
                // A width of 0 means the view has not been laid out yet; measure(0, 0) uses
                // UNSPECIFIED specs, so measuredWidth is the natural text width.
                if (width == 0) {
                    mTextView.measure(0, 0)
                    width = mTextView.measuredWidth
                }
                val layoutParams = tabView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = width
                layoutParams.leftMargin = padding.toInt()
                layoutParams.rightMargin = padding.toInt()
                tabView.layoutParams = layoutParams
                tabView.invalidate()
            }
            // Each call to reflexWidth adds another listener, and each one restyles every tab from
            // selectedTabPosition.
            this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.let { updateTypeface(tabStrip, selectedTabPosition) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let { updateTypeface(tabStrip, selectedTabPosition) }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let { updateTypeface(tabStrip, selectedTabPosition) }
                }

            })
        } catch (e: NoSuchFieldException) {
            // Only these two reflection failures are caught; a failed cast still throws.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}

/**
 * A selectedTabPosition of -1, meaning nothing is selected, leaves every tab normal.
 */
private fun updateTypeface(tabStrip: LinearLayout, selectedTabPosition: Int) {
    for (i in 0 until tabStrip.childCount) {
        val tabView = tabStrip.getChildAt(i)
        val mTextViewField = tabView.javaClass.getDeclaredField("textView")
        mTextViewField.isAccessible = true
        val mTextView = mTextViewField.get(tabView) as TextView
        mTextView.typeface = if (i == selectedTabPosition) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
