/*
 * Computes round points: a correct guess earns the base plus a bonus that falls as more questions
 * are used, and a picker's nobody-won award is the smaller of a flat value and a cap set by their
 * nobody-won run.
 */
package com.calnovio.laa3eeb

// Correct guess = base + a bonus that shrinks with the questions used.
// Picker on a nobody-won round: points by verification level, capped by the picker's nobody-won run.

const val CORRECT_GUESS_BASE = 10
const val PICKER_SECRET_POINTS = 3
const val PICKER_PARTIAL_POINTS = 4
const val NOBODY_WON_PICKER_POINTS = 8

/** Picker points on a nobody-won round: 3 if unverified, 8 if all guesses were used, else 4 —
 *  capped at 8 for a run of 0, 4 for a run of 1 and 0 beyond. Negative runs count as 0. */
fun pickerNobodyWonPoints(verified: Boolean, usedAllGuesses: Boolean, run: Int): Int {
    val flat = when {
        !verified -> PICKER_SECRET_POINTS
        usedAllGuesses -> NOBODY_WON_PICKER_POINTS
        else -> PICKER_PARTIAL_POINTS
    }
    val cap = when (run.coerceAtLeast(0)) { 0 -> 8; 1 -> 4; else -> 0 }
    // Example: verified with all guesses used and a run of 1 gives flat 8 and cap 4, so 4; a run
    // of 2 gives 0 whatever the flat value.
    return minOf(flat, cap)
}

/** Bonus by questions used: 3 for none, 2 for one, 1 otherwise. Negative inputs count as 0. */
fun questionBonus(questionsUsed: Int): Int = when (maxOf(0, questionsUsed)) { 0 -> 3; 1 -> 2; else -> 1 }

/** Full correct-guess award = CORRECT_GUESS_BASE + bonus. */
fun correctGuessPoints(questionsUsed: Int): Int = CORRECT_GUESS_BASE + questionBonus(questionsUsed)
