/*
 * Picking the secret player, the round result and the final result driven through MainActivity
 * against the game-server and Wikidata stand-ins, then the plain rules under them: Session.onRound,
 * GiftStore's holder and take, GroupStore.credit, Wiki's pick, career and lines, performanceTitle.
 */
package com.calnovio.laa3eeb

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.calnovio.laa3eeb.stubs.StandIns
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameFlowTest {
    @get:Rule val compose = createEmptyComposeRule()


    /** Home → two players (and a group name) → default rules → the pass screen → search. */
    private fun startGame(group: String = "") {
        compose.launchApp()
        compose.tap("ابدأ اللعبة")
        compose.press("2")
        compose.type("اللاعب الأول", "سارة")
        compose.type("اللاعب الثاني", "عمر")
        // The group field is filled only when a name is passed; a named group is what lets the
        // results be found in GroupStore afterwards.
        if (group.isNotEmpty()) compose.type("اسم الشلة", group)
        compose.press("كمّل")
        compose.press("ابدأ اللعب")
        compose.press("تمام، نبدأ")
        compose.waitForText("ابحث عن اللاعب")
    }

    private fun search(q: String) {
        // Takes the first editable node on this screen and clears it, so a new query is not
        // appended to the last one.
        compose.onAllNodes(hasSetTextAction())[0].run { performTextClearance(); performTextInput(q) }
        compose.tapIcon("بحث")
    }

    /** Search → the single candidate → confirm → ready → pass back → the round. */
    private fun pick(q: String, name: String) {
        search(q); compose.press(name)
        compose.press("تأكيد"); compose.waitForText("ملف اللاعب جاهز")
        compose.press("التالي"); compose.press("يلا نبدأ الجولة")
    }

    // ── pick the secret player ──

    @Test fun searchWithOneResultGivesTheProfileWithItsWikipediaCareer() {
        startGame()
        pick("صلاح", "محمد صلاح")
        compose.press("ملف اللاعب")
        compose.waitForText("مؤكدة من ويكيبيديا")
        // The year range sits between U+2066 and U+2069, the Unicode left-to-right isolate marks,
        // so the digits keep their order inside right-to-left text. U+00B7 is the middle-dot
        // separator.
        compose.waitForText("بازل \u00b7 \u20662012–2014\u2069")
        compose.waitForText("فيورنتينا (إعارة)")
        compose.waitForText("🌍 منتخب مصر")
    }

    @Test fun severalNoneTooGenericAndTheManualPath() {
        startGame()
        search("رونالدو")
        compose.waitForText("أكتر من لاعب اسمه كده")
        compose.waitForText("كريستيانو رونالدو"); compose.waitForText("رونالدو نازاريو")
        search("زززز"); compose.waitForText("مش لاقي صفحة للاسم ده")
        search("لاعب"); compose.waitForText("السؤال مش تحدي")
        // No server: the picker goes on by hand, with no profile.
        System.setProperty("laa3eeb.server", "http://127.0.0.1:9")
        // The system property set above is process-wide, so it holds for this search and every
        // later step. With no server, the search goes straight to the round, skipping the
        // candidate and confirm steps, and the round says the player is known only to سارة.
        search("ميسي")
        compose.press("يلا نبدأ الجولة")
        compose.waitForText("اللاعب السري في دماغ سارة بس")
    }

    @Test fun packDrawFailsWithNoServerThenDrawsAPlayer() {
        startGame()
        System.setProperty("laa3eeb.server", "http://127.0.0.1:9")
        // Drawing from this pack while the server cannot be reached shows the failed-draw message
        // instead of a player.
        compose.tap("الترتيب ينتظر +20")
        compose.waitForText("النت قطع أثناء السحب")
        StandIns.start()
        compose.tap("دوري لوكا")
        // After StandIns.start(), drawing from another pack succeeds and asks سارة, the picker, to
        // confirm the drawn player.
        compose.waitForText("ده اللاعب اللي اخترته يا سارة؟")
        compose.waitForText("لوكا مودريتش")
    }

    // ── round result, final result ──

    @Test fun roundAndFinalResultsAreShownSharedAndStored() {
        // Passing a group name makes the game's results land in a saved group, which is checked
        // below through GroupStore.
        startGame(group = "الشلة")
        pick("صلاح", "محمد صلاح")
        compose.press("عرفه! ✓")
        compose.waitForText("عمر عرف اللاعب! 🎯")
        compose.waitForText("+13 نقطة لـ عمر")
        compose.waitForText("اللاعب السري كان")
        compose.press("شارك الجولة")
        assertTrue(File(app.cacheDir, "share/la3eeb-round.png").length() > 0)
        // The group is updated right after round one, before the game ends: one Egyptian player in
        // its nationality tally and one correct guess for عمر.
        var g = GroupStore.load(app).single { it.name == "الشلة" }
        assertEquals(mapOf("مصري" to 1), g.nats)
        assertEquals(1, g.members.single { it.name == "عمر" }.correct)

        compose.press("كمّل")
        compose.waitForText("نتيجة الجولة")
        compose.press("الجولة الجاية ⚽")
        compose.press("تمام، نبدأ") // now عمر picks
        pick("ميسي", "ليونيل ميسي")
        compose.press("محدش عرف")
        compose.waitForText("محدش عرف اللاعب 😅")
        compose.waitForText("+4 نقطة لـ عمر")
        compose.press("كمّل")

        compose.waitForText("الفايز: عمر 🏆")
        compose.waitForText("👑 ملك الشلة · نجم القعدة")
        // The other player gets a lower title than the winner's top one, as performanceTitle
        // assigns by rank.
        compose.waitForText("محتاج يسخّن")
        compose.waitForText("🎙️ عمر:")
        // The test polls for up to 5 seconds for the recorded game instead of reading the store at
        // once.
        compose.waitUntil(5_000) { StatsStore.load(app).games == 1 }
        assertEquals("عمر", StatsStore.load(app).wins.single().name)
        g = GroupStore.load(app).single { it.name == "الشلة" }
        val omar = g.members.single { it.name == "عمر" }
        // 13 from round one plus 4 from round two, which عمر got as picker when nobody guessed.
        assertEquals(17, omar.points)
        assertEquals(listOf(1, 1, 1), listOf(g.games, omar.wins, g.log.size))   // one game, counted once
        assertEquals(setOf(omar.id), GiftStore.winners(app))
        compose.press("الصفحة الرئيسية")
        compose.waitForText("ابدأ اللعبة")
    }

    // ── The rules under them ──

    @Test fun sessionOnRound() {
        // Session's state is shared and outlives a single test, so it is reset before counting.
        Session.reset()
        Session.onRound(2, 0)                       // a new winner starts a streak of 1
        assertEquals(listOf(2, 1, 0), listOf(Session.streakWho, Session.streakN, Session.nobodyWonRuns[0]))
        Session.onRound(2, 1)                       // the same winner extends it
        assertEquals(2, Session.streakN)
        Session.onRound(null, 0)                    // nobody won: streak gone, the picker's run grows
        assertEquals(listOf(-1, 0, 1), listOf(Session.streakWho, Session.streakN, Session.nobodyWonRuns[0]))
        Session.onRound(null)                       // no picker: runs untouched
        assertEquals(1, Session.nobodyWonRuns[0]); assertEquals(4, Session.rounds)
    }

    @Test fun giftGoesToTheTopScorerOnceByIdElseByName() {
        val ps = listOf(Player("سارة", 5), Player("عمر", 9))
        // With every score at 0 there is no top scorer, so holder is null.
        GiftStore.setWinners(app, ps.map { it.copy(score = 0) })          // nobody scored: nothing
        assertNull(GiftStore.holder(app, ps))
        GiftStore.setWinners(app, ps, listOf("m1", "m2"))
        // Reversed, عمر sits at index 0 with id m2x and سارة at index 1 with id m1. The winner id
        // m2 matches neither, and the name عمر is not used when ids are given.
        assertNull(GiftStore.holder(app, ps.reversed(), listOf("m2x", "m1")))  // the id wins over the name
        assertEquals(1, GiftStore.holder(app, ps, listOf("m1", "m2")))
        GiftStore.take(app, "عمر", "m2")
        assertNull(GiftStore.holder(app, ps, listOf("m1", "m2")))
        GiftStore.setWinners(app, ps)                                        // no ids: by the trimmed name
        // Without ids, the name " عمر " is trimmed and matches the winner at index 0.
        assertEquals(0, GiftStore.holder(app, listOf(Player(" عمر "), Player("سارة"))))
    }

    @Test fun groupCredit() {
        val ps = listOf(Player("سارة", 4), Player("عمر", 13))
        // An unknown group id credits nothing and returns the given baseline.
        assertEquals(listOf(1, 2), GroupStore.credit(app, "nope", ps, listOf(1, 2), true))   // unknown group
        val id = GroupStore.start(app, null, "الشلة", ps.map { it.copy(score = 0) })
        val mids = GroupStore.idsFor(app, id, ps.map { it.name })
        // Scores equal to the baseline add nothing; the returned list is the next baseline, as the
        // following call shows with 4 and 13 from a baseline of 0.
        assertEquals(listOf(0, 0), GroupStore.credit(app, id, ps.map { it.copy(score = 0) }, listOf(0, 0), false, mids)) // nothing new
        assertEquals(listOf(4, 13), GroupStore.credit(app, id, ps, listOf(0, 0), false, mids, 2, 1, 2))
        var g = GroupStore.load(app).single()                 // mid-game: points and the streak, no game yet
        assertEquals(listOf(4 to 0, 13 to 0), g.members.map { it.points to it.wins })
        assertEquals(listOf(0, 2, 0), listOf(g.games, g.members[1].bestStreak, g.log.size))
        // An undo while another seat scores keeps the higher baseline, so regained points are not credited again.
        assertEquals(listOf(4, 15), GroupStore.credit(app, id, listOf(Player("سارة", 1), Player("عمر", 15)), listOf(4, 13), false, mids))
        // Before this call, سارة fell from 4 to 1 and عمر rose from 13 to 15, so only عمر's 2 were
        // credited and the baseline became 4 and 15. Finishing with scores equal to that baseline
        // adds no points but counts the game, one win for عمر and one log row.
        GroupStore.credit(app, id, listOf(Player("سارة", 4), Player("عمر", 15)), listOf(4, 15), true, mids, 2, 1, 2)
        g = GroupStore.load(app).single()                     // the finished game is counted once, with its scores
        assertEquals(listOf(4 to 0, 15 to 1), g.members.map { it.points to it.wins })
        assertEquals(listOf(4, 15) to listOf(mids[1]), g.log.single().let { r -> r.scores.map { it.pts } to r.winners })
        assertEquals(listOf(1, 2), listOf(g.games, g.log.single().streakN))
    }

    /**
     * snak builds the datavalue.value.id nesting that claim values use; year wraps one time string
     * of the form +YYYY-07-01T00:00:00Z in a qualifier array.
     */
    private fun snak(id: String) = JSONObject().put("datavalue", JSONObject().put("value", JSONObject().put("id", id)))
    private fun year(y: Int) = JSONArray().put(JSONObject().put("datavalue", JSONObject().put("value", JSONObject().put("time", "+$y-07-01T00:00:00Z"))))
    /**
     * ent builds an entity with an English label, P31 and P106 claims, and one empty sitelink per
     * count in links. footballer only switches the P106 value.
     */
    private fun ent(name: String, links: Int, footballer: Boolean = true) = JSONObject()
        .put("labels", JSONObject().put("en", JSONObject().put("value", name)))
        .put("claims", JSONObject().put("P31", JSONArray().put(JSONObject().put("mainsnak", snak("Q5"))))
            .put("P106", JSONArray().put(JSONObject().put("mainsnak", snak(if (footballer) "Q937857" else "Q82955")))))
        .put("sitelinks", JSONObject().apply { repeat(links) { put("w$it", JSONObject()) } })

    @Test fun wikiPick() {
        val politician = ent("Mohamed Salah", 40, footballer = false)
        // The non-footballer is rejected even with 40 sitelinks and the exact name.
        assertNull(Wiki.pick(listOf(politician), listOf("Mohamed Salah")))
        val one = ent("Mohamed Salah", 1)
        // The match is expected despite the case, a doubled space and a trailing "!", and the
        // empty name in the list does not block it.
        assertEquals(one, Wiki.pick(listOf(politician, one), listOf("", "mohamed  SALAH!")))
        val star = ent("Ronaldo", 12)
        // 12 sitelinks against 4 picks the 12, but against 5 the next check gets null, so a higher
        // count alone does not decide.
        assertEquals(star, Wiki.pick(listOf(ent("Ronaldo", 4), star), listOf("Ronaldo")))  // clearly leads
        assertNull(Wiki.pick(listOf(ent("Ronaldo", 5), star), listOf("Ronaldo")))          // no clear lead
    }

    @Test fun wikiCareerAndLines() {
        // stint builds a P54 claim: from goes to P580, to goes to P582, loan adds a P1642 value,
        // and rank can mark the claim deprecated.
        fun stint(team: String, from: Int?, to: Int?, loan: Boolean = false, rank: String = "normal") = JSONObject()
            .put("rank", rank).put("mainsnak", snak(team)).put("qualifiers", JSONObject().apply {
                from?.let { put("P580", year(it)) }; to?.let { put("P582", year(it)) }
                if (loan) put("P1642", JSONArray().put(snak("Q2914547")))
            })
        val e = JSONObject().put("claims", JSONObject().put("P54", JSONArray(listOf(
            stint("Qb", 2015, null), stint("Qa", 2010, 2012), stint("Qx", null, null), stint("Qd", 2001, 2002, rank = "deprecated"),
            stint("Qe", 2012, 2012, loan = true), stint("Qy", 2011, null), stint("Qn", 2009, 2011)))))
        val entries = Wiki.career(e)
        // Ordered by start year: Qn 2009, Qa 2010, Qy 2011, Qe 2012, Qb 2015. Qx, with no years,
        // comes last, and the deprecated Qd is left out.
        assertEquals(listOf("Qn", "Qa", "Qy", "Qe", "Qb", "Qx"), entries.map { it.teamId })
        assertEquals(CareerEntry("Qe", 2012, 2012, true), entries[3])
        val teams = mapOf("Qa" to TeamInfo("أ", false), "Qe" to TeamInfo("هـ", false), "Qb" to TeamInfo("منتخب مصر", true),
            "Qy" to TeamInfo("منتخب مصر تحت 23", true), "Qn" to TeamInfo("Egypt U-20", true), "Qx" to TeamInfo("س", false))
        // A closed range shows both years, a one-year stint shows one year, an open stint shows
        // "من 2015", and a stint with no years shows only its name. Qn and Qy, whose labels carry
        // an age limit, are absent.
        assertEquals(listOf("أ · \u20662010–2012\u2069", "هـ (إعارة) · \u20662012\u2069", "س", "🌍 منتخب مصر · \u2066من 2015\u2069"),
            Wiki.lines(entries, teams))
        assertEquals(emptyList<String>(), Wiki.lines(entries, emptyMap()))   // teams without a label are dropped
    }

    @Test fun performanceTitleByRank() {
        val ps = listOf(Player("أ", 9), Player("ب", 4), Player("ج", 1), Player("د", 9))
        // Tied scores share the top title: both 9s get it, 4 gets the second title and 1 gets the
        // third.
        assertEquals(listOf("نجم القعدة", "في الفورمة", "محتاج يسخّن", "نجم القعدة"), ps.indices.map { performanceTitle(ps, it) })
    }
}
