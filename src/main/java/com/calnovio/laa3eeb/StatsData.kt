/*
 * Groups a game count with lists of best entries and win entries.
 */
package com.calnovio.laa3eeb

data class StatsData(val games: Int, val best: List<BestEntry>, val wins: List<WinEntry>)
