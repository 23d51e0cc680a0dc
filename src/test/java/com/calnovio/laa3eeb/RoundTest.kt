/*
 * Setting up a game and playing a round driven through MainActivity, then the plain rules under
 * them: Scoring's points, Round's actions and limits, the gift, and the hint deck.
 */
package com.calnovio.laa3eeb

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundTest {
    /**
     * The empty rule starts no activity; each UI test launches MainActivity itself through
     * launchApp, so the tests that only check Scoring or Round never start the UI.
     */
    @get:Rule val compose = createEmptyComposeRule()


    /** Home → three players → rules (with [time] minutes when set) → the pass screen. */
    private fun setUp(time: String? = null) {
        compose.launchApp()
        compose.tap("ابدأ اللعبة")
        compose.type("اللاعب الأول", "أحمد")
        compose.type("اللاعب الثاني", "منى")
        compose.type("اللاعب الثالث", "كريم")
        compose.press("كمّل")
        // press counts matches from 0, so 2 takes the third clickable node that shows exactly this
        // text.
        if (time != null) compose.press(time, 2) // the third row of chips is the time
        compose.press("ابدأ اللعب")
        compose.press("تمام، نبدأ")
    }

    /** Search → the candidate → confirm → ready → pass back → the round. */
    private fun pick(q: String, name: String) {
        compose.waitForText("ابحث عن اللاعب")
        // The search box is taken as the first editable node rather than found by its hint text.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(q)
        compose.tapIcon("بحث")
        // The order matters: confirm the candidate, then next, then start the round; the wait
        // below blocks until the round screen is up.
        compose.press(name); compose.press("تأكيد"); compose.press("التالي"); compose.press("يلا نبدأ الجولة")
        compose.waitForText("صاحب الجولة")
    }

    // ── set up a game ──

    @Test fun threePlayersWithOrderAndGroupNameAndAnEmptyNameRefused() {
        compose.launchApp()
        compose.tap("ابدأ اللعبة")
        compose.type("اللاعب الأول", "أحمد")
        compose.type("اللاعب الثاني", "منى")
        compose.press("كمّل")
        // With the third seat empty, continuing only shows the prompt to name every player and
        // never reaches the rules screen.
        compose.waitForText("اكتب اسم كل لاعب")
        assertFalse(compose.hasText("ابدأ اللعب"))

        compose.type("اللاعب الثالث", "كريم")
        // منى moves to the first seat (scrolled back into view first)
        compose.onAllNodesWithContentDescription("نزّل الأول")[0].performScrollTo().performClick()
        compose.type("اسم الشلة", "شلة الجمعة")
        compose.press("كمّل")
        compose.waitForText("ابدأ اللعب")
        val g = GroupStore.load(app).single()
        assertEquals("شلة الجمعة", g.name)
        // Avatars follow the person, not the seat: منى was typed second with avatar 1 and now sits
        // first, so the stored order reads (منى,1), (أحمد,0), (كريم,2).
        assertEquals(listOf("منى" to 1, "أحمد" to 0, "كريم" to 2), g.members.map { it.name to it.avatar })
        compose.press("ابدأ اللعب")
        // The first pass screen addresses the new first seat, so the reorder reached the game as
        // well as the saved group.
        compose.waitForText("الشاشة دي ليك إنت بس يا منى")
    }

    @Test fun aSavedGroupFillsTheSeats() {
        // The group is written straight to the store before launch, so the setup screen has to
        // offer it as a choice.
        GroupStore.start(app, null, "القدامى", listOf(Player("سامي", avatar = 4), Player("هالة", avatar = 5)))
        compose.launchApp()
        compose.tap("ابدأ اللعبة")
        compose.press("القدامى")
        compose.waitForText("بتلعبوا بشلة «القدامى»")
        compose.press("كمّل")
        compose.waitForText("ابدأ اللعب")
        // single() also proves that continuing with a saved group stores no second group.
        val g = GroupStore.load(app).single()
        assertEquals(listOf("سامي", "هالة"), g.members.map { it.name })
    }

    // ── play a round ──

    @Test fun askWrongGuessHintUndoAndACorrectGuessWithTheProfileAndTheAi() {
        setUp()
        pick("صلاح", "محمد صلاح")
        compose.press("ملف اللاعب"); compose.waitForText("ليفربول"); compose.press("تمام")
        compose.press("اسأل الـAI")
        compose.type("سؤالك", "هو مصري؟")
        compose.press("ابعت"); compose.waitForText("أيوه، هو مصري"); compose.press("اقفل")
        compose.mainClock.autoAdvance = true

        compose.press("سؤال")                                   // منى asks one question
        compose.press("تخمين غلط")                              // then guesses wrong: one hint card opens
        compose.press("اكشف كارت تلميح")
        compose.waitForText("جناح أيمن")
        compose.press("تراجع"); compose.press("تراجع")                  // the card, then the wrong guess
        compose.waitForText("كل تخمين غلط بيفتح كارت تلميح")
        assertFalse(compose.hasText("جناح أيمن"))

        // One question asked gives correctGuessPoints(1) = 12, as
        // correctGuessPointsFallWithQuestions checks, so the undone card and wrong guess take
        // nothing off.
        compose.press("عرفه! ✓")                                // one question used: 10 + 2
        compose.waitForText("منى عرف اللاعب! 🎯")
        compose.waitForText("+12 نقطة لـ منى")
    }

    @Test fun theTimerEndingIsNobodyWon() {
        setUp(time = "1")
        System.setProperty("laa3eeb.server", "http://127.0.0.1:9") // no server: the manual path
        // Without a server the picker types a name and, unlike pick, goes straight to starting the
        // round with no candidate to confirm.
        compose.waitForText("ابحث عن اللاعب")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ميسي")
        compose.tapIcon("بحث")
        compose.press("يلا نبدأ الجولة")
        compose.waitForText("1:00")
        // The clock is moved by hand to one second past the one-minute limit chosen in setUp.
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForText("محدش عرف اللاعب 😅")
        // أحمد sits first and so is the picker of this round.
        compose.waitForText("+3 نقطة لـ أحمد")              // unverified secret: 3
    }

    @Test fun allGuessesWrongEndsTheRoundWithThePickersFullAward() {
        setUp()
        pick("صلاح", "محمد صلاح")
        // Index 0 and 1 are the two guessers' buttons; two presses each are expected to use up
        // every guess, which gives 8: verified, all guesses used, run 0.
        repeat(2) { compose.press("تخمين غلط", 0); compose.press("تخمين غلط", 1) }
        compose.waitForText("محدش عرف اللاعب 😅")
        compose.waitForText("+8 نقطة لـ أحمد")
    }

    // ── Scoring ──

    @Test fun pickerPointsOnNobodyWon() {
        // The arguments read as verified, all guesses used and the run: 8 needs all three, ending
        // early gives 4, run 1 caps the award at 4, and run 2 or more gives 0.
        assertEquals(3, pickerNobodyWonPoints(false, true, 0))   // unverified
        assertEquals(8, pickerNobodyWonPoints(true, true, 0))    // verified, all guesses used
        assertEquals(4, pickerNobodyWonPoints(true, false, 0))   // verified, ended early
        assertEquals(4, pickerNobodyWonPoints(true, true, 1))    // run 1 caps at 4
        assertEquals(0, pickerNobodyWonPoints(true, true, 2))    // run 2 and beyond: 0
        assertEquals(8, pickerNobodyWonPoints(true, true, -1))   // negative run counts as 0
    }

    @Test fun correctGuessPointsFallWithQuestions() {
        // Points start at 13 with no questions and drop one per question to a floor of 11: 5
        // questions still give 11, and -1 counts like 0.
        assertEquals(listOf(13, 12, 11, 11, 13), listOf(0, 1, 2, 5, -1).map(::correctGuessPoints))
    }

    // ── Round ──

    private val r = Round.start(2, Rules(questions = 1, guesses = 1))

    /**
     * JUnit builds a new RoundTest for each test, so every test starts from a fresh r: two
     * guessers under one question and one guess each.
     */
    @Test fun startGivesEachGuesserTheRules() =
        assertEquals(listOf(GS(1, 1), GS(1, 1)), r.gs)

    @Test fun askUsesAQuestionUntilNoneLeft() {
        val a = r.ask(0)
        assertEquals(listOf(GS(0, 1, 1), GS(1, 1)), a.gs)
        // An action with nothing left to spend returns the very same Round instance, which
        // assertSame checks, not an equal copy.
        assertSame(a, a.ask(0))
    }

    @Test fun wrongUsesAGuessUntilNoneLeft() {
        val w = r.wrong(1)
        assertEquals(GS(1, 0), w.gs[1])
        assertSame(w, w.wrong(1))
    }

    @Test fun buyAndGiftShareOneExtra() {
        val b = r.buy(0)
        assertEquals(GS(1, 2, extra = true), b.gs[0])
        // Only one extra per guesser either way: after a buy, both another buy and the gift are
        // refused, and after the gift a buy is refused.
        assertSame(b, b.buy(0)); assertSame(b, b.useGift(0))
        val g = r.useGift(0)
        assertEquals(GS(1, 1, extra = true), g.gs[0])
        assertSame(g, g.buy(0))
    }

    @Test fun exhaustedWhenEveryGuesserIsOut() {
        // exhausted needs every guesser out: one guesser still holding a guess keeps the round
        // going, while an empty list counts as exhausted.
        assertFalse(r.wrong(0).exhausted())
        assertTrue(r.wrong(0).wrong(1).exhausted())
        assertTrue(Round(emptyList()).exhausted())
    }

    @Test fun giftOnlyForTheHolderBeforeAnyExtra() {
        // The gift needs the third argument to be true, and a guesser who has already bought the
        // extra cannot take it.
        assertTrue(giftAvailable(r, 0, true))
        assertFalse(giftAvailable(r, 0, false))
        assertFalse(giftAvailable(r.buy(0), 0, true))
    }

    @Test fun hintDeckFromTheProfilesNonBlankFields() {
        assertEquals(emptyList<HintCard>(), buildHintDeck(null))
        // Blank and whitespace-only strings give no card, and الأهلي, which is both the club and
        // in the clubs list, yields only the club card.
        val p = Profile("س", "مصري", "", "الأهلي", listOf("الزمالك", "الأهلي", ""), emptyList(), listOf("معلومة 1", " "), true)
        // The deck keeps a fixed order: nationality, then facts, then former clubs, then the
        // current club.
        assertEquals(listOf("الجنسية" to "مصري", "معلومة" to "معلومة 1", "لعب في" to "الزمالك", "النادي" to "الأهلي"),
            buildHintDeck(p).map { it.label to it.value })
    }
}
