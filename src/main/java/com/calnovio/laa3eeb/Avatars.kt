/*
 * Draws the game's avatar faces and composes the player and result graphics. The faces are vector
 * drawings driven by the LOOKS table, and the same drawFace routine serves two kinds of output.
 * Compose UI draws it in a Canvas through FaceAvatar and AvatarPicker. It is also rasterised into
 * off-screen bitmaps, which renderGameCard and renderRoundCard paste onto 1080-pixel-wide Android
 * Canvas images. shareGameCard and shareRoundCard write those bitmaps to a PNG in the cache
 * directory and hand it to a system share chooser through a FileProvider URI. PlayerCard and
 * CareerBlock show Profile data as Compose cards.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat

// 肤色与发色调色板
private val skinTones = listOf(Color(0xFFF2C9A0), Color(0xFFD9A066), Color(0xFFB9774A), Color(0xFF8A5230), Color(0xFFF6D5B5), Color(0xFF6B4226))
/**
 * LOOKS picks entries from these two palettes by position, so reordering or shrinking either list
 * silently changes or breaks the predefined looks.
 */
private val hairColors = listOf(Color(0xFF2B1B12), Color(0xFF5A3720), Color(0xFF111111), Color(0xFFC9822B), Color(0xFFE8D08A), Color(0xFF8A8A8A))

// 12 种头像外观：背景、肤色、发色、造型编号，以及两种衣服/饰品颜色
val LOOKS: List<Look> = listOf(
    Look(gold, skinTones[0], hairColors[0], 0, red, cream),
    Look(Color(0xFF5CC8FF), skinTones[2], hairColors[2], 1, Color.White, red),
    Look(Color(0xFFFF86B8), skinTones[1], hairColors[1], 6, green, cream),
    Look(green, skinTones[3], hairColors[2], 2, Color(0xFF5CC8FF), red),
    Look(Color(0xFFFF9F43), skinTones[4], hairColors[3], 3, bg, cream),
    Look(Color(0xFFC77DFF), skinTones[1], hairColors[0], 5, gold, cream),
    Look(Color(0xFF4ADEB0), skinTones[2], hairColors[1], 4, red, gold),
    Look(red, skinTones[0], hairColors[4], 7, Color.White, gold),
    Look(gold, skinTones[3], hairColors[2], 8, Color(0xFFC77DFF), cream),
    Look(Color(0xFF5CC8FF), skinTones[4], hairColors[5], 9, gold, red),
    Look(green, skinTones[1], hairColors[0], 10, red, cream),
    Look(Color(0xFFFF9F43), skinTones[5], hairColors[2], 11, Color(0xFF5CC8FF), gold),
)

