/*
 * One ranked entry with points, wins and an isKing flag; as a data class, it compares equal on all
 * five fields.
 */
package com.calnovio.laa3eeb

data class GroupCardRow(
    val rank: Int,
    val name: String,
    val points: Int,
    val wins: Int,
    val isKing: Boolean
)
