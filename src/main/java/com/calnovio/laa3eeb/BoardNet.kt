/*
 * The HTTP side of Board and Api: callServer talks to the leaderboard endpoint, fetchPath GETs any
 * path of the game server, and http serves them and Api's posts; all block and return the status
 * with the parsed body (error bodies too, unparsable ones as an empty object). Also the small
 * values the team calls return.
 */
package com.calnovio.laa3eeb

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

data class Invite(val code: String, val exp: Long)
data class JoinResult(val id: String, val name: String, val already: Boolean)
data class ArchivedWeek(val week: String, val rows: List<ArchRow>)
data class ArchRow(val name: String, val founder: String, val pts: Int, val count: Int)

/** POST with a JSON body, or GET without one, on /api/leaderboard. */
fun callServer(method: String, body: JSONObject?): Pair<Int, JSONObject> =
    http(method, serverBase + "/api/leaderboard", body)

fun fetchPath(path: String): Pair<Int, JSONObject> = http("GET", serverBase + path, null)

internal fun http(method: String, url: String, body: JSONObject?, timeoutMs: Int = 15000): Pair<Int, JSONObject> {
    val conn = URL(url).openConnection() as HttpURLConnection
    try {
        conn.requestMethod = method; conn.connectTimeout = timeoutMs; conn.readTimeout = timeoutMs
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        val text = (if (code in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText()
        return code to runCatching { JSONObject(text ?: "") }.getOrElse { JSONObject() }
    } finally {
        conn.disconnect()
    }
}
