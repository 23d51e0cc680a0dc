/*
 * Test harness: starts the stand-ins from stubs/, launches MainActivity as a user would, and finds
 * and taps what the screen shows by its text.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.calnovio.laa3eeb.stubs.StandIns

val app: Context get() = ApplicationProvider.getApplicationContext()

/** Starts the app from the launcher (or with [intent]); by default past the first-run tutorial, on home. */
fun ComposeTestRule.launchApp(intent: Intent? = null, tutorialSeen: Boolean = true, waitFor: String? = "ابدأ اللعبة"): ActivityScenario<MainActivity> {
    StandIns.start()
    // FileProvider caches each authority's roots statically, while every test gets a new data dir.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    if (tutorialSeen) TutorialStore.markSeen(app)
    val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch<MainActivity>(intent.setClass(app, MainActivity::class.java))
    if (waitFor != null) waitForText(waitFor)
    return scenario
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 30_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasText(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** The first node showing [text], scrolled into view. */
fun ComposeTestRule.node(text: String): SemanticsNodeInteraction {
    waitForText(text)
    return onAllNodesWithText(text, substring = true)[0].also { runCatching { it.performScrollTo() } }
}

/** Taps the [n]th clickable node showing exactly [text] (titles often repeat it unclickable). */
fun ComposeTestRule.press(text: String, n: Int = 0) {
    val m = androidx.compose.ui.test.hasText(text) and hasClickAction()
    waitUntil(30_000) { onAllNodes(m).fetchSemanticsNodes().size > n }
    onAllNodes(m)[n].run { runCatching { performScrollTo() }; performClick() }; waitForIdle()
}

fun ComposeTestRule.tap(text: String) { node(text).performClick(); waitForIdle() }

fun ComposeTestRule.tapIcon(description: String) {
    waitUntil(15_000) { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    onAllNodesWithContentDescription(description)[0].performClick(); waitForIdle()
}

/** Types into the text field that shows [label]. */
fun ComposeTestRule.type(label: String, text: String) { node(label).performTextInput(text); waitForIdle() }