/** 在 DrawScope 里画第 index 个头像（按 LOOKS 数量取模）。p(fx, fy) 以边长比例给出坐标。 */
fun DrawScope.drawFace(index: Int) {
    // Every size comes from the shorter side, so on a non-square area the face is drawn as a
    // square anchored at the top-left corner.
    val s = size.minDimension
    val look = LOOKS[Math.floorMod(index, LOOKS.size)]
    fun p(fx: Float, fy: Float) = Offset(fx * s, s * fy)
    // The outline width is 3.5% of the side, for example 0.035 × 88 = 3.08 px for the 88-pixel
    // card avatars.
    val o = s * 0.035f

    // 圆形裁剪内画背景、衣服、头发和脸
    val clip = Path().apply { addOval(Rect(0f, 0f, s, s)) }
    // Everything inside is clipped to the inscribed circle. The shirt oval spans y = 0.74s to
    // 1.34s, so its lower part is cut away and only a rounded shoulder line stays visible.
    clipPath(clip) {
        drawRect(look.bg, Offset.Zero, Size(s, s))
        drawOval(look.shirt, p(0.1f, 0.74f), Size(s * 0.8f, s * 0.6f))
        drawOval(ink0, p(0.1f, 0.74f), Size(s * 0.8f, s * 0.6f), style = Stroke(o))

        // 脸后面的头发 / 饰品
        when (look.style) {
            // Shapes in this first when are painted before the face circle, so the face covers
            // their middle. Style 1 becomes a big dark disc around the head, and style 6 becomes
            // hair framing both sides.
            1 -> {
                drawCircle(look.hair, s * 0.37f, p(0.5f, 0.38f))
            }
            // Style 4 places an upright rounded bar at x 0.44s, y 0.04s to 0.34s. The face circle
            // starts at 0.21s, so the bar shows only above the head.
            4 -> {
                val ew = s * 0.12f; val eh = s * 0.3f; val ey = 0.04f
                drawRoundRect(look.extra, p(0.44f, ey), Size(ew, eh), CornerRadius(s * 0.05f))
                drawRoundRect(ink0, p(0.44f, ey), Size(ew, eh), CornerRadius(s * 0.05f), style = Stroke(o))
            }
            6 -> {
                // 长发
                drawRoundRect(look.hair, p(0.19999999f, 0.2f), Size(s * 0.6f, s * 0.7f), CornerRadius(s * 0.3f))
                drawRoundRect(ink0, p(0.19999999f, 0.2f), Size(s * 0.6f, s * 0.7f), CornerRadius(s * 0.3f), style = Stroke(o))
            }
            // Style 7 puts a small circle at (0.5, 0.17) whose lower edge tucks behind the top of
            // the face, which starts at y 0.21s.
            7 -> {
                // 头顶发髻
                val r = s * 0.085f
                drawCircle(look.hair, r, p(0.5f, 0.17f))
                drawCircle(ink0, r, p(0.5f, 0.17f), style = Stroke(o))
            }
        }

        // 脸
        val fr = s * 0.26f
        // The face is centred at (0.5s, 0.47s) with radius 0.26s. Its bounding box is therefore
        // the square from (0.24s, 0.21s) with side 0.52s, which is exactly faceTopLeft and
        // faceSize below.
        drawCircle(look.skin, fr, p(0.5f, 0.47f))
        drawCircle(ink0, fr, p(0.5f, 0.47f), style = Stroke(o))

        // 帽子 / 发型：外接框与脸圆一致
        val faceTopLeft = Offset(0.24000001f * s, 0.21000001f * s)
        // Arcs drawn in faceTopLeft plus faceSize follow the head's outline exactly.
        val faceSize = Size(fr * 2f, fr * 2f)
        when (look.style) {
            // Only styles 0, 2, 3, 5, 6, 7, 8, 9, 10 and 11 get a top layer here. Styles 1 and 4
            // hit no branch and keep a bare head.
            2 -> {
                // 鸭舌帽：帽顶 + 帽檐
                drawCap(this, faceTopLeft, faceSize, ink0, o, look.extra)
                // The brim starts at the face's centre line (x 0.5s) and runs 0.36s to the right,
                // so it sticks out on one side only.
                val brim = s * 0.36f; val bh = s * 0.06f
                drawRoundRect(look.extra, p(0.5f, 0.38f), Size(brim, bh), CornerRadius(s * 0.03f))
                drawRoundRect(ink0, p(0.5f, 0.38f), Size(brim, bh), CornerRadius(s * 0.03f), style = Stroke(o))
            }
            // This arc runs from 0° to 180°, which is the lower half, and it is filled without the
            // centre. It covers the bottom of the face in the hair colour. The mouth for this
            // style is drawn in cream so it stays visible on top.
            5 -> {
                drawArc(look.hair, 0f, 180f, false, Offset(faceTopLeft.x - s * 0.01f, faceTopLeft.y + s * 0.02f), Size(faceSize.width + s * 0.02f, faceSize.height))
            }
            // Style 8 draws five overlapping circles of radius 0.075s along the top of the head.
            // Each has a slightly thinner outline (0.8 × o), so the overlaps stay readable.
            8 -> {
                // 卷发：一圈小圆
                for ((fx, fy) in listOf(0.28f to 0.3f, 0.38f to 0.24f, 0.5f to 0.22f, 0.62f to 0.24f, 0.72f to 0.3f)) {
                    val r = s * 0.075f
                    drawCircle(look.hair, r, p(fx, fy))
                    drawCircle(ink0, r, p(fx, fy), style = Stroke(o * 0.8f))
                }
            }
            // Style 9 uses a wider arc (start 185°, sweep 170°) than the default cap. The pompom
            // sits at the same spot as style 7's bun, but in front of the face.
            9 -> {
                // 毛线帽 + 顶部绒球
                drawCap(this, faceTopLeft, faceSize, ink0, o, look.extra, 185f, 170f)
                drawCircle(look.extra, s * 0.05f, p(0.5f, 0.17f)); drawCircle(ink0, s * 0.05f, p(0.5f, 0.17f), style = Stroke(o))
            }
            // These styles share a plain hair cap in the hair colour. Style 6 gets the wider
            // 185°/170° arc, while the others use 190°/160°, which leaves the top of the face
            // clear on both sides.
            0, 3, 6, 7, 10, 11 -> {
                drawCap(this, faceTopLeft, faceSize, ink0, o, look.hair, if (look.style == 6) 185f else 190f, if (look.style == 6) 170f else 160f)
            }
        }

        // 发带
        if (look.style == 3) {
            // The band starts at x 0.245s and is 0.51s wide, so it ends at 0.755s. That keeps it
            // just inside the face edge at 0.24s–0.76s.
            drawRect(look.extra, p(0.245f, 0.375f), Size(s * (0.26f * 2f - 0.01f), s * 0.05f))
        }

        // 王冠
        if (look.style == 11) {
            // The crown is a closed seven-point outline. The flat base is at 0.24s, the outer
            // spikes reach 0.12s, the dips are at 0.19s and the centre spike peaks at 0.09s. Spike
            // x positions are 0.36s, 0.43s, 0.5s, 0.57s and 0.64s.
            val crown = Path()
            val baseY = s * 0.24f
            val tipY = s * 0.12f
            val midY = 0.19f * s
            val left = 0.36f * s
            val right = 0.64f * s
            crown.moveTo(left, baseY)
            crown.lineTo(left, tipY)
            crown.lineTo(0.43f * s, midY)
            crown.lineTo(s * 0.5f, 0.09f * s)
            crown.lineTo(0.57f * s, midY)
            crown.lineTo(right, tipY)
            crown.lineTo(right, baseY)
            crown.close()
            drawPath(crown, look.extra)
            drawPath(crown, ink0, style = Stroke(o))
        }

        // 眼睛：墨镜或两只眼
        val eyeY = 0.5f; val eyeX0 = 0.41f; val eyeX1 = 0.59f
        // Style 10 replaces both eyes with one dark bar from x 0.31s to 0.69s. A half-transparent
        // white strip near its left end acts as a glint.
        if (look.style == 10) {
            drawRoundRect(ink0, p(0.31f, 0.46f), Size(s * 0.38f, 0.09f * s), CornerRadius(s * 0.04f))
            drawRect(Color.White.copy(alpha = 0.5f), p(0.35f, 0.475f), Size(s * 0.05f, 0.012f * s))
        } else {
            // The pupils sit at x 0.41s and 0.59s, symmetric about the face centre. The white
            // highlights are shifted 0.01s right and up, so both eyes look in the same direction.
            // The mouth below reuses eyeX0 as its left edge, so its 0.18s-wide box is centred at
            // 0.5s. A 15° start with a 150° sweep traces the lower curve of that box, which gives
            // a smile.
            val pupilR = s * 0.03f
            drawCircle(ink0, pupilR, p(eyeX0, eyeY)); drawCircle(ink0, pupilR, p(eyeX1, eyeY))
            val glintR = s * 0.011f
            drawCircle(Color.White, glintR, p(0.42f, 0.49f)); drawCircle(Color.White, glintR, p(0.6f, 0.49f))
        }

        // 嘴
        drawArc(if (look.style == 5) cream else ink0, 15f, 150f, false, p(eyeX0, 0.51f), Size(0.18f * s, 0.14f * s), style = Stroke(o * 0.85f, cap = StrokeCap.Round))
    }
    // The border ring is drawn after the clip ends. Its radius of s/2 − o/2 keeps the whole stroke
    // width inside the square, so no part of it is cut off at the bitmap edge.
    drawCircle(ink0, s / 2f - o / 2f, p(0.5f, 0.5f), style = Stroke(o))
}

