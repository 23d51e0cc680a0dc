/*
 * One bank entry; correctIndex points into options.
 */
package com.calnovio.laa3eeb

data class DailyQuestion(
    val id: String,
    val question: String,
    val options: List<String>,
    val correctIndex: Int
)
