/*
 * Looks up a football player on Wikidata and turns their team history into display lines for a
 * Profile. fetchCareer searches by English and Arabic names and fetches the candidate entities. It
 * then chooses one human footballer with pick, reads its P54 statements through career, fetches
 * those teams' labels with teams, and renders everything through lines and format. Every network
 * call goes through a replaceable get function, which defaults to httpGet, and any failed or empty
 * step yields null, so enrich returns the profile unchanged. The optional debug callback is shared
 * state that receives trace messages from httpGet and fetchCareer.
 */
package com.calnovio.laa3eeb

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.Normalizer
import java.util.LinkedHashSet
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Wiki {

    private val API get() = System.getProperty("laa3eeb.wikidata") ?: "https://www.wikidata.org/w/api.php"
    private const val Q_HUMAN = "Q5"
    private const val Q_FOOTBALLER = "Q937857"
    private const val Q_NATIONAL_TEAM = "Q6979593"
    /**
     * Null disables tracing; when set, it receives HTTP status failures, search results, entity
     * summaries and caught exceptions.
     */
    var debug: ((String) -> Unit)? = null

    /**
     * Names on both sides of the comparison in pick pass through here. NFD splits accented letters
     * into base letters plus marks, the marks and tatweel are stripped, and each run of
     * non-letters and non-digits becomes one space, so "Mesut Özil!" becomes "mesut ozil".
     */
    fun norm(s: String): String = s
        .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
        .replace(Regex("[\\p{Mn}\\u0640]"), "") // يفك التشكيل والتطويل
        .lowercase()
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ") // يشيل الرموز
        .trim()

    /**
     * Returns the item id of each statement's main value for prop. Statements with no item value
     * or a blank id are dropped, and missing claims or a missing property give an empty list.
     */
    private fun ids(claims: JSONObject?, prop: String): List<String> {
        val a = claims?.optJSONArray(prop) ?: return emptyList()
        return (0 until a.length()).mapNotNull {
            a.optJSONObject(it)?.optJSONObject("mainsnak")?.optJSONObject("datavalue")
                ?.optJSONObject("value")?.optString("id")?.takeIf { id -> id.isNotBlank() }
        }
    }

    fun isFootballer(e: JSONObject): Boolean {
        val c = e.optJSONObject("claims")
        // Both conditions must hold: P31 must contain Q_HUMAN and P106 must contain Q_FOOTBALLER.
        return Q_HUMAN in ids(c, "P31") && Q_FOOTBALLER in ids(c, "P106")
    }

    /**
     * Gathers the normalised labels and aliases in every language the response carries; the set
     * collapses duplicates across languages.
     */
    fun names(e: JSONObject): Set<String> {
        val out = mutableSetOf<String>()
        e.optJSONObject("labels")?.keys()?.forEach {
            out.add(norm(e.getJSONObject("labels").getJSONObject(it).optString("value")))
        }
        e.optJSONObject("aliases")?.keys()?.forEach { lang ->
            e.getJSONObject("aliases").optJSONArray(lang)?.let { a ->
                for (i in 0 until a.length()) out.add(norm(a.getJSONObject(i).optString("value")))
            }
        }
        // Drops labels that normalised to nothing, such as labels made only of symbols.
        out.remove("")
        return out
    }

    /**
     * Used in pick as a popularity signal when several entities match by name.
     */
    fun sitelinkCount(e: JSONObject) = e.optJSONObject("sitelinks")?.length() ?: 0

    fun hasPage(e: JSONObject): Boolean {
        val s = e.optJSONObject("sitelinks")
        return s?.has("enwiki") == true || s?.has("arwiki") == true
    }

    /**
     * A match needs a whole normalised name to be equal, not a substring. Blank wanted names are
     * removed, zero hits give null and a single hit is returned as is.
     */
    fun pick(entities: List<JSONObject>, wanted: List<String>): JSONObject? {
        val w = wanted.map(::norm).filter { it.isNotBlank() }.toSet()
        val nameHits = entities.filter { e -> isFootballer(e) && names(e).any { it in w } }
        if (nameHits.size <= 1) return nameHits.firstOrNull()
        // several matches: take the best-linked one only if it clearly leads
        val sorted = nameHits.sortedByDescending { sitelinkCount(it) }
        val first = sitelinkCount(sorted[0])
        val second = sitelinkCount(sorted[1])
        // The top entity must have at least 5 sitelinks and three times the runner-up's count. For
        // 12 vs 4 it is picked, but for 12 vs 5 the result is null. A runner-up with 0 links
        // counts as 1, so 5 vs 0 passes.
        return sorted[0].takeIf { first >= 5 && first >= max(second, 1) * 3 }
    }

    /**
     * Takes the four digits after the sign of a time string such as "+1998-07-01T00:00:00Z",
     * giving 1998. A missing value or a year outside 1850..2100 gives null.
     */
    private fun yearOf(snak: JSONObject?): Int? {
        val t = snak?.optJSONObject("datavalue")?.optJSONObject("value")
            ?.optString("time") ?: ""
        return Regex("^[+-](\\d{4})").find(t)?.groupValues?.get(1)?.toInt()
            ?.takeIf { it in 1850..2100 }
    }

    /**
     * Builds one entry per non-deprecated P54 statement that has an item value. The start year
     * comes from the first P580 qualifier and the end year from the first P582. The loan flag is
     * set when any P1642 qualifier holds the listed item id.
     */
    fun career(e: JSONObject): List<CareerEntry> {
        val c = e.optJSONObject("claims") ?: return emptyList()
        val arr = c.optJSONArray("P54") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val st = arr.getJSONObject(i)
            if (st.optString("rank") == "deprecated") return@mapNotNull null
            val id = st.optJSONObject("mainsnak")?.optJSONObject("datavalue")
                ?.optJSONObject("value")?.optString("id")?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            val q = st.optJSONObject("qualifiers")
            CareerEntry(
                id,
                yearOf(q?.optJSONArray("P580")?.optJSONObject(0)),
                yearOf(q?.optJSONArray("P582")?.optJSONObject(0)),
                q?.optJSONArray("P1642")?.let { a ->
                    (0 until a.length()).any {
                        a.optJSONObject(it)?.optJSONObject("datavalue")
                            ?.optJSONObject("value")?.optString("id") == "Q2914547"
                    }
                } ?: false,
            )
        }.withIndex().sortedWith(compareBy(
            { it.value.from ?: Int.MAX_VALUE },
            { it.index },
        )).map { it.value }
    }

    /**
     * Maps each returned entity id to its Arabic label, falling back to English. Entities with
     * neither are skipped, so lines later drops their career entries.
     */
    fun teams(json: JSONObject): Map<String, TeamInfo> {
        val entities = json.optJSONObject("entities") ?: return emptyMap()
        val out = mutableMapOf<String, TeamInfo>()
        entities.keys().forEach { qid ->
            val e = entities.getJSONObject(qid)
            val label = e.optJSONObject("labels")?.optJSONObject("ar")?.optString("value")
                ?.takeIf { it.isNotBlank() }
                ?: e.optJSONObject("labels")?.optJSONObject("en")?.optString("value")
                    ?.takeIf { it.isNotBlank() } ?: return@forEach
            // A team counts as national when its P31 has Q_NATIONAL_TEAM or when its Arabic label
            // begins with the national-team word.
            val national = Q_NATIONAL_TEAM in ids(e.optJSONObject("claims"), "P31") ||
                label.startsWith("منتخب")
            out[qid] = TeamInfo(label, national)
        }
        return out
    }

    // start year only gives "من X"; without a start year no years are shown
    fun format(c: CareerEntry, t: TeamInfo): String {
        // From 2010 to 2012 gives "2010–2012", an equal start and end give a single year, and 2015
        // with no end gives "من 2015".
        val years = when {
            c.from != null && c.to != null ->
                if (c.from == c.to) "${c.from}" else "${c.from}–${c.to}"
            c.from != null -> "من ${c.from}"
            else -> ""
        }
        // The years are wrapped in left-to-right isolate marks, so digits and dash keep their
        // order inside Arabic text, and are joined to the label by a middle dot.
        return t.label + (if (c.loan) " (إعارة)" else "") +
            (if (years.isEmpty()) "" else " \u00b7 \u2066$years\u2069")
    }

    // clubs first, then senior national teams; youth and olympic sides are left out
    fun lines(entries: List<CareerEntry>, teams: Map<String, TeamInfo>): List<String> {
        // Entries whose team got no label are dropped here.
        val rows = entries.mapNotNull { entry -> teams[entry.teamId]?.let { entry to it } }
        val clubs = rows.filter { !it.second.national }.map { format(it.first, it.second) }
        val nations = rows.filter {
            // Matching is case-insensitive and anywhere in the label, so "U21" and "U-23" are both
            // excluded.
            it.second.national &&
                !Regex("تحت|under|U-?\\d\\d|olympic|أولمبي", RegexOption.IGNORE_CASE)
                    .containsMatchIn(it.second.label)
        }.map { "\ud83c\udf0d " + format(it.first, it.second) }
        // Each group keeps the chronological order that career produced.
        return clubs + nations
    }

    fun pageUrl(e: JSONObject): String? {
        val links = e.optJSONObject("sitelinks") ?: return null
        // Prefers the Arabic article over the English one.
        val (lang, title) = links.optJSONObject("arwiki")?.let { "ar" to it.optString("title") }
            ?: links.optJSONObject("enwiki")?.let { "en" to it.optString("title") }
            ?: return null
        if (title.isBlank()) return null
        // Spaces become underscores, as in article titles, before percent-encoding, so "Mohamed
        // Salah" becomes "Mohamed_Salah".
        val encoded = URLEncoder.encode(title.replace(' ', '_'), "UTF-8")
        return "https://$lang.wikipedia.org/wiki/" + encoded.replace("+", "%20")
    }

    // one retry after 1.5s; only the first attempt logs a bad HTTP status
    private suspend fun httpGet(url: String): JSONObject? = withContext(Dispatchers.IO) {
        // Any exception, such as a timeout, an I/O error or unparsable JSON, becomes null through
        // getOrNull. The connection is always released in finally.
        fun go(log: Boolean) = runCatching {
            val h = URL(url).openConnection() as HttpURLConnection
            try {
                h.connectTimeout = 7000
                h.readTimeout = 9000
                h.setRequestProperty("User-Agent", "Laa3eeb/1.4 (Android game)")
                // A non-2xx response returns null without reading the body.
                if (h.responseCode !in 200..299) {
                    if (log) debug?.invoke("HTTP ${h.responseCode}")
                    return@runCatching null
                }
                JSONObject(h.inputStream.bufferedReader().readText())
            } finally {
                h.disconnect()
            }
        }.getOrNull()
        // The second attempt runs only when the first returned null; if the retry also fails, the
        // result is null.
        go(true) ?: run { delay(1500); go(false) }
    }

    private fun urlEncode(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * The whole lookup runs inside runCatching, so any thrown exception is passed to debug and
     * turned into null. Tests can pass get to supply canned responses.
     */
    suspend fun fetchCareer(
        c: Candidate,
        display: String,
        get: suspend (String) -> JSONObject? = { httpGet(it) },
    ): WikiCareer? = runCatching {
        // Keeps first-seen order and removes ids that both searches return, so English results
        // come first.
        val found = LinkedHashSet<String>()
        // The Arabic search uses display, or the candidate's displayName when display is blank;
        // blank terms are skipped.
        val tries = listOf(c.name to "en", (display.ifBlank { c.displayName }) to "ar")
        for ((t, lang) in tries) {
            if (t.isBlank()) continue
            val s = get("$API?action=wbsearchentities&search=${urlEncode(t)}&language=$lang&type=item&limit=8&format=json")
            s?.optJSONArray("search")?.let { a ->
                for (i in 0 until a.length()) a.getJSONObject(i).optString("id").takeIf { it.startsWith("Q") }?.let(found::add)
            }
        }
        debug?.invoke("found=$found")
        if (found.isEmpty()) return@runCatching null
        // At most 12 candidate ids are fetched in one request.
        val d = get("$API?action=wbgetentities&ids=${found.take(12).joinToString("|")}&props=claims|sitelinks|labels|aliases&languages=ar|en&format=json")
            ?: return@runCatching null
        val ents = d.optJSONObject("entities")?.let { o ->
            o.keys().asSequence().map { o.getJSONObject(it) }.toList()
        } ?: return@runCatching null
        debug?.invoke("ents=" + ents.map { "${it.optString("id")}:${isFootballer(it)}:${sitelinkCount(it)}:${names(it).take(3)}" })
        // An entity may match any of the three names.
        val pick = pick(ents, listOf(c.name, c.displayName, display)) ?: return@runCatching null
        val entries = career(pick)
        if (entries.isEmpty()) return@runCatching null
        // Sends distinct team ids, capped at 50 for a single request.
        val teamIds = entries.map { it.teamId }.distinct().take(50).joinToString("|")
        val tj = get("$API?action=wbgetentities&ids=$teamIds&props=labels|claims&languages=ar|en&format=json")
            ?: return@runCatching null
        val shown = lines(entries, teams(tj))
        if (shown.isEmpty()) return@runCatching null
        // The url is an empty string when the entity has no Arabic or English article.
        WikiCareer(shown, pageUrl(pick) ?: "")
    }.onFailure { debug?.invoke("EXC $it") }.getOrNull()

    suspend fun enrich(
        p: Profile,
        c: Candidate,
        get: suspend (String) -> JSONObject? = { httpGet(it) },
    ): Profile {
        // On any failure the original profile is returned; otherwise a copy carries the lines and
        // url.
        val career = fetchCareer(c, p.displayName, get) ?: return p
        return p.copy(career = career.lines, wikiUrl = career.url)
    }

}
