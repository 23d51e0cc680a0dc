/*
 * Keeps every group, with its members, nationality counts and game log, as one JSON array string
 * in private shared preferences. Every operation reads the whole list with load, builds changed
 * copies, and saves the whole list again with write. load is lenient about missing fields, and it
 * saves its own repairs once. start and idsFor prepare a game, and credit and roundResult add its
 * results.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object GroupStore {
    private fun sharedPrefs(c: Context) = c.getSharedPreferences("la3eeb_groups", Context.MODE_PRIVATE)

    /**
     * Any exception while parsing makes the whole result empty, not partial. This includes a
     * missing required key such as a member's "n". repaired records fixes that need saving.
     */
    fun load(c: Context): List<Group> {
        var repaired = false
        val loaded = runCatching {
            val arr = JSONArray(sharedPrefs(c).getString("g", "[]"))
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val ma = o.getJSONArray("m")
                    val members = buildList {
                        for (k in 0 until ma.length()) {
                            val mo = ma.getJSONObject(k)
                            var mid = mo.optString("i")
                            // A blank or absent member id gets a fresh one, so the id lookups in
                            // credit and roundResult can match this member.
                            if (mid.isBlank()) { mid = newId("m"); repaired = true }
                            // Missing counters read as 0, except fq, which defaults to 9. The
                            // minOf in roundResult can only lower it from there.
                            add(Member(mid, mo.getString("n"), mo.optInt("a"), mo.optInt("p"),
                                mo.optInt("w"), mo.optInt("c"), mo.optInt("fq", 9),
                                mo.optInt("bs")))
                        }
                    }
                    val la = o.optJSONArray("lg")
                    // A group with no "lg" key gets an empty log, which is then saved through
                    // repaired.
                    if (la == null) { repaired = true }
                    val log = if (la == null) emptyList() else buildList {
                        for (k in 0 until la.length()) {
                            val ro = la.getJSONObject(k)
                            val sa = ro.getJSONArray("s")
                            val wa = ro.getJSONArray("w")
                            add(GameRecord(
                                id = ro.getString("id"), ts = ro.optLong("t"), rounds = ro.optInt("r"),
                                scores = buildList {
                                    for (q in 0 until sa.length()) { val so = sa.getJSONObject(q); add(GameScore(so.getString("m"), so.getString("n"), so.getInt("p"))) }
                                },
                                winners = buildList { for (q in 0 until wa.length()) add(wa.getString(q)) },
                                streakMid = ro.optString("sm").takeIf { it.isNotBlank() },
                                streakN = ro.optInt("sn")))
                        }
                    }
                    // nt maps a nationality to its round count. An absent object becomes an empty
                    // map.
                    val ntOj = o.optJSONObject("nt")
                    val nats = if (ntOj == null) emptyMap<String, Int>() else
                        ntOj.keys().asSequence().associateWith { ntOj.getInt(it) }
                    add(Group(o.getString("id"), o.getString("n"), members, o.optInt("gm"), nats, log, o.optInt("av")))
                }
            }
        }
        // Because the write below needs a non-empty list, a string that fails to parse is never
        // replaced with an empty array here.
        val list = loaded.getOrElse { emptyList() }
        if (repaired && list.isNotEmpty()) write(c, list)   // نحفظ المعرّفات المولّدة والسجل الفارغ
        return list
    }

    /**
     * Uses the same keys load reads. apply updates memory at once and writes to disk in the
     * background.
     */
    private fun write(c: Context, l: List<Group>) = sharedPrefs(c).edit().putString("g", JSONArray().apply {
        l.forEach { g -> put(JSONObject()
            .put("id", g.id).put("n", g.name).put("av", g.avatar).put("gm", g.games)
            .put("nt", JSONObject(g.nats))
            .put("m", JSONArray().apply { g.members.forEach { put(JSONObject().put("i", it.id).put("n", it.name).put("a", it.avatar).put("p", it.points).put("w", it.wins).put("c", it.correct).put("fq", it.fastQ).put("bs", it.bestStreak)) } })
            .put("lg", JSONArray().apply { g.log.forEach { r -> put(JSONObject()
                .put("id", r.id).put("t", r.ts).put("r", r.rounds).put("sm", r.streakMid ?: "").put("sn", r.streakN)
                .put("s", JSONArray().apply { r.scores.forEach { s -> put(JSONObject().put("m", s.mid).put("n", s.name).put("p", s.pts)) } })
                .put("w", JSONArray(r.winners))) } }) ) }
    }.toString()).apply()

    // يرجّع المعرّف؛ إذا ما لقى الشلة ينشئ وحدة جديدة.
    fun start(c: Context, id: String?, name: String, players: List<Player>): String {
        // A null or unknown id creates a new group, which goes to the front of the list.
        val l = load(c).toMutableList()
        val i = if (id == null) -1 else l.indexOfFirst { it.id == id }
        val gid = if (i >= 0) l[i].id else newId("g")
        val old = if (i >= 0) l[i] else null
        // Old members keep their stats and take the avatar of a same-named player. Players whose
        // names are new become members. With old members A and B and players B and C, A is
        // unchanged, B gets the new avatar, and C is added. With no old group, the null != false
        // test adds every player.
        val members = (old?.members ?: emptyList()).map { m -> players.find { it.name == m.name }?.let { m.copy(avatar = it.avatar) } ?: m } +
            players.filter { p -> old?.members?.none { it.name == p.name } != false }.map { Member(newId("m"), it.name, it.avatar) }
        // The default name uses the count before insertion, so with 2 groups the number is 3.
        val finalName = name.ifBlank { old?.name ?: "شلة ${l.size + 1}" }
        val group = Group(gid, finalName, members, old?.games ?: 0, old?.nats ?: emptyMap(), old?.log ?: emptyList(), old?.avatar ?: 0)
        if (i >= 0) l[i] = group else l.add(0, group)
        write(c, l)
        return gid
    }

    // معرّف كل اسم داخل الشلة، أو فارغ إذا ما لقيناه.
    fun idsFor(c: Context, id: String, names: List<String>): List<String> {
        val group = load(c).find { it.id == id }
        // The result has the same length and order as names. It holds an empty string where the
        // group or the name is not found.
        return names.map { n -> group?.members?.find { it.name == n }?.id ?: "" }
    }

    // يضيف فرق النقاط لكل عضو عبر المعرّف (والاسم بس كاحتياط)، ويسجّل اللعبة إذا انضافت نقاط.
    fun credit(c: Context, id: String, players: List<Player>, credited: List<Int>, finishedGame: Boolean,
               mids: List<String> = emptyList(), rounds: Int = 0, streakWho: Int = -1, streakN: Int = 0): List<Int> {
        // credited holds each seat's score already counted by earlier calls. The return value is
        // the new baseline to pass next time; a seat's baseline never drops, so points regained
        // after an undo are not counted twice. When nothing is written, credited comes back
        // unchanged.
        val l = load(c).toMutableList(); val i = l.indexOfFirst { it.id == id }; if (i < 0) return credited
        val old = l[i]
        // With a score of 15 and credited 10, delta is 5. With a score of 8 after an undo, delta
        // is 0, not -2.
        val delta = players.mapIndexed { k, p -> (p.score - (credited.getOrNull(k) ?: 0)).coerceAtLeast(0) }   // إذا رجعت للخلف ما ينضاف سالب
        // A finished game with no new points still continues, so the game is counted once, at its
        // end. Earlier calls only add points and the streak.
        if (!finishedGame && delta.all { it == 0 }) return credited
        // players must not be empty here, or maxOf throws.
        val top = players.maxOf { it.score } ; val played = finishedGame && top > 0
        // الشريط ينحسب بس إذا كان ٢ أو أكثر ولاعب موجود
        val sn = if (streakN >= 2 && streakWho in players.indices) streakN else 0
        // The streak holder is found by seat id from mids first, then by the name at that seat. It
        // is null when there is no valid streak.
        val sMid = if (sn > 0) mids.getOrNull(streakWho)?.takeIf { it.isNotBlank() } ?: old.members.find { it.name == players[streakWho].name }?.id else null
        // مقعد العضو: بالمعرّف أولاً، وبعدين بالاسم
        fun seat(m: Member): Int = mids.indexOfFirst { it.isNotBlank() && it == m.id }
            .let { o -> if (o >= 0) o else players.indexOfFirst { it.name == m.name } }
        // Members without a seat stay as they are. Every seat tied at the top score gets a win,
        // but only when the game is played (finished, with top > 0).
        val members = old.members.map { m ->
            val k = seat(m)
            if (k >= 0) m.copy(
                points = m.points + delta[k],
                wins = m.wins + if (played && players[k].score == top) 1 else 0,
                bestStreak = if (sMid == m.id) maxOf(m.bestStreak, sn) else m.bestStreak
            ) else m }
        // The record lists only members with a positive game score. Its winners follow the same
        // rule as wins.
        val rec = if (played) GameRecord(
            newId("r"), System.currentTimeMillis(), rounds,
            old.members.mapNotNull { m -> seat(m)
                .takeIf { it >= 0 && players[it].score > 0 }?.let { GameScore(m.id, m.name, players[it].score) } },
            old.members.filter { m ->
                val k = seat(m)
                k >= 0 && players[k].score == top }.map { it.id },
            sMid, sn) else null
        // The log is newest first and keeps at most 200 records.
        l[i] = old.copy(
            members = members,
            games = old.games + if (played) 1 else 0,
            log = if (rec != null) (listOf(rec) + old.log).take(200) else old.log)
        // Failures in badge syncing are swallowed, so the stored result stands.
        write(c, l); runCatching { BadgeStore.sync(c, l) }
        return players.mapIndexed { k, p -> maxOf(p.score, credited.getOrNull(k) ?: 0) }
    }

    // يسجّل نتيجة جولة: الفائز ياخذ إجابة صحيحة وأقل عدد أسئلة، والجنسية تنحسب للشلة.
    fun roundResult(c: Context, id: String, winnerName: String?, questionsUsed: Int,
                    nationality: String, winnerMid: String = "") {
        // Nothing happens when the group is missing.
        val l = load(c).toMutableList()
        val i = l.indexOfFirst { it.id == id }; if (i < 0) return
        val g = l[i]
        // المعرّف يسبق الاسم: اسمان متطابقان داخل الشلة ما يكدّسان النتيجة
        val members = g.members.map { m ->
            val win = winnerName != null && (if (winnerMid.isNotBlank()) m.id == winnerMid else m.name == winnerName)
            if (win) m.copy(correct = m.correct + 1, fastQ = minOf(m.fastQ, questionsUsed))
            else m
        }
        // A nationality counted twice already goes from 2 to 3. A blank nationality leaves the
        // counts as they are.
        val nats = if (nationality.isNotBlank()) g.nats + (nationality to (g.nats[nationality] ?: 0) + 1) else g.nats
        l[i] = g.copy(members = members, nats = nats)
        write(c, l)
    }

    fun create(c: Context, name: String, avatar: Int = 0): String? {
        // The name is trimmed and cut to 24 characters. A blank name returns null and writes
        // nothing.
        val n = name.trim().take(24); if (n.isEmpty()) return null
        val l = load(c)
        // الاسم المكرر ياخذ رقم بعده
        val unique = if (l.any { it.name == n }) "$n ${l.count { g -> g.name.startsWith(n) } + 1}" else n
        // The avatar is clamped to 0..11, and the new group goes first.
        val g = Group(newId("g"), unique, emptyList(), avatar = avatar.coerceIn(0, 11))
        write(c, listOf(g) + l); return g.id
    }

    /**
     * Returns false and writes nothing when the name is empty or the id is unknown.
     */
    fun edit(c: Context, id: String, name: String, avatar: Int): Boolean {
        val n = name.trim().take(24); val l = load(c)
        if (n.isEmpty() || l.none { it.id == id }) return false
        write(c, l.map { g -> if (g.id == id) g.copy(name = n, avatar = avatar.coerceIn(0, 11)) else g })
        return true
    }

    // يحذف عضو من الشلة
    fun removeMember(c: Context, id: String, mid: String): Boolean {
        // Only the member list changes. Log records still hold the removed id.
        val l = load(c); val g = l.find { it.id == id } ?: return false
        if (g.members.none { it.id == mid }) return false
        write(c, l.map { x -> if (x.id == id) x.copy(members = x.members.filter { it.id != mid }) else x })
        return true
    }

    /**
     * An unknown id writes the list back unchanged.
     */
    fun delete(c: Context, id: String) = write(c, load(c).filter { it.id != id })

    /**
     * Unlike edit, the name has no length cap. A blank name is ignored, but the list is still
     * written.
     */
    fun rename(c: Context, id: String, name: String) = write(c, load(c).map { g ->
        if (g.id == id && name.isNotBlank()) g.copy(name = name.trim()) else g })
    // يغيّر اسم عضو، ويحدّث اسمه في سجل الألعاب
    fun renameMember(c: Context, id: String, mid: String, name: String): Boolean {
        // The name is trimmed and cut to 20 characters.
        val n = name.trim().take(20)
        val l = load(c).toMutableList(); val i = l.indexOfFirst { it.id == id }; if (i < 0) return false
        val g = l[i]
        if (n.isEmpty()) return false
        if (g.members.none { it.id == mid }) return false
        // start and the fallback in credit's seat both take the first member with a matching name,
        // so unique names keep those lookups unambiguous.
        if (g.members.any { it.id != mid && it.name == n }) return false   // ما نسمح بأسماء متطابقة داخل الشلة
        l[i] = g.copy(
            members = g.members.map { if (it.id == mid) it.copy(name = n) else it },
            log = g.log.map { r -> r.copy(scores = r.scores.map {
                if (it.mid == mid) it.copy(name = n) else it }) })
        write(c, l); return true
    }
}

/** A fresh id: the prefix, the time in base 36 and a random tail. */
fun newId(prefix: String) =
    prefix + System.currentTimeMillis().toString(36) + (0 until 36 * 36 * 36).random().toString(36)

/** Badges each member holds from the group stats (king, fastest, sharpest), keyed by member id. */
object BadgeStore {
    fun sync(c: Context, groups: List<Group>) {
        val e = c.getSharedPreferences("la3eeb_badges", Context.MODE_PRIVATE).edit().clear()
        groups.flatMap { g -> listOfNotNull(g.king?.let { it.id to "king" }, g.fastest?.let { it.id to "fastest" },
            g.sharpest?.let { it.id to "sharpest" }) }
            .groupBy({ it.first }, { it.second }).forEach { (mid, b) -> e.putString(mid, b.joinToString(",")) }
        e.apply()
    }
}
