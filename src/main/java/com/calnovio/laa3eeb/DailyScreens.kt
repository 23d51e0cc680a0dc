/*
 * Runs the daily challenge as a three-stage Compose screen and turns the final score into a
 * shareable image. DailyScreen moves from intro to play to done: each tap stores an option index,
 * a LaunchedEffect scores it against the current question, and after the last question the onSave
 * callback persists the count and returns the updated progress. From the done stage,
 * shareDailyCard has renderDailyCard paint a card, writes it as a PNG into the cache and hands a
 * content URI to the system share chooser.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import java.io.File
import java.io.FileOutputStream

@Composable
fun DailyScreen(
    challenge: List<DQ>,
    today: String,
    onClose: () -> Unit,
    progressInit: DailyProgress,
    onSave: (Int) -> DailyProgress,
) {
    Screen("تحدي اليوم") {
        // The stage name drives the when below: "intro", "play", and any other value shows the
        // result.
        var stage by remember { mutableStateOf("intro") }
        var step by remember { mutableIntStateOf(0) }
        // Holds the tapped option index until the effect consumes it; null means no answer is
        // pending.
        var tapped by remember { mutableStateOf<Int?>(null) }
        var correct by remember { mutableIntStateOf(0) }
        // Replaced by what onSave returns, so the shared card shows the streak after today's play
        // rather than the loaded one.
        var progress by remember { mutableStateOf(progressInit) }
        val ctx = LocalContext.current
        val total = challenge.size
        // Evaluates a picked answer, then advances or finishes and saves the score
        LaunchedEffect(tapped) {
            val picked = tapped ?: return@LaunchedEffect
            if (picked == challenge[step].answer) correct++
            tapped = null
            // Example: with 5 questions, answers on steps 0 to 3 advance, and the answer on step 4
            // saves and finishes.
            if (step + 1 < total) {
                step++
            } else {
                progress = onSave(correct)
                stage = "done"
            }
        }

        Body(false) {
            when (stage) {
                "intro" -> Box(Modifier.clickable { stage = "play" }) {
                    T("تحدي اليوم", 20, 900)
                }
                "play" -> {
                    val q = challenge[step]
                    CardBox {
                        T(q.question, 20, 900)
                    }
                    q.options.forEachIndexed { index, option ->
                        Box(Modifier.clickable { tapped = index }) {
                            T(option.text, 20, 900)
                        }
                    }
                }
                else -> {
                    T("$correct / $total", 20, 900)
                    T(streakLabel(progress.streak), 16, 700)
                    T("أحسن نتيجة النهارده: ${progress.bestToday ?: correct} / $total", 16, 700)
                    Box(Modifier.clickable { shareDailyCard(ctx, correct, total, progress.streak) }) {
                        T("شارك", 20, 900)
                    }
                    Box(Modifier.clickable { onClose() }) {
                        T("✕", 20, 900)
                    }
                }
            }
        }
    }
}

/**
 * Paints the card in software: a top-to-bottom gradient fills the whole 1080×1920 bitmap, then
 * text blocks are stacked at fixed y positions.
 */
fun renderDailyCard(ctx: Context, score: Int, total: Int, streak: Int): Bitmap {
    val w = 1080
    val h = 1920
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val bg = Paint().apply {
        shader = LinearGradient(
            0f, 0f, 0f, h.toFloat(),
            Color.parseColor("#0B0D0C"), Color.parseColor("#0F2A1A"),
            Shader.TileMode.CLAMP,
        )
    }
    canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bg)
    // Falls back to the platform bold typeface if loading the bundled font throws or returns null.
    val font = runCatching { ResourcesCompat.getFont(ctx, R.font.cairo_700) }.getOrNull()
        ?: Typeface.DEFAULT_BOLD

    // Draws a centered, wrapped line of text with an 80px side margin
    fun text(s: String, size: Float, color: String, y: Float) {
        val tp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            this.color = Color.parseColor(color)
            typeface = Typeface.create(font, Typeface.BOLD)
        }
        // The wrap width is 1080 − 160 = 920px, so the 80px translate leaves equal margins; y is
        // the top of the wrapped block, not a baseline.
        val layout = StaticLayout.Builder.obtain(s, 0, s.length, tp, w - 160)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
        // Save and restore keep each translate from adding onto the next call's offset.
        canvas.save()
        canvas.translate(80f, y)
        layout.draw(canvas)
        canvas.restore()
    }

    text("خَمّن اللاعب ⚽", 96f, "#22C55E", 220f)
    text(dailyHeadline(score, total), 64f, "#EEF2EF", 520f)
    text("$score / $total", 260f, "#22C55E", 760f)
    text("$score من $total إجابات صح", 56f, "#8FA095", 1130f)
    text(
        when {
            // Example: streak 3 takes the first wording, 1 the second, and 0 the last.
            streak >= 2 -> "🔥 سلسلة: $streak أيام ورا بعض"
            streak == 1 -> "🔥 أول يوم في السلسلة"
            else -> "ابدأ سلسلتك النهارده"
        },
        56f, "#F59E0B", 1300f,
    )
    text("خمّن اللاعب", 60f, "#EEF2EF", 1650f)
    return bmp
}

fun shareDailyCard(ctx: Context, score: Int, total: Int, streak: Int) {
    val bmp = renderDailyCard(ctx, score, total, streak)
    val dir = File(ctx.cacheDir, "share")
    dir.mkdirs()
    // Every share overwrites this same file, so only the latest card stays in the cache.
    val file = File(dir, "la3eeb-daily.png")
    FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // getUriForFile throws unless a FileProvider with this authority is configured to cover the
    // cache share directory.
    val uri: Uri = FileProvider.getUriForFile(ctx, "com.calnovio.laa3eeb.native.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, "جرب تحدي اليوم في خَمّن اللاعب!")
        // Lets the receiving app read the content URI temporarily.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK allows starting the chooser from a context that is not an Activity.
    ctx.startActivity(
        Intent.createChooser(intent, "شارك").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
