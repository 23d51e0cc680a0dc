/*
 * Round settings defaulting to two questions, two guesses and zero timer minutes.
 */
package com.calnovio.laa3eeb

data class Rules(
    val questions: Int = 2,
    val guesses: Int = 2,
    val timerMinutes: Int = 0,
)
