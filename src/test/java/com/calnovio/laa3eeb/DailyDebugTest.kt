package com.calnovio.laa3eeb

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyDebugTest {
    @get:Rule val compose = createEmptyComposeRule()
    fun dump(tag: String) {
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode, d: Int) {
            texts += " ".repeat(d) + (n.config.getOrNull(SemanticsProperties.Text)?.joinToString("|") ?: "-") + " " + n.boundsInRoot
            n.children.forEach { walk(it, d + 1) }
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { walk(it, 0) }
        println("── $tag ──\n" + texts.joinToString("\n"))
    }
    @Test fun t() {
        compose.launchApp()
        dump("home")
        val m = hasText("لوحة الشرف") and hasClickAction()
        compose.onAllNodes(m)[0].performClick(); compose.waitForIdle()
        Thread.sleep(500); compose.waitForIdle()
        dump("after")
    }
}
