/*
 * Stand-in for the game's server (https://quizgame.example), for tests: the four endpoints of Api.kt
 * (search-player, random-player, player-profile, ai-assistant) answered from stubs/players.json, and
 * the /api/leaderboard API of Board.kt (every POST action, the public, week and archive views) over
 * in-memory state. Users are told apart by the `sub` of their unsigned ID token. Served by the JDK's
 * HttpServer; errors are non-2xx with {error}.
 */
package com.calnovio.laa3eeb.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class GameServerStandIn {
    private class Fail(val code: Int, msg: String) : Exception(msg)
    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port
    private val players = JSONArray(standInData("players.json")).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    fun start() {
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool()   // one slow exchange holds up no other
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val q = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            synchronized(this) { route("${ex.requestMethod} ${ex.requestURI.path}", q, if (text.isBlank()) JSONObject() else JSONObject(text)) }
        } catch (e: Fail) { e.code to JSONObject().put("error", e.message)
        } catch (e: Exception) { 400 to JSONObject().put("error", "طلب مش مفهوم: ${e.message}") }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(call: String, q: Map<String, String>, req: JSONObject): Pair<Int, JSONObject> = 200 to when (call) {
        "POST /api/search-player" -> search(req.optString("query"))
        "GET /api/random-player" -> random(q["pack"].orEmpty())
        "POST /api/player-profile" -> JSONObject().put("profile", profile(req))
        "POST /api/ai-assistant" -> JSONObject().put("answer", ask(req))
        "GET /api/leaderboard" -> { roll(); view(q["view"]) }
        "POST /api/leaderboard" -> { roll(); action(req) }
        else -> fail(404, "مفيش حاجة هنا")
    }

    // ── Players ───────────────────────────────────────────────────────────

    private fun JSONObject.list(k: String) = optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()

    private fun candidate(p: JSONObject) = JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
        .put("displayName", p.getString("displayName")).put("nationality", p.getString("nationality"))
        .put("position", p.getString("position")).put("currentClubOrLast", p.getString("club")).put("eraOrNote", p.getString("era"))

    private val generic = setOf("لاعب", "لعيب", "دوري", "الدوري", "منتخب", "نادي", "فريق", "player", "league", "club", "team", "law3eb", "fel", "el")

    // Every non-generic word must start a word of the name or the Arabic name; a query that is only
    // generic words, or under 3 letters, or has a generic word and no hit, is too generic.
    private fun search(query: String): JSONObject {
        val words = norm(query).split(" ").filter { it.isNotEmpty() }
        if (words.isEmpty()) fail(400, "اكتب اسم اللاعب")
        val keys = words.filter { it !in generic }
        val short = words.joinToString("").length < 3
        val hits = if (keys.isEmpty() || short) emptyList() else players.filter { p ->
            val names = norm(p.getString("name") + " " + p.getString("displayName")).split(" ")
            keys.all { k -> names.any { it.startsWith(k) } }
        }
        return JSONObject().put("candidates", JSONArray(hits.map(::candidate)))
            .put("tooGeneric", hits.isEmpty() && (short || keys.size < words.size))
    }

    private fun random(pack: String): JSONObject {
        val pool = players.filter { pack in it.list("packs") }
        if (pool.isEmpty()) fail(404, "الحزمة دي مفيهاش لاعيبة، جرب حزمة تانية أو دور بالاسم.")
        return JSONObject().put("candidate", candidate(pool.random()))
    }

    private fun profile(req: JSONObject): JSONObject {
        val asked = listOf(req.optString("playerName"), req.optString("displayName")).map(::norm).filter { it.isNotEmpty() }
        val p = players.firstOrNull { p -> norm(p.getString("name")) in asked || norm(p.getString("displayName")) in asked }
            ?: fail(404, "مش لاقي بيانات اللاعب ده")
        return JSONObject().put("playerName", p.getString("name")).put("displayName", p.getString("displayName"))
            .put("nationality", p.getString("nationality")).put("position", p.getString("position"))
            .put("currentClub", p.getString("club")).put("clubs", JSONArray(p.list("clubs")))
            .put("trophies", JSONArray(p.list("trophies"))).put("facts", JSONArray(p.list("facts"))).put("verified", true)
    }

    private val positions = mapOf("حارس" to listOf("حارس", "goalkeeper", "keeper"), "مدافع" to listOf("مدافع", "دفاع", "defender"),
        "وسط" to listOf("وسط", "midfield"), "مهاجم" to listOf("مهاجم", "هجوم", "striker", "forward"), "جناح" to listOf("جناح", "winger"))

    // Answers from the profile it is sent: the first club, trophy, nationality, position or
    // retirement the question names decides the yes or no (longest names first, whole words).
    private fun ask(req: JSONObject): String {
        val p = req.optJSONObject("playerProfile") ?: fail(400, "مفيش بيانات اللاعب")
        val q = " " + norm(req.optString("question")) + " "
        if (q.isBlank()) fail(400, "اكتب السؤال")
        fun named(t: String) = norm(t).removePrefix("ال").let { n ->
            n.isNotEmpty() && Regex(" و?(?:ال|لل|بال|ل|ب)?${Regex.escape(n)} ").containsMatchIn(q)
        }
        fun pick(mine: List<String>, key: String) = (mine + players.flatMap { it.list(key) })
            .filter { it.isNotBlank() }.sortedByDescending { it.length }.firstOrNull(::named)?.let { it to (it in mine) }
        pick(p.list("clubs") + p.optString("currentClub"), "clubs")?.let { (c, yes) -> return if (yes) "أيوه، لعب في $c" else "لأ، ما لعبش في $c" }
        pick(p.list("trophies"), "trophies")?.let { (t, yes) -> return if (yes) "أيوه، كسب $t" else "لأ، ما كسبش $t" }
        val nat = p.optString("nationality")
        fun stem(n: String) = norm(n).removeSuffix("ي").removePrefix("ال")
        if (nat.isNotBlank() && q.contains(stem(nat))) return "أيوه، هو $nat"
        if (players.any { q.contains(stem(it.getString("nationality"))) }) return "لأ، هو $nat"
        val pos = p.optString("position")
        positions.entries.firstOrNull { e -> e.value.any { q.contains(it) } }?.let { e ->
            return if (norm(pos).contains(norm(e.key))) "أيوه، مركزه $pos" else "لأ، مركزه $pos"
        }
        if (q.contains("اعتزل") || q.contains("معتزل"))
            return if (p.list("facts").any { it.contains("اعتزل") }) "أيوه، اعتزل" else "لأ، لسه ما اعتزلش"
        return "مش عارف أجاوب ده بأيوه أو لأ من بياناته. اسأل عن الجنسية أو النادي أو المركز أو البطولات."
    }

    // ── Leaderboard ───────────────────────────────────────────────────────

    private class User(val sub: String, var name: String, val code: String) {
        var avatar = 0
        val friends = linkedSetOf<String>()
        fun json() = JSONObject().put("name", name).put("avatar", avatar).put("code", code)
    }

    private class Grp(val id: String, val owner: String) {
        var name = ""; var founder = ""; var games = 0; var members = JSONArray(); var total = 0; var updated = 0L
        var week = ""; var base = 0; var hidden = false; var invite: String? = null; var exp = 0L
        val joiners = linkedSetOf<String>()
        fun members() = (0 until members.length()).map { members.getJSONObject(it) }
    }

    private val users = LinkedHashMap<String, User>()
    private val groups = LinkedHashMap<String, Grp>()
    private val reports = LinkedHashMap<String, MutableSet<String>>() // open reports: group id -> reporters
    private val archive = ArrayList<JSONObject>()
    // Weeks close at the end of Saturday, Cairo time: Sunday to Saturday, keyed by the ISO week of the day after.
    private val cairo = ZoneId.of("Africa/Cairo")
    private var week = weekKey()

    @Synchronized fun reset() { users.clear(); groups.clear(); reports.clear(); archive.clear(); week = weekKey() }

    private fun today() = LocalDate.now(cairo)
    private fun weekKey() = today().plusDays(1).let { "${it.get(IsoFields.WEEK_BASED_YEAR)}-W${it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR).toString().padStart(2, '0')}" }
    private fun weekEnds() = today().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).atStartOfDay(cairo).toInstant().toEpochMilli()
    private fun weekly(g: Grp) = if (g.week == week) g.total - g.base else 0

    // When a new week has begun, the last one's standings go to the archive.
    private fun roll() {
        val now = weekKey()
        if (now == week) return
        val rows = visible().filter { weekly(it) > 0 }.sortedByDescending { weekly(it) }
        if (rows.isNotEmpty()) archive.add(0, JSONObject().put("week", week).put("rows", JSONArray(rows.map {
            JSONObject().put("name", it.name).put("founder", founder(it)).put("pts", weekly(it)).put("count", it.members.length())
        })))
        week = now
    }

    private fun visible() = groups.values.filter { !it.hidden }
    private fun ranked() = visible().sortedWith(compareByDescending<Grp> { it.total }.thenBy { it.updated })
    private fun founder(g: Grp) = users[g.owner]?.name ?: g.founder

    private fun row(g: Grp, rank: Int) = JSONObject().put("rank", rank).put("id", g.id).put("name", g.name)
        .put("total", g.total).put("games", g.games).put("founder", founder(g)).put("count", g.members.length())
        .put("updated", g.updated).apply {
            val ms = g.members().sortedByDescending { it.optInt("points") }
            ms.firstOrNull()?.let { t ->
                put("top", JSONObject().put("name", t.optString("name")).put("points", t.optInt("points")))
                // The king leads alone with more than 0 points, as Group.king counts it.
                if (t.optInt("points") > 0 && (ms.size < 2 || ms[1].optInt("points") < t.optInt("points")))
                    put("king", JSONObject().put("name", t.optString("name")))
            }
        }

    private fun board(list: List<Grp>) = JSONObject().put("groups", JSONArray(list.mapIndexed { i, g -> row(g, i + 1) }))

    private fun view(v: String?): JSONObject = when (v) {
        null -> board(ranked())
        "week" -> JSONObject().put("week", week).put("ends", weekEnds()).put("groups", JSONArray(
            visible().sortedByDescending { weekly(it) }.mapIndexed { i, g -> row(g, i + 1).put("weekly", weekly(g)) }))
        "archive" -> JSONObject().put("archive", JSONArray(archive))
        else -> fail(400, "view مش معروف")
    }

    // The ID token is an unsigned JWT: its middle segment (base64url) holds sub, name, given_name.
    private fun token(req: JSONObject): JSONObject {
        val t = runCatching {
            JSONObject(String(Base64.getUrlDecoder().decode(req.optString("idToken").split(".")[1].trimEnd('=')), Charsets.UTF_8))
        }.getOrNull()
        if (t == null || t.optString("sub").isBlank()) fail(401, "لازم تسجل دخول بجوجل الأول")
        return t
    }

    private val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    private fun newCode(): String {
        while (true) {
            val c = (1..6).map { alphabet.random() }.joinToString("")
            if (users.values.none { it.code == c } && groups.values.none { it.invite == c }) return c
        }
    }

    private fun me(t: JSONObject) = users.getOrPut(t.getString("sub")) {
        User(t.getString("sub"), t.optString("given_name").ifBlank { t.optString("name") }.ifBlank { "لاعب" }, newCode())
    }
    private fun group(req: JSONObject) = groups[req.optString("groupId")] ?: fail(400, "الشلة دي مش موجودة")
    private fun owned(sub: String, req: JSONObject) = group(req).also { if (it.owner != sub) fail(403, "ده للي عامل الشلة بس") }
    private fun code(req: JSONObject) = req.optString("code").trim().uppercase()
    private fun byCode(c: String) = users.values.firstOrNull { it.code == c }

    private fun action(req: JSONObject): JSONObject {
        val t = token(req)
        val sub = t.getString("sub")
        val ok = JSONObject().put("ok", true)
        return when (req.optString("action")) {
            "publish" -> publish(t, req)
            "profile" -> me(t).let { u ->
                if (req.has("name")) u.name = req.optString("name").trim().ifBlank { fail(400, "الاسم فاضي") }
                if (req.has("avatar")) u.avatar = req.optInt("avatar")
                JSONObject().put("profile", u.json())
            }
            "friends" -> JSONObject().apply {
                val u = users[sub]
                if (u != null) put("profile", u.json())
                put("friends", JSONArray(u?.friends.orEmpty().mapNotNull { byCode(it)?.json() }))
            }
            "friend_add" -> {
                val u = me(t)
                val f = byCode(code(req)) ?: fail(400, "مفيش حد بالكود ده")
                if (f === u) fail(400, "ده الكود بتاعك إنت")
                u.friends.add(f.code); ok
            }
            "friend_remove" -> { me(t).friends.remove(code(req)); ok }
            "account_delete" -> {
                users.remove(sub)
                groups.values.removeIf { it.owner == sub }
                groups.values.forEach { it.joiners.remove(sub) }
                reports.keys.retainAll(groups.keys); ok
            }
            "delete" -> { val g = owned(sub, req); groups.remove(g.id); reports.remove(g.id); ok }
            "invite_create" -> owned(sub, req).let { g ->
                g.invite = newCode(); g.exp = System.currentTimeMillis() + 48 * 3600_000L
                JSONObject().put("code", g.invite).put("exp", g.exp)
            }
            "invite_revoke" -> { owned(sub, req).invite = null; ok }
            "invite_join" -> {
                val c = code(req)
                val g = groups.values.firstOrNull { it.invite == c && it.exp > System.currentTimeMillis() }
                    ?: fail(400, "الدعوة دي مش موجودة أو انتهت")
                me(t)
                val already = g.owner == sub || !g.joiners.add(sub)
                JSONObject().put("id", g.id).put("name", g.name).put("already", already)
            }
            "group_leave" -> { if (!group(req).joiners.remove(sub)) fail(400, "إنت مش عضو في الشلة دي"); ok }
            "joined" -> board(groups.values.filter { sub in it.joiners })
            "group_members" -> group(req).let { g ->
                if (g.owner != sub && sub !in g.joiners) fail(403, "إنت مش عضو في الشلة دي")
                JSONObject().put("members", JSONArray((listOf(g.owner) + g.joiners).mapNotNull { users[it]?.json() }))
            }
            "group_kick" -> {
                val g = owned(sub, req)
                val u = byCode(code(req))
                if (u == null || !g.joiners.remove(u.sub)) fail(400, "العضو ده مش في الشلة"); ok
            }
            "report" -> group(req).let { g -> JSONObject().put("already", !reports.getOrPut(g.id) { linkedSetOf() }.add(sub)) }
            // Any signed-in user may see the open reports.
            "reports" -> JSONObject().put("reports", JSONArray(reports.mapNotNull { (id, by) ->
                groups[id]?.let { g ->
                    JSONObject().put("id", g.id).put("name", g.name).put("founder", founder(g)).put("reporters", by.size)
                        .put("hidden", g.hidden).put("members", JSONArray(g.members().map { it.optString("name") }))
                }
            }))
            "report_resolve" -> {
                val g = group(req)
                if (g.id !in reports) fail(400, "مفيش بلاغ مفتوح على الشلة دي")
                when (req.optString("decision")) {
                    "hide" -> g.hidden = true
                    "skip" -> {}
                    else -> fail(400, "القرار لازم يكون hide أو skip")
                }
                reports.remove(g.id); ok
            }
            else -> fail(400, "طلب مش معروف: ${req.optString("action")}")
        }
    }

    // A known groupId of mine is updated; none (or one that is gone) makes a new group.
    private fun publish(t: JSONObject, req: JSONObject): JSONObject {
        val sub = t.getString("sub")
        val name = req.optString("name").trim().ifBlank { fail(400, "اسم الشلة فاضي") }
        me(t)   // the founder has an account, as one who joins has
        val g = groups[req.optString("groupId")]?.also { if (it.owner != sub) fail(403, "الشلة دي مش بتاعتك") }
            ?: Grp(UUID.randomUUID().toString().take(8), sub).also { groups[it.id] = it }
        if (g.week != week) { g.week = week; g.base = g.total }
        g.name = name; g.games = req.optInt("games"); g.members = req.optJSONArray("members") ?: JSONArray()
        g.total = g.members().sumOf { it.optInt("points") }; g.updated = System.currentTimeMillis()
        g.founder = t.optString("given_name").ifBlank { t.optString("name") }
        return JSONObject().put("id", g.id).put("rank", ranked().indexOf(g) + 1)
    }
}
