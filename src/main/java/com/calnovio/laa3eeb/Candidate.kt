/*
 * Immutable candidate record that stores name and displayName separately, all as non-null strings.
 */
package com.calnovio.laa3eeb

data class Candidate(
    val id: String,
    val name: String,
    val displayName: String,
    val nationality: String,
    val position: String,
    val club: String,
    val note: String,
)
