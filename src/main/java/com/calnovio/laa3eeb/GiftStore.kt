/*
 * Tracks which players are owed a gift and which have claimed one, as two string sets in private
 * preferences. setWinners records the top scorers and take marks a claim. holder returns the first
 * current player who appears among the winners but not among the claims.
 */
package com.calnovio.laa3eeb

import android.content.Context

object GiftStore {
    private fun sp(c: Context) = c.getSharedPreferences("la3eeb_gift", Context.MODE_PRIVATE)
    fun winners(c: Context): Set<String> = sp(c).getStringSet("w", emptySet()) ?: emptySet()
    fun taken(c: Context): Set<String> = sp(c).getStringSet("t", emptySet()) ?: emptySet()
    // A player's key is their member id when known, else the trimmed name (hit's fallback).
    fun giftKey(name: String, mid: String?): String = if (mid.isNullOrBlank()) name.trim() else mid

    fun setWinners(c: Context, players: List<Player>, mids: List<String> = emptyList()) {
        val max = players.maxOfOrNull { it.score } ?: 0
        // When nobody has scored above zero, the earlier winners set is left unchanged.
        if (max <= 0) return
        sp(c).edit()
            .putStringSet("w", players.mapIndexedNotNull { i, p ->
                if (p.score == max) giftKey(p.name, mids.getOrNull(i)) else null
            }.toSet()).apply()
    }

    fun take(c: Context, name: String, mid: String? = null) {
        // The stored set is replaced as a whole, so the new set is built from the existing claims
        // plus this key.
        sp(c).edit().putStringSet("t", taken(c) + giftKey(name, mid)).apply()
    }

    /** يتطابق بالمعرّف؛ وعند غياب المعرّف يتطابق بالاسم. */
    private fun hit(set: Set<String>, name: String, mid: String?): Boolean =
        giftKey(name, mid) in set || ((mid.isNullOrBlank()) && name.trim() in set)

    /** يرجع فهرس اللاعب الحالي الذي يحوز جائزة غير مستلمة، وإلا null. */
    fun holder(c: Context, players: List<Player>, mids: List<String> = emptyList()): Int? {
        val w = winners(c)
        val t = taken(c)
        return players.indices.firstOrNull { i -> hit(w, players[i].name, mids.getOrNull(i)) && !hit(t, players[i].name, mids.getOrNull(i)) }
    }
}
