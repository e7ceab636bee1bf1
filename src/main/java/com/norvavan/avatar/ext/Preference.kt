/*
 * Delegated property backed by the SharedPreferences file "app_preference". Reads and writes pick
 * the typed getter or putter from the runtime type of default or of the new value.
 */
package com.norvavan.avatar.ext

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under name; it reads default until first set.
 */
class Preference<T>(private val context: Context, private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs by lazy { context.applicationContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // Only Int, Long, Boolean, Float and String are handled. A null default reads as a String,
        // and any other type fails the cast to String?. For example, a default of true reads
        // getBoolean(name, true).
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> putString(name, value as String?)
        }.apply()
    }
}
