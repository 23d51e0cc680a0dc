/*
 * Immutable data holder for a league row's name, counts and pct value.
 */
package com.calnovio.laa3eeb

data class LeagueRow(val mid: String, val name: String, val played: Int, val wins: Int, val pct: Int)
