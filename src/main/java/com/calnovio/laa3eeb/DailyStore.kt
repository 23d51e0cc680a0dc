/*
 * Keeps the daily streak, the last play key and a per-day best score in private preferences; save
 * reads through load first, so a broken streak is already zero before the next value is computed.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.SharedPreferences

object DailyStore {
    private fun sp(c: Context): SharedPreferences =
        c.getSharedPreferences("la3eeb_daily", Context.MODE_PRIVATE)

    fun load(c: Context, today: String = dailyKey()): DailyProgress {
        val s = sp(c)
        val rawStreak = s.getInt("streak", 0)
        val last = s.getString("last", null)
        // The streak survives only if the last play was today or yesterday
        val alive = last == null || last == today || addDays(last, 1) == today
        val streak = if (alive) rawStreak else 0
        // Null when nothing has been saved under today's key.
        val best = if (s.contains("best_$today")) s.getInt("best_$today", 0) else null
        return DailyProgress(streak, last, best)
    }

    fun save(c: Context, score: Int, today: String = dailyKey()): DailyProgress {
        val cur = load(c, today)
        val nextStreak = computeNextStreak(cur.lastPlayed, cur.streak, today)
        // Starting from -1 means a first score of 0 is still stored, while a lower replay keeps
        // the old best: best 4 and score 3 stay 4.
        val best = maxOf(cur.bestToday ?: -1, score)
        sp(c).edit()
            .putInt("streak", nextStreak)
            .putString("last", today)
            .putInt("best_$today", best)
            .apply()
        return DailyProgress(nextStreak, today, best)
    }
}