/**
 * The fill and the outline use the same geometry so they line up exactly.
 */
private fun drawCap(d: DrawScope, topLeft: Offset, size: Size, ink: Color, o: Float, color: Color, startAngle: Float = 190f, sweepAngle: Float = 160f) {
    d.drawArc(color, startAngle, sweepAngle, false, topLeft, size)
    d.drawArc(ink, startAngle, sweepAngle, false, topLeft, size, style = Stroke(o))
}

@Composable
fun FaceAvatar(index: Int, size: Dp = 44.dp) {
    // The end and bottom padding equal the shadow argument given to sticker. The Canvas then fills
    // only the remaining area, and drawFace sizes itself from that area's shorter side.
    Box(sticker(Modifier.size(size).padding(end = 3.dp, bottom = 3.dp), CircleShape, ink0, shadow = 3.dp, borderWidth = 2.5.dp),
        contentAlignment = Alignment.TopStart) {
        androidx.compose.foundation.Canvas(Modifier.fillMaxSize()) { drawFace(index) }
    }
}

/**
 * Shows the look stored in the player's avatar index. Any integer works, because drawFace wraps it
 * by the size of LOOKS.
 */
@Composable
fun PlayerAvatar(p: Player, size: Dp = 44.dp) = FaceAvatar(p.avatar, size)

