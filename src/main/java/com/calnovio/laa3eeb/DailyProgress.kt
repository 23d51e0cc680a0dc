/*
 * Streak count, last played date key, and an optional best score for today.
 */
package com.calnovio.laa3eeb

data class DailyProgress(val streak: Int, val lastPlayed: String?, val bestToday: Int?)
