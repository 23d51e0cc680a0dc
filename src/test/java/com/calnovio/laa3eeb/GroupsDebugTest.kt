package com.calnovio.laa3eeb

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupsDebugTest {
    @get:Rule val compose = createEmptyComposeRule()
    fun dump(tag: String) {
        val texts = mutableListOf<String>()
        fun walk(n: SemanticsNode, d: Int) {
            val t = n.config.getOrNull(SemanticsProperties.Text)?.joinToString("|") { it.text }
            val c = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("|")
            texts += "  ".repeat(d) + "#${n.id} ${t ?: ""} ${c?.let { "[$it]" } ?: ""} ${n.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)}"
            n.children.forEach { walk(it, d + 1) }
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { walk(it, 0) }
        println("── $tag ──\n" + texts.joinToString("\n"))
    }
    @Test fun d() {
        GroupStore.start(app, null, "الصحاب", listOf(Player("عمر", 0, 1), Player("سارة", 0, 2)))
        compose.launchApp()
        dump("home")
        compose.tap("الشلل المحفوظة")
        Thread.sleep(2000); compose.waitForIdle()
        dump("groups")
    }
}
