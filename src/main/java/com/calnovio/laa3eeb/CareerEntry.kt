/*
 * One team stint; from and to may be null, and loan flags it.
 */
package com.calnovio.laa3eeb

data class CareerEntry(val teamId: String, val from: Int?, val to: Int?, val loan: Boolean)
