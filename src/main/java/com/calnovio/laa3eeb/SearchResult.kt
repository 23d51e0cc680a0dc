/*
 * Bundles a candidate list with a too-generic flag and an optional error message.
 */
package com.calnovio.laa3eeb

data class SearchResult(
    val candidates: List<Candidate>, val tooGeneric: Boolean, val error: String?,
)
