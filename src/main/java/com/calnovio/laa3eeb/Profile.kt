/*
 * Immutable player profile with club, trophy and fact lists and a verified flag; raw text, career
 * and link default to empty.
 */
package com.calnovio.laa3eeb

data class Profile(
    val displayName: String,
    val nationality: String,
    val position: String,
    val club: String,
    val clubs: List<String>,
    val trophies: List<String>,
    val facts: List<String>,
    val verified: Boolean,
    val raw: String = "",
    val career: List<String> = emptyList(),
    val wikiUrl: String = ""
)
