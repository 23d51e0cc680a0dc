/*
 * The home screen's streak card and buttons, each reaching its screen, and the top bar's rules
 * and settings.
 */
package com.calnovio.laa3eeb

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun everyHomeButtonReachesItsScreenAndTheTopBarOpensRulesAndSettings() {
        // Stores an entry dated one day before today's key, before launch, so the streak card
        // reads stored history rather than an empty store; the card is then expected to show a
        // one-day streak.
        DailyStore.save(app, 3, addDays(dailyKey(), -1))
        val s = compose.launchApp()
        compose.waitForText("سلسلتك: 1 يوم")
        // Each call starts and ends on home: press, wait for the target text or, when it is null,
        // up to 15 s for the start button to vanish, then go back and wait for home again, which
        // the next call relies on.
        fun opens(button: String, shows: String?) {
            compose.press(button)
            if (shows != null) compose.waitForText(shows) else compose.waitUntil(15_000) { !compose.hasText("ابدأ اللعبة") }
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForText("ابدأ اللعبة")
        }
        opens("ابدأ اللعبة", "عدد اللاعبين")
        opens("تحدي اليوم", null)   // its intro repeats the card's title
        opens("لوحة الشرف", "القعدات اللي اتلعبت")
        opens("الشلل المحفوظة 👥", "نقط شلتك على جهازك")
        compose.press("كيف تلعب؟"); compose.waitForText("1 / 5"); compose.press("تخطّي")
        compose.press("القواعد"); compose.waitForText("قواعد اللعبة في دقيقة"); compose.press("فهمنا، يلا نلعب! ⚽")
        // The top bar's icon is found by its content description, unlike the text button pressed
        // just before, so both ways into the rules are covered and each is closed by the same
        // button.
        compose.tapIcon("القواعد"); compose.waitForText("نظام النقاط"); compose.press("فهمنا، يلا نلعب! ⚽")
        compose.tapIcon("الإعدادات"); compose.waitForText("تذكير يومي")
    }
}
