/*
 * Orders game scores by pts, highest first; b is compared against a to reverse the order.
 */
package com.calnovio.laa3eeb

import kotlin.Comparator

class GameScorePointsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as GameScore).pts, (a as GameScore).pts)
}
