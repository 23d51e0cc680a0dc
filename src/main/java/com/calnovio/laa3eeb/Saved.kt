package com.calnovio.laa3eeb

/** Snapshot of a game in progress. */
data class Saved(
    val screen: String, val players: List<Player>, val rules: Rules,
    val picker: Int, val secret: Profile?,
    val cycle: Int = 0, val lastWinner: Int? = null, val giftUsed: List<Int> = emptyList(),
)
