/*
 * Shows the finished DIY image file from the launch path as three avatar previews in a ViewPager.
 * There is a square WeChat page, a QQ page with two circle-cropped copies and a Weibo page with
 * one circular and one square copy. A row of three dot views marks the current page. Buttons let
 * the user keep, set as a QQ avatar, share, go back or go home, and each of the first three also
 * logs an analytics event. The needSave flag, kept across recreation, decides whether onDestroy
 * deletes the file. Activity results are passed on to SocialHelper.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.norvavan.avatar.R
import com.norvavan.avatar.ext.AppUtil
import com.norvavan.avatar.ext.FileUtil
import com.norvavan.avatar.ext.MeasureUtil
import com.norvavan.avatar.ext.QQUtil
import com.norvavan.avatar.ui.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cherish.basekit.utils.ToastUtils
import com.cherish.sdk.social.SocialHelper
import com.umeng.analytics.MobclickAgent
import java.io.File

class DiyResultActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private var needSave = false
    private lateinit var path: String
    private lateinit var ivDits: Array<View>

    companion object {
        // The "path" extra key must match the one read in onCreate, which throws if it is absent.
        fun launch(context: Context, path: String) {
            val intent = Intent(context, DiyResultActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diy_result)
        MobclickAgent.onEvent(this, "diy_show_edit_finish")
        // The file at path is owned by this screen. onDestroy deletes it unless the user tapped
        // download or the screen is being recreated, which keeps the download tap.
        path = intent.getStringExtra("path")!!
        // Restores a download tap made before recreation; a fresh launch starts false.
        needSave = savedInstanceState?.getBoolean("needSave") ?: false
        val views = arrayListOf<View>()

        val wechatView = layoutInflater.inflate(R.layout.item_diy_result_wechat, null)
        Glide.with(this).load(path).into(wechatView.findViewById<ImageView>(R.id.ivAvatar))

        val qqView = layoutInflater.inflate(R.layout.item_diy_result_qq, null)
        Glide.with(this).load(path).apply(RequestOptions.circleCropTransform()).into(qqView.findViewById<ImageView>(R.id.ivAvatar))
        Glide.with(this).load(path).apply(RequestOptions.circleCropTransform()).into(qqView.findViewById<ImageView>(R.id.ivAvatar2))

        val weiboView = layoutInflater.inflate(R.layout.item_diy_result_webio, null)
        Glide.with(this).load(path).apply(RequestOptions.circleCropTransform()).into(weiboView.findViewById<ImageView>(R.id.ivAvatar))
        Glide.with(this).load(path).into(weiboView.findViewById<ImageView>(R.id.ivAvatar2))

        views.add(wechatView)
        views.add(qqView)
        views.add(weiboView)
        findViewById<ViewPager>(R.id.viewPager).adapter = ResultPagerAdapter(views)
        ivDits = arrayOf(findViewById(R.id.ivDit), findViewById(R.id.ivDit2), findViewById(R.id.ivDit3))

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        findViewById<ImageView>(R.id.btnDownload).setOnClickListener(this)
        findViewById<Button>(R.id.btnSetQQ).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnShare).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnHome).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnDownload -> {
                MobclickAgent.onEvent(this, "diy_download")
                // Writes nothing itself: the image already sits at path, and setting the flag only
                // stops onDestroy from deleting it, which is why the toast can report that path.
                needSave = true
                ToastUtils.showShort("图片已保存到$path")
            }
            R.id.btnSetQQ -> {
                MobclickAgent.onEvent(this, "diy_set")
                QQUtil.setAvatar(this, File(path))
            }
            R.id.btnShare -> {
                MobclickAgent.onEvent(this, "diy_share")
                AppUtil.shareFile(this, "image/png", path)
            }
            R.id.btnBack -> finish()
            R.id.btnHome -> {
                // Without a download the user must confirm before leaving for home. Either way
                // this activity is not finished here, so the file's fate is still settled in
                // onDestroy.
                if (!needSave) {
                    AlertDialog.Builder(this)
                            .setTitle("是否放弃保存返回首页")
                            .setNegativeButton("否", null)
                            .setPositiveButton("是") { _, _ ->
                                startActivity(Intent(this, MainActivity::class.java))
                            }
                            .show()
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Resets every dot to 8dp, then widens the selected one to 18dp. For example, selecting
        // page 1 makes ivDit2 18dp wide. The indices 0 to 2 line up with the three pages added in
        // onCreate.
        ivDits.forEach {
            it.layoutParams.width = MeasureUtil.dp2px(this, 8f)
            it.requestLayout()
        }

        ivDits[position].layoutParams.width = MeasureUtil.dp2px(this, 18f)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets needSave survive recreation, because the file check in onDestroy depends on it.
        outState.putBoolean("needSave", needSave)
    }

    override fun onDestroy() {
        // isChangingConfigurations is true during a rotation-style recreation, so the image
        // survives for the new instance to show. Deletion runs before super.onDestroy.
        if (!needSave && !isChangingConfigurations) {
            FileUtil.deleteFile(path)
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards every result so SocialHelper can finish flows started from this screen, such as
        // sharing or setting a QQ avatar.
        SocialHelper.getInstance().onActivityResult(requestCode, resultCode, data)
    }
}
