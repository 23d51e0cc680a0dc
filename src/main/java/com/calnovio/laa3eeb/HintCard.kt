/*
 * Immutable key, label and value triple; as a data class, two cards are equal when all three
 * strings match.
 */
package com.calnovio.laa3eeb

data class HintCard(
    val key: String,
    val label: String,
    val value: String
)
