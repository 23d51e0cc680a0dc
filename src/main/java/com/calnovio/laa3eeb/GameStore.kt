/*
 * Saves an unfinished game as one JSON string under key "s" in private preferences and rebuilds it
 * later. save either wipes the store or writes the screen, picker, cycle, last winner, gift list,
 * rules, players and an optional secret profile under short keys. load reads the same keys back
 * into a Saved and returns null when nothing is stored or parsing fails.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object GameStore {
    private fun sp(c: Context): SharedPreferences = c.getSharedPreferences("la3eeb_state", Context.MODE_PRIVATE)

    fun save(c: Context, screen: String, players: List<Player>, rules: Rules, picker: Int, secret: Profile?,
             cycle: Int = 0, lastWinner: Int? = null, giftUsed: List<Int> = emptyList()) {
        val ed = sp(c).edit()
        // Setup screens or an empty roster leave nothing to resume, so all saved state is cleared
        // instead of written.
        if (screen in setOf("home", "daily", "players", "rules", "board") || players.isEmpty()) { ed.clear().apply(); return }
        // A live "round" is stored as "passback", so a resumed game never lands inside a running
        // round. A null lastWinner is written as -1.
        val obj = JSONObject().put("screen", if (screen == "round") "passback" else screen)
            .put("picker", picker).put("cy", cycle).put("lw", lastWinner ?: -1)
            .put("gu", JSONArray(giftUsed))
            .put("q", rules.questions).put("g", rules.guesses).put("t", rules.timerMinutes)
        obj.put("players", JSONArray().apply {
            players.forEach { put(JSONObject().put("n", it.name).put("s", it.score).put("a", it.avatar)) }
        })
        if (secret != null) obj.put("secret", JSONObject()
            .put("raw", secret.raw)
            .put("dn", secret.displayName).put("nat", secret.nationality).put("pos", secret.position)
            .put("club", secret.club).put("clubs", JSONArray(secret.clubs)).put("tro", JSONArray(secret.trophies))
            .put("facts", JSONArray(secret.facts)).put("ver", secret.verified)
            .put("career", JSONArray(secret.career)).put("wiki", secret.wikiUrl))
        ed.putString("s", obj.toString()).apply()
    }

    private fun JSONArray.toStrings(): List<String> = (0 until length()).map { getString(it) }

    /**
     * Bad JSON or a missing required key throws inside runCatching, so a corrupt save gives null
     * rather than a crash.
     */
    fun load(c: Context): Saved? = runCatching {
        val s = sp(c).getString("s", null) ?: return null
        val o = JSONObject(s)
        val pa = o.getJSONArray("players")
        val so = o.optJSONObject("secret")
        val secret = so?.let {
            // raw, career and wiki are read with opt calls, so older saves without those keys
            // still load. A missing raw or wiki comes back as "".
            Profile(it.getString("dn"), it.getString("nat"), it.getString("pos"), it.getString("club"),
                it.getJSONArray("clubs").toStrings(), it.getJSONArray("tro").toStrings(),
                it.getJSONArray("facts").toStrings(), it.getBoolean("ver"),
                it.optString("raw"),
                it.optJSONArray("career")?.toStrings() ?: emptyList(), it.optString("wiki"))
        }
        var screen = o.getString("screen")
        // These screens need a secret, so without one the game falls back to "pass".
        if (secret == null && screen in setOf("ready", "passback", "roundresult")) screen = "pass"
        Saved(
            screen,
            (0 until pa.length()).map { Player(pa.getJSONObject(it).getString("n"), pa.getJSONObject(it).getInt("s"), pa.getJSONObject(it).optInt("a", it)) },
            Rules(o.getInt("q"), o.getInt("g"), o.getInt("t")),
            o.getInt("picker"), secret,
            o.optInt("cy", 0), o.optInt("lw", -1).takeIf { it >= 0 },
            o.optJSONArray("gu")?.let { ga -> (0 until ga.length()).map { ga.getInt(it) } } ?: emptyList()
        )
    }.getOrNull()
}
