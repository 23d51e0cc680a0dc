/*
 * Launch (crash recovery, a join link), leaving and resuming a game, settings and the daily
 * reminder, and the tutorial and the guide, driven through MainActivity.
 */
package com.calnovio.laa3eeb

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellTest {
    @get:Rule val compose = createEmptyComposeRule()


    /**
     * waitUntil throws once 5 s pass with the text still shown, so gone fails the test rather than
     * returning false.
     */
    private fun gone(text: String) = compose.waitUntil(5_000) { !compose.hasText(text) }

    private fun back(s: ActivityScenario<MainActivity>) {
        // Back goes through the activity's dispatcher, and waiting for idle lets the dialog or
        // screen change settle before the next check.
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle()
    }

    /**
     * A getter, so each read asks the shadow AlarmManager afresh and sees the alarms set or
     * cancelled since the last read.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    // ── launch ──

    @Test fun launchShowsTheSplashThenHome() {
        // With the clock held, the splash stays up: 300 ms in, its title shows and home does not;
        // letting the clock run again then reaches home.
        compose.mainClock.autoAdvance = false
        compose.launchApp(waitFor = null)
        compose.mainClock.advanceTimeBy(300)
        assertTrue(compose.hasText("لعيب"))
        assertFalse(compose.hasText("ابدأ اللعبة"))
        compose.mainClock.autoAdvance = true
        compose.waitForText("ابدأ اللعبة")
    }

    @Test fun aCrashFromTheLastRunGivesTheDialogAndAClearState() {
        GameStore.save(app, "search", listOf(Player("سارة"), Player("عمر")), Rules(), 0, null)
        // A saved game and a crash file are both there at launch; the dialog must show the file's
        // text, delete the file and drop the saved game instead of resuming on the search screen.
        File(app.filesDir, "crash.txt").writeText("boom at Shell")
        compose.launchApp()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(d.isShowing)
        assertTrue(shadowOf(d).message.contains("boom at Shell"))
        assertFalse(File(app.filesDir, "crash.txt").exists())
        assertNull(GameStore.load(app))
        assertFalse(compose.hasText("ابحث عن اللاعب"))
        // Safe.plainFont is static; setting it back keeps this launch's value from reaching later
        // tests that share the class.
        Safe.plainFont = false
    }

    @Test fun aJoinLinkIsStoredAndOpensTheGroups() {
        compose.launchApp(Intent(Intent.ACTION_VIEW, Uri.parse(inviteLink("ABCDEFGH"))), waitFor = "حسابي")
        // Launching with the link opens the account screen and keeps the code in PendingJoin.
        assertEquals("ABCDEFGH", PendingJoin.get(app))
    }

    // ── leave and resume a game ──

    @Test fun aLeftGameResumesOnTheScreenItWasLeftOn() {
        var s = compose.launchApp()
        compose.tap("ابدأ اللعبة")
        compose.press("2")
        compose.type("اللاعب الأول", "سارة")
        compose.type("اللاعب الثاني", "عمر")
        compose.press("كمّل"); compose.press("ابدأ اللعب"); compose.press("تمام، نبدأ")
        compose.waitForText("ابحث عن اللاعب")
        // Reaching the search screen in a first game already marks the guide done.
        assertTrue(GuideStore.done(app))
        back(s); compose.press("كمّل لعب")
        gone("تخرج من اللعبة؟"); compose.waitForText("ابحث عن اللاعب")
        // Each call leaves through the saved-game notice to home, closes the scenario and
        // relaunches, replacing s, so later back calls act on the new activity.
        fun leaveAndResumeOn(shown: String) {
            back(s); compose.waitForText("اللعبة محفوظة"); compose.press("اطلع")
            compose.waitForText("ابدأ اللعبة")
            s.close()
            s = compose.launchApp(waitFor = shown)
        }
        leaveAndResumeOn("ابحث عن اللاعب")
        assertEquals(listOf("سارة", "عمر"), GameStore.load(app)!!.players.map { it.name })
        // A round result with its winner, then the result between rounds.
        compose.tap("دوري لوكا"); compose.press("تأكيد"); compose.press("التالي"); compose.press("يلا نبدأ الجولة")
        // With two players سارة picks first, so the win goes to عمر, the other seat.
        compose.press("عرفه! ✓"); compose.waitForText("عمر عرف اللاعب! 🎯")
        leaveAndResumeOn("عمر عرف اللاعب! 🎯")
        // Resuming is checked on three screens in turn: the search, the round result and the
        // screen between rounds.
        compose.press("كمّل"); compose.waitForText("الجولة الجاية ⚽")
        leaveAndResumeOn("الجولة الجاية ⚽")
        s.close()
    }

    // ── settings and reminder ──

    @Test fun settingsPersistApplyAndTheReminderIsArmedPostedAndRearmed() {
        var s = compose.launchApp()
        compose.tapIcon("الإعدادات")
        compose.waitForText("تذكير يومي")
        val sw = compose.onAllNodes(isToggleable())
        assertEquals(4, sw.fetchSemanticsNodes().size)   // sound, music, vibration, reminder
        // By the order listed above, sw[0] is sound and sw[3] the reminder; "10" is the default
        // minutes chip.
        sw[0].performClick()
        compose.press("10")
        sw[3].performClick(); compose.waitForIdle()
        val p = app.getSharedPreferences("la3eeb", Context.MODE_PRIVATE)
        assertFalse(p.getBoolean("sound", true)); assertEquals(10, p.getInt("defT", 0))
        assertTrue(p.getBoolean("remind", false))

        // The reminder: 20:00 next, it posts and re-arms, and boot re-arms it.
        val a = alarms.single()
        // The next trigger falls at 20:00 local time, read back in the default time zone.
        assertEquals(20, Calendar.getInstance().apply { timeInMillis = a.triggerAtMs }.get(Calendar.HOUR_OF_DAY))
        shadowOf(app.getSystemService(AlarmManager::class.java)).fireAlarm(a)
        // Firing only queues the broadcast; idling the main looper runs the receiver that posts
        // the notification and re-arms.
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("خَمّن اللاعب ⚽", shadowOf(n).contentTitle)
        // Still one alarm after firing: the receiver replaced it with the next one instead of
        // adding a second.
        assertEquals(1, alarms.size)
        Reminder.cancel(app); assertTrue(alarms.isEmpty())
        // The boot broadcast goes to this package only and comes after the cancel, so the single
        // alarm that follows was set by the boot receiver.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, alarms.size)
        sw[3].performClick(); compose.waitForIdle()
        assertTrue(alarms.isEmpty())
        compose.press("تمام")
        gone("تذكير يومي")

        // Relaunch: the flags come back from the preferences and the default reaches the rules.
        s.close(); Fx.soundOn = true; Fx.defT = 0
        s = compose.launchApp()
        assertFalse(Fx.soundOn); assertEquals(10, Fx.defT)
        compose.tap("ابدأ اللعبة")
        compose.press("2")
        compose.type("اللاعب الأول", "سارة")
        compose.type("اللاعب الثاني", "عمر")
        compose.press("كمّل")
        // The saved 10-minute default shows on the rules screen of a new game.
        compose.waitForText("10 د")
        s.close()
    }

    // ── tutorial and guide ──

    @Test fun theTutorialShowsOnFirstRunOnlyAndOnDemandAndTheGuideHides() {
        // Without marking the tutorial seen, a first run opens on it, so home is not waited for.
        var s = compose.launchApp(tutorialSeen = false, waitFor = "أهلاً في خمّن اللاعب!")
        compose.press("التالي"); compose.waitForText("صاحب الجولة بيختار في سره")
        compose.press("السابق"); compose.waitForText("أهلاً في خمّن اللاعب!")
        compose.press("تخطّي")
        gone("أهلاً في خمّن اللاعب!")
        assertTrue(TutorialStore.seen(app))
        compose.waitForText("أول مرة؟")
        compose.press("إخفاء"); gone("أول مرة؟")
        assertFalse(GuideStore.active(app))
        s.close()

        // The skip above already stored the tutorial as seen, so this launch shows neither it nor
        // the hidden guide, even without marking it seen.
        s = compose.launchApp(tutorialSeen = false)
        assertFalse(compose.hasText("أهلاً في خمّن اللاعب!"))
        assertFalse(compose.hasText("أول مرة؟"))
        compose.tap("كيف تلعب؟")
        // From the first step, size - 1 presses reach the last one, whose button closes the
        // tutorial.
        repeat(tutorialSteps.size - 1) { compose.press("التالي") }
        compose.press("يلا نلعب!")
        gone("يلا نلعب!")
        s.close()
    }
}
