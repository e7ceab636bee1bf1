/*
 * Builds an avatar editing surface by inflating one template into this layout, loading the image
 * file at path into the template's avatar views, and saving the result as a PNG. Callers set path
 * first, then pick a template style, free style, sticker style or cut style; each of these
 * replaces diyView and calls addView(), so only the last choice is shown. For styles 13 and 15,
 * the layout listens to the template's input box and copies every edit into several text views.
 * save() then draws the whole layout to a bitmap and writes it under the external cache directory.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norvavan.avatar.R
import com.norvavan.avatar.ext.FileUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiyLayout : RelativeLayout, TextWatcher {


    @JvmOverloads
    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Image file shown in every style; it must be set before any set*Style method, because each
     * one loads from it.
     */
    lateinit var path: String
    /**
     * Index into diyTemplateStyleRes, kept so afterTextChanged knows whether tvContents was
     * filled.
     */
    private var style: Int = 0
    private lateinit var diyView: View
    /**
     * Assigned only for styles 13 and 15, which are the only styles where afterTextChanged reads
     * it.
     */
    private lateinit var tvContents: Array<TextView>

    private val sdfDate = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA)
    /**
     * Indexed by style, so position and layout name differ: for example, style 13 inflates
     * diy_style_10, style 15 inflates diy_style_12 and style 19 inflates diy_style_17.
     */
    private val diyTemplateStyleRes = arrayOf(
            R.layout.diy_style_normal,
            R.layout.diy_style_0,
            R.layout.diy_style_1,
            R.layout.diy_style_2,

            R.layout.diy_style_3,
            R.layout.diy_style_4,
            R.layout.diy_style_5,
            R.layout.diy_style_6,

            R.layout.diy_style_7,
            R.layout.diy_style_8,
            R.layout.diy_style_9,
            R.layout.diy_style_19,

            R.layout.diy_style_16,
            R.layout.diy_style_10,
            R.layout.diy_style_11,
            R.layout.diy_style_12,

            R.layout.diy_style_13,
            R.layout.diy_style_14,
            R.layout.diy_style_15,
            R.layout.diy_style_17,

            R.layout.diy_style_18
    )

    /**
     * 头像设计风格
     */
    fun setDiyTemplateStyle(style: Int) {
        this.style = style
        diyView = LayoutInflater.from(context).inflate(diyTemplateStyleRes[style], null)
        val avatarView = diyView.findViewById<ImageView>(R.id.ivAvatar)
        // Indices 4 to 11 (layouts diy_style_3 to diy_style_9 and diy_style_19) show the avatar
        // cropped to a circle.
        if (style in 4..11) {
            Glide.with(this).load(path).apply(RequestOptions.circleCropTransform()).into(avatarView)
        } else {
            Glide.with(this).load(path).into(avatarView)
        }
        // 该样式还需要给另外三个view设置图片
        if (style == 19) {
            Glide.with(this).load(path).into(diyView.findViewById(R.id.ivAvatar2))
            Glide.with(this).load(path).into(diyView.findViewById(R.id.ivAvatar3))
            Glide.with(this).load(path).into(diyView.findViewById(R.id.ivAvatar4))
        }
        val etContent = diyView.findViewById<EditText>(R.id.etContent)
        // 部分样式没有输入框
        etContent?.apply {
            // Returning true for an Enter key event consumes the action, so Enter is handled here
            // and not passed on to the editor's default handling.
            setOnEditorActionListener(TextView.OnEditorActionListener { _, _, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })
            this.requestFocus()
        }

        // 输入的文字同步到多个TextView
        if (style == 15) {
            val tvContent1 = diyView.findViewById<TextView>(R.id.tvContent1)
            val tvContent2 = diyView.findViewById<TextView>(R.id.tvContent2)
            val tvContent3 = diyView.findViewById<TextView>(R.id.tvContent3)
            tvContents = arrayOf(tvContent1, tvContent2, tvContent3)
            // This looks up etContent again instead of reusing the local, but it finds the same
            // view, so this layout is registered as its watcher.
            diyView.findViewById<EditText>(R.id.etContent).addTextChangedListener(this)
        }
        if (style == 13) {
            val tvContent1 = diyView.findViewById<TextView>(R.id.tvContent1)
            val tvContent2 = diyView.findViewById<TextView>(R.id.tvContent2)
            val tvContent4 = diyView.findViewById<TextView>(R.id.tvContent4)
            val tvContent5 = diyView.findViewById<TextView>(R.id.tvContent5)
            val tvContent6 = diyView.findViewById<TextView>(R.id.tvContent6)
            val tvContent7 = diyView.findViewById<TextView>(R.id.tvContent7)
            val tvContent8 = diyView.findViewById<TextView>(R.id.tvContent8)
            val tvContent9 = diyView.findViewById<TextView>(R.id.tvContent9)
            val tvContent10 = diyView.findViewById<TextView>(R.id.tvContent10)
            val tvContent11 = diyView.findViewById<TextView>(R.id.tvContent11)
            val tvContent12 = diyView.findViewById<TextView>(R.id.tvContent12)
            val tvContent13 = diyView.findViewById<TextView>(R.id.tvContent13)
            val tvContent14 = diyView.findViewById<TextView>(R.id.tvContent14)
            // tvContent3 is not part of this group, so the mirrored text goes to 13 views.
            tvContents = arrayOf(tvContent1, tvContent2, tvContent4, tvContent5,
                    tvContent6, tvContent7, tvContent8, tvContent9, tvContent10,
                    tvContent11, tvContent12, tvContent13, tvContent14)
            etContent.addTextChangedListener(this)
        }
        addView()
    }

    /**
     * Clears every child before adding, so the layout holds exactly one template, stretched to
     * fill it and centred.
     */
    fun addView() {
        diyView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            addRule(CENTER_IN_PARENT)
        }
        removeAllViews()
        addView(diyView)
    }

    /**
     * 自由风格
     * pos:风格位置 0，1......
     */
    fun setFreeStyle(pos: Int) {
        diyView = View.inflate(context, R.layout.diy_style_lowpoly, null)
        val ivAvatar = diyView.findViewById<ImageView>(R.id.ivAvatar)
        // Decodes the file directly, with no Glide request; both branches below show the same
        // bitmap.
        val bitmap = BitmapFactory.decodeFile(path)
        when (pos) {
            0 -> ivAvatar.setImageBitmap(bitmap)
            1 -> ivAvatar.setImageBitmap(bitmap)
        }
        addView()
    }

    /**
     * 贴图风格
     */
    fun setChartletStyle(src: String?, isBorder: Boolean) {
        // A StickerView that is already present is reused, so switching stickers keeps the same
        // view and only its sticker list is rebuilt below.
        if (diyView !is StickerView) {
            diyView = View.inflate(context, R.layout.diy_style_chartlet, null) as StickerView
        }
        addView()

        val view = diyView.findViewById<ImageView>(R.id.diy_sticker_iv)
        if (isBorder && src != null) {
            // Border mode puts the avatar behind the view as its background and draws src over it
            // as the frame image.
            view.background = Drawable.createFromPath(path)
            Glide.with(view).load(src).into(view)
        } else {
            if (src.isNullOrEmpty()) {
                view.setBackgroundColor(Color.WHITE)
                Glide.with(view).load(path).into(view)
            }

            (diyView as? StickerView)?.apply {
                removeAllStickers()
                showIcons(true)
                if (!src.isNullOrEmpty()) {
                    Glide.with(context)
                            .asBitmap()
                            .load(src)
                            .addListener(object : RequestListener<Bitmap> {
                                override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // The loaded bitmap becomes a movable sticker; returning true
                                    // tells Glide the resource was handled here, since preload has
                                    // no target view.
                                    addSticker(DrawableSticker(BitmapDrawable(resource)))
                                    invalidate()
                                    return true
                                }

                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    return false
                                }
                            }).preload()
                }
                invalidate()
            }
        }
    }

    /**
     * 剪贴风格
     */
    fun setCutStyle(cutImgId: Int) {
        if (diyView !is ImageView) {
            diyView = ImageView(context)
        }
        (diyView as? ImageView)?.apply {
            // Zero means no cut mask: the avatar is shown plainly on white.
            if (cutImgId == 0) {
                Glide.with(diyView).load(path).into(this)
                setBackgroundColor(Color.WHITE)
            } else
                setImageDrawable(
                        LayerDrawable(
                                arrayOf(Drawable.createFromPath(path), ContextCompat.getDrawable(context, cutImgId))
                        )
                )
        }
        addView()
    }

    override fun afterTextChanged(s: Editable?) {
        if (style == 13 || style == 15) {
            for (i in tvContents.indices) {
                // Each target view gets the same Editable, so every view mirrors the full current
                // text.
                tvContents[i].text = s
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * 保存头像
     */
    fun save(context: Context): String {
        val etContent: EditText? = diyView.findViewById(R.id.etContent)
        // Hides the cursor so it does not appear in the captured bitmap.
        etContent?.isCursorVisible = false
        // This local path is the output file; it shadows the path field that holds the source
        // image.
        val path = getNewPath(context)
        FileUtil.saveBitmap(getCacheBitmapFromView(this), path)
        return path
    }

    /**
     * View生成Bitmap
     */
    fun getCacheBitmapFromView(view: View): Bitmap? {
        (diyView as? StickerView)?.apply {
            // Hides sticker handles so they are not captured; nothing in this method shows them
            // again afterwards.
            showIcons(false)
        }
        view.apply {
            this.isDrawingCacheEnabled = true
            this.buildDrawingCache(true)
            val cache = this.drawingCache ?: return null
            // Copies the cache before disabling it, because turning the drawing cache off can
            // release the cache bitmap.
            val shotImg = Bitmap.createBitmap(cache)
            this.isDrawingCacheEnabled = false
            return shotImg
        }
    }

    /**
     * 获取保存的文件路径
     */
    fun getNewPath(context: Context): String {
        val file = File(context.externalCacheDir?.absolutePath + "/ANTS/Diy/")
        if (!file.exists()) file.mkdirs()
        // The file name is the current time formatted down to the second, with .png appended.
        return file.absolutePath + "/" + sdfDate.format(Date(System.currentTimeMillis())) + ".png"
    }

}
