/*
 * Reads a named meta-data entry from the app's manifest as a string, and returns an empty string
 * if the meta-data bundle is absent or the lookup throws.
 */
package com.peltator.gif.utils

import android.content.pm.PackageManager
import com.norvavan.avatar.App

object MetaDataUtil {
    fun getMetaData(name: String): String {
        try {
            val pm = App.instance
                    .packageManager
            val appInfo = pm.getApplicationInfo(App.instance.packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo
                    .metaData
            if (bundle != null) {
                // A key that is not in the bundle yields null, which toString turns into the text
                // "null", not an empty string.
                return bundle[name].toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
