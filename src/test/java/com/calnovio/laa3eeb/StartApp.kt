/*
 * The start command's runner (not a test): starts the stand-ins and MainActivity under Robolectric,
 * prints the texts of the first screen and saves a picture of it as target/first-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.calnovio.laa3eeb

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        // The tutorial is left unseen, as on a real first run, and the wait for home is done below
        // with its own 20 s bound.
        val scenario = compose.launchApp(tutorialSeen = false, waitFor = null)
        compose.waitUntil(20_000) { compose.hasText("ابدأ اللعبة") }
        // isRoot matches every root, so text in dialogs or popups in their own windows is printed
        // too.
        val roots = compose.onAllNodes(isRoot())
        val texts = mutableListOf<String>()
        // Depth first: each node's texts, then its content descriptions in brackets, then its
        // children, so the printout follows the order of the semantics tree.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            n.children.forEach(::walk)
        }
        roots.fetchSemanticsNodes().forEach(::walk)
        println("── first screen ──\n" + texts.joinToString("\n"))
        val png = File("target/first-screen.png")
        scenario.onActivity { a ->
            val v = a.window.decorView
            // Native graphics mode makes Robolectric draw real pixels, so the bitmap holds the
            // screen and not a blank image.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // PNG is lossless, so the quality of 100 is ignored.
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("── saved ${png.absolutePath}")
    }
}
