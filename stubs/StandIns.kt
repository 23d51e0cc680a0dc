/*
 * Stand-ins for the hosts that are not here, started for tests: the game's server (GameServerStandIn)
 * and the Wikidata API (WikidataStandIn), both on 127.0.0.1 with ephemeral ports. start() points the
 * app at them through the system properties laa3eeb.server and laa3eeb.wikidata, and readies the
 * Google sign-in stand-in (GoogleSignInStandIn.install); reset() empties the game server's state. Also the helpers both share: the data-file reader and name normalising.
 */
package com.calnovio.laa3eeb.stubs

import java.io.File
import java.text.Normalizer

object StandIns {
    // Kept in the JVM-wide system properties, so Robolectric sandboxes (other class loaders) reuse one pair.
    private const val RESET = "laa3eeb.standins.reset"

    @Synchronized fun start() {
        GoogleSignInStandIn.install()
        val props = System.getProperties()
        if (props[RESET] !is Runnable) {
            val game = GameServerStandIn().apply { start() }
            val wiki = WikidataStandIn().apply { start() }
            props["$RESET.server"] = "http://127.0.0.1:${game.port}"
            props["$RESET.wikidata"] = "http://127.0.0.1:${wiki.port}/w/api.php"
            props[RESET] = Runnable { game.reset() }
        }
        // Set again on every call, in case a test pointed the app elsewhere meanwhile.
        System.setProperty("laa3eeb.server", props["$RESET.server"] as String)
        System.setProperty("laa3eeb.wikidata", props["$RESET.wikidata"] as String)
    }

    /** Forgets every account, group, invite and report the game server holds. */
    fun reset() { start(); (System.getProperties()[RESET] as Runnable).run() }
}

/** Reads stubs/NAME from the project folder (found upward from the working dir), else from the class path. */
internal fun standInData(name: String): String {
    var dir: File? = File(System.getProperty("user.dir")).absoluteFile
    while (dir != null) {
        File(dir, "stubs/$name").takeIf { it.isFile }?.let { return it.readText() }
        dir = dir.parentFile
    }
    return StandIns::class.java.getResourceAsStream("/stubs/$name")?.use { it.reader().readText() }
        ?: error("stand-in data $name not found")
}

/** Lower case, no accents, marks or tatweel, one alef/ya/ha form, symbols to single spaces. */
internal fun norm(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFD)
    .replace(Regex("[\\p{Mn}\\u0640]"), "").lowercase()
    .replace('ى', 'ي').replace('ة', 'ه')
    .replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()
