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

// The hint deck from the profile's non-blank fields, vaguest first; no profile gives no cards.
fun buildHintDeck(secret: Profile?): List<HintCard> {
    val p = secret ?: return emptyList()
    val old = p.clubs.filter { it.isNotBlank() && it != p.club }
    return buildList {
        if (p.position.isNotBlank()) add(HintCard("position", "المركز", p.position))
        if (p.nationality.isNotBlank()) add(HintCard("nationality", "الجنسية", p.nationality))
        if (p.trophies.isNotEmpty()) add(HintCard("trophies", "البطولات", p.trophies.take(3).joinToString(" • ")))
        p.facts.filter { it.isNotBlank() }.forEachIndexed { i, f -> add(HintCard("fact$i", "معلومة", f)) }
        if (old.isNotEmpty()) add(HintCard("clubs", "لعب في", old.joinToString(" • ")))
        if (p.club.isNotBlank()) add(HintCard("club", "النادي", p.club))
    }
}
