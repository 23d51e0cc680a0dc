/*
 * Immutable round result: a nullable winner, with points for winner and picker.
 */
package com.calnovio.laa3eeb

data class RoundOutcome(val winner: Int?, val winnerPts: Int, val pickerPts: Int)