@Composable
fun AvatarPicker(selected: Int, onPick: (Int) -> Unit) {
    // The row scrolls horizontally because 12 avatars at 42 dp plus 8 dp gaps are wider than most
    // screens.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        LOOKS.indices.forEach { i ->
            val sel = i == selected
            // The selected look is enlarged to 1.12 and the others shrink to 0.92. If selected is
            // outside 0 until 12, nothing is highlighted.
            val sc = Modifier.scale(if (sel) 1.12f else 0.92f)
            // The gold border is added only for the selected entry. The 2 dp padding separates it
            // from the face, and the click area covers the padded, scaled box.
            val mod = sc.then((if (sel) Modifier.border(3.dp, gold, CircleShape) else Modifier).padding(2.dp))
                .clickable { Fx.select(); onPick(i) }
            Box(mod, contentAlignment = Alignment.TopStart) { FaceAvatar(i, 42.dp) }
        }
    }
}

/** 球员资料卡：标题栏、首字母头像、姓名、国籍/位置标签、俱乐部，以及可选的生涯与奖杯。 */
@Composable
fun PlayerCard(p: Profile, title: String = "لاعب سري") {
    // The outer sticker reserves 5 dp of end and bottom padding, matching its shadow argument. The
    // red header row below rounds only its top corners (15 dp), so it sits inside the card's 18 dp
    // corners.
    Box(sticker(Modifier.fillMaxWidth().padding(end = 5.dp, bottom = 5.dp), RoundedCornerShape(18.dp), cream, shadow = 5.dp, borderWidth = 3.dp), contentAlignment = Alignment.TopStart) {
        Column {
            Row(modifier = Modifier.fillMaxWidth().background(red, RoundedCornerShape(topStart = 15.dp, topEnd = 15.dp)).padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                T(title, 13, 900, cream, Modifier.weight(1f))
                // The badge text and colour both switch on verified. Unverified profiles show gold
                // text on the red header.
                T(if (p.verified) "✔ مؤكد" else "غير مؤكد", 11, 800, if (p.verified) cream else gold)
            }
            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(sticker(Modifier.size(74.dp).padding(end = 3.dp, bottom = 3.dp), CircleShape, gold, shadow = 3.dp, borderWidth = 2.5.dp), contentAlignment = Alignment.Center) {
                    // The round badge shows the first character of the trimmed display name. A
                    // blank name falls back to "؟".
                    T(p.displayName.trim().take(1).ifEmpty { "؟" }, 36, 900, ink0)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    T(p.displayName, 26, 900, ink0)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each tag is shown only for non-blank values, so a profile without
                        // nationality or position leaves the row empty.
                        if (p.nationality.isNotBlank()) CardTag(p.nationality, Color(0xFF5CC8FF))
                        if (p.position.isNotBlank()) CardTag(p.position, green)
                    }
                    if (p.club.isNotBlank()) T("⚽ " + p.club, 13, 800, Color(0xFF1A4A33))
                }
            }
            // For the career line, entries starting with the globe emoji are dropped. Each
            // remaining entry is cut at " ·" and then at " (", joined, and deduplicated. For
            // example, "A · 2010", "A (loan)" and "B" become "A  •  B". Trophies show at most
            // three, followed by "+n" for the rest. With five trophies, three are listed and then
            // "+2".
            if (p.career.isNotEmpty() || p.trophies.isNotEmpty()) {
                Column(modifier = Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // 跳过 🌍 开头的行，只保留俱乐部名并去重
                    if (p.career.isNotEmpty()) T((p.career.filter { !it.startsWith("🌍") }).joinToString("  •  ") { it.substringBefore(" ·").substringBefore(" (") }.distinctClubs(), 12, 700, Color(0xFF3B5A48))
                    if (p.trophies.isNotEmpty()) T("🏆 " + p.trophies.take(3).joinToString("  •  ") + if (p.trophies.size > 3) "  +${p.trophies.size - 3}" else "", 12, 800, Color(0xFF8A5A00))
                }
            }
        }
    }
}
/**
 * This is a small rounded label with a 2 dp dark outline. PlayerCard uses it for the nationality
 * and position tags.
 */
@Composable
private fun CardTag(text: String, color: Color) = Box(Modifier.background(color, RoundedCornerShape(8.dp)).border(2.dp, ink0, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp), contentAlignment = Alignment.TopStart) { T(text, 11, 900, ink0) }

