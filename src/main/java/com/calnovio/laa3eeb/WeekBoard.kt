/*
 * One week's board: week label, end time as Long, and rows.
 */
package com.calnovio.laa3eeb

data class WeekBoard(val week: String, val ends: Long, val rows: List<BoardRow>)
