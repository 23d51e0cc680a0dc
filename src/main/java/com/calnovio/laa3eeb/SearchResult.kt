/*
 * Bundles a candidate list with a too-generic flag and an optional error message.
 * SearchScreen reads the status, the single candidate and the secret word derived from them.
 */
package com.calnovio.laa3eeb

enum class SearchStatus { SECRET, NOT_FOUND, AMBIGUOUS, OK }

data class SearchResult(
    val candidates: List<Candidate>, val tooGeneric: Boolean, val error: String?,
) {
    // No candidates but an error (no server): OK with no candidate, the error as secret word (manual path).
    val status: SearchStatus get() = when {
        tooGeneric -> SearchStatus.SECRET
        candidates.size > 1 -> SearchStatus.AMBIGUOUS
        candidates.size == 1 || error != null -> SearchStatus.OK
        else -> SearchStatus.NOT_FOUND
    }
    val candidate: Candidate? get() = candidates.singleOrNull()
    val secretWord: String? get() = error.takeIf { status == SearchStatus.OK && candidates.isEmpty() }
}