/**
 * The statistics and daily progress are handed straight to LeaderboardScreenBody inside the shared
 * Screen and Body wrappers.
 */
@Composable
fun LeaderboardScreen(stats: StatsData, daily: DailyProgress, onBack: () -> Unit) = Screen("لوحة الشرف") { Body { LeaderboardScreenBody(stats, onBack, daily) } }

/** 游戏结束结果卡：标题、胜者与得分，以及前 8 名玩家。 */
fun renderGameCard(ctx: Context, players: List<Player>): Bitmap {
    // At most eight players are drawn, highest score first. For ties, sortedByDescending keeps the
    // input order.
    val top = players.sortedByDescending { it.score }.take(8)
    // The height grows with the number of rows. With five players it is 840 + 5 × 130 = 1490 px.
    // Rows start at y 620, so the last row ends 238 px above the bottom, which leaves room for the
    // footer at height − 70.
    val rowH = 130; val header = 840; val height = header + rowH * top.size
    val bmp = Bitmap.createBitmap(1080, height, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    c.drawColor(argb(bg))
    // 条纹背景
    val gridPaint = Paint().apply { color = argb(elevated) }
    var y = 0; var i = 0
    // Alternate 120 px bands get the darker fill, starting with the first. The last band is
    // clamped to the bitmap height.
    while (y < height) { if (i % 2 == 0) c.drawRect(0f, y.toFloat(), 1080f, minOf(y + 120f, height.toFloat()), gridPaint); y += 120; i++ }
    // If a bundled font cannot be loaded, runCatching turns the failure into null and the default
    // bold typeface is used instead.
    val face = runCatching { ResourcesCompat.getFont(ctx, R.font.lalezar) }.getOrNull() ?: Typeface.DEFAULT_BOLD
    val body = runCatching { ResourcesCompat.getFont(ctx, R.font.cairo_800) }.getOrNull() ?: Typeface.DEFAULT_BOLD
    // 标题（带阴影）
    val midX = 540f
    // The title is drawn twice. First comes a dark copy shifted 8 px right and down, then the gold
    // copy, which produces a drop shadow.
    c.drawText("لعيب", midX + 8, 238f, paint(220f, ink0, face, Paint.Align.CENTER))
    c.drawTextCentered(body, 1080, "لعيب", 220f, gold, y = 230f, face = face)
    // 红色标签
    val rbadge = RectF(midX - 190f, 270f, midX + 190f, 350f)
    c.drawRoundRect(RectF(rbadge.left + 6, rbadge.top + 6, rbadge.right + 6, rbadge.bottom + 6), 14f, 14f, Paint().apply { color = argb(ink0) })
    c.drawRoundRect(rbadge, 14f, 14f, Paint().apply { color = argb(red) })
    c.drawRoundRect(rbadge, 14f, 14f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = argb(ink0); style = Paint.Style.STROKE; strokeWidth = 5f })
    c.drawTextCentered(body, 1080, "خمّن اللاعب!", 52f, cream, y = 330f)
    // Every player sharing the top score counts as a winner. With more than one, the headline
    // announces a draw instead of naming anyone.
    val maxScore = top.firstOrNull()?.score ?: 0
    val winners = top.filter { it.score == maxScore }
    c.drawTextFit(body, 1080, if (winners.size > 1) "تعادل! 🤝" else "الفايز: ${winners[0].name} 🏆", 76f, cream, y = 500f, face = face)
    c.drawTextCentered(body, 1080, "$maxScore نقطة", 50f, gold, y = 570f)
    // 玩家行：阴影 + 圆角矩形 + 描边
    top.forEachIndexed { idx, pl ->
        val top = 620f + idx * rowH
        // Each row box is inset 70 px from both sides and is 18 px shorter than the row pitch,
        // which leaves gaps between rows. Rows with the top score get a darker fill and a gold
        // outline.
        val rr = RectF(70f, top, 1080 - 70f, top + rowH - 18)
        c.drawRoundRect(RectF(rr.left + 6, rr.top + 6, rr.right + 6, rr.bottom + 6), 26f, 26f, Paint().apply { color = argb(ink0) })
        c.drawRoundRect(rr, 26f, 26f, Paint().apply { color = argb(if (pl.score == maxScore) tint else card) })
        c.drawRoundRect(rr, 26f, 26f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = argb(if (pl.score == maxScore) gold else cream); style = Paint.Style.STROKE; strokeWidth = 4f })
        // 头像先画到 88×88 的位图上
        val avBmp = androidx.compose.ui.graphics.ImageBitmap(88, 88)
        val drawScope = androidx.compose.ui.graphics.drawscope.CanvasDrawScope()
        // The avatar is rendered through a CanvasDrawScope into an 88×88 ImageBitmap at density 1,
        // so drawFace sees s = 88 pixels. The result is converted to an Android bitmap for this
        // Canvas.
        drawScope.draw(androidx.compose.ui.unit.Density(1f), androidx.compose.ui.unit.LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(avBmp), Size(88f, 88f)) { drawFace(pl.avatar) }
        val avImg = avBmp.asAndroidBitmap()
        // avX = 1010 − 20 − 88 = 902. The avatar sits at the right end of the row, and the
        // right-aligned name ends 20 px to its left.
        val avX = rr.right - 20f - 88
        c.drawBitmap(avImg, avX, top + 12, null)
        // Every player tied for the top score gets the gold medal. Others get silver at index 1,
        // bronze at index 2, and from index 3 on a rank number such as "4.".
        val star = if (pl.score == maxScore) "🥇" else listOf("🥇", "🥈", "🥉").getOrElse(idx) { "${idx + 1}." }
        val namePaint = paint(48f, if (pl.score == maxScore) gold else ink, body, Paint.Align.RIGHT)
        // With avX at 902, the name may use 462 px, measured leftwards from x 882.
        val nameMaxW = avX - 20f - 420f
        // Characters are dropped from the end until the name fits or only one is left. If anything
        // was removed, one more character goes and an ellipsis is added, so the ellipsis has room.
        var nm = pl.name; while (nm.length > 1 && namePaint.measureText(nm) > nameMaxW) nm = nm.dropLast(1); if (nm != pl.name) nm = nm.dropLast(1) + "…"
        c.drawText(nm, avX - 20f, top + 74, namePaint)
        // The total score is drawn left-aligned at x 120 and the medal at x 250, both opposite the
        // right-aligned name.
        c.drawText("${pl.score}", 120f, top + 76, paint(60f, if (pl.score == maxScore) gold else cream, face, Paint.Align.LEFT))
        c.drawText(star, 250f, top + 74, paint(48f, cream, body, Paint.Align.LEFT))
    }
    c.drawTextCentered(body, 1080, "خمّن اللاعب", 44f, muted, y = (height - 70).toFloat())
    return bmp
}

