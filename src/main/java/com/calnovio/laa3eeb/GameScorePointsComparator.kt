/*
 * Orders game scores by pts, highest first; b is compared against a to reverse the order.
 */
package com.calnovio.laa3eeb

import kotlin.Comparator

class GameScorePointsComparator : Comparator<GameScore> {
    override fun compare(a: GameScore, b: GameScore): Int = compareValues(b.pts, a.pts)
}
