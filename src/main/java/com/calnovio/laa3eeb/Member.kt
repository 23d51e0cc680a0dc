/*
 * Holds one player's identity, avatar index and running tallies, all zero by default except fastQ.
 */
package com.calnovio.laa3eeb

data class Member(
    val id: String,
    val name: String,
    val avatar: Int,
    val points: Int = 0,
    val wins: Int = 0,          // عدد مرات الفوز
    val correct: Int = 0,       // عدد الإجابات الصح
    val fastQ: Int = 9,
    val bestStreak: Int = 0,    // أطول سلسلة إجابات صح متتالية
)