// Compose Color → Android ARGB，以及居中 / 自动缩小字号的文字绘制
private fun argb(c: Color) = android.graphics.Color.argb((c.alpha*255).toInt(),(c.red*255).toInt(),(c.green*255).toInt(),(c.blue*255).toInt())
/**
 * Builds an anti-aliased text paint. argb above converts each Compose colour channel from 0–1 to
 * 0–255 by truncation, for example 0.5 → 127.
 */
private fun paint(size: Float, color: Color, face: Typeface, align: Paint.Align) = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; this.color = argb(color); typeface = face; textAlign = align }
/**
 * Text is centred horizontally at w / 2. body is used only as the default for face.
 */
private fun Canvas.drawTextCentered(body: Typeface, w: Int, t: String, size: Float, color: Color, y: Float, face: Typeface = body) = drawText(t, (w/2f), y, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; this.color = argb(color); typeface = face; textAlign = Paint.Align.CENTER })
/**
 * The text starts at the given size and shrinks in 2 px steps until it fits within w − 140 px or
 * reaches minSize.
 */
private fun Canvas.drawTextFit(body: Typeface, w: Int, t: String, size: Float, color: Color, y: Float, face: Typeface = body, minSize: Float = 28f) {
    var s = size; val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = s; this.color = argb(color); typeface = face; textAlign = Paint.Align.CENTER }
    // With a start of 76 and a minimum of 28, the loop stops at 28 at the latest. Text that is
    // still too wide is drawn at that size and may overflow.
    while (s > minSize && p.measureText(t) > w - 140) { s -= 2; p.textSize = s }
    drawText(t, (w/2f), y, p)
}

