/*
 * Holds an id, the question text and its ordered list of Opt options.
 */
package com.calnovio.laa3eeb

data class DQ(val id: String, val question: String, val options: List<Opt>) {
    /** Index of the correct option, as DailyScreen scores it. */
    val answer: Int get() = options.indexOfFirst { it.isCorrect }
}
