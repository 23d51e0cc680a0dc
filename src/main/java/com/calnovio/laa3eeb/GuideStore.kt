/*
 * Keeps the two guide flags in a private SharedPreferences file, fetched anew from the given
 * Context on every call; writes use apply, so later reads see them at once while the disk write
 * happens asynchronously.
 */
package com.calnovio.laa3eeb

import android.content.Context

/**
 * The guide's state. Two flags: one for "the user turned it off" (off) and
 * one for "the user finished the walkthrough" (done). Either is enough to
 * keep the guide from being active.
 */
object GuideStore {
    /**
     * Every method reads and writes this one file, so both flags live side by side under the same
     * name.
     */
    private fun sharedPrefs(c: Context) =
        c.getSharedPreferences("la3eeb_guide", Context.MODE_PRIVATE)

    /**
     * A missing key reads as false, so on a fresh install the guide counts as active.
     */
    fun off(c: Context): Boolean =
        sharedPrefs(c).getBoolean("off", false)

    fun done(c: Context): Boolean =
        sharedPrefs(c).getBoolean("done", false)

    /**
     * Only sets the flag; nothing in this object ever clears off or done again.
     */
    fun hide(c: Context) {
        sharedPrefs(c).edit().putBoolean("off", true).apply()
    }

    fun markDone(c: Context) {
        sharedPrefs(c).edit().putBoolean("done", true).apply()
    }

    /** True if the guide is neither turned off nor finished. */
    fun active(c: Context): Boolean = !off(c) && !done(c)
}