/** 单轮结算卡：回合号、本轮胜者、连胜提示，以及按总分排序的前 8 名和本轮得分。 */
fun renderRoundCard(
    ctx: Context, players: List<Player>, picker: Int, winner: Int?, winnerPts: Int, pickerPts: Int,
    round: Int, streakWho: Int, streakN: Int
): Bitmap {
    // Players are ranked by index rather than by object, so the winner and picker comparisons
    // below stay valid after sorting. Only the first eight are kept.
    val rows = players.indices.sortedByDescending { players[it].score }.take(8)
    // The height includes an extra 140 px below the rows for the footer. With six players it is
    // 500 + 6 × 140 + 140 = 1480 px.
    val rowH = 140; val header = 500; val height = header + rowH * rows.size + 140
    val bmp = Bitmap.createBitmap(1080, height, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    c.drawColor(argb(bg))
    val gridPaint = Paint().apply { color = argb(elevated) }
    var y = 0; var i = 0
    while (y < height) { if (i % 2 == 0) c.drawRect(0f, y.toFloat(), 1080f, minOf(y + 120f, height.toFloat()), gridPaint); y += 120; i++ }
    val face = runCatching { ResourcesCompat.getFont(ctx, R.font.lalezar) }.getOrNull() ?: Typeface.DEFAULT_BOLD
    val body = runCatching { ResourcesCompat.getFont(ctx, R.font.cairo_800) }.getOrNull() ?: Typeface.DEFAULT_BOLD
    val midX = 540f
    c.drawText("لعيب", midX + 6, 176f, paint(160f, ink0, face, Paint.Align.CENTER))
    c.drawTextCentered(body, 1080, "لعيب", 160f, gold, y = 170f, face = face)
    val rb = RectF(midX - 190f, 205f, midX + 190f, 285f)
    c.drawRoundRect(RectF(rb.left + 6, rb.top + 6, rb.right + 6, rb.bottom + 6), 14f, 14f, Paint().apply { color = argb(ink0) })
    c.drawRoundRect(rb, 14f, 14f, Paint().apply { color = argb(red) })
    c.drawRoundRect(rb, 14f, 14f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = argb(ink0); style = Paint.Style.STROKE; strokeWidth = 5f })
    c.drawTextCentered(body, 1080, "الجولة $round", 50f, cream, y = 265f)
    // When winner is null, nobody guessed this round. Otherwise players[winner] is named, so
    // winner must be a valid index into players.
    val wLine = when {
        winner != null -> "${players[winner].name} عرف اللاعب! 🎯"
        else -> "محدش عرف اللاعب 😅"
    }
    c.drawTextFit(body, 1080, wLine, 66f, cream, y = 400f, face = face, minSize = 26f)
    // The streak line appears only for a run of at least two rounds, and only when streakWho
    // points at an existing player.
    if (streakN >= 2 && streakWho in players.indices)
        c.drawTextFit(body, 1080, "رشقة النار 🔥 ${players[streakWho].name}: $streakN جولات ورا بعض", 40f, gold, y = 465f, minSize = 26f)
    rows.forEachIndexed { idx, pi ->
        val pl = players[pi]
        val top = (header + idx * rowH).toFloat()
        // Only the winner's row is highlighted. The picker is never highlighted, even when they
        // score.
        val got = (winner != null && pi == winner)
        val rr = RectF(60f, top, 1080 - 60f, top + rowH - 18)
        c.drawRoundRect(RectF(rr.left + 6, rr.top + 6, rr.right + 6, rr.bottom + 6), 26f, 26f, Paint().apply { color = argb(ink0) })
        c.drawRoundRect(rr, 26f, 26f, Paint().apply { color = argb(if (got) tint else card) })
        c.drawRoundRect(rr, 26f, 26f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = argb(if (got) gold else cream); style = Paint.Style.STROKE; strokeWidth = 4f })
        val avBmp = androidx.compose.ui.graphics.ImageBitmap(92, 92)
        val ds = androidx.compose.ui.graphics.drawscope.CanvasDrawScope()
        ds.draw(androidx.compose.ui.unit.Density(1f), androidx.compose.ui.unit.LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(avBmp), Size(92f, 92f)) { drawFace(pl.avatar) }
        val avX = rr.right - 16f - 92
        c.drawBitmap(avBmp.asAndroidBitmap(), avX, top + 15, null)
        // The guesser earns winnerPts. When nobody guessed, the picker earns pickerPts. Everyone
        // else shows 0, and a zero is never printed because of the pts > 0 check below.
        val pts = when {
            got -> winnerPts; winner == null && pi == picker -> pickerPts; else -> 0
        }
        // A per-player title from performanceTitle is printed in small muted text under the name.
        val badge = performanceTitle(players, pi)
        val namePaint = paint(46f, if (got) gold else ink, body, Paint.Align.RIGHT)
        // avX = 1020 − 16 − 92 = 912, so names get 494 px. They are trimmed with the same ellipsis
        // rule as the game card.
        val maxW = avX - 18f - 400f
        var nm = pl.name; while (nm.length > 1 && namePaint.measureText(nm) > maxW) nm = nm.dropLast(1); if (nm != pl.name) nm = nm.dropLast(1) + "…"
        c.drawText(nm, avX - 18f, top + 60, namePaint)
        c.drawText(badge, avX - 18f, top + 105, paint(32f, muted, body, Paint.Align.RIGHT))
        c.drawText("${pl.score}", 110f, top + 82, paint(62f, if (got) gold else cream, face, Paint.Align.LEFT))
        if (pts > 0) c.drawText("+$pts", 250f, top + 80, paint(44f, green, body, Paint.Align.LEFT))
    }
    c.drawTextCentered(body, 1080, "خمّن اللاعب", 40f, muted, y = (height - 40).toFloat())
    return bmp
}

