/*
 * Wraps the game server's HTTP endpoints as suspend calls that never throw. Each call builds a
 * JSON request, sends it, and turns the JSON reply into app types or a user-facing message.
 * Search, profile and ask go through the shared post helper, which returns the status code and the
 * parsed body. randomPlayer opens its own GET connection on the IO dispatcher. Every failure
 * becomes an empty result, null or a fixed fallback string.
 */
package com.calnovio.laa3eeb

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The game server's address; a system property can point it elsewhere.
val serverBase: String get() = System.getProperty("laa3eeb.server") ?: "https://quizgame.example"

object Api {
    suspend fun search(q: String): SearchResult = try {
        val body = JSONObject().put("query", q)
        val (_, json) = post("/api/search-player", body, timeoutMs = 12000)
        val cands = parseCandidates(json)
        // Either the boolean flag or the error code marks a query as too generic, and a blank
        // error becomes null.
        SearchResult(cands, json.optBoolean("tooGeneric") || json.optString("errorCode") == "TOO_GENERIC",
            json.optString("error").ifBlank { null })
    } catch (e: Exception) {
        // Any exception gives no candidates and a fixed connection message.
        SearchResult(emptyList(), false, "مفيش اتصال بالسيرفر")
    }

    suspend fun randomPlayer(pack: String): Pair<Candidate?, String?> {
        return try {
            withContext(Dispatchers.IO) {
                val conn = (URL(serverBase + "/api/random-player?pack=" + URLEncoder.encode(pack, "UTF-8"))
                    .openConnection() as HttpURLConnection).apply {
                    connectTimeout = 12000
                    readTimeout = 12000
                }
                try {
                    val code = conn.responseCode
                    // Non-2xx replies are read from the error stream so the server's error JSON is
                    // still parsed.
                    val text = (if (code in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText()
                    // Empty or malformed text becomes an empty object, which leads to the default
                    // message below.
                    val json = runCatching { JSONObject(text ?: "") }.getOrElse { JSONObject() }
                    val c = json.optJSONObject("candidate")
                    // The pair holds either a candidate or a message, never both.
                    if (c != null) Pair(Candidate(c.optString("id"), c.optString("name"), c.optString("displayName"),
                        c.optString("nationality"), c.optString("position"), c.optString("currentClubOrLast"),
                        c.optString("eraOrNote")), null)
                    else Pair(null, json.optString("error").ifBlank { "حصلت مشكلة في السحب، جرب تاني أو دور بالاسم." })
                } finally {
                    // Runs whether reading succeeded or threw.
                    conn.disconnect()
                }
            }
        } catch (e: Exception) {
            Pair(null, "النت قطع أثناء السحب. جرب تاني أو دور بالاسم.")
        }
    }

    suspend fun profile(c: Candidate, mode: String = "primary"): Profile? = try {
        val body = JSONObject().put("playerName", c.name).put("displayName", c.displayName)
            .put("nationality", c.nationality).put("mode", mode)
        val (_, json) = post("/api/player-profile", body, timeoutMs = 20000)
        val p = json.optJSONObject("profile")
        // A reply without a profile object also yields null.
        p?.let { parseProfile(it) }
    } catch (e: Exception) { null }

    suspend fun ask(p: Profile, q: String, history: List<ChatMsg>): String = try {
        // The raw profile JSON is sent as-is, and a subset is rebuilt from fields only if it fails
        // to parse.
        val prof = runCatching { JSONObject(p.raw) }.getOrNull()
            ?: JSONObject().put("displayName", p.displayName).put("playerName", p.displayName)
                .put("nationality", p.nationality).put("position", p.position).put("currentClub", p.club)
                .put("clubs", JSONArray(p.clubs)).put("trophies", JSONArray(p.trophies))
        if (!prof.has("playerName")) prof.put("playerName", p.displayName)
        val arr = JSONArray()
        // Only the last four messages are sent, so a ten-message history sends messages seven to
        // ten.
        history.takeLast(4).forEach { arr.put(JSONObject().put("sender", if (it.fromUser) "user" else "ai").put("text", it.text)) }
        val body = JSONObject().put("playerProfile", prof).put("question", q.take(200)).put("history", arr)
        val (code, json) = post("/api/ai-assistant", body, timeoutMs = 25000)
        // An answer is used only with a 2xx status and no error key, and a blank answer gets a
        // default.
        if (code in 200..299 && !json.has("error")) json.optString("answer").ifBlank { "تمام، المعلومة صحيحة." }
        else json.optString("error").ifBlank { "الـAI مش قادر يرد دلوقتي." }
    } catch (e: Exception) { "الـAI مش قادر يرد دلوقتي، جاوب من معلوماتك." }

    // POSTs a JSON body to the server; error replies are read too, and unparsable text gives {}.
    private suspend fun post(path: String, body: JSONObject, timeoutMs: Int): Pair<Int, JSONObject> =
        withContext(Dispatchers.IO) { http("POST", serverBase + path, body, timeoutMs) }

    // The same candidate fields randomPlayer reads, one per entry of "candidates".
    fun parseCandidates(json: JSONObject): List<Candidate> {
        val a = json.optJSONArray("candidates") ?: return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }.map { c ->
            Candidate(c.optString("id"), c.optString("name"), c.optString("displayName"),
                c.optString("nationality"), c.optString("position"), c.optString("currentClubOrLast"),
                c.optString("eraOrNote"))
        }
    }

    // raw keeps the whole profile JSON, which ask sends back to the assistant.
    fun parseProfile(json: JSONObject): Profile = Profile(
        json.optString("displayName"), json.optString("nationality"), json.optString("position"),
        json.optString("currentClub"), strings(json, "clubs"), strings(json, "trophies"), strings(json, "facts"),
        json.optBoolean("verified"), raw = json.toString(),
    )

    private fun strings(json: JSONObject, key: String): List<String> =
        json.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
}
