/*
 * Immutable ranked board row; top and king may be null, updated and weekly default to zero.
 */
package com.calnovio.laa3eeb

data class BoardRow(
    val rank: Int,
    val id: String,
    val name: String,
    val total: Int,
    val games: Int,
    val founder: String,
    val count: Int,
    val top: Pair<String, Int>?,
    val king: String?,
    val updated: Long = 0L,
    val weekly: Int = 0,
)
