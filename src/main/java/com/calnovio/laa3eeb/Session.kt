/*
 * Keeps session state in singleton fields that onRound advances each round and afterSettle partly
 * resets, persisting them to private SharedPreferences as one JSON string through save and load.
 */
package com.calnovio.laa3eeb

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

// Session state kept in memory and persisted to SharedPreferences as one JSON string.

object Session {
    var gid: String? = null
    var credited: List<Int> = emptyList()
    var recordedRound: Int = -1
    var streakWho: Int = -1
    var streakN = 0 // consecutive wins by streakWho (reset when nobody wins)
    var mids: List<String> = emptyList()
    var nobodyWonRuns: Map<Int, Int> = emptyMap() // per-picker run of consecutive nobody-won rounds
    var rounds = 0 // rounds since the last settle

    /**
     * Uses the same values that load falls back to for missing keys.
     */
    fun reset() {
        gid = null; credited = emptyList(); recordedRound = -1; streakWho = -1; streakN = 0
        mids = emptyList(); nobodyWonRuns = emptyMap(); rounds = 0
    }

    private const val PREFS = "la3eeb_sess"
    private const val KEY = "s"
    private fun prefs(c: Context) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * apply writes asynchronously; a null gid is stored as an empty string, which load turns back
     * into null.
     */
    fun save(c: Context) = prefs(c).edit().putString(
        KEY, JSONObject()
            .put("g", gid ?: "")
            .put("c", JSONArray(credited))
            .put("rec", recordedRound)
            .put("sw", streakWho)
            .put("sn", streakN)
            .put("mi", JSONArray(mids))
            .put("nw", JSONObject(nobodyWonRuns.mapKeys { it.key.toString() }))
            .put("rd", rounds)
            .toString()
    ).apply()

    /**
     * runCatching swallows any parse error, and fields assigned before the error keep their new
     * values.
     */
    fun load(c: Context) = runCatching {
        val o = JSONObject(prefs(c).getString(KEY, null) ?: return@runCatching)
        gid = o.optString("g").ifBlank { null }
        credited = o.optJSONArray("c")?.let { a -> List(a.length()) { a.getInt(it) } } ?: emptyList()
        recordedRound = o.optInt("rec", -1)
        streakWho = o.optInt("sw", -1)
        streakN = o.optInt("sn")
        mids = o.optJSONArray("mi")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
        nobodyWonRuns = o.optJSONObject("nw")?.let {
            buildMap { it.keys().forEach { k -> put(k.toInt(), it.getInt(k)) } }
        } ?: emptyMap()
        rounds = o.optInt("rd")
    }

    // Updates the win streak, then the picker's nobody-won run: incremented on a nobody-won round,
    // reset to 0 otherwise. A negative picker leaves the runs untouched.
    fun onRound(winner: Int?, picker: Int = -1) {
        // Example: streakWho 2 with streakN 1 and winner 2 gives streakN 2; winner 5 restarts the
        // streak at 1.
        if (winner == null) { streakWho = -1; streakN = 0 } else if (winner == streakWho) streakN++ else { streakWho = winner; streakN = 1 }
        // Example: picker 0 with run 1 and no winner gets run 2; any winner sets it back to 0.
        if (picker >= 0) { val run = if (winner == null) (nobodyWonRuns[picker] ?: 0) + 1 else 0; nobodyWonRuns = nobodyWonRuns + (picker to run) }
        rounds++
    }

    fun afterSettle() { rounds = 0 }
}
