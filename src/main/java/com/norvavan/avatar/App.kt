/*
 * Initializes process-wide libraries at startup: attachBaseContext sets up MultiDex and MMKV
 * storage, then onCreate publishes the App instance and initializes the database helper, shared
 * utilities, the file downloader, toast colors and analytics pre-initialization.
 */
package com.norvavan.avatar

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.norvavan.avatar.db.DaoUtils
import com.cherish.basekit.utils.ToastUtils
import com.cherish.basekit.utils.Utils
import com.leon.channel.helper.ChannelReaderUtil
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.peltator.gif.utils.MetaDataUtil

class App : Application() {
    companion object {
        lateinit var instance: App

        var isPlayingRewardVideo: Boolean = false

        fun setIsPlayingRewardVideo(check: Boolean) {
            isPlayingRewardVideo = check
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
        // Runs in attachBaseContext, which comes before onCreate and before any ContentProvider is
        // created, so MMKV is usable from the earliest point.
        MMKV.initialize(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other setup calls so code they trigger can read App.instance;
        // because it is lateinit, reading it before onCreate throws.
        instance = this
        DaoUtils.init(applicationContext)
        Utils.init(this)
        FileDownloader.setup(this)
        ToastUtils.setMsgColor(resources.getColor(R.color.white))
        ToastUtils.setBgColor(resources.getColor(R.color.bg_toast_black))
        UMConfigure.preInit(this, MetaDataUtil.getMetaData("UMENG_APPKEY"), ChannelReaderUtil.getChannel(this))
    }
}
