/*
 * Orders members by points, highest first, by swapping the arguments to compareValues.
 */
package com.calnovio.laa3eeb

import kotlin.Comparator

class MemberPointsComparator : Comparator<Member> {
    override fun compare(a: Member, b: Member): Int = compareValues(b.points, a.points)
}