/**
 * Renders on the calling thread and then opens a share chooser. The bitmap is built before any
 * file work, so all drawing is finished before the PNG is written.
 */
fun shareRoundCard(ctx: Context, players: List<Player>, picker: Int, winner: Int?, winnerPts: Int, pickerPts: Int, round: Int, streakWho: Int, streakN: Int) {
    val bmp = renderRoundCard(ctx, players, picker, winner, winnerPts, pickerPts, round, streakWho, streakN)
    // Both share functions write into cacheDir/share. The directory must be covered by the
    // FileProvider path configuration, or getUriForFile throws.
    val dir = java.io.File(ctx.cacheDir, "share"); dir.mkdirs()
    val file = java.io.File(dir, "la3eeb-round.png")
    // Each round overwrites the same file name, so only the latest card exists on disk. PNG is
    // lossless, so the quality value of 100 has no effect.
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority string must match a FileProvider declared for the app. The file is shared as a
    // content URI instead of a raw file path.
    val uri = androidx.core.content.FileProvider.getUriForFile(ctx, "com.calnovio.laa3eeb.native.fileprovider", file)
    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI.
    // FLAG_ACTIVITY_NEW_TASK on the chooser allows starting it from a non-Activity context.
    val share = Intent(Intent.ACTION_SEND).apply { type = "image/png"; putExtra(Intent.EXTRA_STREAM, uri); putExtra(Intent.EXTRA_TEXT, "لعبنا لعيب!"); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    ctx.startActivity(Intent.createChooser(share, "شارك الجولة").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Follows the same render, write, share sequence as shareRoundCard, using a separate file name and
 * chooser title for the final result.
 */
fun shareGameCard(ctx: Context, players: List<Player>) {
    val bmp = renderGameCard(ctx, players)
    // 存成缓存目录里的 png，再经 FileProvider 分享
    val dir = java.io.File(ctx.cacheDir, "share"); dir.mkdirs()
    // Because this name is fixed, the previous result image is replaced on each share.
    val file = java.io.File(dir, "la3eeb-result.png")
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val uri = androidx.core.content.FileProvider.getUriForFile(ctx, "com.calnovio.laa3eeb.native.fileprovider", file)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, "لعبنا لعيب!")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    ctx.startActivity(Intent.createChooser(share, "شارك النتيجة").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Splits on the same separator that PlayerCard joins with and keeps the first occurrence of each
 * entry, so "A  •  B  •  A" becomes "A  •  B".
 */
private fun String.distinctClubs(): String = split("  •  ").distinct().joinToString("  •  ")

@Composable
fun CareerBlock(p: Profile) {
    // The context is captured during composition, so the click handler can start an activity
    // later.
    val ctx = LocalContext.current
    // Without career entries, only an explanatory line is shown, not an empty section.
    if (p.career.isNotEmpty()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            T("المسيرة", 14, 900, green, Modifier.weight(1f))
            Pill("مؤكدة من ويكيبيديا", green)
        }
        CardBox {
            // Unlike PlayerCard, every career line is shown here unchanged, including entries
            // starting with the globe emoji.
            p.career.forEach { T(it, 13, 700) }
            // The button is offered only when a non-blank URL is present.
            if (p.wikiUrl.isNotBlank()) {
                SecondaryButton("افتح صفحة ويكيبيديا", null, Modifier.fillMaxWidth()) {
                    // runCatching absorbs failures from parsing or launching, for example when no
                    // app can open the link, so a tap never crashes the screen.
                    runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(p.wikiUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                }
            }
        }
    } else {
        T("مفيش مسيرة مؤكدة من ويكيبيديا للاعب ده، فمش هنعرض مسيرة غير مؤكدة.", 11, 600, faint)
    }
}
