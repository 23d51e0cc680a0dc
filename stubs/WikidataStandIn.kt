/*
 * Stand-in for the Wikidata API (https://www.wikidata.org/w/api.php), for tests: GET /w/api.php with
 * action=wbsearchentities (search, language, limit) and action=wbgetentities (ids, props, languages),
 * answered in Wikidata's JSON shape from stubs/wikidata.json (made-up Q-ids). A bare socket server,
 * not the JDK's HttpServer: Wiki.kt sends `ids=Q1|Q2` with a raw `|`, which HttpServer refuses (400).
 */
package com.calnovio.laa3eeb.stubs

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class WikidataStandIn {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort
    private val entities = LinkedHashMap<String, JSONObject>()

    init {
        val d = JSONObject(standInData("wikidata.json"))
        for (k in listOf("players", "teams")) d.getJSONArray(k).let { a -> (0 until a.length()).forEach { entity(a.getJSONObject(it)) } }
    }

    fun start() {
        thread(isDaemon = true, name = "wikidata-stand-in") { while (true) socket.accept().let { s -> thread(isDaemon = true) { serve(s) } } }
    }

    private fun serve(s: Socket) { s.use {
        val r = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        // Only the request line is read, so the method is ignored and the parameters of a POST
        // body are never parsed, unlike the real API, which also takes its parameters from a POST
        // form body.
        val target = r.readLine()?.split(" ")?.getOrNull(1) ?: return
        while (r.readLine()?.isNotEmpty() == true) Unit
        val q = target.substringAfter("?", "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (code, body) = if (target.substringBefore("?") != "/w/api.php") 404 to err("notfound", "no such path")
            else 200 to when (q["action"]) {
                "wbsearchentities" -> search(q)
                "wbgetentities" -> get(q)
                else -> err("unknown_action", "Unrecognized value for parameter \"action\"")
            }
        val b = body.toString().toByteArray()
        s.getOutputStream().run {
            write("HTTP/1.1 $code ${if (code == 200) "OK" else "Not Found"}\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: ${b.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(b); flush()
        }
    } }

    private fun err(code: String, info: String) = JSONObject().put("error", JSONObject().put("code", code).put("info", info))

    // Prefix match on the normalised labels and aliases, as Wikidata's entity search does.
    private fun search(q: Map<String, String>): JSONObject {
        val term = norm(q["search"] ?: return err("nosearch", "The \"search\" parameter must be set."))
        val lang = q["language"] ?: return err("nolanguage", "The \"language\" parameter must be set.")
        val hits = entities.values.filter { e -> term.isNotEmpty() && names(e).any { it.startsWith(term) } }
            .take(q["limit"]?.toIntOrNull() ?: 7)
        return JSONObject().put("searchinfo", JSONObject().put("search", q["search"])).put("success", 1).put("search", JSONArray(hits.map { e ->
            val label = e.getJSONObject("labels").let { (it.optJSONObject(lang) ?: it.optJSONObject("en"))?.optString("value") }
            // The match is always reported as type label with the label text, even when only an
            // alias matched; Wikidata reports such a hit as an alias, with the alias text.
            JSONObject().put("id", e.getString("id")).put("title", e.getString("id")).put("label", label)
                .put("match", JSONObject().put("type", "label").put("language", lang).put("text", label))
        }))
    }

    private fun names(e: JSONObject): List<String> = e.getJSONObject("labels").let { l -> l.keys().asSequence().map { norm(l.getJSONObject(it).getString("value")) }.toList() } +
        e.getJSONObject("aliases").let { a -> a.keys().asSequence().flatMap { k -> a.getJSONArray(k).let { v -> (0 until v.length()).map { norm(v.getJSONObject(it).getString("value")) } } }.toList() }

    // Only the asked props, labels and aliases only in the asked languages; unknown ids come back "missing".
    private fun get(q: Map<String, String>): JSONObject {
        val ids = q["ids"]?.split("|") ?: return err("no-such-entity", "Either provide the item \"ids\" or pairs of \"sites\" and \"titles\".")
        // When props is not given, descriptions and info are left out, though the real API returns
        // them by default; this stub never gives descriptions at all.
        val props = (q["props"] ?: "labels|aliases|claims|sitelinks").split("|")
        val langs = q["languages"]?.split("|")
        val out = JSONObject()
        for (id in ids) {
            val e = entities[id] ?: run { out.put(id, JSONObject().put("id", id).put("missing", "")); continue }
            val o = JSONObject().put("type", "item").put("id", id)
            for (p in props) e.optJSONObject(p)?.let { v ->
                o.put(p, if (langs == null || p !in listOf("labels", "aliases")) v else JSONObject().apply { langs.forEach { l -> v.opt(l)?.let { put(l, it) } } })
            }
            out.put(id, o)
        }
        return JSONObject().put("entities", out).put("success", 1)
    }

    private fun snak(prop: String, value: Any, type: String) =
        JSONObject().put("snaktype", "value").put("property", prop).put("datavalue", JSONObject().put("value", value).put("type", type))
    private fun item(prop: String, id: String) =
        snak(prop, JSONObject().put("entity-type", "item").put("numeric-id", id.drop(1).toLong()).put("id", id), "wikibase-entityid").put("datatype", "wikibase-item")
    private fun year(prop: String, y: Int) = snak(prop, JSONObject().put("time", "+$y-00-00T00:00:00Z").put("timezone", 0)
        .put("before", 0).put("after", 0).put("precision", 9).put("calendarmodel", "http://www.wikidata.org/entity/Q1985727"), "time").put("datatype", "time")
    private fun statement(main: JSONObject) = JSONObject().put("mainsnak", main).put("type", "statement").put("rank", "normal")

    // Expands one compact record of the data file into a Wikidata entity.
    private fun entity(o: JSONObject) {
        val id = o.getString("id")
        val labels = JSONObject()
        for (l in listOf("ar", "en")) o.optString(l).takeIf { it.isNotEmpty() }?.let { labels.put(l, JSONObject().put("language", l).put("value", it)) }
        val aliases = JSONObject()
        o.optJSONObject("aliases")?.let { a -> a.keys().forEach { l -> a.getJSONArray(l).let { v ->
            aliases.put(l, JSONArray((0 until v.length()).map { JSONObject().put("language", l).put("value", v.getString(it)) })) } } }
        val sitelinks = JSONObject()
        for (w in listOf("enwiki", "arwiki")) o.optString(w).takeIf { it.isNotEmpty() }?.let { sitelinks.put(w, JSONObject().put("site", w).put("title", it)) }
        val claims = JSONObject()
        if (!o.has("career") && !o.has("occupation")) // a team
            claims.put("P31", JSONArray().put(statement(item("P31", if (o.optBoolean("national")) "Q6979593" else "Q476028"))))
        else {
            claims.put("P31", JSONArray().put(statement(item("P31", "Q5"))))
            claims.put("P106", JSONArray().put(statement(item("P106", o.optString("occupation", "Q937857")))))
            val career = o.optJSONArray("career") ?: JSONArray()
            claims.put("P54", JSONArray((0 until career.length()).map { i ->
                val c = career.getJSONArray(i)
                val qual = JSONObject()
                if (!c.isNull(1)) qual.put("P580", JSONArray().put(year("P580", c.getInt(1))))
                if (!c.isNull(2)) qual.put("P582", JSONArray().put(year("P582", c.getInt(2))))
                if (c.optString(3) == "loan") qual.put("P1642", JSONArray().put(item("P1642", "Q2914547")))
                statement(item("P54", c.getString(0))).put("qualifiers", qual).put("id", "$id\$stand-in-$i")
            }))
        }
        entities[id] = JSONObject().put("id", id).put("labels", labels).put("aliases", aliases).put("sitelinks", sitelinks).put("claims", claims)
    }
}
