/*
 * Editing screen for the image file named in the "path" extra. It decodes that file into the
 * bitmap shared through DiyStyleAdapter.originBmp and starts the preview with template 0. Style
 * picks from DiyMaterialLayout go to the DiyLayout setter for the current tab. Switching tabs
 * stores the index in diyPos and resets the preview to that tab's default. For VIP styles, users
 * who are not logged-in VIPs get the purchase screen instead. Next saves the layout and opens the
 * result screen, while both back paths ask for confirmation before finishing.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.norvavan.avatar.R
import com.norvavan.avatar.ui.adapter.DiyStyleAdapter
import com.norvavan.avatar.ui.purchase.PurchaseActivity
import com.norvavan.avatar.user.UserLoginManager
import com.umeng.analytics.MobclickAgent

class DiyEditActivity : AppCompatActivity() {

    private lateinit var path: String
    /**
     * Indexed by tab position 0 to 3 in checkIsNeedPurchase, matching the order of the tab
     * branches below.
     */
    private val showVipFromEvent = arrayOf("template", "Sticker", "crop", "Special_effects")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diy_edit)
        // 友盟事件
        MobclickAgent.onEvent(this, "diy_show_edit")

        path = intent.getStringExtra("path")

        findViewById<DiyLayout>(R.id.loDiy).path = path
        // Decoded once and shared statically, so it has to be set before the material layout's bmp
        // is assigned below.
        DiyStyleAdapter.originBmp = BitmapFactory.decodeFile(path)

        findViewById<DiyLayout>(R.id.loDiy).setDiyTemplateStyle(0)

        // Captured by both listeners: the tab listener writes it, and the item listener reads it
        // to choose the setter and the VIP event name.
        var diyPos = 0
        findViewById<DiyMaterialLayout>(R.id.diy_material_layout).apply {
            bmp = DiyStyleAdapter.originBmp
            setOnItemClickListener { _, diyStyle, position ->
                // 需要购买时不应用该样式
                if (checkIsNeedPurchase(diyStyle, diyPos)) return@setOnItemClickListener
                when (diyPos) {
                    0 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setDiyTemplateStyle(position)
                    // The flag is true only for items whose desc DiyChartletLayout set to 相框.
                    1 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setChartletStyle(diyStyle.src, diyStyle.desc == "相框")
                    2 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setCutStyle(diyStyle.resId)
                    3 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setFreeStyle(position)
                }
            }

            addOnTabChangeListener {
                diyPos = it
                when (diyPos) {
                    0 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setDiyTemplateStyle(0)
                    // Entering the sticker tab clears any sticker by passing no source.
                    1 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setChartletStyle(null, true)
                    2 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setCutStyle(0)
                    3 -> this@DiyEditActivity.findViewById<DiyLayout>(R.id.loDiy).setFreeStyle(0)
                }
            }
        }

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            DiyResultActivity.launch(this, findViewById<DiyLayout>(R.id.loDiy).save(this))
        }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("是否放弃编辑返回首页")
                    .setNegativeButton("否", null)
                    .setPositiveButton("是") { dialog, which -> finish() }
                    .show()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Rebinds the material lists after another activity, such as the purchase screen, is
        // closed and this one comes back.
        findViewById<DiyMaterialLayout>(R.id.diy_material_layout)?.notifyAdapter()
    }

    fun checkIsNeedPurchase(diyStyle: DiyStyle, p: Int): Boolean {
        // A style needs purchase when vip is nonzero and the user is logged out or not a VIP;
        // isLogin is tested first, so getUser is reached only for a logged-in user.
        return if (diyStyle.vip != 0 && (!UserLoginManager.isLogin() || !UserLoginManager.getUser().isVip)) {
            val event = showVipFromEvent[p]
            // 友盟VIP事件
            MobclickAgent.onEvent(this, "VIPpageview", event)
            navToPurchase()
            true
        } else false
    }

    /**
     * 跳转购买
     */
    fun navToPurchase() {
        PurchaseActivity.launch(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                AlertDialog.Builder(this)
                        .setTitle("是否放弃编辑返回首页")
                        .setNegativeButton("否", null)
                        .setPositiveButton("是") { dialog, which -> finish() }
                        .show()
                // Back skips the handling in super, so only the dialog's 是 button calls finish().
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Opens the editor for the image file at path and passes it under the "path" extra that
         * onCreate reads.
         */
        fun launch(context: Context, path: String) {
            val intent = Intent(context, DiyEditActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
