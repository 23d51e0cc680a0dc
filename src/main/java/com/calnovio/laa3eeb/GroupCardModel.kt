/*
 * Immutable data holder pairing a titled card's ranked rows with plain stats and league text
 * lines.
 */
package com.calnovio.laa3eeb

data class GroupCardModel(
    val title: String,
    val sub: String,
    val rows: List<GroupCardRow>,
    val stats: List<String>,
    val league: List<String>
)
