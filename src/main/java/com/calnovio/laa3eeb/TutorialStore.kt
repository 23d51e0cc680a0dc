/*
 * Tracks whether the first-run tutorial was shown as one boolean in its own preferences file,
 * false until markSeen stores true.
 */
package com.calnovio.laa3eeb

import android.content.Context

// First-run how-to state
object TutorialStore {
    fun seen(c: Context): Boolean =
        c.getSharedPreferences("la3eeb_tutorial", Context.MODE_PRIVATE).getBoolean("seen_v1", false)
    fun markSeen(c: Context) {
        c.getSharedPreferences("la3eeb_tutorial", Context.MODE_PRIVATE)
            .edit().putBoolean("seen_v1", true).apply()
    }
}
