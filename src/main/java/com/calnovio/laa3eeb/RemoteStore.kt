/*
 * Keeps the id map in a private SharedPreferences file, keyed by local id. Writes use apply, so
 * they persist asynchronously, but reads in this process see them at once.
 */
package com.calnovio.laa3eeb

import android.content.Context

// Persists a mapping from local ids to remote ids.
object RemoteStore {
    private fun prefs(c: Context) = c.getSharedPreferences("la3eeb_remote", Context.MODE_PRIVATE)
    /**
     * Returns null when the local id has no mapping.
     */
    fun get(c: Context, localId: String): String? = prefs(c).getString(localId, null)
    fun set(c: Context, localId: String, remoteId: String) = prefs(c).edit().putString(localId, remoteId).apply()
    fun unset(c: Context, localId: String) = prefs(c).edit().remove(localId).apply()
    fun clear(c: Context) = prefs(c).edit().clear().apply()
    /**
     * Values are only written through putString, so toString returns each one unchanged.
     */
    fun all(c: Context): Map<String, String> = prefs(c).all.mapValues { it.value.toString() }
}
