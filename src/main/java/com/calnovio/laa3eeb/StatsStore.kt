/*
 * Keeps game statistics in one private SharedPreferences file: a JSON string under "d" and the
 * last round signature under "sig". record reads current data through load, merges the round, then
 * writes both keys in one edit; clear wipes both.
 */
package com.calnovio.laa3eeb

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/** Per-device stats: top scores and player win counts. */
object StatsStore {
    private fun sp(c: Context) = c.getSharedPreferences("la3eeb_stats", Context.MODE_PRIVATE)

    /**
     * Any failure, from no saved data to malformed JSON or a missing key, yields zero games and
     * empty lists.
     */
    fun load(c: Context): StatsData = runCatching {
        val raw = sp(c).getString("d", null) ?: return StatsData(0, emptyList(), emptyList())
        val o = JSONObject(raw)
        val best = o.getJSONArray("best"); val wins = o.getJSONArray("wins")
        StatsData(
            o.getInt("games"),
            (0 until best.length()).map { val b = best.getJSONObject(it)
                BestEntry(b.getString("n"), b.getInt("a"), b.getInt("s"), b.getString("d")) },
            (0 until wins.length()).map { val b = wins.getJSONObject(it)
                WinEntry(b.getString("n"), b.getInt("a"), b.getInt("w")) }
        )
    }.getOrDefault(StatsData(0, emptyList(), emptyList()))

    fun clear(c: Context) { sp(c).edit().clear().apply() }

    /** Records a finished round once; dedup by game date + final scores. */
    fun record(c: Context, players: List<Player>, date: String = dailyKey()): Boolean {
        if (players.size < 2) return false
        // Only the latest signature is stored, so a round is skipped only when it repeats the one
        // recorded just before.
        val sig = date + "|" + players.joinToString(",") { "${it.name}:${it.score}" }
        val s = sp(c)
        if (s.getString("sig", null) == sig) return false
        val cur = load(c)
        val max = players.maxOf { it.score }
        // Every player joins the best list: ten stored entries plus three players gives thirteen,
        // sorted by score, top ten kept.
        val best = (cur.best + players.map { BestEntry(it.name, it.avatar, it.score, date) })
            .sortedByDescending { it.score }.take(10)
        val wins = cur.wins.toMutableList()
        // Everyone tied at the top score gets a win; a round whose best score is zero credits
        // nobody.
        if (max > 0) players.filter { it.score == max }.forEach { p ->
            val i = wins.indexOfFirst { it.name == p.name }
            if (i >= 0) wins[i] = wins[i].copy(wins = wins[i].wins + 1, avatar = p.avatar)
            else wins.add(WinEntry(p.name, p.avatar, 1))
        }
        val o = JSONObject().put("games", cur.games + 1)
            .put("best", JSONArray().apply { best.forEach {
                put(JSONObject().put("n", it.name).put("a", it.avatar).put("s", it.score).put("d", it.date)) } })
            .put("wins", JSONArray().apply { wins.sortedByDescending { it.wins }.take(10).forEach {
                put(JSONObject().put("n", it.name).put("a", it.avatar).put("w", it.wins)) } })
        s.edit().putString("d", o.toString()).putString("sig", sig).apply()
        return true
    }
}
