/*
 * The daily challenge and the honor board driven through MainActivity, then the plain rules under
 * them: date keys and streaks, the seeded challenge, DailyStore's broken streak, StatsStore's guard.
 */
package com.calnovio.laa3eeb

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyTest {
    /**
     * An empty rule starts no activity; each test calls launchApp itself, so a test can write to
     * the stores before the app reads them.
     */
    @get:Rule val compose = createEmptyComposeRule()


    /** Opens the daily card from home and answers today's questions, [right] of them correctly. */
    private fun playDaily(right: Int): List<DQ> {
        compose.press("تحدي اليوم") // the home card
        compose.press("تحدي اليوم") // the intro box
        // Rebuilding the list here matches the screen because the challenge depends only on the
        // bank and the date key.
        val qs = buildDailyChallenge(loadBank(app), dailyKey())
        qs.forEachIndexed { i, q ->
            compose.waitForText(q.question)
            // A wrong tap picks the option after the answer, wrapping by modulo. With 4 options
            // and answer 3, it taps index 0.
            compose.press(q.options[if (i < right) q.answer else (q.answer + 1) % q.options.size].text)
        }
        return qs
    }

    /* ── daily challenge ── */

    @Test fun dailyChallengeScoresSavesKeepsBestAndShares() {
        compose.launchApp()
        assertEquals(5, playDaily(right = 5).size)
        compose.waitForText("5 / 5")
        assertTrue(compose.hasText(streakLabel(1)))
        // First play today: streak 1, today's key and a best of 5.
        assertEquals(DailyProgress(1, dailyKey(), 5), DailyStore.load(app))

        // The card is written to the cache and handed to the chooser.
        compose.tap("شارك")
        val png = File(app.cacheDir, "share/la3eeb-daily.png")
        // The first four bytes must be the start of the PNG signature, 0x89 then P, N, G, so a
        // file in another format fails here.
        assertTrue(png.readBytes().take(4) == listOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        val started = shadowOf(app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser carries the actual send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)

        // Home shows the streak; a worse replay the same day keeps today's best and the streak.
        compose.press("✕")
        compose.waitForText("سلسلتك: 1 يوم")
        playDaily(right = 0)
        compose.waitForText("0 / 5")
        assertTrue(compose.hasText("أحسن نتيجة النهارده: 5 / 5"))
        // The worse same-day score leaves the stored best at 5 and the streak at 1.
        assertEquals(DailyProgress(1, dailyKey(), 5), DailyStore.load(app))
    }

    /* ── honor board ── */

    @Test fun honorBoardIsEmptyBeforeAnyGame() {
        compose.launchApp()
        compose.press("لوحة الشرف")
        compose.waitForText("لسه محدش لعب قعدة كاملة")
        assertTrue(compose.hasText("القعدات اللي اتلعبت: 0"))
        compose.press("رجوع")
        compose.waitForText("ابدأ اللعبة")
    }

    @Test fun honorBoardListsBestScoresWinsAndStreak() {
        // Recorded before launch: one game dated 2025-03-01, with سمسم on 7 and زيزو on 3.
        StatsStore.record(app, listOf(Player("سمسم", 7, 2), Player("زيزو", 3, 5)), "2025-03-01")
        DailyStore.save(app, 4)
        compose.launchApp()
        compose.press("لوحة الشرف")
        compose.waitForText("القعدات اللي اتلعبت: 1")
        assertTrue(compose.hasText("أعلى النتايج"))
        // The lower scorer is listed too, so the top-scores list is not limited to winners.
        assertTrue(compose.hasText("زيزو"))
        assertTrue(compose.hasText("2025-03-01"))
        assertTrue(compose.hasText("أكتر ناس كسبت"))
        assertTrue(compose.hasText("1 🏆")) // only the top scorer wins
        assertTrue(compose.hasText(streakLabel(1)))
        assertFalse(compose.hasText("لسه محدش لعب"))
    }

    /* ── rules: date keys and streaks ── */

    @Test fun dailyKeyPadsAndAddDaysRollsOverMonthAndYearEnds() {
        // Calendar months start at 0, so month 2 is March. clear() zeroes the other fields, and
        // the key pads month and day to two digits.
        assertEquals("2024-03-05", dailyKey(Calendar.getInstance().apply { clear(); set(2024, 2, 5) }))
        // 2024 is a leap year, so 28 February plus one day is 29 February and the day after is 1
        // March. The next two checks cross the year end in both directions.
        assertEquals("2024-02-29", addDays("2024-02-28", 1))
        assertEquals("2024-03-01", addDays("2024-02-29", 1))
        assertEquals("2025-01-01", addDays("2024-12-31", 1))
        assertEquals("2024-12-31", addDays("2025-01-01", -1))
    }

    /**
     * Playing again on the last played day gives 1 even when the stored streak is 0.
     */
    @Test fun streakSameDayKeepsAtLeastOne() =
        assertEquals(1, computeNextStreak("2025-05-01", 0, "2025-05-01"))

    @Test fun streakGrowsFromYesterdayAcrossYearEnd() =
        assertEquals(5, computeNextStreak("2024-12-31", 4, "2025-01-01"))

    /**
     * 31 January is missed, so the gap is two days and the streak of 9 restarts at 1.
     */
    @Test fun streakRestartsAfterAGapAcrossMonthEnd() =
        assertEquals(1, computeNextStreak("2025-01-30", 9, "2025-02-01"))

    /* ── rules: the seeded challenge ── */

    @Test fun challengeIsFixedPerKeyAndDiffersAcrossKeys() {
        val bank = loadBank(app)
        val a = buildDailyChallenge(bank, "2025-06-01")
        assertEquals(a, buildDailyChallenge(bank, "2025-06-01"))
        assertNotEquals(a.map { it.id }, buildDailyChallenge(bank, "2025-06-02").map { it.id })
        assertEquals(DAILY_COUNT, a.size)
        // Whatever the option order, answer indexes the text the bank marks correct, and exactly
        // one option is flagged correct.
        a.forEach { q ->
            val src = bank.first { it.id == q.id }
            assertEquals(src.options[src.correctIndex], q.options[q.answer].text)
            assertEquals(1, q.options.count { it.isCorrect })
        }
    }

    /* ── rules: the stores ── */

    @Test fun dailyStoreDropsABrokenStreak() {
        DailyStore.save(app, 3, "2024-12-30")
        assertEquals(2, DailyStore.save(app, 2, "2024-12-31").streak)
        // Loading on 2 January, with 1 January missed, gives streak 0, keeps the last played key
        // and has no score.
        assertEquals(DailyProgress(0, "2024-12-31", null), DailyStore.load(app, "2025-01-02"))
        assertEquals(DailyProgress(1, "2025-01-02", 1), DailyStore.save(app, 1, "2025-01-02"))
    }

    @Test fun statsRecordSkipsTheSameGameTwice() {
        val players = listOf(Player("سمسم", 7), Player("زيزو", 3))
        assertTrue(StatsStore.record(app, players, "2025-03-01"))
        // The same players and date count as the same game: record returns false and the game
        // count stays 1.
        assertFalse(StatsStore.record(app, players, "2025-03-01"))
        assertEquals(1, StatsStore.load(app).games)
    }
}
