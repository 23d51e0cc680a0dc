/*
 * Keeps a single code in a private preferences file; get passes the stored value, or null, through
 * parseJoinCode.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.SharedPreferences

/** كود الانضمام المعلّق، محفوظ في التفضيلات. */
object PendingJoin {
    private fun sp(c: Context): SharedPreferences =
        c.getSharedPreferences("la3eeb_join", Context.MODE_PRIVATE)

    fun set(c: Context, code: String) {
        sp(c).edit().putString("c", code).apply()
    }

    fun get(c: Context) = parseJoinCode(sp(c).getString("c", null))

    fun clear(c: Context) {
        // Clears the whole file, not just the code key.
        sp(c).edit().clear().apply()
    }
}
