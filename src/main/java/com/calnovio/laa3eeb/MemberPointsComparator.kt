/*
 * Orders members by points, highest first, by swapping the arguments to compareValues.
 */
package com.calnovio.laa3eeb

import kotlin.Comparator

class MemberPointsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Member).points, (a as Member).points)
}
